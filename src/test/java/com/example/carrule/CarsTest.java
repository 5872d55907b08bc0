/*
 * Adds, refreshes and keeps cars against QueryServer, which answers from AppDriver.RECORDS or from
 * the records a test passes to refresh. Each test starts on the car list with the service running
 * at the port of query_url. The toast gives the counts of new and gone rows, and the list rows and
 * violation screen show the totals and the stored order.
 */
package com.example.carrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding, refreshing and keeping cars, against the query service replacement. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		app.startService();
		app.drawer(1);
	}

	@After
	public void tearDown() {
		app.stopService();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int count(int listId) {
		return ((RecyclerView) app.find(listId)).getAdapter().getItemCount();
	}

	@Test
	public void addedCarIsListedCheckedAndFillsTheViolationsScreen() throws Exception {
		// The service accepts this engine number for the car's two records; "999999" below is
		// refused.
		app.addCarAndWait(0, 0, "12345", "260518", "", "");
		// Worked: two records for the plate, nothing stored before, so 2 new and 0 gone; fine
		// 200+150 = 350 and points 6+3 = 9.
		assertEquals("查询成功：新增2条，消除0条", ShadowToast.getTextOfLatestToast());
		View row = app.row(app.find(R.id.material_listview), 0);
		assertEquals("粤B12345", text(row, R.id.choose_chepai));
		assertEquals("2条", text(row, R.id.choose_count));
		assertEquals("350元", text(row, R.id.choose_fine));
		assertEquals("9分", text(row, R.id.choose_points));
		assertTrue(((RadioButton) row.findViewById(R.id.choose_radio)).isChecked());

		app.drawer(0);
		assertEquals("粤B12345", app.title());
		assertEquals("2条", ((TextView) app.find(R.id.totalCount)).getText().toString());
		assertEquals(2, count(R.id.detail_listview));
		View first = app.row(app.find(R.id.detail_listview), 0);
		assertEquals("闯红灯", text(first, R.id.topic));
		assertEquals("200元", text(first, R.id.fine));
		// The first row's paid flag is N, which shows as the unpaid text.
		assertEquals(app.activity.getString(R.string.unpayed), text(first, R.id.result));
		assertEquals("超速行驶", text(app.row(app.find(R.id.detail_listview), 1), R.id.topic));
	}

	@Test
	public void formAsksForTheFieldsOfTheChosenCityAndRefusesAnEmptyOne() {
		app.click(R.id.fab);
		app.click(R.id.addAccountButton);
		app.click(R.id.append_city);
		View provinces = app.fragment("province_choose").getView();
		// The third province shows no arrow, and tapping it leaves the province list showing
		// instead of moving on to cities.
		assertEquals(View.INVISIBLE, app.row(provinces, 2).findViewById(R.id.arrow).getVisibility());
		app.clickRow(provinces, 2);
		assertTrue(app.fragment("province_choose").isVisible());
		app.clickRow(provinces, 1);
		app.clickRow(app.fragment("city_choose").getView(), 0);
		assertTrue(app.fragment("edit").isVisible());
		assertEquals("京", ((TextView) app.find(R.id.append_city)).getText().toString());
		// For this city the form hides the engine field and asks for the full frame number and the
		// last 4 characters of the registration number.
		assertEquals(View.GONE, app.find(R.id.engine_layout).getVisibility());
		assertEquals("请输入全部车架号：", ((TextView) app.find(R.id.editText_chejia)).getHint().toString());
		assertEquals("请输入注册号后4位：", ((TextView) app.find(R.id.editText_regist)).getHint().toString());

		app.type(R.id.editText_chepai, "N54321");
		app.type(R.id.editText_chejia, "LSVAB4180E2123456");
		// The registration number is left empty, so the form refuses and stays open.
		app.click(R.id.commit);
		assertEquals(app.activity.getString(R.string.input_error_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(app.fragment("edit").isVisible());
	}

	@Test
	public void formWithNoCityChosenIsRefused() {
		app.click(R.id.fab);
		app.click(R.id.addAccountButton);
		app.type(R.id.editText_chepai, "B12345");
		app.type(R.id.editText_engine, "260518");
		app.type(R.id.editText_chejia, "123456");
		app.type(R.id.editText_regist, "1234");
		app.click(R.id.commit);
		assertEquals(app.activity.getString(R.string.city_error_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(app.fragment("edit").isVisible());
	}

	@Test
	public void wrongEngineNumberOrAStoppedServiceAddsNoCar() throws Exception {
		// A refused engine number stores no car; with the service stopped, the no-connection toast
		// shows and still no car is added. addCarAndWait returns both times because the progress
		// view becomes GONE.
		app.addCarAndWait(0, 0, "12345", "999999", "", "");
		assertEquals("查询失败：发动机号不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(R.id.material_listview));

		app.stopService();
		app.addCarAndWait(0, 0, "12345", "260518", "", "");
		assertEquals(app.activity.getString(R.string.query_no_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(R.id.material_listview));
	}

	@Test
	public void unknownPlateIsAddedWithNoViolations() throws Exception {
		// No records exist for this plate, yet the car is kept with 0 rows.
		app.addCarAndWait(0, 1, "99999", "ABC", "123456", "");
		View row = app.row(app.find(R.id.material_listview), 0);
		assertEquals("粤A99999", text(row, R.id.choose_chepai));
		assertEquals("0条", text(row, R.id.choose_count));
		app.drawer(0);
		assertEquals("粤A99999", app.title());
		assertEquals(0, count(R.id.detail_listview));
	}

	@Test
	public void refreshAddsAndDropsRowsAndTheCarIsThereAfterARestart() throws Exception {
		app.addCarAndWait(0, 0, "12345", "260518", "", "");
		app.drawer(0);
		// The first edit changes the speeding row's paid flag and the second changes the red-light
		// row's topic and points. Both rows differ from the stored ones by content, so there are 2
		// new rows and 2 gone; points are 3+3 = 6. New rows keep the service's order, so the 逆行
		// row comes first.
		app.refresh(AppDriver.RECORDS.replace("超速行驶\t150\t3\tY", "超速行驶\t150\t3\tN")
				.replace("闯红灯\t200\t6", "逆行\t200\t3"));
		assertEquals("查询成功：新增2条，消除2条", ShadowToast.getTextOfLatestToast());
		assertEquals("6分", ((TextView) app.find(R.id.TotalPoints)).getText().toString());
		assertEquals(2, count(R.id.detail_listview));
		assertEquals("逆行", text(app.row(app.find(R.id.detail_listview), 0), R.id.topic));
		assertEquals(app.activity.getString(R.string.unpayed),
				text(app.row(app.find(R.id.detail_listview), 1), R.id.result));

		// A new activity over the same preferences brings back the checked car, its totals and its
		// rows in stored order.
		app.controller.pause().stop().destroy();
		app.start();
		assertEquals("粤B12345", app.title());
		assertEquals("6分", ((TextView) app.find(R.id.TotalPoints)).getText().toString());
		assertEquals(2, count(R.id.detail_listview));
		assertEquals("超速行驶", text(app.row(app.find(R.id.detail_listview), 1), R.id.topic));
	}

	@Test
	public void refreshWithNoCarSaysSo() {
		// With no car, refreshing shows the no-account toast and stops the spinner.
		app.drawer(0);
		app.pullToRefresh();
		assertEquals(app.activity.getString(R.string.no_account_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(((SwipeRefreshLayout) app.find(R.id.swipe_refresh_widget)).isRefreshing());
	}
}
