/*
 * Robolectric tests of ProductDetailsActivity started with a product_id extra. The main test waits
 * until the paragraph adapter has rows, checks the header, the footer and the paragraph rows,
 * toggles the favourite through PreferredInfo, and then follows every button to the intent it
 * starts. A second test makes the load fail and checks that no button starts anything without a
 * product. The file also holds the package-private helpers text() and next(), which
 * ProducerDetailsTest imports statically.
 */
package com.calrolin.gentedelfud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.twitter.TweetToTwitterActivity;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.facebook.android.Facebook;
import com.ixritor.gentedelfud.R;

/** The product details screen, as the categories and search lists open it. */
public class ProductDetailsTest extends AppTest {

	@Test
	public void showsTheProductAndEveryButtonLeadsOn() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
		start.putExtra("product_id", 1L);
		ActivityController<ProductDetailsActivity> controller = Robolectric.buildActivity(ProductDetailsActivity.class, start).setup();
		final ProductDetailsActivity activity = controller.get();
		waitFor(() -> activity.getListAdapter().getCount() > 0);

		// header and footer
		assertEquals("Parmigiano Reggiano DOP", text(activity, R.id.productDetailsNameTextView));
		assertEquals("Formaggi", text(activity, R.id.productDetailsCategoryTextView));
		assertEquals("Mario Rossi", text(activity, R.id.productDetailsBloggerNameTextView));
		// The footer count of two producers agrees with the producers list below, which waits for
		// exactly two rows.
		assertEquals("2", text(activity, R.id.productDetailsProducersNumberTextView));

		// one row per paragraph: its title and its HTML
		ListAdapter paragraphs = activity.getListAdapter();
		// There is one adapter row per paragraph, so index 1 is the second paragraph.
		assertEquals(2, paragraphs.getCount());
		View row = paragraphs.getView(1, null, activity.getListView());
		assertEquals("Stagionatura", ((TextView) row.findViewById(R.id.paragraphTitleTextView)).getText().toString());
		WebView web = (WebView) row.findViewById(R.id.paragraphWebView);
		// Only the bold fragment is checked, so the rest of the paragraph's HTML may change
		// freely.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>12</b>"));

		// favourite on, then off
		View preferred = activity.findViewById(R.id.productDetailsPreferredImageView);
		// The starting state is read, not assumed, and two clicks flip it and then restore it, so
		// the stored favourite of product 1, kind "Prodotto", ends as it began.
		boolean before = PreferredInfo.isPreferred(activity, 1, "Prodotto");
		preferred.performClick();
		assertNotEquals(before, PreferredInfo.isPreferred(activity, 1, "Prodotto"));
		preferred.performClick();
		assertEquals(before, PreferredInfo.isPreferred(activity, 1, "Prodotto"));

		// its producers: the list, then a tap opens one
		activity.findViewById(R.id.productDetailsProducersNumberLabel).performClick();
		Intent producers = next(activity, ProducersActivity.class);
		final ProducersActivity list = Robolectric.buildActivity(ProducersActivity.class, producers).setup().get();
		// The producers list fills after setup, so the test waits for its two rows.
		waitFor(() -> list.getListAdapter().getCount() == 2);
		ListView listView = list.getListView();
		// Position 1 with id 1 is the second row; it must open producer 2.
		listView.performItemClick(list.getListAdapter().getView(1, null, listView), 1, 1);
		assertEquals(2L, next(list, ProducerDetailsActivity.class).getLongExtra("producer_id", -1));

		// map of its producers
		activity.findViewById(R.id.productDetailsMapImageView).performClick();
		Intent map = next(activity, ShowMapPositionActivity.class);
		assertEquals("PRODUCERS", map.getStringExtra("type"));
		// In PRODUCERS mode only the product id travels, unlike PRODUCER mode, which carries the
		// whole Producer object.
		assertEquals(1L, map.getLongExtra("product_id", -1));

		// blogger
		((View) activity.findViewById(R.id.productDetailsBloggerLayoutRight).getParent()).performClick();
		assertEquals(1L, next(activity, BloggerDetailsActivity.class).getLongExtra("blogger_id", -1));

		// tweet
		activity.findViewById(R.id.productDetailsTwitterImageView).performClick();
		assertEquals("www.foodapp.example", next(activity, TweetToTwitterActivity.class).getStringExtra("url_to_share"));

		// Facebook post
		activity.findViewById(R.id.productDetailsFacebookImageView).performClick();
		// The Facebook post dialog only records its params after the sign-in is answered with
		// RESULT_OK.
		answerSignIn(controller, android.app.Activity.RESULT_OK);
		// The post uses the product's name, "Parmigiano Reggiano", while the header shows its
		// product_name, which ends in "DOP"; HTTPWrapperTest reads both fields from the same
		// reply.
		assertEquals("Parmigiano Reggiano", Facebook.getLastDialogParams().getString("name"));
		assertEquals("www.foodapp.example", Facebook.getLastDialogParams().getString("link"));
	}

	@Test
	public void withoutAProductTheButtonsDoNothing() throws Exception {
		// The load fails, so the screen never gets its product.
		System.setProperty("gentedelfud.endpoint", "http://127.0.0.1:1/ws/api.php");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
		start.putExtra("product_id", 1L);
		ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, start).setup().get();
		// The failure shows an alert dialog; once it appears, the load has ended without a
		// product.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The favourite, map, Facebook and producers buttons are clicked in turn, and the blogger
		// row's parent is clicked after them.
		for (int id : new int[] { R.id.productDetailsPreferredImageView, R.id.productDetailsMapImageView,
				R.id.productDetailsFacebookImageView, R.id.productDetailsProducersNumberLabel })
			activity.findViewById(id).performClick();
		((View) activity.findViewById(R.id.productDetailsBloggerLayoutRight).getParent()).performClick();
		// No click queued an activity. The favourite button starts none in any case, so for it the
		// check only shows that the click does not throw.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * This reads a TextView's text as a String and throws ClassCastException if the id belongs to
	 * another kind of view.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The next activity started by the screen, checked to be of the given class. */
	static Intent next(android.app.Activity activity, Class<?> target) {
		// This takes the oldest queued intent. If the screen started nothing, the intent is null
		// and getComponent throws NullPointerException instead of failing the assertion.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
