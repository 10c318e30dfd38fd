/*
 * Shared steps of the menu tests, built on AppTest. Before each test the process-wide Facebook
 * state is reset to signed out. openMenu opens the pager-based menu from the home screen's menu
 * item, and the other helpers then select tabs, read rows and tap rows. controller and menu are
 * set only by openMenu, and the instance helpers read menu, so openMenu must run first; a later
 * call replaces both with a new menu. The static helpers work on any AdapterView and read results
 * from Robolectric's record of started activities.
 */
package com.calrolin.gentedelfud.menu;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrolin.gentedelfud.AppTest;
import com.calrolin.gentedelfud.GenteDelFudMainActivity;
import com.calrolin.gentedelfud.GenteDelFudPagerFragmentActivity;
import com.calrolin.gentedelfud.facebook.FacebookData;
import com.ixritor.gentedelfud.R;

/**
 * Base of the menu screen's tests: opens the menu as the home map's "menu" item does, and taps its
 * tabs and rows as a user does.
 */
public abstract class MenuScreen extends AppTest {
	/**
	 * Kept so a test can recreate the menu; menu must then be read again from it, since the old
	 * instance is destroyed.
	 */
	protected ActivityController<GenteDelFudPagerFragmentActivity> controller;
	protected GenteDelFudPagerFragmentActivity menu;

	/** The Facebook state is process-wide: every test starts signed out, as a fresh install. */
	@Before
	public void signedOut() {
		// Both fields are reset before each test; otherwise a sign-in made by an earlier test
		// would carry over.
		FacebookData.setSession("down");
		FacebookData.setFb_id(0);
	}

	/** The home map starts, then its "menu" item opens the menu screen. */
	protected GenteDelFudPagerFragmentActivity openMenu() {
		GenteDelFudMainActivity home = startHome(null);
		shadowOf(home).clickMenuItem(R.id.menu_menu);
		// The menu item only records its intent, so the menu activity is built from it here.
		Intent intent = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(GenteDelFudPagerFragmentActivity.class, intent).setup();
		menu = controller.get();
		return menu;
	}

	protected TabHost tabHost() {
		return (TabHost) menu.findViewById(android.R.id.tabhost);
	}

	protected ViewPager pager() {
		return (ViewPager) menu.findViewById(R.id.menupager);
	}

	/** The fragment on the pager's page of that tab (the pager adapter's own tag). */
	@SuppressWarnings("unchecked")
	protected <F extends Fragment> F page(int index) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", so this
		// finds the page's fragment; it is null while that page has not been created.
		return (F) menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.menupager + ":" + index);
	}

	/** Chooses the tab (under Robolectric the TabHost keeps no tab views to tap) and gives its page's fragment. */
	protected <F extends Fragment> F openTab(int index) {
		tabHost().setCurrentTab(index);
		// Idling runs the work the tab change posted, so the pager has switched and the page's
		// fragment exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return page(index);
	}

	protected static void waitForRows(AdapterView<?> list, int count) throws Exception {
		// The null check covers a list whose adapter is not set yet; the count must match exactly,
		// so a list with more rows keeps waiting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** The text of a view in the row the list's adapter draws at that position. */
	protected static String rowText(AdapterView<?> list, int position, int id) {
		// getView with a null convertView inflates a fresh row, so any position can be read, even
		// one not laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the row and gives the intent of the screen it started. */
	protected static Intent tapRow(Activity from, AdapterView<?> list, int position) {
		// The id passed is the adapter's own id for the position, so listeners reading it see what
		// a real tap gives; the result is null when the tap started nothing.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return shadowOf(from).getNextStartedActivity();
	}
}
