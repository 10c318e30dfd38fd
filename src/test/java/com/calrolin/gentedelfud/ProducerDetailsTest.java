/*
 * Robolectric tests that start ProducerDetailsActivity with a producer_id extra, wait until its
 * paragraph list has rows, then check the header, the footer and the paragraph HTML and click each
 * button in turn. Every click is checked through the shadow's queue of started intents. That queue
 * is read in order, either directly with getNextStartedActivity or through the next() helper from
 * ProductDetailsTest, so each check must follow its own click. The products flow is followed one
 * screen further by building the started activity from the captured intent. The second test checks
 * that the contact dialog drops the entries a producer lacks.
 */
package com.calrolin.gentedelfud;

import static com.calrolin.gentedelfud.ProductDetailsTest.next;
import static com.calrolin.gentedelfud.ProductDetailsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.twitter.TweetToTwitterActivity;
import com.facebook.android.Facebook;
import com.ixritor.gentedelfud.R;

/** The producer details screen, as the producers list opens it. */
public class ProducerDetailsTest extends AppTest {

	@Test
	public void showsTheProducerAndEveryButtonLeadsOn() throws Exception {
		// The producer_id extra is a long, and it chooses which producer the screen loads;
		// producer 1 has a phone, a web site and a mail, so all three contact items exist.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ProducerDetailsActivity.class);
		start.putExtra("producer_id", 1L);
		ActivityController<ProducerDetailsActivity> controller = Robolectric.buildActivity(ProducerDetailsActivity.class, start).setup();
		final ProducerDetailsActivity activity = controller.get();
		// The details arrive after setup, so nothing is asserted until the paragraph adapter has
		// at least one row.
		waitFor(() -> activity.getListAdapter().getCount() > 0);

		// header, footer and the paragraph
		assertEquals("Caseificio San Prospero", text(activity, R.id.producerDetailsNameTextView));
		// The footer count "1" agrees with the products list further down, which waits for exactly
		// one row.
		assertEquals("1", text(activity, R.id.producerDetailsProductsNumberTextView));
		// Asking the adapter for row 0 with a null convertView inflates a fresh row, so the row
		// can be checked without a laid-out ListView.
		View row = activity.getListAdapter().getView(0, null, activity.getListView());
		assertEquals("Chi siamo", ((TextView) row.findViewById(R.id.paragraphTitleTextView)).getText().toString());
		WebView web = (WebView) row.findViewById(R.id.paragraphWebView);
		// The paragraph HTML reaches the WebView through loadDataWithBaseURL, and the shadow keeps
		// the data of the last such call.
		assertEquals("<p>Caseificio sociale dal 1950.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// contact dialog: call, web site, mail
		View contact = activity.findViewById(R.id.producerDetailsContactImageView);
		// Each click builds a new dialog, and getLatestAlertDialog returns the newest one, so the
		// click must come before the lookup.
		contact.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The shadow returns started intents first in, first out, so this reads the intent of the
		// call item just chosen.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0522123456", call.getDataString());
		// The contact button is clicked again for each item, so every choice is made on a fresh
		// dialog at a known index.
		contact.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent web2 = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web2.getAction());
		assertEquals("http://sanprospero.example", web2.getDataString());
		contact.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does, so
		// the mail fields are read from the inner intent.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@sanprospero.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// its products: the list, then a tap opens one
		activity.findViewById(R.id.producerDetailsProductsNumberLabel).performClick();
		// next() checks that the started component is ProductsActivity; its intent is then used to
		// build that screen and carry on from it.
		Intent products = next(activity, ProductsActivity.class);
		final ProductsActivity list = Robolectric.buildActivity(ProductsActivity.class, products).setup().get();
		// The list loads on its own, so the test waits for exactly the one product that the footer
		// counted.
		waitFor(() -> list.getListAdapter().getCount() == 1);
		ListView listView = list.getListView();
		// The click on position 0 must start the details of product 1.
		listView.performItemClick(list.getListAdapter().getView(0, null, listView), 0, 0);
		assertEquals(1L, next(list, ProductDetailsActivity.class).getLongExtra("product_id", -1));

		// its map
		activity.findViewById(R.id.producerDetailsMapImageView).performClick();
		Intent map = next(activity, ShowMapPositionActivity.class);
		assertEquals("PRODUCER", map.getStringExtra("type"));
		// In PRODUCER mode the whole Producer travels as a Serializable extra, so its id is read
		// back from the object.
		assertEquals(1L, ((Producer) map.getSerializableExtra("producer")).getId_producer());

		// blogger, tweet, Facebook post
		activity.findViewById(R.id.producerDetailsBloggerLayout).performClick();
		assertEquals(1L, next(activity, BloggerDetailsActivity.class).getLongExtra("blogger_id", -1));
		activity.findViewById(R.id.producerDetailsTwitterImageView).performClick();
		assertEquals("www.app-site.example", next(activity, TweetToTwitterActivity.class).getStringExtra("url_to_share"));
		activity.findViewById(R.id.producerDetailsFacebookImageView).performClick();
		// answerSignIn, from AppTest, answers the Facebook sign-in on this controller with
		// RESULT_OK. Only after that does the post dialog record its params.
		answerSignIn(controller, Activity.RESULT_OK);
		assertEquals("Caseificio San Prospero", Facebook.getLastDialogParams().getString("name"));
	}

	/**
	 * Producer 3 has a phone and a web site but no mail, so the dialog builds only the entries the
	 * producer has.
	 */
	@Test
	public void contactDialogListsOnlyTheContactsTheProducerHas() throws Exception {
		// Producer 3 has a phone and a web site but no mail.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ProducerDetailsActivity.class);
		start.putExtra("producer_id", 3L);
		final ProducerDetailsActivity activity = Robolectric.buildActivity(ProducerDetailsActivity.class, start).setup().get();
		waitFor(() -> activity.getListAdapter().getCount() > 0);

		activity.findViewById(R.id.producerDetailsContactImageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// Only two items are shown, so here index 1 is the web site, while for producer 1 index 2
		// is the mail; item positions shift with the contacts a producer has.
		assertEquals(2, items.length);
		// The phone item shows the "tel:" string itself, not a label like the web item's.
		assertEquals("tel:052499887", items[0].toString());
		assertEquals("Sito Web", items[1].toString());
	}
}
