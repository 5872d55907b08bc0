/*
 * Asks the map SDK's GeoCoder for a city and road; the answer comes back later in
 * onGetGeoCodeResult, where a found location gets a marker and becomes the map's centre.
 */
package com.example.carrule.utils;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.example.carrule.R;

/**
 * Searches a road in a city through the map SDK's place search and centres the map it was given
 * on the result, with a marker there.
 */
public class myBaiduMap implements OnGetGeoCoderResultListener {
	private Context context;
	/**
	 * Stays null until SetBaiduMap; a found location that arrives before then is dropped without a
	 * message.
	 */
	private BaiduMap baiduMap = null;
	private GeoCoder geoCoder;

	public myBaiduMap(Context context) {
		this.context = context;
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	public void SetBaiduMap(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void SearchPlace(String city, String road) {
		geoCoder.geocode(new GeoCodeOption().city(city).address(road));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A missing result or location shows the toast whether or not a map was set.
		if (result == null || result.getLocation() == null) {
			Toast.makeText(context, context.getString(R.string.place_not_found),
					Toast.LENGTH_SHORT).show();
		} else if (baiduMap != null) {
			// Clearing first leaves only the latest place marked.
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(result.getLocation()));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		}
	}

	public void Destroy() {
		geoCoder.destroy();
	}
}
