/*
 * Drives the car list, drawer position 1, through AppDriver: the floating button spreading into
 * the footer toolbar, the banner ad, choosing a car by its radio button, and deleting one through
 * the confirm dialog. Deleting answers the dialog with a click posted to the main looper before
 * the button is pressed, since ModalDialog's nested loop runs queued messages while it waits. The
 * last test checks that InitAdView hands its AdView to the listener on the main looper.
 */
package com.example.carrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle;
import com.example.carrule.utils.InitAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The car list: its toolbar and banner, choosing a car and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class CarListTest {
	private AppDriver app;

	/**
	 * Tests that never start the service still reach this; stopService does nothing while server
	 * is null.
	 */
	@After
	public void tearDown() {
		app.stopService();
	}

	private View row(int position) {
		return app.row(app.find(R.id.material_listview), position);
	}

	private String chepai(int position) {
		return ((TextView) row(position).findViewById(R.id.choose_chepai)).getText().toString();
	}

	private boolean checked(int position) {
		return ((RadioButton) row(position).findViewById(R.id.choose_radio)).isChecked();
	}

	/** Presses delete, answering the dialog with the button once it shows. */
	private void delete(final int button) {
		// Must be posted before the click: showDialog blocks inside performClick, and its nested
		// loop takes this message after the dialog shows, then the button click dismisses the
		// dialog and ends the loop.
		new Handler(Looper.getMainLooper()).post(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
		});
		app.click(R.id.deleteAccountButton);
	}

	@Test
	public void buttonSpreadsIntoTheToolbarAndATapOnTheListBringsItBack() throws Exception {
		app = new AppDriver();
		app.drawer(1);
		assertTrue(((ViewGroup) app.find(R.id.ad_layout)).getChildAt(0) instanceof AdView);
		View toolbar = app.find(R.id.toolbar_footer);
		View fab = app.find(R.id.fab);
		app.click(R.id.fab);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(1f, toolbar.getScaleX(), 0.01f);
		assertEquals(View.INVISIBLE, fab.getVisibility());

		View list = app.find(R.id.material_listview);
		long now = SystemClock.uptimeMillis();
		// A touch down on the car list's fragment view; the toolbar then hides and the button
		// comes back.
		app.fragment("account").getView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, 20, 0));
		app.settle();
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		assertEquals(View.VISIBLE, fab.getVisibility());
	}

	@Test
	public void radioPicksTheCarAndDeleteAsksFirst() throws Exception {
		app = new AppDriver();
		app.startService();
		app.drawer(1);
		// With no car stored, delete shows only the error toast and opens no dialog.
		app.click(R.id.deleteAccountButton);
		assertEquals(app.activity.getString(R.string.delete_account_error), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Province 0, city 0 and "12345" make the plate "粤B12345"; the first car added stays
		// checked when the second is added.
		app.addCarAndWait(0, 0, "12345", "260518", "", "");
		app.addCarAndWait(1, 0, "N54321", "", "LSVAB4180E2123456", "1234");
		assertEquals("京N54321", chepai(1));
		assertTrue(checked(0));
		assertFalse(checked(1));
		app.drawer(0);
		// Opens the map row under the first car's row 1 before the checked car changes.
		app.clickRow(app.find(R.id.detail_listview), 1);
		app.drawer(1);

		row(1).findViewById(R.id.choose_radio).performClick();
		app.settle();
		assertTrue(checked(1));
		assertFalse(checked(0));
		View detail = app.fragment("detail").getView();
		assertEquals("1条", ((TextView) detail.findViewById(R.id.totalCount)).getText().toString());
		app.drawer(0);
		// Only the second car's single violation is listed; the map row opened earlier isn't
		// carried over.
		assertEquals(1, ((RecyclerView) app.find(R.id.detail_listview)).getAdapter().getItemCount());
		app.drawer(1);

		// "No" makes showDialog return false, so both cars stay stored.
		delete(AlertDialog.BUTTON_NEGATIVE);
		CarInfoMoudle storage = new CarInfoMoudle(app.activity);
		assertEquals(2, storage.getAccountInfoList().size());

		// Deletes the checked car; the remaining one becomes the checked car, both in the store
		// and on its radio button.
		delete(AlertDialog.BUTTON_POSITIVE);
		app.settle();
		assertEquals(1, storage.getAccountInfoList().size());
		assertEquals("粤B12345", storage.getCheckedChepai());
		assertEquals("粤B12345", chepai(0));
		assertTrue(checked(0));

		delete(AlertDialog.BUTTON_POSITIVE);
		// After the last car goes, delete falls back to the error toast again.
		assertEquals(0, storage.getAccountInfoList().size());
		app.click(R.id.deleteAccountButton);
		assertEquals(app.activity.getString(R.string.delete_account_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void initAdViewHandsTheViewToItsListenerOnTheThreadThatMadeIt() throws Exception {
		app = new AppDriver();
		// One-element arrays let the lambda record what it received and on which thread.
		final AdView[] delivered = new AdView[1];
		final boolean[] onMainThread = new boolean[1];
		InitAdView initAdView = new InitAdView(app.activity);
		initAdView.setListener(adView -> {
			delivered[0] = adView;
			onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
		});
		initAdView.start();
		app.waitFor(() -> delivered[0] != null);
		assertTrue(onMainThread[0]);
	}
}
