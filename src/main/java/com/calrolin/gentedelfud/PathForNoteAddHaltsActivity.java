/*
 * Lets the user pick producer halts for a path note and send them to the server. The note's name,
 * text and photo path arrive as intent extras. One layout holds three screens: the chosen halts
 * (SELECTED), a map and a list of candidates; updateView switches between them by the selection
 * field. Candidates come from a nearby-producers request the first time map or list opens after
 * each resume, or from a text search. A confirm dialog moves a producer between the candidate and
 * chosen adapters, and save posts the chosen halts, closing with RESULT_OK on success.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.map.GenteDelFudOverlay;
import com.calrolin.gentedelfud.map.GenteDelFudOverlayItem;
import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.calrolin.gentedelfud.notes.ProducersForPathNoteAdapter;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.calrolin.gentedelfud.util.CustomAutoCompleteTextView;
import com.calrolin.gentedelfud.util.CustomAutoCompleteTextView.DrawableClickListener;
import com.calrolin.gentedelfud.util.CustomAutoCompleteTextView.DrawableClickListener.DrawablePosition;
import com.calrolin.gentedelfud.util.ImagesManipulator;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.ixritor.gentedelfud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathForNoteAddHaltsActivity extends MapActivity implements OnItemClickListener, DrawableClickListener,
		OnEditorActionListener {
	protected static final String TAG = "PathForNoteAddHaltsActivity";

	/**
	 * MapActivity asks this; no route is drawn here, so it answers false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Values of selection. SELECTED shows only the chosen halts; MAP and LIST show candidates with
	 * the search box and the map/list buttons.
	 */
	private final static int MAP = 0;
	private final static int LIST = 1;
	private final static int SELECTED = 2;

	private MapView mapView;
	private MapController mapController;
	private Button mapButton;
	private Button listButton;
	/**
	 * Current screen. It is set to SELECTED in onCreate and read by updateView,
	 * onPrepareOptionsMenu and onBackPressed.
	 */
	private int selection;

	private LinearLayout listContainer;
	private LinearLayout mapContainer;
	private LinearLayout searchContainer;

	private RelativeLayout selectedProducerContainer;
	private RelativeLayout mainButtonsContainer;
	private LinearLayout selectedProducerEmptyContainer;

	private CustomAutoCompleteTextView cactw;
	private ProgressDialog progressDialog;

	/**
	 * Candidate producers behind producersForPathNoteAdapter; updateMap draws one marker per
	 * entry.
	 */
	private ArrayList<ProducersForPathNote> prodList;
	/**
	 * Chosen halts in the order they were added. save sends this list, and its emptiness decides
	 * the save menu item and the empty placeholder.
	 */
	private ArrayList<ProducersForPathNote> producerInPathList;

	private ListView selectedProducerListView;
	private ListView producerListView;

	private ProducersForPathNoteAdapter producersForPathNoteAdapter;
	private ProducersForPathNoteAdapter selectedproducersForPathNoteAdapter;

	private Drawable drawable;
	private GenteDelFudOverlay overlays;
	/**
	 * Set on every resume and cleared by the first getAroundMeProducers call. If no position is
	 * known at that moment, no request is made and none is retried until the next resume.
	 */
	private boolean firstTime;

	/**
	 * name, note and photoFile come from the extras and are passed unchanged to setPathNote; all
	 * stay null when the intent has no extras.
	 */
	private String name;
	private String note;
	private File photoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_note_second_layout);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			name = extras.getString("name");
			note = extras.getString("note");
			String path = extras.getString("photo");
			if (path != null)
				photoFile = new File(path);
			else
				photoFile = null;
		}

		mapButton = (Button) findViewById(R.id.mapButton);
		listButton = (Button) findViewById(R.id.listButton);
		mapContainer = (LinearLayout) findViewById(R.id.mapContainer);
		listContainer = (LinearLayout) findViewById(R.id.listContainer);
		searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
		mainButtonsContainer = (RelativeLayout) findViewById(R.id.mainButtonsContainer);
		selectedProducerContainer = (RelativeLayout) findViewById(R.id.selectedProducerContainer);
		selectedProducerEmptyContainer = (LinearLayout) findViewById(R.id.selectedProducerEmptyContainer);

		cactw = (CustomAutoCompleteTextView) findViewById(R.id.searchEditText);

		cactw.setFuzz(15);
		cactw.setConsumeEvent(true);
		// Taps on the field's drawables arrive in onClick(DrawablePosition): the left one
		// searches, the right one clears the text.
		cactw.setDrawableClickListener(this);
		cactw.setOnEditorActionListener(this);

		selectedProducerListView = (ListView) findViewById(R.id.selectedProducerList);
		producerInPathList = new ArrayList<ProducersForPathNote>();
		selectedproducersForPathNoteAdapter = new ProducersForPathNoteAdapter(this, producerInPathList);
		selectedProducerListView.setAdapter(selectedproducersForPathNoteAdapter);
		// Both lists share onItemClick, which uses the tapped producer's inPath flag to offer
		// either removal or addition.
		selectedProducerListView.setOnItemClickListener(this);

		producerListView = (ListView) findViewById(R.id.haltslist);
		prodList = new ArrayList<ProducersForPathNote>();
		producersForPathNoteAdapter = new ProducersForPathNoteAdapter(this, prodList);
		producerListView.setAdapter(producersForPathNoteAdapter);
		producerListView.setOnItemClickListener(this);

		// updateView is not called here, so what is visible at first comes from the layout itself.
		selection = SELECTED;
		// The start dialog cannot be dismissed by back or outside taps; "Cancella" ends the
		// activity.
		showStartDialog();
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		mapController.setZoom(7);

		double rome_lat = 41.889882;
		double rome_lon = 12.479267;

		// GeoPoint takes microdegrees, so degrees are scaled by 1e6 and truncated: 41.889882
		// becomes 41889882.
		GeoPoint gp = new GeoPoint((int) (rome_lat * 1000000.0), (int) (rome_lon * 1000000.0));
		mapController.setCenter(gp);
		drawable = this.getResources().getDrawable(R.drawable.marker);
		// One overlay object, cleared and refilled by every updateMap call.
		overlays = new GenteDelFudOverlay(this, ImagesManipulator.getProducerImageDrawable(this, R.drawable.marker),
				true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		GeolocationManager.getInstance().startUpdateLocation();
		// Re-arms the nearby search, so the next switch to map or list asks the server again.
		firstTime = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}

	/**
	 * Only the MAP and LIST branches call getAroundMeProducers, and that call does work only on
	 * its first use after a resume.
	 */
	private void updateView() {
		if (selection == SELECTED) {
			mapButton.setBackgroundResource(R.drawable.path_note_button_unselected_left);
			listButton.setBackgroundResource(R.drawable.path_note_button_selected_right);

			mainButtonsContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.GONE);
			mapContainer.setVisibility(View.GONE);
			searchContainer.setVisibility(View.GONE);
			selectedProducerContainer.setVisibility(View.VISIBLE);
		} else if (selection == MAP) {
			getAroundMeProducers();
			
			mapButton.setBackgroundResource(R.drawable.path_note_button_unselected_left);
			listButton.setBackgroundResource(R.drawable.path_note_button_selected_right);

			mainButtonsContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
			mapContainer.setVisibility(View.VISIBLE);
			selectedProducerContainer.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
		} else {
			getAroundMeProducers();
			
			mapButton.setBackgroundResource(R.drawable.path_note_button_selected_left);
			listButton.setBackgroundResource(R.drawable.path_note_button_unselected_right);

			mainButtonsContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.VISIBLE);
			mapContainer.setVisibility(View.GONE);
			selectedProducerContainer.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Centres the map on the current position at zoom 15 and builds a box from the map's spans as
	 * "lat:lon" strings. For example, lat 45.0 with latSpan 0.02 gives a top-left latitude of
	 * 45.01 and a bottom-right latitude of 44.99. It then asks the server for producers inside
	 * that box.
	 */
	private void getAroundMeProducers() {
		if (firstTime) {
			firstTime = false;
			Location location = GeolocationManager.getInstance().getMyPosition();
			if (location != null) {
				showProgressDialog("", "Ricerca produttori nelle vicinanze");
				GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1000000.0), (int) (location.getLongitude() * 1000000.0));
				mapController.animateTo(gp);
				mapController.setZoom(15);

				int latSpanE6 = mapView.getLatitudeSpan();
				int lonSpanE6 = mapView.getLongitudeSpan();

				int height = mapView.getHeight();

				int latE6 = gp.getLatitudeE6();
				int lonE6 = gp.getLongitudeE6();

				double lat = latE6 / 1E6;
				double lon = lonE6 / 1E6;
				double latSpan = latSpanE6 / 1E6;
				double lonSpan = lonSpanE6 / 1E6;

				String topLeft = Double.valueOf(lat + latSpan / 2).toString() + ':'
						+ Double.valueOf(lon - lonSpan / 2).toString();
				String bottomRight = Double.valueOf(lat - latSpan / 2).toString() + ':'
						+ Double.valueOf(lon + lonSpan / 2).toString();

				// Degrees covered by 150 pixels of map height. A latSpan of 0.3 at 600 px gives
				// 0.075; anything under 0.04 is sent as 0, and so is the offset of a map not laid
				// out yet (height 0), as when the list is shown first.
				double offsetDegrees = latSpan * 150 / height;
				if (height == 0 || offsetDegrees < 0.04)
					offsetDegrees = 0;
				Log.d(TAG, "offsetDegrees: " + offsetDegrees);

				String minOffset = Double.valueOf(offsetDegrees).toString();

				HTTPWrapperAdapter adapter = new HTTPWrapperAdapter() {
					@Override
					public void getProducersInViewResponse(List<ProducersForPathNote> producersList) {
						// The reply replaces the candidates, skipping producers already chosen.
						// The "none found" message checks the reply's size, so a reply made only
						// of chosen producers shows no message.
						Log.d(TAG, "Found" + producersList.size());
						prodList.clear();
						for (int i = 0; i < producersList.size(); i++)
							if (!isInPath(producersList.get(i)))
								producersForPathNoteAdapter.add(producersList.get(i));
						updateMap();
						Log.d(TAG, "OverlaysUpdate finished");
						progressDialog.dismiss();

						if (producersList.size() == 0)
							showSuccessDialog("", "Nessun Produttore trovato", false);
					}

					@Override
					public void requestDidFail(String error) {
						Log.e(TAG, "Error");
						progressDialog.dismiss();
						showFailureDialog("Errore", "Impossibile ottenere dati dal server");
						Log.d(TAG, "OverlaysUpdate finished");
					}

				};
				HTTPWrapper wrapper = new HTTPWrapper(adapter);
				wrapper.getProducersInView(topLeft, bottomRight, minOffset);
			}
		}
	}

	public void showStartDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.path_note_add_halts_dialog_message).setTitle(
				R.string.path_note_add_halts_dialog_title);
		builder.setPositiveButton("Continua", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("Cancella", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void mapButtonClicked(View v) {
		// Nothing happens if this screen is already showing, so repeat taps do not re-run
		// updateView or the nearby search.
		if (selection != MAP) {
			selection = MAP;
			updateView();
		}
	}

	public void listButtonClicked(View v) {
		if (selection != LIST) {
			selection = LIST;
			updateView();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// The producer is read from the adapter of the list that was tapped. Chosen halts carry
		// inPath true and candidates false.
		final ProducersForPathNote producer = (ProducersForPathNote) parent.getAdapter().getItem(pos);

		if (producer.isInPath()) {
			showRemoveDialog(producer);

		} else {
			showAddDialog(producer);
		}
	}

	public void showAddDialog(final ProducersForPathNote producer) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(producer.getName());
		builder.setMessage("Aggiungere all'itinerario?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				addToPath(producer);

			}
		});

		builder.setNegativeButton("Cancella", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Sets the flag, moves the producer from the candidate adapter to the chosen one, re-sorts the
	 * candidates, hides the empty placeholder and redraws markers. The redraw drops the producer's
	 * marker, because markers come only from prodList.
	 */
	protected void addToPath(ProducersForPathNote producer) {

		producer.setInPath(true);

		selectedproducersForPathNoteAdapter.add(producer);
		selectedproducersForPathNoteAdapter.notifyDataSetChanged();

		producersForPathNoteAdapter.remove(producer);
		producersForPathNoteAdapter.sortData();
		producersForPathNoteAdapter.notifyDataSetChanged();

		selectedProducerEmptyContainer.setVisibility(View.GONE);
		updateMap();

	}

	/**
	 * True when a producer with the same id is already in the path. Search replies bring new
	 * objects, so the inPath flag of a reply's producer is always false.
	 */
	private boolean isInPath(ProducersForPathNote producer) {
		for (int i = 0; i < producerInPathList.size(); i++)
			if (producerInPathList.get(i).getId() == producer.getId())
				return true;
		return false;
	}

	/**
	 * Reverses addToPath. The producer rejoins the candidates even if it lies outside the last
	 * search area. The empty placeholder shows again once no halt is left.
	 */
	protected void removeFromPath(ProducersForPathNote producer) {

		producer.setInPath(false);

		selectedproducersForPathNoteAdapter.remove(producer);
		selectedproducersForPathNoteAdapter.notifyDataSetChanged();

		producersForPathNoteAdapter.add(producer);
		producersForPathNoteAdapter.sortData();
		producersForPathNoteAdapter.notifyDataSetChanged();
		if (producerInPathList.size() == 0)
			selectedProducerEmptyContainer.setVisibility(View.VISIBLE);
		else
			selectedProducerEmptyContainer.setVisibility(View.GONE);

		updateMap();

	}

	public void showRemoveDialog(final ProducersForPathNote producer) {

		// Unlike the add dialog, this one has no title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Rimuovere dall'itinerario?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				removeFromPath(producer);

			}
		});

		builder.setNegativeButton("Cancella", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Clears the custom overlay and the map's whole overlay list, then adds one marker per
	 * candidate and attaches the single overlay again. After each call the map holds just that
	 * overlay.
	 */
	private void updateMap() {

		overlays.clearOverlay();
		mapView.getOverlays().clear();

		for (int i = 0; i < prodList.size(); i++) {

			// Degrees are scaled to microdegrees and truncated by the int cast: 12.4792679 becomes
			// 12479267.
			GeoPoint point = new GeoPoint((int) (prodList.get(i).getLat() * 1000000.0),
					(int) (prodList.get(i).getLng() * 1000000.0));
			GenteDelFudOverlayItem overlayitem = new GenteDelFudOverlayItem(mapView, this, point, prodList.get(i));
			overlays.addOverlay(overlayitem);

		}
		mapView.getOverlays().add(overlays);
		mapView.invalidate();

	}

	// Menu Action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// "Back to list" returns to the chosen halts; "add producer" opens the map screen.
		switch (item.getItemId()) {
		case R.id.menu_save:
			save();
			return true;

		case R.id.menu_back_to_list:
			selection = SELECTED;
			updateView();
			return true;

		case R.id.menu_addProducer:
			selection = MAP;
			updateView();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	// show/hide menu item
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// On the map and list screens only "back to list" shows. On the chosen-halts screen "add
		// producer" shows, and "save" shows only once at least one halt is chosen.
		if (selection != SELECTED) {
			MenuItem item = menu.findItem(R.id.menu_back_to_list);
			item.setVisible(true);
			item = menu.findItem(R.id.menu_save);
			item.setVisible(false);
			item = menu.findItem(R.id.menu_addProducer);
			item.setVisible(false);
		} else {
			MenuItem item = menu.findItem(R.id.menu_back_to_list);
			item.setVisible(false);
			item = menu.findItem(R.id.menu_addProducer);
			item.setVisible(true);

			item = menu.findItem(R.id.menu_save);

			if (producerInPathList.size() == 0)
				item.setVisible(false);
			else
				item.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sends the blogger id from BloggerInfo with the name, note, photo file and chosen halts. On
	 * success the dialog's OK closes the activity; on failure it stays open, so the user can try
	 * again.
	 */
	private void save() {
		showProgressDialog("Invio dati", "Attendere...");

		HTTPWrapperAdapter adapter = new HTTPWrapperAdapter() {
			@Override
			public void setPathNoteResponse(long noteId) {
				progressDialog.dismiss();
				showSuccessDialog("", "Itinerario salvato");
			}

			@Override
			public void requestDidFail(String error) {
				progressDialog.dismiss();
				showFailureDialog("Errore", "Impossibile salvare l'itinerario");
			}
		};

		HTTPWrapper wrapper = new HTTPWrapper(adapter);
		wrapper.setPathNote(BloggerInfo.getBloggerId(this), name, note, photoFile, producerInPathList);

	}

	/**
	 * OK always closes the activity with RESULT_OK. It is used after a successful save.
	 */
	protected void showSuccessDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				closeActivity();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	/**
	 * Same as the two-argument form, except OK closes the activity only when close is true; the
	 * empty-result messages pass false.
	 */
	protected void showSuccessDialog(String title, String message, final boolean close) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (close)
					closeActivity();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	protected void closeActivity() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Replaces the progressDialog field on each call. The dialog cannot be cancelled, so it stays
	 * until a request callback dismisses the stored dialog.
	 */
	private void showProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		progressDialog.show();
	}

	private void showFailureDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.path_for_notes_add_menu, menu);

		return true;
	}

	public void onClick(DrawablePosition target) {
		// Left drawable searches the current text and right drawable clears it; any other position
		// is ignored.
		if (target.equals(DrawablePosition.LEFT)) {
			String textToSearch = cactw.getText().toString();
			startSearch(textToSearch);
		} else if (target.equals(DrawablePosition.RIGHT)) {
			cactw.setText("");
		}

	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the keyboard's search action is consumed. Other actions return false and keep their
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String textToSearch = cactw.getText().toString();
			startSearch(textToSearch);
			handled = true;
		}
		return handled;
	}

	/**
	 * Sends the text as typed, even when empty, together with 30. On reply it hides the soft
	 * keyboard, replaces the candidates (leaving out producers already chosen) and redraws the
	 * markers.
	 */
	private void startSearch(String textToSearch) {
		showProgressDialog("", "Ricerca produttori");
		HTTPWrapperAdapter adapter = new HTTPWrapperAdapter() {
			@Override
			public void getProducerByTextResponse(List<ProducersForPathNote> producersList) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(cactw.getWindowToken(), 0);
				Log.d(TAG, "Found " + producersList.size());
				prodList.clear();
				for (int i = 0; i < producersList.size(); i++)
					if (!isInPath(producersList.get(i)))
						producersForPathNoteAdapter.add(producersList.get(i));
				updateMap();
				progressDialog.dismiss();
				if (producersList.size() == 0)
					showSuccessDialog("", "Nessun Produttore corrisponde alla richiesta", false);
			}

			@Override
			public void requestDidFail(String error) {
				progressDialog.dismiss();
				showFailureDialog("Errore", "Impossibile ottenere dati dal server");
			}
		};

		HTTPWrapper wrapper = new HTTPWrapper(adapter);
		wrapper.getProducerByText(textToSearch, 30);
	}

	/**
	 * From map or list, back returns to the chosen halts; from the chosen halts it finishes
	 * without setting a result.
	 */
	public void onBackPressed() {
		if (selection == SELECTED)
			finish();
		else {
			selection = SELECTED;
			updateView();
		}
	}

}
