/*
 * Stand-in for MyLocationOverlay of the Google Maps v1 add-on (com.google.android.maps), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Shows the device's position on the map. While enabled it listens to the GPS and network
 * providers; it also takes fixes from any LocationManager it is registered with.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private static final int DOT_COLOR = 0xFF2A6FDB;
	private static final float DOT_RADIUS = 8f;

	private final MapView mapView;
	private final LocationManager locationManager;
	private boolean enabled;
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts listening for fixes from the GPS and network providers.
	 */
	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		enabled = true;
		// Always true here, unlike the library, whose enableMyLocation returns false when it could
		// enable neither provider.
		return true;
	}

	/**
	 * Stops listening; the last fix is kept.
	 */
	public void disableMyLocation() {
		locationManager.removeUpdates(this);
		enabled = false;
	}

	/**
	 * The last fix received, or null before the first one.
	 */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.postInvalidate();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/**
	 * Draws a dot at the last fix while enabled.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (enabled && myLocation != null) {
			Point p = mapView.toPixels(myLocation);
			// Only a fixed dot is drawn, whereas the library also draws an accuracy circle around
			// the fix.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(DOT_COLOR);
			canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
		}
	}
}
