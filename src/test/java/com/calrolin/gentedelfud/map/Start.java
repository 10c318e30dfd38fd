/*
 * Starts the app the way a device launcher would, against a local FoodServer whose endpoint is
 * handed over through a system property, and prints what the home map ends up showing instead of
 * asserting anything. The launcher activity is resolved from the package manager and set up. The
 * main looper is then advanced so that the splash screen's pending start of the next screen runs.
 * That recorded intent builds the home activity, whose map is read once its first overlay exists.
 */
package com.calrolin.gentedelfud.map;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FoodServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrolin.gentedelfud.AppTest;
import com.calrolin.gentedelfud.GenteDelFudMainActivity;
import com.calrolin.gentedelfud.model.Item;

/**
 * The app's start (README): launches the manifest's launcher under Robolectric, with the stand-in
 * server on a loopback port, lets the splash run out and prints what the home map shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		FoodServer server = FoodServer.start();
		// Set before any activity is built, so anything that reads this property during startup
		// finds the local server's endpoint.
		System.setProperty("gentedelfud.endpoint", server.getEndpoint());
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the manifest's launcher intent, so the test follows whichever
		// activity is marked as launcher; asSubclass throws ClassCastException if that class is
		// not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// Three seconds of main-looper time let the splash's delayed work run before its started
		// intent is read below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		final GenteDelFudMainActivity home = Robolectric.buildActivity(GenteDelFudMainActivity.class, next).setup().get();
		// Polls until the map holds an overlay, because overlay 0 is cast to GenteDelFudOverlay
		// just below.
		AppTest.waitFor(() -> !home.getMapView().getOverlays().isEmpty());

		GenteDelFudMapView map = home.getMapView();
		System.out.println(launcher.getSimpleName() + " -> " + home.getClass().getSimpleName() + ", map centre "
				+ map.getMapCenter().getLatitudeE6() / 1E6 + "," + map.getMapCenter().getLongitudeE6() / 1E6);
		GenteDelFudOverlay overlay = (GenteDelFudOverlay) map.getOverlays().get(0);
		for (int i = 0; i < overlay.size(); i++) {
			Item item = overlay.createItem(i).getItem();
			System.out.println("marker: producer " + item.getId_producer() + " at " + item.getLatitude() + "," + item.getLongitude()
					+ (item.getOverlapped() > 1 ? " (" + item.getOverlapped() + " producers)" : ""));
		}
		server.stop();
	}
}
