/*
 * Checks the menu's structure: nine TabHost specs by tag, and nine pager pages with the fragment
 * class expected at each position. It also checks that choosing a tab moves the pager and moving
 * the pager moves the tab, and that the selected tab survives recreate. A second test opens the
 * credits page and checks that its image is shown.
 */
package com.calrolin.gentedelfud.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.ixritor.gentedelfud.R;

/** The nine tabs paged by the ViewPager, the tab kept across recreation, and the credits. */
public class MenuTabsTest extends MenuScreen {

	@Test
	public void nineTabsPageThePagerAndTheSelectedTabSurvivesRecreation() throws Exception {
		openMenu();
		String[] tags = { "categories", "regionsnavigation", "paths", "bloggers", "notes", "seasons", "preferred",
				"notifications", "credits" };
		Class<?>[] fragments = { CategoriesListFragment.class, RegionsNavigationListFragment.class,
				PathsListFragment.class, BloggersListFragment.class, NotesFragment.class, SeasonalityFragment.class,
				PreferredListFragment.class, NotificationsFragment.class, CreditsFragment.class };
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager().getAdapter();
		assertEquals(9, pages.getCount());
		for (int i = 0; i < 9; i++) {
			assertNotNull(shadowOf(tabHost()).getSpecByTag(tags[i]));
			// Tag i and fragment class i are checked together, so tab order and page order must
			// agree.
			assertEquals(fragments[i], pages.getItem(i).getClass());
		}
		// The first page's list loads before the pager leaves it.
		waitForRows(((ListFragment) page(0)).getListView(), 4);

		// openTab moves the pager as well: the seventh tab leaves the pager on item 7.
		assertTrue(openTab(7) instanceof NotificationsFragment);
		assertEquals(7, pager().getCurrentItem());
		// The other direction: moving the pager is expected to select the matching tab.
		pager().setCurrentItem(8);
		assertEquals("credits", tabHost().getCurrentTabTag());

		// recreate destroys and rebuilds the activity, so menu is refreshed before tabHost and
		// pager look up views again.
		controller.recreate();
		menu = controller.get();
		assertEquals("credits", tabHost().getCurrentTabTag());
		assertEquals(8, pager().getCurrentItem());
	}

	@Test
	public void creditsTabShowsTheCredits() {
		openMenu();
		Fragment credits = openTab(8);
		assertTrue(credits instanceof CreditsFragment);
		// isShown is true only when the image and all its ancestors are visible in an attached
		// window.
		assertTrue(credits.getView().findViewById(R.id.imageView1).isShown());
	}
}
