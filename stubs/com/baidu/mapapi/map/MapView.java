/* Stand-in for the Baidu map SDK, which no registry serves: a plain replacement with only the members the app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** Shows a plain area where the real SDK would draw the map. */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	/** The stand-in has no rendering to resume. */
	public void onResume() {
	}

	/** The stand-in has no rendering to pause. */
	public void onPause() {
	}

	/** The stand-in has no rendering to release. */
	public void onDestroy() {
	}
}
