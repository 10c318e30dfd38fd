/*
 * Stand-in for Overlay of the Google Maps v1 add-on (com.google.android.maps), which no package
 * registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. The MapView draws its overlays in list order and offers a tap to
 * them from the last added to the first.
 */
public abstract class Overlay {

	/**
	 * Draws nothing; subclasses draw their content at the map's pixels.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Offers a tap at view pixel (x, y). Returns true when the overlay handled it, which stops the
	 * map from offering it to the overlays below.
	 */
	boolean tap(int x, int y, MapView mapView) {
		// The library's hook is onTap with a GeoPoint, not view pixels.
		return false;
	}
}
