/*
 * Marks one path and one product as favourites through their detail screens, then opens the menu
 * again. It checks that the favourites tab lists both, path first and product second, with their
 * type labels, and that each row leads back to the same detail screen. Path details need a
 * Facebook sign-in answer before they load, while product details only need a name to appear. A
 * last click on the same product toggles it off, which the star drawable and a count of one in a
 * freshly opened menu confirm.
 */
package com.calrolin.gentedelfud.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.PathDetailsActivity;
import com.calrolin.gentedelfud.ProductDetailsActivity;
import com.calrolin.gentedelfud.ProductsActivity;
import com.ixritor.gentedelfud.R;

/** Favourites marked on the detail screens, listed by the favourites tab after a restart. */
public class FavouritesTabTest extends MenuScreen {

	@Test
	public void markedPathAndProductAreListedAndOpenAgain() throws Exception {
		openMenu();
		ListView paths = ((ListFragment) openTab(2)).getListView();
		waitForRows(paths, 3);
		// The third path's row starts PathDetailsActivity, and the recorded intent is built and
		// set up through a controller kept for the sign-in answer.
		ActivityController<PathDetailsActivity> pathDetails = Robolectric.buildActivity(PathDetailsActivity.class,
				tapRow(menu, paths, 2)).setup();
		// The path loads once the Facebook user has signed in.
		answerSignIn(pathDetails, Activity.RESULT_OK);
		waitForText(pathDetails.get(), R.id.pathDetailsNameTextView, "Strada del Chianti");
		// Called directly with a null view in place of a tap on the star.
		pathDetails.get().onPreferredClick(null);

		ListView categories = ((ListFragment) openTab(0)).getListView();
		waitForRows(categories, 4);
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, tapRow(menu, categories, 2)).setup().get();
		waitForRows(products.getListView(), 2);
		ProductDetailsActivity chianti = Robolectric.buildActivity(ProductDetailsActivity.class,
				tapRow(products, products.getListView(), 0)).setup().get();
		// A null text waits for any name, so the product is known to be loaded before it is
		// marked.
		waitForText(chianti, R.id.productDetailsNameTextView, null);
		chianti.onPreferredClick(null);

		// A new start of the app reads the favourites back from their file.
		openMenu();
		ListView favourites = ((ListFragment) openTab(6)).getListView();
		// No wait: the two favourites are expected as soon as the tab opens.
		assertEquals(2, favourites.getAdapter().getCount());
		assertEquals("Strada del Chianti", rowText(favourites, 0, R.id.preferredNameTextView));
		assertEquals("Itinerario", rowText(favourites, 0, R.id.preferredTypeTextView));
		assertEquals("Chianti Classico", rowText(favourites, 1, R.id.preferredNameTextView));
		assertEquals("Prodotto", rowText(favourites, 1, R.id.preferredTypeTextView));

		Intent path = tapRow(menu, favourites, 0);
		assertEquals(PathDetailsActivity.class.getName(), path.getComponent().getClassName());
		// The path row reopens path 2 and the product row product 5, the same ids the marked
		// screens were built from.
		assertEquals(2, path.getLongExtra("path_id", 0));
		Intent product = tapRow(menu, favourites, 1);
		assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(5, product.getLongExtra("product_id", 0));

		// Marking again takes it off.
		chianti.onPreferredClick(null);
		ImageView star = (ImageView) chianti.findViewById(R.id.productDetailsPreferredImageView);
		// getCreatedFromResId tells which drawable resource the star was loaded from; the
		// deselected icon means the favourite was removed.
		assertEquals(R.drawable.icon_preferiti_deselected, shadowOf(star.getDrawable()).getCreatedFromResId());
		openMenu();
		// A freshly opened menu reads the favourites again and now finds only the path.
		assertEquals(1, ((ListFragment) openTab(6)).getListAdapter().getCount());
	}

	/** Waits for the text view to show the text (any text when null). */
	private static void waitForText(Activity activity, int id, String text) throws Exception {
		// Each poll looks the view up again and compares its current text; an id that is not a
		// TextView fails with a cast error.
		waitFor(() -> {
			String shown = ((TextView) activity.findViewById(id)).getText().toString();
			return text == null ? shown.length() > 0 : shown.equals(text);
		});
	}
}
