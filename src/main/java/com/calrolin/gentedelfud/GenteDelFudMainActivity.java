/*
 * Shows a map of items fetched for the visible area, and its menu opens the app's other screens.
 * Each resume re-centres the map and asks for a refresh, and so does each map change, through
 * updateMap. updateMap keeps at most one pending OverlaysUpdate on a single Timer and restarts its
 * delay each time. When that task fires it moves to the UI thread, shows a progress dialog, clears
 * the markers and turns the visible bounds into the request made by updateOverlays. The request's
 * callback rebuilds one overlay with a marker per item and clears the map view's updating flag.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.map.GenteDelFudMapView;
import com.calrolin.gentedelfud.map.GenteDelFudOverlay;
import com.calrolin.gentedelfud.map.GenteDelFudOverlayItem;
import com.calrolin.gentedelfud.model.Item;
import com.calrolin.gentedelfud.util.ImagesManipulator;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.ixritor.gentedelfud.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GenteDelFudMainActivity extends MapActivity implements GenteDelFudMapView.MapCallback{

	private GenteDelFudMapView mapView;
	private Context context;
	private Drawable drawable;
	/**
	 * A single overlay is reused across refreshes: it is cleared and refilled on each response,
	 * then added to the map's overlay list once.
	 */
	private GenteDelFudOverlay overlays;
	private MapController mapController;
	
	private static final String TAG = "GenteDelFudMainActivity"; 

	private ProgressDialog progressDialog;
	/**
	 * One Timer thread serves the whole activity; onDestroy cancels it, and scheduling on a
	 * cancelled Timer throws IllegalStateException.
	 */
	private Timer timer;
	/**
	 * Holds the pending or most recently scheduled refresh, replaced on every updateMap call so
	 * the older one can be cancelled.
	 */
	private OverlaysUpdate ou;

	// Need handler for callbacks to the UI thread
	private Handler mHandler = new Handler();
	public static final int PROGRESS_DIALOG = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferredInfo.loadPreferences(this);
		
		setContentView(R.layout.activity_gente_del_fud_main);
		
		// Preferences are loaded before the layout is set. The geolocation singleton is created
		// here because onResume and onPause fetch it with getInstance.
		GeolocationManager.createInstance(this);

		mapView = (GenteDelFudMapView) findViewById(R.id.mapview);
  		
		mapView.setOnMapChangeListener(this);
		
		mapController = mapView.getController();
		
		context = getApplicationContext();
		drawable = this.getResources().getDrawable(R.drawable.marker);
		
		overlays = new GenteDelFudOverlay(this, ImagesManipulator.getProducerImageDrawable(context,R.drawable.marker));

		// Setup timer for scheduling overlays
		timer = new Timer();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GeolocationManager.getInstance().startUpdateLocation();
		
		double rome_lat =41.889882;
		double rome_lon=12.479267;
		// GeoPoint takes microdegrees, so 41.889882 becomes 41889882; the int cast truncates any
		// fraction.
		GeoPoint gp = new GeoPoint((int)(rome_lat*1E6), (int)(rome_lon*1E6));

		// Every resume resets the zoom and centre, so any panning the user did is dropped, then
		// requests a refresh with the default delay.
		mapController.setZoom(7);
		mapController.setCenter(gp);
		updateMap();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Location updates run only while the activity is in the foreground, paired with the start
		// in onResume.
		GeolocationManager.getInstance().stopUpdateLocation();
	}

	/**
	 * The reload timer's thread ends with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel also discards any OverlaysUpdate still waiting to run.
		timer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_gente_del_fud_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean result = true;
	    // Only the three known menu ids start another screen; any other item goes to the
	    // superclass, and its answer is returned.
	    switch (item.getItemId()) {
	    case R.id.menu_menu:
	        showMenu();
	        break;
	    case R.id.menu_aroundme:
	        aroundMe();
	        break;
	    case R.id.menu_search:
	    	search();
	    	break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	    
	}
	
	private void aroundMe(){

		Intent intent = new Intent(this, AroundMeActivity.class);
		startActivity(intent);		
	}
	
	private void showMenu(){

		Intent intent = new Intent(this, GenteDelFudPagerFragmentActivity.class);
		startActivity(intent);		
	}
	
	private void search(){

		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);		
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this report; no route is drawn on this map.
		return false;
	}


	@Override
	public void mapChange(GeoPoint gp) {
		// Any map change triggers a delayed refresh. The new centre passed in is not used, because
		// the task reads the map's own state when it runs.
		updateMap();
	}
	
	public void updateMap(){
		// The default debounce delay is 1500 ms.
		updateMap(1500);		
	}
	
	public void updateMap(long delay){
		// Cancelling the previous task before scheduling a new one debounces refreshes: three
		// changes 500 ms apart lead to a single update 1500 ms after the last. A TimerTask cannot
		// be scheduled twice, so a fresh one is made each time.
		if(ou!=null)
			ou.cancel();
		
		ou = new OverlaysUpdate();
		timer.schedule(ou, delay);
		Log.d(TAG,"Map Change");

	}
	
	public OverlaysUpdate getOu() {
		return ou;
	}

	public void setOu(OverlaysUpdate ou) {
		this.ou = ou;
	}

	class OverlaysUpdate extends TimerTask {

		/**
		 * This runs on the Timer thread, so all view work is posted to mHandler, which was created
		 * on the UI thread along with the activity.
		 */
		public void run() {
			mHandler.post(new Runnable() {

				public void run() {
					Log.d(TAG,"OverlaysUpdate started");
					// The updating flag stays set until a response or failure arrives, or until
					// the dialog cannot be shown.
					mapView.setUpdating(true);
					try{
						// If the dialog cannot be shown, the refresh is abandoned and the flag
						// cleared, leaving the markers untouched and sending no request.
						showDialog(GenteDelFudMainActivity.PROGRESS_DIALOG);
					}catch(Exception e){
						mapView.setUpdating(false);
						return;
					}
				
					// Old markers are removed before the request, so the map shows none while
					// loading.
					overlays.clearOverlay();
					mapView.getOverlays().clear();
					mapView.postInvalidate();

					int latSpanE6 = mapView.getLatitudeSpan();
					int lonSpanE6 = mapView.getLongitudeSpan();
					int mHeight = mapView.getHeight();

				
					GeoPoint gp = mapView.getMapCenter();
					int latE6 = gp.getLatitudeE6();
					int lonE6 = gp.getLongitudeE6();

					double lat = (latE6) / 1E6;
					double lon = (lonE6) / 1E6;
					double latSpan = (latSpanE6) / 1E6;
					double lonSpan = (lonSpanE6) / 1E6;


					// Each bound is the centre plus or minus half the span. For example, centre
					// 41.9, 12.5 with spans 2.0 and 3.0 gives top 42.9, left 11.0, bottom 40.9 and
					// right 14.0.
					double top = lat + (latSpan / 2);
					double left = lon - (lonSpan / 2);
					double bottom = lat - (latSpan / 2);
					double right = lon + (lonSpan / 2);

					// Corners are sent as lat:lon strings, top-left first, giving 42.9:11.0 and
					// 40.9:14.0 for the example above.
					String begin = Double.valueOf(top).toString() + ":"
							+ Double.valueOf(left).toString();
					String end = Double.valueOf(bottom).toString() + ":"
							+ Double.valueOf(right).toString();

					
					// Offset is the latitude span covered by 150 pixels
					// at the current zoom level; small offsets are ignored
					double offsetDegrees = 150.0 * latSpan / mHeight;
					// A 2.0 degree span over 600 pixels gives an offset of 0.5, which is kept; a
					// 0.1 degree span gives 0.025, which becomes 0.
					if (offsetDegrees < .04) {
						offsetDegrees = 0;
					}
					Log.d(TAG,"offsetDegrees: "+offsetDegrees);

					String offset = Double.valueOf(offsetDegrees).toString();
					updateOverlays(begin, end, offset);
				}

			}); 
		}

	}

	/**
	 * Sends the bounding box and minimum offset through HTTPWrapper. The adapter callbacks update
	 * the map and end the loading state on both success and failure.
	 */
	private void updateOverlays(String topLeft, String bottomRight, String minOffset) {
		HTTPWrapper hw = new HTTPWrapper(new HTTPWrapperAdapter(){
			@Override
			public void getItemsListResponse(List<Item> itemsList) {
				// Markers are cleared again so a response never stacks onto whatever the overlay
				// already held.
				overlays.clearOverlay();
				mapView.getOverlays().clear();

				Log.d(TAG,"Found"+itemsList.size());
				for(int i=0; i<itemsList.size();i++){
					// Coordinates become microdegrees by truncation, so 45.1234567 becomes
					// 45123456.
					GeoPoint p=new GeoPoint((int) (itemsList.get(i).getLatitude() *1e6),(int) (itemsList.get(i).getLongitude()*1e6));
					GenteDelFudOverlayItem overlayitem = new GenteDelFudOverlayItem(mapView,context, p , itemsList.get(i));
					overlays.addOverlay(overlayitem);
				}
				// The one overlay holds every marker, so it goes on the map once.
				mapView.getOverlays().add(overlays);
				mapView.invalidate();
				// The progress dialog opened by the task is closed before the updating flag is
				// cleared.
				progressDialog.dismiss();		
				mapView.setUpdating(false);
				Log.d(TAG,"OverlaysUpdate finished");

			}
			
			@Override
			public void requestDidFail(String error) {
				Log.e(TAG,"Error");
				progressDialog.dismiss();
				// On failure the old markers stay removed and the error text is shown in a dialog.
				showErrorDialog(error);		
				mapView.setUpdating(false);
				Log.d(TAG,"OverlaysUpdate finished");		
			}
		});
		hw.getItemsList(topLeft, bottomRight, minOffset);
	}
	
	/**
	 * ProgressDialog.show both builds and displays the dialog. If the window token is invalid, the
	 * exception is swallowed and null is returned.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case PROGRESS_DIALOG:
			try{
			progressDialog = ProgressDialog.show(GenteDelFudMainActivity.this, "",
					"Caricamento in corso...");
			dialog=progressDialog;
			}catch (WindowManager.BadTokenException ev) {}
			break;

		default:
			dialog = null;
			break;

		}
		return dialog;
	}
	
	public GenteDelFudMapView getMapView() {
		return mapView;
	}

	public void setMapView(GenteDelFudMapView mapView) {
		this.mapView = mapView;
	}
	
	protected void showErrorDialog(String error){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Errore");
		// The dialog is not cancellable, so only its close button dismisses it.
		builder.setMessage(error)
		       .setCancelable(false)
		       .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });

		// Showing throws BadTokenException when the activity's window is gone, and that failure is
		// ignored.
		try{
		builder.show();
		}catch (WindowManager.BadTokenException e) {
		}
	}

	public void cancelOverlayUpdate(){
		// This only stops a task still waiting on the Timer; a task whose run has already posted
		// work to the handler still completes.
		if(ou!=null)
			ou.cancel();
	}

}
