/*
 * Tests CarInfoMoudle directly on the preferences of Robolectric's application: which rows
 * putRules reports as new or gone and the order it stores them in, the count, fine and points
 * totals, and clearing the checked plate when that car is deleted. Every row is built through
 * ruleList, so rows made twice from the same spec are equal maps. The last test stores a car
 * without checking it, then starts the app over that store.
 */
package com.example.carrule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle;
import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle.AccountInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules beneath the screens: new and gone rows, totals, the checked car. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoMoudleTest {
	/**
	 * The Robolectric application, whose "car_info" preferences are the same ones an AppDriver
	 * started in the same test reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final CarInfoMoudle moudle = new CarInfoMoudle(context);

	/**
	 * Builds rows from specs such as "a,100,1" through ruleList, so each row has all seven
	 * RULE_KEYS, with "" for those a spec leaves out; putRules finds kept rows with contains, so
	 * these equal maps count as the same row.
	 */
	private static List<Map<String, Object>> rules(String... topicFinePoints) throws Exception {
		JSONArray array = new JSONArray();
		for (String rule : topicFinePoints) {
			String[] cells = rule.split(",");
			array.put(new org.json.JSONObject().put("topic", cells[0]).put("fine", cells[1]).put("points", cells[2]));
		}
		return CarInfoMoudle.ruleList(array);
	}

	/**
	 * Only the plate is needed, because putRules finds the stored car by CHEPAI alone.
	 */
	private static Map<String, String> car(String chepai) {
		Map<String, String> car = new HashMap<String, String>();
		car.put(CarInfoMoudle.CHEPAI, chepai);
		return car;
	}

	@Test
	public void rowsAreNewOrGoneByTheirContentAndNewOnesGoOnTop() throws Exception {
		List<List<Map<String, Object>>> first = moudle.putRules(car("A1"), rules("a,100,1", "b,200,2"));
		assertEquals(rules("a,100,1", "b,200,2"), first.get(0));
		assertEquals(0, first.get(1).size());

		// Worked case: "c" is new, "b" is kept and "a" is gone, so the stored order is c then b;
		// the same plate replaces the car rather than adding one.
		List<List<Map<String, Object>>> second = moudle.putRules(car("A1"), rules("c,50,0", "b,200,2"));
		assertEquals(rules("c,50,0"), second.get(0));
		assertEquals(rules("a,100,1"), second.get(1));
		assertEquals(rules("c,50,0", "b,200,2"), moudle.getAccountInfo("A1").getRules());
		assertEquals(1, moudle.getAccountInfoList().size());
	}

	@Test
	public void totalsCountAndSumTheRowsWithTheirUnits() throws Exception {
		// Fine 100+200+50 = 350, points 1+2+0 = 3 and count 3, each followed by its unit string.
		moudle.putRules(car("A1"), rules("a,100,1", "b,200,2", "c,50,0"));
		AccountInfo info = moudle.getAccountInfo("A1");
		assertEquals("3条", info.getCount(context));
		assertEquals("350元", info.getFine(context));
		assertEquals("3分", info.getPoints(context));
		// With no rows, the sum over an empty list is 0.
		moudle.putRules(car("B2"), rules());
		assertEquals("0元", moudle.getAccountInfo("B2").getFine(context));
	}

	@Test
	public void deletingTheCheckedCarLeavesNoneChecked() throws Exception {
		moudle.putRules(car("A1"), rules("a,100,1"));
		moudle.putRules(car("B2"), rules());
		moudle.setCheckedChepai("A1");
		// Only a matching plate clears the checked one, so deleting B2 leaves A1 checked.
		moudle.deleteAccount("B2");
		assertEquals("A1", moudle.getCheckedChepai());
		moudle.deleteAccount("A1");
		assertEquals("", moudle.getCheckedChepai());
		assertEquals(Arrays.asList(), moudle.getAccountInfoList());
	}

	@Test
	public void withNoCarCheckedTheViolationsScreenStaysEmpty() throws Exception {
		// Stored but never passed to setCheckedChepai, so getCheckedChepai gives "" when the app
		// starts.
		moudle.putRules(car("A1"), rules("a,100,1"));
		AppDriver app = new AppDriver();
		assertEquals(context.getString(R.string.no_account_set), app.title());
		assertEquals("", ((android.widget.TextView) app.find(R.id.totalCount)).getText().toString());
	}
}
