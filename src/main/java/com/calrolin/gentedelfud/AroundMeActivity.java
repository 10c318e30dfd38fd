/*
 * Shows the producers near the current position in a list. onCreate binds a ProducersAdapter to
 * producersArray and calls initProducersAroundMe. That method reads the position from the
 * GeolocationManager singleton, shows the progress dialog and asks HTTPWrapper for producers at
 * that latitude and longitude. The success callback dismisses the dialog, empties the list and
 * refills it through the adapter; the failure callback dismisses it and sets the empty text. The
 * update menu item reruns the same request, and a row tap opens ProducerDetailsActivity with the
 * producer's id.
 */
package com.calrolin.gentedelfud;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.producers.ProducersAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the producers around the device's position, loaded over HTTP, and opens a producer's
 * details on tap. The update menu item asks again.
 */
public class AroundMeActivity extends ListActivity {
	/**
	 * Log tag, used by the request failure callback.
	 */
	protected static final String TAG = "AroundMeActivity";

	/**
	 * Id passed to showDialog, which the activity hands back to onCreateDialog to build the
	 * dialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private ProgressDialog progressDialog;

	private ProducersAdapter arrayAdapter;

	/**
	 * The list handed to the adapter; the success callback clears it before adding the new
	 * producers through the adapter.
	 */
	List<Producer> producersArray;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aroundme);

		TextView emptyText = (TextView) findViewById(android.R.id.empty);
		// Cleared so "no results" is not shown while loading.
		emptyText.setText("");

		producersArray = new ArrayList<Producer>();

		arrayAdapter = new ProducersAdapter(this, producersArray);

		setListAdapter(arrayAdapter);

		// The first request runs before this screen's onResume has started location updates, so it
		// depends on a fix already held or on the providers' last known locations.
		initProducersAroundMe();
	}

	/**
	 * Location updates run only while this screen is visible, as on the other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GeolocationManager.getInstance().startUpdateLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}

	/**
	 * Asks for the producers around the current position. With no position known the list is left
	 * as it is and the empty text says so.
	 */
	private void initProducersAroundMe() {
		Location location = GeolocationManager.getInstance().getMyPosition();
		if (location == null) {
			TextView emptyText = (TextView) findViewById(android.R.id.empty);
			emptyText.setText("Posizione non disponibile");
			return;
		}

		// onCreateDialog runs on first use and sets progressDialog, which both callbacks dismiss.
		showDialog(PROGRESS_DIALOG);
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {
			public void getProducersAroundMeResponse(List<Producer> producersList) {
				progressDialog.dismiss();
				// Drops earlier results before adding the new list.
				producersArray.clear();

				TextView emptyText = (TextView) findViewById(android.R.id.empty);
				if (producersList.size() == 0) {
					emptyText.setText("Nessun risultato disponibile");
				} else {
					emptyText.setText("");
				}

				for (int i = 0; i < producersList.size(); i++) {
					arrayAdapter.add(producersList.get(i));
				}
			}
			public void requestDidFail(String errorMsg) {
				Log.e(TAG, "Error");
				progressDialog.dismiss();
				TextView emptyText = (TextView) findViewById(android.R.id.empty);
				emptyText.setText("Nessun risultato disponibile");
			}
		});
		// Location gives the coordinates in degrees; the result arrives in one of the two
		// callbacks above.
		wrapper.getProducersAroundMe(location.getLatitude(), location.getLongitude());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			// ProgressDialog.show builds and shows the dialog at once; the field keeps it so both
			// callbacks can dismiss it.
			progressDialog = ProgressDialog.show(this, "", "Caricamento in corso...");
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aroundme_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_update:
			initProducersAroundMe();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped row's item is a Producer; its id goes out under "producer_id", the same key
		// the map overlay and the blogger screen use.
		Producer producer = (Producer) l.getAdapter().getItem(position);

		Intent intent = new Intent();
		intent.setClass(this, ProducerDetailsActivity.class);
		Bundle extras = new Bundle();
		extras.putLong("producer_id", producer.getId_producer());
		intent.putExtras(extras);
		startActivity(intent);
	}
}
