/*
 * Drives the menu's product-leading tabs with the MenuScreen helpers. Each test opens the menu,
 * selects a tab by index, waits for its rows to arrive and reads them through rowText. A row tap
 * is checked by the intent it records, its component and id extra. That intent is then built into
 * the next activity, to follow the chain one screen deeper. The names, counts and ids expected are
 * those of the server's data.
 */
package com.calrolin.gentedelfud.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calrolin.gentedelfud.ProductDetailsActivity;
import com.calrolin.gentedelfud.ProductsActivity;
import com.ixritor.gentedelfud.R;

/** The categories, regions and seasons tabs: the tabs that lead to products. */
public class CatalogueTabsTest extends MenuScreen {

	@Test
	public void categoryLeadsToItsProductsThenToAProduct() throws Exception {
		openMenu();
		ListView categories = ((ListFragment) openTab(0)).getListView();
		// Rows arrive asynchronously, so waitForRows polls for exactly four before any row is
		// read; reading earlier would find a null or short adapter.
		waitForRows(categories, 4);
		assertEquals("Vini", rowText(categories, 2, R.id.categoryNameTextView));

		// tapRow clicks the list and returns the menu's next started intent; position 2 is the
		// "Vini" row checked above.
		Intent intent = tapRow(menu, categories, 2);
		assertEquals(ProductsActivity.class.getName(), intent.getComponent().getClassName());
		// Read as a long extra with default 0, so a missing id or one stored as another type fails
		// the equality with 3.
		assertEquals(3, intent.getLongExtra("product_category_id", 0));

		// The recorded intent is built into ProductsActivity here, carrying the category extra the
		// screen loads from.
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
		waitForRows(products.getListView(), 2);
		assertEquals("Chianti Classico", rowText(products.getListView(), 0, R.id.productNameTextView));
		assertEquals("Vini", rowText(products.getListView(), 0, R.id.productTypeTextView));
		assertEquals("Lambrusco", rowText(products.getListView(), 1, R.id.productNameTextView));

		// Tapped from the products activity, so the intent read is the one that activity started,
		// not the menu's.
		Intent details = tapRow(products, products.getListView(), 0);
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(5, details.getLongExtra("product_id", 0));
	}

	@Test
	public void regionLeadsToItsProducts() throws Exception {
		openMenu();
		ListView regions = ((ListFragment) openTab(1)).getListView();
		// No waitForRows here: the test expects all twenty regions as soon as the tab opens.
		assertEquals(20, regions.getAdapter().getCount());
		// The position is found by scanning row text, so the test does not depend on the regions'
		// order; the last match wins.
		int toscana = -1;
		for (int i = 0; i < 20; i++) {
			if (rowText(regions, i, R.id.regionTextView).equals("TOSCANA"))
				toscana = i;
		}

		Intent intent = tapRow(menu, regions, toscana);
		assertEquals(ProductsActivity.class.getName(), intent.getComponent().getClassName());
		// Region ids are read as int extras, unlike the long category and product ids.
		assertEquals(16, intent.getIntExtra("region_id", 0));

		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
		waitForRows(products.getListView(), 2);
		// The order is part of the check: Pecorino Toscano first, Chianti Classico second.
		assertEquals("Pecorino Toscano", rowText(products.getListView(), 0, R.id.productNameTextView));
		assertEquals("Chianti Classico", rowText(products.getListView(), 1, R.id.productNameTextView));
	}

	@Test
	public void seasonSectionsOpenOneAtATimeAndAnItemOpensItsDetails() throws Exception {
		openMenu();
		// The seasons page is not a list fragment, so its grids and sections are found in its root
		// view.
		View seasons = openTab(5).getView();
		GridView winter = (GridView) seasons.findViewById(R.id.wintergridview);
		waitForRows(winter, 4);
		// Spring is read right after winter has loaded, with three items expected.
		assertEquals(3, ((GridView) seasons.findViewById(R.id.springgridview)).getAdapter().getCount());
		assertEquals("Parmigiano Reggiano", rowText(winter, 0, R.id.nameTextView));

		View winterSection = seasons.findViewById(R.id.seasonalitywinterlayout);
		View summerSection = seasons.findViewById(R.id.seasonalitysummerlayout);
		// Sections start hidden; opening summer closes winter, and a second tap on summer closes
		// it again, so at most one section shows.
		assertFalse(winterSection.getVisibility() == View.VISIBLE);
		seasons.findViewById(R.id.seasonalityWinterButton).performClick();
		assertTrue(winterSection.getVisibility() == View.VISIBLE && winter.getVisibility() == View.VISIBLE);
		seasons.findViewById(R.id.seasonalitySummerButton).performClick();
		assertTrue(summerSection.getVisibility() == View.VISIBLE);
		assertFalse(winterSection.getVisibility() == View.VISIBLE);
		seasons.findViewById(R.id.seasonalitySummerButton).performClick();
		assertFalse(summerSection.getVisibility() == View.VISIBLE);

		// A winter grid item starts product details from the menu, with product_id 1 for the first
		// item.
		Intent details = tapRow(menu, winter, 0);
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getLongExtra("product_id", 0));
	}
}
