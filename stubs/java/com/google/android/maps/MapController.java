/*
 * Stand-in for MapController of the Google Maps v1 add-on (com.google.android.maps), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Every change takes effect at once, so the map's centre and spans
 * read right after a call already show it; animateTo does not animate.
 */
public class MapController {

	/**
	 * There is no zoomIn, zoomOut or zoomToSpan here, though the add-on's controller has them.
	 */
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	/**
	 * Returns the zoom level set, which is kept within the levels the map has.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.zoomTo(zoomLevel);
	}
}
