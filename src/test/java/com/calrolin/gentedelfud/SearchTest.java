/*
 * A single test walks the search flow. It opens the home map with startHome, picks the search menu
 * item, and builds SearchActivity from the intent that the menu started. It then types a term,
 * presses the search button, waits for the results, checks the one matching row, and taps it to
 * get the product details intent.
 */
package com.calrolin.gentedelfud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixritor.gentedelfud.R;

/** The home map's "search" item, a term, the products whose names hold it, their details. */
public class SearchTest extends AppTest {

	@Test
	public void aTermListsTheProductsNamedWithItAndARowOpensItsDetails() throws Exception {
		GenteDelFudMainActivity home = startHome(null);
		shadowOf(home).clickMenuItem(R.id.menu_search);
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		((EditText) search.findViewById(R.id.productsSearchText)).setText("PECORINO");
		search.findViewById(R.id.productsSearchbutton).performClick();
		final ListView list = search.getListView();
		// Results arrive after the button press, so the test waits for the adapter to have rows
		// before counting them.
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.productNameTextView);
		assertEquals("Pecorino Toscano", name.getText().toString());

		// The row view passed is null, so the id must come from position 0 alone; here it is
		// product 2.
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, details.getLongExtra("product_id", 0));
	}
}
