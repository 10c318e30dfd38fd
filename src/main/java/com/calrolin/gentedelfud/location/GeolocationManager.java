/*
 * Singleton that holds the device position. createInstance builds it with a GDFLocationListener
 * that calls back into onLocationChanged, which stores each non-null fix in myPosition.
 * startUpdateLocation and stopUpdateLocation register and remove that listener on both providers.
 * getMyPosition answers from myPosition, or else from the providers' last known locations.
 * getInstance returns null until createInstance has run, so the screens rely on the home map
 * creating it first.
 */
package com.calrolin.gentedelfud.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the device's position for the screens that need it. The screens start the updates in
 * onResume and stop them in onPause, so the GPS and network providers are listened to only while
 * one of them is visible.
 */
public class GeolocationManager implements GDFLocationListener.LocationInfoCallback {

	/**
	 * Static, so the stored position outlives the screens that use it.
	 */
	private static GeolocationManager instance;

	private LocationManager locationManager;
	private GDFLocationListener locationListener;
	/** Last fix received while updating; null until the first one. */
	private Location myPosition;

	private GeolocationManager(Context context) {
		// The application context, so the instance does not keep the creating activity alive.
		Context appContext = context.getApplicationContext();
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GDFLocationListener(appContext);
		locationListener.setOnLocationUpdateListener(this);
	}

	/**
	 * Called by the home map when it is created. Each call replaces the instance.
	 */
	public static void createInstance(Context context) {
		// The new instance starts with myPosition null, so getMyPosition falls back to last known
		// locations until a fix arrives.
		instance = new GeolocationManager(context);
	}

	public static GeolocationManager getInstance() {
		return instance;
	}

	/**
	 * Asks for every update of the GPS and network providers. A time and distance of 0 ask for
	 * every fix.
	 */
	public void startUpdateLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	public void stopUpdateLocation() {
		// A single call removes the listener from both providers it was registered with.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * The last fix received, else the last location known to the GPS provider, then to the network
	 * provider. Null when no position is known.
	 */
	public Location getMyPosition() {
		if (myPosition != null)
			return myPosition;
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location;
	}

	public void onLocationChanged(Location location) {
		// Fixes from either provider overwrite each other, so a network fix that arrives after a
		// GPS fix replaces it.
		if (location != null)
			myPosition = location;
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
