/*
 * Lists products from one of four server queries, chosen from the intent extras. onCreate checks
 * category (with an optional season), then producer, then region, and finishes if none is set.
 * Each query opens the progress dialog through showDialog. Its HTTPWrapper callback dismisses the
 * dialog, clears the list, sets the empty-list text and adds the returned products. Tapping a row
 * opens ProductDetailsActivity with that product's id.
 */
package com.calrolin.gentedelfud;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.products.ProductsAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends ListActivity {

	protected static final String TAG = "ProductsActivity";
	
	/**
	 * Id passed to showDialog; onCreateDialog keeps the dialog in progressDialog so the callbacks
	 * can dismiss it.
	 */
	private static final int PROGRESS_DIALOG = 0;
	
	/**
	 * Wraps productsArray; the callbacks clear the list directly and then add through the adapter.
	 */
	ProductsAdapter arrayAdapter;
	List<Product> productsArray;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);

		((TextView) findViewById(android.R.id.empty)).setText("");

		// With no extras, no query runs and the activity stays open with an empty list.
		Bundle b = getIntent().getExtras();

		productsArray = new ArrayList<Product>();
		arrayAdapter = new ProductsAdapter(this, productsArray);
		setListAdapter(arrayAdapter);

		if (b != null) {

			// A missing key reads as 0, so 0 means absent, and the first non-zero id wins. With
			// category 3 and producer 7 both set, only the category query runs. The region id is
			// read with getInt, so it must be stored as an int.
			if (b.getLong("product_category_id") != 0) {
				long id_product_category = b.getLong("product_category_id");
				// A non-null season switches to the combined season-and-category query.
				if (b.getString("season") != null) {
					String season = b.getString("season");
					initProductsFromCategoryAndSeason(id_product_category,
							season);
				} else {
					initProductsFromCategory(id_product_category);
				}
			}
			else if (b.getLong("producer_id") != 0) {
				long id_producer = b.getLong("producer_id");
				initProductsFromProducer(id_producer);
			} else if (b.getInt("region_id") != 0) {
				int id_region = b.getInt("region_id");
				initProductsFromRegion(id_region);
			} else {
				finish();
			}
		}

	}
	
	private void initProductsFromList(List<Product> prods) {
	}

	private void initProductsFromRegion(int region_id) {

		
		// The first showDialog call builds the dialog in onCreateDialog; later calls reuse the
		// managed instance.
		showDialog(PROGRESS_DIALOG);

		new HTTPWrapper(new HTTPWrapperAdapter() {

			public void getProductsListForRegionResponse(
					List<Product> productsList) {
				
				progressDialog.dismiss();
				// Clearing before adding makes each result replace the list rather than extend it.
				productsArray.clear();
				
				// ListView shows this text only while the adapter is empty, so the message matters
				// only when zero products come back.
				if (productsList.size() == 0)
					((TextView) findViewById(android.R.id.empty))
							.setText("Nessun risultato disponibile");
				else
					((TextView) findViewById(android.R.id.empty)).setText("");
				

				for (int i = 0; i < productsList.size(); i++) {

					Product p = productsList.get(i);
					arrayAdapter.add(p);

				}

			};

			@Override
			public void requestDidFail(String error) {

				Log.e(TAG, "Error");
				progressDialog.dismiss();
				((TextView) findViewById(android.R.id.empty))
						.setText("Nessun risultato disponibile");

			}

		}).getProductsListForRegion(region_id);

	}

	private void initProductsFromCategoryAndSeason(
			long id_product_category, String season) {
		showDialog(PROGRESS_DIALOG);

		// The server call takes the season first and the category id second, the reverse of this
		// method's parameters.
		new HTTPWrapper(new HTTPWrapperAdapter() {

			public void getProductsListForSeasonWithCategoryResponse(
					List<Product> productsList) {
				
				progressDialog.dismiss();
				
				productsArray.clear();
				
				if (productsList.size() == 0)
					((TextView) findViewById(android.R.id.empty))
							.setText("Nessun risultato disponibile");
				else
					((TextView) findViewById(android.R.id.empty)).setText("");
				

				for (int i = 0; i < productsList.size(); i++) {

					Product p = productsList.get(i);
					arrayAdapter.add(p);

				}

			};

			@Override
			public void requestDidFail(String error) {

				Log.e(TAG, "Error");
				progressDialog.dismiss();
				((TextView) findViewById(android.R.id.empty))
						.setText("Nessun risultato disponibile");

			}

		}).getProductsListForSeasonWithCategory(season,
				id_product_category);

	}

	private void initProductsFromProducer(long id_producer) {
		showDialog(PROGRESS_DIALOG);

		new HTTPWrapper(new HTTPWrapperAdapter() {

			public void getProductsListForProducerResponse(
					List<Product> productsList) {

				progressDialog.dismiss();
				
				productsArray.clear();
				
				if (productsList.size() == 0)
					((TextView) findViewById(android.R.id.empty))
							.setText("Nessun risultato disponibile");
				else
					((TextView) findViewById(android.R.id.empty)).setText("");
				
				for (int i = 0; i < productsList.size(); i++) {

					Product p = productsList.get(i);
					arrayAdapter.add(p);

				}

			};

			@Override
			public void requestDidFail(String error) {

				Log.e(TAG, "Error");
				
				progressDialog.dismiss();
				((TextView) findViewById(android.R.id.empty))
						.setText("Nessun risultato disponibile");

			}

		}).getProductsListForProducer(id_producer);

	}


	private void initProductsFromCategory(long id_product_category) {

		showDialog(PROGRESS_DIALOG);

		new HTTPWrapper(new HTTPWrapperAdapter() {

			public void getProductsListForCategoryResponse(
					List<Product> productsList) {

				progressDialog.dismiss();
				
				productsArray.clear();
				
				if (productsList.size() == 0)
					((TextView) findViewById(android.R.id.empty))
							.setText("Nessun risultato disponibile");
				else
					((TextView) findViewById(android.R.id.empty)).setText("");
				

				for (int i = 0; i < productsList.size(); i++) {

					Product p = productsList.get(i);
					arrayAdapter.add(p);

				}

			};

			@Override
			public void requestDidFail(String error) {

				Log.e(TAG, "Error");
				
				progressDialog.dismiss();
				
				((TextView) findViewById(android.R.id.empty))
						.setText("Nessun risultato disponibile");

			}

		}).getProductsListForCategory(id_product_category);

	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case PROGRESS_DIALOG:
			progressDialog = ProgressDialog.show(ProductsActivity.this, "",
					"Caricamento in corso...");
			dialog = progressDialog;
			break;
			
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The item is read through the list's own adapter; no header views are added here, so
		// position maps straight to the product.
		Product m = (Product) l.getAdapter().getItem(position);
		Intent intent = new Intent();

		intent.setClass(this, ProductDetailsActivity.class);

		Bundle b = new Bundle();
		// "product_id" is the key ProductDetailsActivity reads in onCreate.
		b.putLong("product_id", m.getId_product());
		intent.putExtras(b);

		startActivity(intent);

	}
}
