/*
 * Replaces Robolectric's LocationManager handling of the two GpsStatus listener methods. Adding a
 * listener always reports success and removing one does nothing, so no GPS status callback ever
 * arrives; every other location method keeps the ShadowLocationManager behaviour.
 */
package com.calrolin.gentedelfud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * The platform keeps GpsStatus listeners working for apps that target API 30 or lower (this one
 * targets 23); Robolectric's LocationManager refuses them on every API above 30. Registered for
 * every test in robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsStatusLocationManager extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
