package com.example.carrule.moudle.CarInfoMoudle;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.carrule.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cars, each with its car info map and violation rows, and the checked plate, as JSON in
 * the app's SharedPreferences. Every read parses the stored text again, so callers always get
 * objects of their own.
 */
public class CarInfoMoudle {
	public static final String CHEPAI = "chepai_no";
	public static final String CHEJIA = "chejia_no";
	public static final String ENGINE = "engine_no";
	public static final String REGIST = "regist_no";
	public static final String CITYID = "city_id";
	public static final String[] RULE_KEYS = {"timedate", "address", "topic", "fine", "points", "result", "detail"};
	private static final String ACCOUNTS = "accounts";
	private static final String CHECKED = "checked";

	private Context context;
	private SharedPreferences preferences;

	public CarInfoMoudle(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("car_info", Context.MODE_PRIVATE);
	}

	public List<AccountInfo> getAccountInfoList() {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		try {
			JSONArray accounts = new JSONArray(preferences.getString(ACCOUNTS, "[]"));
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				Map<String, String> carInfoMap = new HashMap<String, String>();
				JSONObject info = account.getJSONObject("info");
				for (Iterator<String> keys = info.keys(); keys.hasNext();) {
					String key = keys.next();
					carInfoMap.put(key, info.getString(key));
				}
				list.add(new AccountInfo(carInfoMap, ruleList(account.getJSONArray("rules"))));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("stored cars are not valid JSON", e);
		}
		return list;
	}

	/** The stored car with this plate, or null. */
	public AccountInfo getAccountInfo(String chepai) {
		for (AccountInfo info : getAccountInfoList()) {
			if (info.getChepai().equals(chepai))
				return info;
		}
		return null;
	}

	/** The checked plate, or "" when no car is checked. */
	public String getCheckedChepai() {
		return preferences.getString(CHECKED, "");
	}

	public void setCheckedChepai(String chepai) {
		preferences.edit().putString(CHECKED, chepai).commit();
	}

	/** Removes the car and its rows; if it was the checked one, no car stays checked. */
	public void deleteAccount(String chepai) {
		List<AccountInfo> list = getAccountInfoList();
		for (Iterator<AccountInfo> it = list.iterator(); it.hasNext();) {
			if (it.next().getChepai().equals(chepai))
				it.remove();
		}
		SharedPreferences.Editor editor = preferences.edit().putString(ACCOUNTS, toJson(list));
		if (chepai.equals(getCheckedChepai()))
			editor.putString(CHECKED, "");
		editor.commit();
	}

	/**
	 * Stores the rows the service now has for a car, adding the car when it is new. Returns two
	 * lists: the rows that are new, and the stored rows that are gone. The stored rows become the
	 * new ones followed by the old ones still there, the order the violations screen shows.
	 */
	public List<List<Map<String, Object>>> putRules(Map<String, String> carInfoMap,
			List<Map<String, Object>> rules) {
		List<AccountInfo> list = getAccountInfoList();
		AccountInfo stored = null;
		for (AccountInfo info : list) {
			if (info.getChepai().equals(carInfoMap.get(CHEPAI)))
				stored = info;
		}
		List<Map<String, Object>> oldRules = stored == null
				? new ArrayList<Map<String, Object>>() : stored.rules;
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> removed = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rule : rules) {
			if (!oldRules.contains(rule))
				added.add(rule);
		}
		List<Map<String, Object>> newRules = new ArrayList<Map<String, Object>>(added);
		for (Map<String, Object> rule : oldRules) {
			if (rules.contains(rule))
				newRules.add(rule);
			else
				removed.add(rule);
		}
		AccountInfo updated = new AccountInfo(new HashMap<String, String>(carInfoMap), newRules);
		if (stored == null)
			list.add(updated);
		else
			list.set(list.indexOf(stored), updated);
		preferences.edit().putString(ACCOUNTS, toJson(list)).commit();
		List<List<Map<String, Object>>> changes = new ArrayList<List<Map<String, Object>>>();
		changes.add(AccountInfo.copy(added));
		changes.add(AccountInfo.copy(removed));
		return changes;
	}

	/** Violation rows from the service's or the store's JSON, every value as text. */
	public static List<Map<String, Object>> ruleList(JSONArray array) throws JSONException {
		List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Map<String, Object> rule = new HashMap<String, Object>();
			for (String key : RULE_KEYS)
				rule.put(key, object.optString(key, ""));
			rules.add(rule);
		}
		return rules;
	}

	/** The provinces of the raw data file, each with its cities. */
	public JSONArray getProvinces() {
		try {
			return new JSONArray(readText(context.getResources().openRawResource(R.raw.citys)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("the city data file can't be read", e);
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String toJson(List<AccountInfo> list) {
		JSONArray accounts = new JSONArray();
		try {
			for (AccountInfo info : list) {
				JSONArray rules = new JSONArray();
				for (Map<String, Object> rule : info.rules)
					rules.put(new JSONObject(rule));
				accounts.put(new JSONObject().put("info", new JSONObject(info.carInfoMap)).put("rules", rules));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return accounts.toString();
	}

	/**
	 * One car: its plate, car info map and violation rows, with the totals shown for it.
	 */
	public static class AccountInfo {
		private Map<String, String> carInfoMap;
		private List<Map<String, Object>> rules;

		AccountInfo(Map<String, String> carInfoMap, List<Map<String, Object>> rules) {
			this.carInfoMap = carInfoMap;
			this.rules = rules;
		}

		public String getChepai() {
			return carInfoMap.get(CHEPAI);
		}

		/** A copy of the car info map, which its receiver may keep and clear. */
		public Map<String, String> getCarInfoMap() {
			return new HashMap<String, String>(carInfoMap);
		}

		/** Copies of the rows, which their receiver may keep and change. */
		public List<Map<String, Object>> getRules() {
			return copy(rules);
		}

		public String getCount(Context context) {
			return rules.size() + context.getString(R.string.tiao);
		}

		public String getFine(Context context) {
			return sum("fine") + context.getString(R.string.yuan);
		}

		public String getPoints(Context context) {
			return sum("points") + context.getString(R.string.fen);
		}

		/** Two cars are the same when they have the same plate. */
		public boolean equals(Context context, AccountInfo accountInfo) {
			return accountInfo != null && getChepai().equals(accountInfo.getChepai());
		}

		private int sum(String key) {
			int total = 0;
			for (Map<String, Object> rule : rules) {
				total += Integer.parseInt(String.valueOf(rule.get(key)));
			}
			return total;
		}

		static List<Map<String, Object>> copy(List<Map<String, Object>> rules) {
			List<Map<String, Object>> copies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rule : rules)
				copies.add(new HashMap<String, Object>(rule));
			return copies;
		}
	}
}
