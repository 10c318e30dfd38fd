/*
 * Covers the paths and bloggers tabs. Paths come in region order, each flagged to show its region.
 * Bloggers are filtered by the search field's text. Rows of both open their detail screens. A
 * third test leaves tabs while the server's replies are held back under its lock, then checks that
 * the progress dialog each tab showed still closes once the server answers.
 */
package com.calrolin.gentedelfud.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.calrolin.gentedelfud.BloggerDetailsActivity;
import com.calrolin.gentedelfud.PathDetailsActivity;
import com.calrolin.gentedelfud.model.Blogger;
import com.calrolin.gentedelfud.model.Path;
import com.ixritor.gentedelfud.R;

/** Paths grouped by region and bloggers filtered as one types. */
public class PathsAndBloggersTabsTest extends MenuScreen {

	@Test
	public void pathsComeGroupedByRegionAndOneOpensItsDetails() throws Exception {
		openMenu();
		ListView paths = ((ListFragment) openTab(2)).getListView();
		waitForRows(paths, 3);
		String[] regions = { "Emilia-Romagna", "Lazio", "Toscana" };
		for (int i = 0; i < 3; i++) {
			Path path = (Path) paths.getAdapter().getItem(i);
			assertEquals(regions[i], path.getRegion());
			// Each of the three paths is in a different region, and every one is expected to show
			// its region.
			assertTrue(path.isDisplayRegion());
		}

		Intent intent = tapRow(menu, paths, 2);
		assertEquals(PathDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The third path, Toscana's, opens with path_id 2.
		assertEquals(2, intent.getLongExtra("path_id", 0));
	}

	@Test
	public void pagesLeftBeforeTheirListArrivesCloseTheProgressDialog() throws Exception {
		openMenu();
		// The paths page is made beside the regions one, the bloggers page beside the notes one.
		Dialog progress = passOnToTheCredits(1);
		// The server's lock is released when passOnToTheCredits returns, so the reply can now
		// arrive; the dialog must close even though its page was dropped.
		waitFor(() -> !progress.isShowing());
		// Tab 4 again brings an unloaded list page into being beside it, as the comment above
		// describes.
		passOnToTheCredits(4);
		waitFor(() -> !progress.isShowing());
	}

	/**
	 * Chooses the tab, then at once the credits, while the stand-in server holds its replies (it
	 * answers none while its lock is held); gives the progress dialog that the tab showed.
	 */
	private Dialog passOnToTheCredits(int tab) {
		// While this monitor is held the server answers nothing, so the tab's request stays
		// pending as the pager moves away.
		synchronized (server) {
			tabHost().setCurrentTab(tab);
			// Taken right after the tab switch, while the request is pending, so the latest dialog
			// is the one that tab showed.
			Dialog progress = ShadowDialog.getLatestDialog();
			tabHost().setCurrentTab(8);
			// The pager scrolls on; the frame after the scroll's end drops the pages left behind.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pager().computeScroll();
			pager().computeScroll();
			return progress;
		}
	}

	@Test
	public void bloggersAreFilteredAsOneTypesAndOneOpensItsDetails() throws Exception {
		openMenu();
		ListFragment bloggers = openTab(3);
		ListView list = bloggers.getListView();
		waitForRows(list, 2);

		EditText search = (EditText) bloggers.getView().findViewById(R.id.search_bar_container);
		// "CALICI" is not part of the name shown, yet it leaves one row, so the filter matches
		// text beyond the displayed name.
		search.setText("CALICI");
		waitForRows(list, 1);
		assertEquals("Lucia Bianchi", rowText(list, 0, R.id.bloggerNameTextView));
		// Clearing the field brings back both bloggers.
		search.setText("");
		waitForRows(list, 2);
		search.setText("mar");
		// Checked by id rather than by count alone, so the remaining row is known to be blogger 1.
		waitFor(() -> list.getAdapter().getCount() == 1 && ((Blogger) list.getAdapter().getItem(0)).getId_blogger() == 1);

		Intent intent = tapRow(menu, list, 0);
		assertEquals(BloggerDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("blogger_id", 0));
	}
}
