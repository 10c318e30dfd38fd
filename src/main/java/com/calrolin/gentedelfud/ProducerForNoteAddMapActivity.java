/*
 * Lets the user place a producer on a map, fill in its address and send the producer's name, note,
 * photo, address and coordinates to the server. The name, note and photo path arrive as intent
 * extras. The starting pin comes from the current device position, which is reverse-geocoded to
 * prefill the city, street and postal-code fields. When the address, number, city or postal-code
 * field loses focus, the fields are joined and forward-geocoded to move the single pin; the
 * latitude and longitude fields hold the pin's position, and -1 means there is no position. Saving
 * checks the required fields and the position, posts through HTTPWrapper behind a progress dialog,
 * and finishes with RESULT_OK on success.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ixritor.gentedelfud.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ProducerForNoteAddMapActivity extends MapActivity implements View.OnFocusChangeListener {

	private final static String TAG = "ProducerForNoteAddMapActivity";
	private MapView mapView;
	private MapController mapController;
	/**
	 * Item overlay whose items live in mOverlays; it is removed from and re-added to the map's
	 * overlay list whenever the pin changes.
	 */
	private GDFItemizedOverlay itemizedoverlay;
	/**
	 * Backing list read by GDFItemizedOverlay's size and createItem; every path that adds to it
	 * clears it first or starts from empty, so it holds zero or one pin.
	 */
	private ArrayList<OverlayItem> mOverlays;
	
	/**
	 * Pin position in degrees; -1 in either field means no position, which blocks saving in
	 * onSaveClick and is restored by removeOverlay.
	 */
	private double longitude = -1;
	private double latitude = -1;
	private ImageView imageView;
	private EditText provinceET;
	private EditText addressET;
	private EditText cityET;
	private EditText capET;
	private EditText numberET;
	private Button button;
	
	private File photoFile;
	private String name;
	private String note;
	
	private boolean photoImage;
	private byte[] picturearray;
	private ProgressDialog progressDialog;
	
	/**
	 * Values copied from the text fields when Save is pressed and sent by saveProducer.
	 */
	private String address;
	private String number;
	private String province;
	private String city;
	private String cap;

	
	private static final int CAMERA_REQUEST = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.producer_note_second_layout);
		
        Bundle extras = getIntent().getExtras();
        // Without extras, name, note and photoFile stay null and are passed that way to the save
        // request.
        if (extras != null) {
        	name = extras.getString("name");
        	note = extras.getString("note");
        	String photoPath = extras.getString("photo");
        	if (photoPath != null) {
        		photoFile = new File(photoPath);
        	} else {
        		photoFile = null;
        	}
        }
		
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		
		imageView = (ImageView) findViewById(R.id.photoImageView);
		
		provinceET = (EditText) findViewById(R.id.provinceEditText);
		
		addressET = (EditText) findViewById(R.id.addressEditText);
		// Each field registered here starts a forward geocode when it loses focus; the province
		// field is not registered and is not part of the lookup.
		addressET.setOnFocusChangeListener(this);
		
		numberET = (EditText) findViewById(R.id.numberEditText);
		numberET.setOnFocusChangeListener(this);
			
		cityET = (EditText) findViewById(R.id.cityEditText);
		cityET.setOnFocusChangeListener(this);
		capET = (EditText) findViewById(R.id.capEditText);
		capET.setOnFocusChangeListener(this);
 
		button = (Button) findViewById(R.id.saveButton);
			
        mOverlays = new ArrayList<OverlayItem>();
        Drawable drawable = this.getResources().getDrawable(R.drawable.pin);
        itemizedoverlay = new GDFItemizedOverlay(drawable, this);
		
        Location location = GeolocationManager.getInstance().getMyPosition();
        if (location != null) {
        	// GeoPoint takes integer microdegrees, so degrees are multiplied by one million and
        	// truncated, e.g. 41.889882 becomes 41889882.
        	GeoPoint gp = new GeoPoint((int)(location.getLatitude() * 1000000), (int)(location.getLongitude() * 1000000));
            
            mapController.setCenter(gp);
    		mapController.setZoom(15);
    		// The pin placed here is the producer's position until the address moves it.
    		latitude = location.getLatitude();
    		longitude = location.getLongitude();
    		
    		List<Overlay> mapOverlays = mapView.getOverlays();
    		OverlayItem overlayitem = new OverlayItem(gp, "", "");
    		itemizedoverlay.addOverlay(overlayitem);
    		mapOverlays.add(itemizedoverlay);
			// A failed reverse lookup only leaves the fields empty; the pin and coordinates set
			// above stay in place.
			try {
				reversegeocode(gp);
			} catch (IOException e) {
				e.printStackTrace();
			}
        } else {
        	// With no known position the map only recenters; no pin is added and the coordinates
        	// stay -1, so saving is refused until an address is geocoded.
        	resetToRome();
        }
		

	}
	
	/**
	 * Centers the map on fixed coordinates at a wide zoom of 7 without touching the pin or the
	 * stored coordinates.
	 */
	private void resetToRome() {
		double rome_lat = 41.889882;
		double rome_lon = 12.479267;
		mapController.setZoom(7);
		GeoPoint gp = new GeoPoint((int)(rome_lat * 1000000), (int)(rome_lon * 1000000));
		mapController.setCenter(gp);
	}
	
	/**
	 * Asks for at most one address, converting microdegrees back to degrees, and writes its
	 * locality, feature name and postal code into the city, address and postal-code fields; the
	 * number and province fields are left unchanged.
	 */
	private void reversegeocode(GeoPoint gp) throws IOException {
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		
		List<Address> addresses = geoCoder.getFromLocation(
				(double)gp.getLatitudeE6() / 1000000, (double)gp.getLongitudeE6() / 1000000, 1);
		
		// Null when no geocoding service is available.
		if(addresses != null && addresses.size() == 1) {
			Address addr = addresses.get(0);
			Log.d(TAG, addr.toString());
			
			cityET.setText(addr.getLocality());
			addressET.setText(addr.getFeatureName());
			capET.setText(addr.getPostalCode());
		}
	}
	
	/**
	 * Resolves free text to one result and moves the pin by storing its coordinates and calling
	 * updateOverlay; any outcome other than exactly one result is reported as an IOException so
	 * the caller can drop the pin.
	 */
	private void geocode(String locationName) throws IOException {
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		
		List<Address> addresses = geoCoder.getFromLocationName(
				locationName, 1);
		
		// Null when no geocoding service is available, which counts as not found.
		if(addresses != null && addresses.size() == 1) {
			Address addr = addresses.get(0);
			Log.d(TAG, addr.toString());
			
			latitude = addr.getLatitude();
			longitude = addr.getLongitude();
			updateOverlay();
		} else {
			throw new IOException();
		}

	}

	/**
	 * Rebuilds the map from the stored coordinates: every overlay on the map is removed, the item
	 * list is reset to one pin, and invalidate forces a redraw.
	 */
	private void updateOverlay() {
		GeoPoint gp = new GeoPoint((int)(latitude * 1000000), (int)(longitude * 1000000));
		itemizedoverlay.clearOverlay();
		mapView.getOverlays().clear();
		OverlayItem overlayitem = new OverlayItem(gp, "", "");
		itemizedoverlay.addOverlay(overlayitem);
		mapView.getOverlays().add(itemizedoverlay);
		mapView.invalidate();
	}
	
	/**
	 * Returns to the no-position state: the coordinates go back to -1, resetToRome recenters the
	 * map, and the pin and every map overlay are cleared.
	 */
	private void removeOverlay() {
		longitude = -1;
		latitude = -1;
		resetToRome();
		itemizedoverlay.clearOverlay();
		mapView.getOverlays().clear();
		mapView.invalidate();
	}
	
	protected boolean isRouteDisplayed() {
			return false;
		}


	/**
	 * Pressing OK closes the dialog and then the activity, which reports RESULT_OK to its caller.
	 */
	protected void showSuccessDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setTitle(title)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			                closeActivity();
			           }
			       });
			AlertDialog dialog = builder.create();
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			
			dialog.show();
	}
	
	/**
	 * Address and city must be non-empty and the pin must be set; number, province and postal code
	 * may be empty. Each failed check shows a dialog and returns before any request is sent.
	 */
	public void onSaveClick(View v) {
		address = addressET.getText().toString();
		if (address.length() == 0) {
			showFailureDialog("Errore", "Inserire l'indirizzo");
        	return;
		}
		number = numberET.getText().toString();
		province = provinceET.getText().toString();
		city = cityET.getText().toString();
		if (city.length() == 0) {
			showFailureDialog("Errore", "Inserire la Città");
        	return;
		}
		cap = capET.getText().toString();
		if (latitude == -1 || longitude == -1) {
			showFailureDialog("Errore", "Posizione del produttore sulla mappa non presente");
        	return;
		}
		
		saveProducer();
	}
	
	
	/**
	 * Shows a non-cancelable progress dialog, then sends the collected data; both callbacks
	 * dismiss that dialog before reporting, and only the success callback goes on to close the
	 * activity.
	 */
	private void saveProducer() {
		showProgressDialog("Invio dati", "Attendere...");
		
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {
			public void setProducerNoteResponse(long id_product_request_wishlist) {
				progressDialog.dismiss();
				showSuccessDialog("", "Produttore salvato");
			}
			public void requestDidFail(String errorMsg) {
				progressDialog.dismiss();
				showFailureDialog("Errore", "Impossibile salvare il produttore");
			}
		});
		wrapper.setProducerNote(BloggerInfo.getBloggerId(this), name, note, photoFile, address, number, city, cap, province, latitude, longitude);
	}
	
	protected void closeActivity() {
		setResult(RESULT_OK);
		this.finish();
	}
	
	/**
	 * Stores the dialog in progressDialog so the save callbacks can dismiss it; the back key and
	 * touches outside cannot cancel it.
	 */
	private void showProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		progressDialog.show();
	}
	
	private void showFailureDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setTitle(title)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       });
			AlertDialog dialog = builder.create();
			
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.show();
	}
	
	/**
	 * Location updates run only while the activity is in the foreground; onCreate runs before
	 * onResume, so the position it reads is taken before this activity starts updates.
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

	
	@Override
    public void onFocusChange(View v, boolean hasFocus) {
    	// Only losing focus triggers a lookup, so moving between fields geocodes the address as it
    	// reads at that moment.
    	if (!hasFocus) {
    		int zoom = 15;
			String locationName = "";
			String number = numberET.getText().toString();
			String address = addressET.getText().toString();
			String city = cityET.getText().toString();
			String cap = capET.getText().toString();
			
			// Insertion order fixes the order of the parts: number, address, city, postal code.
			LinkedHashMap<String,String> data = new LinkedHashMap<String,String>();
			
			if (number.length() > 0) {
				data.put("number", number);
			}
			if (address.length() > 0) {
				data.put("address", address);
				// A street address gives a closer view, raising the zoom from 15 to 18.
				zoom += 3;
			}
			if (city.length() > 0) {
				data.put("city", city);
			}
			if (cap.length() > 0) {
				data.put("cap", cap);
			}
			
			
			// City is required for a lookup; without it the pin is removed entirely.
			if (city.length() == 0) {
				removeOverlay();
				return;
			} 
			// A house number without a street is left out of the lookup.
			if (address.length() == 0) {
				data.remove("number");
			}
			// Joins the remaining values with commas, e.g. number 5, address Main St, city
			// Springfield and an empty postal code give 5,Main St,Springfield.
			boolean addcomma = false;
			Iterator<String> iterator = data.keySet().iterator();
			while (iterator.hasNext()) {
				if (addcomma) {
					locationName += ",";
				}
				String key = iterator.next();
				locationName += data.get(key);
				addcomma = true;
			}
			
			try {
				Log.d(TAG, "locationName: " + locationName);
				geocode(locationName);
				GeoPoint gp = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
				mapController.animateTo(gp);
				mapController.setZoom(zoom);
			} catch (IOException e) {
				removeOverlay();
			}
		}
    }
	
    /**
     * Item overlay that draws each entry of the activity's mOverlays list with one marker image,
     * anchored by boundCenterBottom so the bottom center of the marker sits on the point. populate
     * must run after every change to that list so the overlay reads size and createItem again.
     */
    class GDFItemizedOverlay extends ItemizedOverlay {
    	
    	private Context mContext;

        public GDFItemizedOverlay(Drawable defaultMarker) {
        	super(boundCenterBottom(defaultMarker));
        }
        
        public GDFItemizedOverlay(Drawable defaultMarker, Context context) {
        	super(boundCenterBottom(defaultMarker));
        	mContext = context;
        }

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
		    populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
		
		public void clearOverlay() {
			mOverlays.clear();
			populate();
		}
    }
}
