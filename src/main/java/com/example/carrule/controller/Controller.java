/*
 * Serves each MainActivity listener call by reading or writing a CarInfoMoudle, or by asking the
 * query service over HTTP. The local calls run synchronously on the caller's thread.
 * GetRuleFromNet and AddNewAccount both go through query, which fetches on a new thread and posts
 * the outcome to the main looper through handler. On success, putRules stores the answer before
 * the activity hears of it.
 */
package com.example.carrule.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.example.carrule.R;
import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle;
import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle.AccountInfo;
import com.example.carrule.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers MainActivity's requests from CarInfoMoudle and the query service, always through
 * MainActivity's *Complete methods on the main thread. What must last is kept by CarInfoMoudle.
 */
public class Controller implements MainActivity.MainActivityListener {
	private MainActivity activity;
	private Context context;
	/**
	 * The one store used by every method here; from the network path, putRules is only called
	 * inside the Runnable posted to handler.
	 */
	private CarInfoMoudle carInfoMoudle;
	// Created on the main thread, so the query results are handed back there.
	private Handler handler = new Handler(Looper.getMainLooper());

	public Controller(MainActivity activity) {
		this.activity = activity;
		// getString on this context is also called from the worker thread in query and in fetch.
		context = activity.getApplicationContext();
		carInfoMoudle = new CarInfoMoudle(context);
	}

	@Override
	public void GetRuleFromNet(Map<String, String> carInfoMap) {
		// The copy is what the worker thread and the later putRules read, so later changes to the
		// caller's map don't reach them.
		query(new HashMap<String, String>(carInfoMap));
	}

	@Override
	public void GetRuleFromLocal() {
		AccountInfo info = carInfoMoudle.getAccountInfo(carInfoMoudle.getCheckedChepai());
		// When no car is checked (the plate is "") or the plate matches no stored car, info is
		// null and the activity gets no callback.
		if (info != null)
			activity.GetRuleFromLocalComplete(info.getCarInfoMap(), info.getRules(), info);
	}

	@Override
	public void ChooseAccount(String accountName) {
		// Only stored; the activity isn't told, and later reads of the checked plate see the new
		// value.
		carInfoMoudle.setCheckedChepai(accountName);
	}

	@Override
	public void LoadAccountList() {
		// The list is parsed again from storage on each call; the checked plate, or "" if none,
		// lets the activity mark its entry.
		activity.GetAccountInfoListFromLocalComplete(carInfoMoudle.getAccountInfoList(),
				carInfoMoudle.getCheckedChepai());
	}

	@Override
	public void DeleteAccount(String chepai) {
		// No callback follows; the store also clears the checked plate if it was this car.
		carInfoMoudle.deleteAccount(chepai);
	}

	/** The car is stored only when the service answers the query for it. */
	@Override
	public void AddNewAccount(Bundle bundle) {
		Map<String, String> carInfoMap = new HashMap<String, String>();
		// The bundle's short keys are mapped to CarInfoMoudle's keys, which fetch and the store
		// read.
		carInfoMap.put(CarInfoMoudle.CHEPAI, bundle.getString("chepai"));
		carInfoMap.put(CarInfoMoudle.CHEJIA, bundle.getString("chejia"));
		carInfoMap.put(CarInfoMoudle.ENGINE, bundle.getString("engine"));
		carInfoMap.put(CarInfoMoudle.REGIST, bundle.getString("regist"));
		// The city id is an int in the bundle and text in the map, e.g. 1203 becomes "1203";
		// Bundle.getInt gives 0 when the key is absent.
		carInfoMap.put(CarInfoMoudle.CITYID, String.valueOf(bundle.getInt("cityid")));
		query(carInfoMap);
	}

	/**
	 * Builds three parallel lists: citys and cityIds at index i belong to provinces at index i,
	 * and inside them names[j] pairs with ids[j]. For example, a province with two cities adds one
	 * province name, a two-name list and a two-id list at the same index.
	 */
	@Override
	public void GetCitysList() {
		List<String> provinces = new ArrayList<String>();
		List<List<String>> citys = new ArrayList<List<String>>();
		List<List<Integer>> cityIds = new ArrayList<List<Integer>>();
		JSONArray array = carInfoMoudle.getProvinces();
		for (int i = 0; i < array.length(); i++) {
			JSONObject province = array.optJSONObject(i);
			JSONArray cityArray = province.optJSONArray("citys");
			List<String> names = new ArrayList<String>();
			List<Integer> ids = new ArrayList<Integer>();
			for (int j = 0; j < cityArray.length(); j++) {
				// optString gives "" and optInt gives 0 when a city lacks that field.
				names.add(cityArray.optJSONObject(j).optString("name"));
				ids.add(cityArray.optJSONObject(j).optInt("id"));
			}
			provinces.add(province.optString("province"));
			citys.add(names);
			cityIds.add(ids);
		}
		activity.getCitysComplete(provinces, citys, cityIds);
	}

	@Override
	public void GetInputInfo(int cityID) {
		JSONArray array = carInfoMoudle.getProvinces();
		// Linear search over every province's cities; the first city whose id matches is reported
		// and the search returns. If no city matches, no callback is made.
		for (int i = 0; i < array.length(); i++) {
			JSONArray cityArray = array.optJSONObject(i).optJSONArray("citys");
			for (int j = 0; j < cityArray.length(); j++) {
				JSONObject city = cityArray.optJSONObject(j);
				if (city.optInt("id") == cityID) {
					activity.getCarInfoInputComplete(cityID, city.optString("head"),
							city.optInt("engineno"), city.optInt("classno"), city.optInt("registno"));
					return;
				}
			}
		}
	}

	/**
	 * Asks the query service for the car's violations on a worker thread; on the main thread the
	 * rows are stored and the answer goes to MainActivity.
	 */
	private void query(final Map<String, String> carInfoMap) {
		// Each call starts its own thread, so two queries can run at once and finish in either
		// order.
		new Thread() {
			@Override
			public void run() {
				String toast;
				try {
					// An unreachable service or error status throws IOException from fetch; a body
					// that isn't a JSON object throws JSONException. Both fall to the catches
					// below.
					JSONObject answer = new JSONObject(fetch(carInfoMap));
					// optBoolean is false when "ok" is missing, so such an answer counts as a
					// failure and its "message" ("" if absent) goes into the toast.
					if (answer.optBoolean("ok")) {
						// A successful answer without a "rules" array throws JSONException here
						// and is reported as a failure.
						final List<Map<String, Object>> rules = CarInfoMoudle.ruleList(answer.getJSONArray("rules"));
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Posted together, so storing and the callback run in that order
								// on the main thread, and the account passed on is the one just
								// stored. changes.get(0) holds the new rows and changes.get(1) the
								// rows gone; two new and one gone format query_ok with 2 and 1.
								List<List<Map<String, Object>>> changes = carInfoMoudle.putRules(carInfoMap, rules);
								activity.GetRuleFromNetComplete(
										carInfoMoudle.getAccountInfo(carInfoMap.get(CarInfoMoudle.CHEPAI)),
										changes.get(0), changes.get(1), true,
										context.getString(R.string.query_ok, changes.get(0).size(), changes.get(1).size()));
							}
						});
						// Skips the failure post below, so a successful answer yields only the
						// success callback.
						return;
					}
					toast = context.getString(R.string.query_failed, answer.optString("message"));
				} catch (IOException e) {
					// HttpURLConnection also throws IOException for connect or read timeouts and
					// for error statuses, so all of these show the no-connection message.
					toast = context.getString(R.string.query_no_connection);
				} catch (JSONException e) {
					toast = context.getString(R.string.query_failed, e.getMessage());
				}
				// An effectively final copy, which the anonymous Runnable needs.
				final String failure = toast;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Failure sends no account, two empty lists and false.
						activity.GetRuleFromNetComplete(null, new ArrayList<Map<String, Object>>(),
								new ArrayList<Map<String, Object>>(), false, failure);
					}
				});
			}
		}.start();
	}

	private String fetch(Map<String, String> carInfoMap) throws IOException {
		// All five keys must be in the map. Each value is URL-encoded as UTF-8, so a plate with
		// non-ASCII characters is sent as percent escapes.
		String url = context.getString(R.string.query_url)
				+ "?chepai=" + URLEncoder.encode(carInfoMap.get(CarInfoMoudle.CHEPAI), "UTF-8")
				+ "&engine=" + URLEncoder.encode(carInfoMap.get(CarInfoMoudle.ENGINE), "UTF-8")
				+ "&chejia=" + URLEncoder.encode(carInfoMap.get(CarInfoMoudle.CHEJIA), "UTF-8")
				+ "&regist=" + URLEncoder.encode(carInfoMap.get(CarInfoMoudle.REGIST), "UTF-8")
				+ "&cityid=" + URLEncoder.encode(carInfoMap.get(CarInfoMoudle.CITYID), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take 5 s and reading 10 s; going over either throws
		// SocketTimeoutException, an IOException.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			// readText closes the stream, and the finally block disconnects even when reading
			// throws.
			return CarInfoMoudle.readText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
