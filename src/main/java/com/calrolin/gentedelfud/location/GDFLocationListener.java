/*
 * Relays the four LocationListener callbacks, unchanged, to a single LocationInfoCallback.
 * GeolocationManager registers itself as that callback and hands this listener to the
 * LocationManager.
 */
package com.calrolin.gentedelfud.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * LocationListener that hands every platform callback on to the LocationInfoCallback set with
 * setOnLocationUpdateListener. Callbacks that arrive before one is set are dropped.
 */
public class GDFLocationListener implements LocationListener {

	private Context context;
	/**
	 * Only one receiver is held; setting another replaces it, and setting null stops all
	 * forwarding.
	 */
	private LocationInfoCallback callback;

	public GDFLocationListener(Context context) {
		this.context = context;
	}

	public void setOnLocationUpdateListener(LocationInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (callback != null)
			callback.onLocationChanged(location);
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (callback != null)
			callback.onProviderEnabled(provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (callback != null)
			callback.onProviderDisabled(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (callback != null)
			callback.onStatusChanged(provider, status, extras);
	}

	/**
	 * Receives the location updates of a GDFLocationListener.
	 */
	public interface LocationInfoCallback {

		/**
		 * Mirrors LocationListener's callbacks, so a receiver gets every fix without having to be
		 * a LocationListener itself.
		 */
		public void onLocationChanged(Location location);

		public void onProviderEnabled(String provider);

		public void onProviderDisabled(String provider);

		public void onStatusChanged(String provider, int status, Bundle extras);
	}
}
