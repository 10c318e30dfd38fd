/*
 * MapView that reports the user's moves and zooms, with the new centre, through MapCallback. The
 * screen sets updating around reloading its markers so that those changes go unreported.
 */
package com.calrolin.gentedelfud.map;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Map of the home screen. It tells its MapCallback the new centre each time the user has moved or
 * zoomed the map, except while the screen is reloading its markers.
 */
public class GenteDelFudMapView extends MapView {

	private MapCallback callback;
	/** Set while the markers are reloaded, so clearing and redrawing them fires no change. */
	private boolean updating;

	public GenteDelFudMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMapChangeListener(MapCallback callback) {
		this.callback = callback;
	}

	/**
	 * Has to be set back to false after a reload, or no further moves are reported.
	 */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/**
	 * Called when the user has moved or zoomed the map; the centre already is the new one.
	 */
	@Override
	protected void onUserMove() {
		// Nothing is reported until setOnMapChangeListener has been called.
		if (!updating && callback != null)
			callback.mapChange(getMapCenter());
	}

	/**
	 * Receives the changes of the map.
	 */
	public interface MapCallback {
		public void mapChange(GeoPoint gp);
	}
}
