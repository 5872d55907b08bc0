/* Stand-in for the Baidu map SDK, which no registry serves: a plain replacement with only the members the app calls. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Place search without the search service: an empty address has no result, any other place gets
 * a point inside China worked out from its city and address, answered on the main thread.
 */
public class GeoCoder {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		LatLng location = null;
		if (option.address != null && option.address.trim().length() > 0) {
			int hash = (option.city + "|" + option.address).hashCode();
			location = new LatLng(20 + (hash & 0xFFFF) / 65536.0 * 25,
					100 + ((hash >>> 16) & 0xFFFF) / 65536.0 * 25);
		}
		final GeoCodeResult result = new GeoCodeResult(location);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
