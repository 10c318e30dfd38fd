/*
 * Lists the producers of one product whose id arrives in the product_id extra. onCreate binds an
 * empty list to ProducersAdapter, and HTTPWrapper then fetches the producers behind a managed
 * progress dialog; the callback refills the list and sets the empty-view text. Tapping a row opens
 * ProducerDetailsActivity with that producer's id.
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
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.producers.ProducersAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class ProducersActivity extends ListActivity {
	protected static final String TAG = "ProductsActivity";
	
    private static final int PROGRESS_DIALOG 	= 0;
	private ProgressDialog progressDialog;
	
	private ProducersAdapter arrayAdapter;
	
	List<Producer> producersArray;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.producers);
		
		Bundle extras = getIntent().getExtras();
		
		TextView emptyText = (TextView) findViewById(android.R.id.empty);
		// Blank while loading, so the empty view shows no message before the response arrives.
		emptyText.setText("");
		
		producersArray = new ArrayList<Producer>();
		
        arrayAdapter = new ProducersAdapter(this, producersArray);

		setListAdapter(arrayAdapter);
		
		if (extras != null) {
			// Bundle.getLong returns 0 for a missing key, so an absent or zero id closes the
			// activity; with no extras at all, the activity stays open with an empty list.
			if (extras.getLong("product_id") != 0) {
				long product_id = extras.getLong("product_id");
				initProducersFromProduct(product_id);
			} else {
				this.finish();
			}
		}
	}
	
	private void initProducersFromProduct(long id_product) {
		// showDialog goes through onCreateDialog, which assigns progressDialog, so both callbacks
		// can dismiss it.
		showDialog(PROGRESS_DIALOG);
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {
			public void getProducersListForProductResponse(List<Producer> producersList) {
				progressDialog.dismiss();
				// Cleared first so a response replaces earlier entries instead of adding to them.
				producersArray.clear();
				
				if (producersList.size() == 0) {
					TextView emptyText = (TextView) findViewById(android.R.id.empty);
					emptyText.setText("Nessun risultato disponibile");
				} else {
					TextView emptyText = (TextView) findViewById(android.R.id.empty);
					emptyText.setText("");
				}
				
				for (int i = 0; i < producersList.size(); i++) {
					Producer p = producersList.get(i);
					arrayAdapter.add(p);
				}
			}
			// A failure shows the same no-results text as an empty answer.
			public void requestDidFail(String errorMsg) {
				Log.e(TAG, "Error");
				progressDialog.dismiss();
				TextView emptyText = (TextView) findViewById(android.R.id.empty);
				emptyText.setText("Nessun risultato disponibile");
			}
		});
		wrapper.getProducersListForProduct(id_product);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case PROGRESS_DIALOG:
	        progressDialog = ProgressDialog.show(this, "", "Caricamento in corso...");
	        return progressDialog;
	    default:
	        return null;
	    }
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		//now find what element we just selected
		Producer producer = (Producer) l.getAdapter().getItem(position);
		
		Intent intent = new Intent();
		intent.setClass(this, ProducerDetailsActivity.class);
		Bundle extras = new Bundle();
		// Only the producer's id is passed on, under the key producer_id.
		extras.putLong("producer_id", producer.getId_producer());
		intent.putExtras(extras);
		startActivity(intent);
	}
}
