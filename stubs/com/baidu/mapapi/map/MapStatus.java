/* Stand-in for the Baidu map SDK, which no registry serves: a plain replacement with only the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	/** Where the map is centred; null until it is first moved. */
	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}
}
