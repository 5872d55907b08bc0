/*
 * Tapping a violation inserts a map row right below it, which shows the rule's detail, address and
 * topic and can search for a place on a Baidu map. The first test opens the map, searches for a
 * road, fails on an empty road name and closes the row again. The second checks that the open row
 * stays under its violation while refreshes put new rows on top and drop others.
 */
package com.example.carrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The map row under a tapped violation. */
@RunWith(RobolectricTestRunner.class)
public class MapRowTest {
	private AppDriver app;
	private RecyclerView list;

	/** A car with two violations, on the violations screen. */
	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		app.startService();
		app.drawer(1);
		app.addCarAndWait(0, 0, "12345", "260518", "", "");
		app.drawer(0);
		list = (RecyclerView) app.find(R.id.detail_listview);
	}

	@After
	public void tearDown() {
		app.stopService();
	}

	@Test
	public void mapRowOpensSearchesAndCloses() throws Exception {
		app.clickRow(list, 0);
		// Two violations plus the map row; row 1 belongs to violation 0.
		assertEquals(3, list.getAdapter().getItemCount());
		View row = app.row(list, 1);
		assertEquals("闯红灯通行", ((TextView) row.findViewById(R.id.detail)).getText().toString());
		assertEquals("深南大道", ((TextView) row.findViewById(R.id.rule_city)).getText().toString());
		assertEquals("闯红灯", ((TextView) row.findViewById(R.id.rule_road)).getText().toString());
		BaiduMap map = ((MapView) row.findViewById(R.id.bmapView)).getMap();
		View mapLayout = row.findViewById(R.id.bmapLayout);

		// The location button shows the map; after it slides in, the search has centred the map
		// with one marker on the target.
		row.findViewById(R.id.location).performClick();
		assertEquals(View.VISIBLE, mapLayout.getVisibility());
		app.settle();
		LatLng first = map.getMapStatus().target;
		assertNotNull("searched when the map slid in", first);
		assertEquals(1, map.getMarkers().size());
		assertEquals(first, map.getMarkers().get(0).getPosition());

		((TextView) row.findViewById(R.id.rule_road)).setText("");
		row.findViewById(R.id.search).performClick();
		app.settle();
		assertEquals(app.activity.getString(R.string.place_not_found), ShadowToast.getTextOfLatestToast());

		((TextView) row.findViewById(R.id.rule_road)).setText("华强北路");
		row.findViewById(R.id.search).performClick();
		app.settle();
		assertNotEquals(first, map.getMapStatus().target);
		assertEquals(1, map.getMarkers().size());

		row.findViewById(R.id.location).performClick();
		assertEquals(View.GONE, mapLayout.getVisibility());
		app.clickRow(list, 0);
		assertEquals(2, list.getAdapter().getItemCount());
	}

	private String detail(int position) {
		// Scrolls first because row() gives null for a position that has no view holder.
		list.scrollToPosition(position);
		app.settle();
		return ((TextView) app.row(list, position).findViewById(R.id.detail)).getText().toString();
	}

	@Test
	public void mapRowStaysUnderItsRuleAsRulesComeAndGo() throws Exception {
		String wrongWay = "rule\t粤B12345\t2026-12-01 09:00\t北环大道\t逆行\t200\t3\tN\t逆向行驶\n";
		// The new row goes on top: 逆行, then 闯红灯, then 超速.
		app.refresh(AppDriver.RECORDS + wrongWay);

		// Opens the map row under 闯红灯, which puts it at position 2.
		app.clickRow(list, 1);
		assertEquals("闯红灯通行", detail(2));
		app.refresh(AppDriver.RECORDS + wrongWay
				+ "rule\t粤B12345\t2026-12-05 17:30\t北环大道\t违章停车\t100\t0\tN\t禁停路段停车\n");
		// Worked: one more new row on top makes 4 violations, plus the map row, which moves down
		// to position 3.
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals("闯红灯通行", detail(3));

		// Drops both the red-light row and the illegal-parking row added above; the map row goes
		// with its rule, leaving 逆行 then 超速.
		app.refresh(AppDriver.RECORDS.replaceAll("rule\t粤B12345[^\n]*闯红灯通行\n", "") + wrongWay);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("超速行驶", ((TextView) app.row(list, 1).findViewById(R.id.topic)).getText().toString());
	}
}
