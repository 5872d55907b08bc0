/* Stand-in for the Baidu map SDK, which no registry serves: a plain replacement with only the members the app calls. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps where the map is centred and the markers on it; nothing is rendered. */
public class BaiduMap {
	private MapStatus mapStatus = new MapStatus(null);
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	public void clear() {
		markers.clear();
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public List<MarkerOptions> getMarkers() {
		return new ArrayList<MarkerOptions>(markers);
	}
}
