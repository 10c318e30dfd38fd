/*
 * Tests the blogger details screen. start builds BloggerDetailsActivity with a blogger_id extra.
 * The first test waits for the header to load from the server, then switches the list between
 * producers, products and paths by clicking the counts, and checks that a row opens the matching
 * details screen with its id. row builds a single row from the adapter to read one text view, and
 * click fires an item click the way a ListView does. The second test asks for an id the server
 * does not know and expects an error dialog whose button closes the screen.
 */
package com.calrolin.gentedelfud;

import static com.calrolin.gentedelfud.ProductDetailsTest.next;
import static com.calrolin.gentedelfud.ProductDetailsTest.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixritor.gentedelfud.R;

/** The blogger details screen, as the bloggers tab and the details screens open it. */
public class BloggerDetailsTest extends AppTest {

	@Test
	public void showsTheBloggerAndWhatTheBloggerAdded() throws Exception {
		final BloggerDetailsActivity activity = start(2);
		// The name fills in only after the request returns, so it is waited for; the counts are
		// then expected without a further wait.
		waitFor(() -> "Lucia Bianchi".equals(text(activity, R.id.bloggerDetailsNameTextView)));
		assertEquals("Calici e dintorni", text(activity, R.id.bloggerDetailsBlogNameTextView));
		assertEquals("3", text(activity, R.id.bloggerDetailsProductsNumberTextView));
		assertEquals("2", text(activity, R.id.bloggerDetailsProducersNumberTextView));
		assertEquals("1", text(activity, R.id.bloggerDetailsPathsNumberTextView));

		// each count lists that kind of item, and a row opens it
		activity.findViewById(R.id.bloggerDetailsProducersNumberLabel).performClick();
		assertEquals("Fattoria Le Greppe", row(activity, 1, R.id.addedByBloggerNameTextView));
		assertEquals("Produttore", row(activity, 1, R.id.addedByBloggerTypeTextView));
		click(activity, 1);
		assertEquals(7L, next(activity, ProducerDetailsActivity.class).getLongExtra("producer_id", -1));

		activity.findViewById(R.id.bloggerDetailsProductsImageView).performClick();
		// The product count shows that the list was replaced with the products, and it agrees with
		// the "3" in the header.
		assertEquals(3, activity.getListAdapter().getCount());
		assertEquals("Olio extravergine della Sabina", row(activity, 2, R.id.addedByBloggerNameTextView));
		click(activity, 2);
		assertEquals(7L, next(activity, ProductDetailsActivity.class).getLongExtra("product_id", -1));

		activity.findViewById(R.id.bloggerDetailsPathsNumberLabel).performClick();
		assertEquals("Strada del Chianti", row(activity, 0, R.id.addedByBloggerNameTextView));
		click(activity, 0);
		assertEquals(2L, next(activity, PathDetailsActivity.class).getLongExtra("path_id", -1));
	}

	@Test
	public void anUnknownBloggerShowsTheErrorAndCloses() throws Exception {
		final BloggerDetailsActivity activity = start(99);
		// The error dialog shows up only after the failed request comes back, so the test waits
		// for it before pressing its button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
	}

	private static BloggerDetailsActivity start(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloggerDetailsActivity.class);
		intent.putExtra("blogger_id", id);
		return Robolectric.buildActivity(BloggerDetailsActivity.class, intent).setup().get();
	}

	private static String row(BloggerDetailsActivity activity, int position, int id) {
		// Asks the adapter for a new view with no convertView, so the row can be read without
		// being laid out on screen.
		View row = activity.getListAdapter().getView(position, null, activity.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(BloggerDetailsActivity activity, int position) {
		ListView list = activity.getListView();
		ListAdapter adapter = activity.getListAdapter();
		// Passes the row view, position and item id that a ListView passes to its
		// OnItemClickListener.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}
}
