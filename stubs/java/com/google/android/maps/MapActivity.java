/*
 * Stand-in for MapActivity of the Google Maps v1 add-on (com.google.android.maps), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base of the activities that show a MapView. The lifecycle methods stay those of Activity, so
 * subclasses may override them as protected or public.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Tells whether the activity shows a route (driving directions) on its map.
	 */
	protected abstract boolean isRouteDisplayed();
}
