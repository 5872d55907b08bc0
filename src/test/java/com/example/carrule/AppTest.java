/*
 * Robolectric tests that drive MainActivity through AppDriver, which builds a fresh activity for
 * each test. They check the opening screen and its title, and that the home button opens and shuts
 * the drawer. They also check that each drawer row shows its section and title and empties the
 * back stack. Finally, Back first pops the add-car form, then needs two presses to finish the
 * activity, and the first of those shows the quit toast.
 */
package com.example.carrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.carrule.view.fragments.NavigationDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start, the drawer, the about screen and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own records file and activity; no query service is started here.
		app = new AppDriver();
	}

	private NavigationDrawerFragment drawer() {
		return (NavigationDrawerFragment) app.activity.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
	}

	@Test
	public void startsOnTheViolationsScreenWithTheDrawerShut() {
		Fragment detail = app.fragment("detail");
		assertTrue(detail.isVisible());
		assertFalse(drawer().isDrawerOpen());
		assertEquals(app.activity.getString(R.string.no_account_set), app.title());
	}

	@Test
	public void drawerShowsEachSectionWithItsTitle() {
		app.pressHome();
		assertTrue(drawer().isDrawerOpen());
		app.pressHome();
		assertFalse(drawer().isDrawerOpen());

		app.drawer(1);
		assertFalse(drawer().isDrawerOpen());
		assertTrue(app.fragment("account").isVisible());
		assertFalse(app.fragment("detail").isVisible());
		assertEquals(app.activity.getString(R.string.title_section2), app.title());

		app.drawer(2);
		assertTrue(app.fragment("about").isVisible());
		assertEquals(app.activity.getString(R.string.title_section3), app.title());
		ViewGroup about = (ViewGroup) app.fragment("about").getView();
		// Relies on the about layout's third child being the text view.
		assertEquals(app.activity.getString(R.string.about_text), ((TextView) about.getChildAt(2)).getText().toString());

		app.drawer(1);
		assertEquals(app.activity.getString(R.string.title_section2), app.title());
		app.drawer(0);
		assertTrue(app.fragment("detail").isVisible());
		assertEquals(app.activity.getString(R.string.no_account_set), app.title());
	}

	@Test
	public void drawerChoiceClearsTheBackStack() {
		app.drawer(1);
		app.click(R.id.fab);
		app.click(R.id.addAccountButton);
		assertTrue(app.fragment("edit").isVisible());
		// Opening the add-car form put one entry on the back stack.
		assertEquals(1, app.activity.getFragmentManager().getBackStackEntryCount());
		app.drawer(2);
		assertEquals(0, app.activity.getFragmentManager().getBackStackEntryCount());
		assertTrue(app.fragment("about").isVisible());
	}

	@Test
	public void backPopsAScreenThenAsksBeforeLeaving() {
		app.drawer(1);
		app.click(R.id.fab);
		app.click(R.id.addAccountButton);
		app.activity.onBackPressed();
		// onBackPressed is called directly, without the driver's settle, so settle runs here
		// before the visible fragment is checked.
		app.settle();
		assertTrue(app.fragment("account").isVisible());
		assertFalse(app.activity.isFinishing());

		app.activity.onBackPressed();
		// At the root, the first Back only shows the quit toast and the activity stays open.
		assertEquals(app.activity.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.activity.isFinishing());
		app.activity.onBackPressed();
		assertTrue(app.activity.isFinishing());
	}
}
