/*
 * Stand-in for OverlayItem of the Google Maps v1 add-on (com.google.android.maps), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marker of an ItemizedOverlay: a point, a title and a snippet. Without a marker of its own
 * it is drawn with the overlay's default marker.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The marker is drawn with its own bounds around the item's point, so the caller sets them
	 * (e.g. bottom centre on the point) before handing it over.
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * Package-private and without the library's state argument to getMarker.
	 */
	Drawable getMarker() {
		return marker;
	}
}
