package com.example.carrule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.example.carrule.view.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import queryservice.QueryServer;

/** Drives the app as a user would, and runs the query service replacement for it. */
public class AppDriver {
	public static final String RECORDS = "car\t粤B12345\tENG20260518\tLFV3A23C1K3012345\tREG98765\n"
			+ "rule\t粤B12345\t2026-10-03 08:15\t深南大道\t闯红灯\t200\t6\tN\t闯红灯通行\n"
			+ "rule\t粤B12345\t2026-11-12 18:40\t滨海大道\t超速行驶\t150\t3\tY\t超速20%以下\n"
			+ "car\t京N54321\tE7781234\tLSVAB4180E2123456\tR20261234\n"
			+ "rule\t京N54321\t2026-09-21 10:05\t长安街\t违章停车\t100\t0\tN\t禁停路段停车\n";
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public File records;
	public HttpServer server;

	public AppDriver() throws Exception {
		records = File.createTempFile("records", ".tsv");
		records.deleteOnExit();
		setRecords(RECORDS);
		start();
	}

	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
	}

	/** Starts the query service at the port of the app's setting. */
	public void startService() throws Exception {
		int port = URI.create(activity.getString(R.string.query_url)).getPort();
		server = QueryServer.start(port, records.toPath());
	}

	public void stopService() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public void setRecords(String text) throws Exception {
		Files.write(records.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Lets a second pass, drawing the window every frame, which drives the drawer's slide. */
	public void settle() {
		View window = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
			window.draw(canvas);
		}
	}

	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("waited 10 s", condition.getAsBoolean());
		settle();
	}

	public <T extends Fragment> T fragment(String tag) {
		@SuppressWarnings("unchecked")
		T fragment = (T) activity.getFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	public CharSequence title() {
		return activity.getSupportActionBar().getTitle();
	}

	public void pressHome() {
		MenuItem home = new RoboMenuItem(android.R.id.home);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
		settle();
	}

	/** Opens the drawer with the home button and picks a section from its list. */
	public void drawer(int position) {
		pressHome();
		ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
		shadowOf(list).performItemClick(position);
		settle();
	}

	public View find(int id) {
		return activity.findViewById(id);
	}

	public void click(int id) {
		find(id).performClick();
		settle();
	}

	public View row(View list, int position) {
		RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	public void clickRow(View list, int position) {
		row(list, position).performClick();
		settle();
	}

	/**
	 * Drags the violations list down far enough for the refresh to start, then calls the refresh
	 * listener as the layout does when its spinner has moved into place (a view animation that
	 * Robolectric ends without telling the layout).
	 */
	public void pullToRefresh() {
		SwipeRefreshLayout view = (SwipeRefreshLayout) find(R.id.swipe_refresh_widget);
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float[] ys = {10, 30, 100, 300, 600, 900};
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (float y : ys)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
		assertTrue(view.isRefreshing());
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
		settle();
	}

	/** Lets the service answer from these records, pulls to refresh and waits for the answer. */
	public void refresh(String records) throws Exception {
		setRecords(records);
		pullToRefresh();
		waitFor(() -> !((SwipeRefreshLayout) find(R.id.swipe_refresh_widget)).isRefreshing());
	}

	public void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	/** Fills the add-car form for the city at (province, city) of the city list and commits it. */
	public void addCar(int province, int city, String chepai, String engine, String chejia, String regist) {
		click(R.id.fab);
		click(R.id.addAccountButton);
		click(R.id.append_city);
		clickRow(fragment("province_choose").getView(), province);
		clickRow(fragment("city_choose").getView(), city);
		type(R.id.editText_chepai, chepai);
		type(R.id.editText_engine, engine);
		type(R.id.editText_chejia, chejia);
		type(R.id.editText_regist, regist);
		click(R.id.commit);
	}

	/** Adds a car on the car list and waits for the service's answer. */
	public void addCarAndWait(int province, int city, String chepai, String engine, String chejia, String regist)
			throws InterruptedException {
		addCar(province, city, chepai, engine, chejia, regist);
		waitFor(() -> find(R.id.account_loading_progress).getVisibility() == View.GONE);
	}
}
