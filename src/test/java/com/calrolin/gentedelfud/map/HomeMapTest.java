/*
 * Robolectric tests of the launch and the home map. The splash starts GenteDelFudMainActivity
 * after a delay, and a recreated splash must do so only once. The home map loads the markers for
 * its visible area, shows the error dialog when the load fails, opens a single producer from its
 * marker, and zooms in on a marker that stands for overlapped producers. markers() reads the items
 * of the map's first overlay, which is a GenteDelFudOverlay. waitForMarkers waits until a
 * condition on those items holds, because every move or zoom of the map reloads them.
 */
package com.calrolin.gentedelfud.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.calrolin.gentedelfud.AppTest;
import com.calrolin.gentedelfud.GenteDelFudMainActivity;
import com.calrolin.gentedelfud.MapGestures;
import com.calrolin.gentedelfud.ProducerDetailsActivity;
import com.calrolin.gentedelfud.SplashActivity;
import com.google.android.maps.Overlay;

/**
 * The launch (splash, then the home map loads its markers) and a tap on a home map marker.
 * In the package of the overlay, to read its markers.
 */
public class HomeMapTest extends AppTest {

	@Test
	public void theSplashOpensTheHomeMapWhichLoadsTheMarkersOfItsArea() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Advancing the main looper clock by three seconds runs whatever the splash posted with a
		// delay within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(GenteDelFudMainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The home map is built from the intent the splash started.
		GenteDelFudMainActivity home = startHome(intent);
		// Rome at zoom 7 shows the oil mill of the Sabina (producer 5), not Reggio Emilia (1, 2, 3).
		List<GenteDelFudOverlayItem> markers = waitForMarkers(home, m -> !m.isEmpty());
		assertTrue(marker(markers, 5) != null);
		assertNull(marker(markers, 1));
	}

	@Test
	public void aSplashRecreatedWhileShowingOpensTheHomeMapOnce() {
		// The splash is recreated while it is still showing, before its delay has run out.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(GenteDelFudMainActivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// After the delay, exactly one start is queued, so the recreated splash did not add a
		// second one.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void aFailedLoadShowsTheErrorDialog() throws Exception {
		// The endpoint property is set before startHome, so the map's first load uses this
		// address.
		System.setProperty("gentedelfud.endpoint", "http://127.0.0.1:1/ws/api.php");
		startHome(null);
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The error dialog must be showing with the title "Errore", not just have been built.
			return dialog != null && dialog.isShowing() && "Errore".equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
	}

	@Test
	public void aMarkerOpensItsProducerAndOverlappedOnesZoomInAndReload() throws Exception {
		GenteDelFudMainActivity home = startHome(null);
		GenteDelFudMapView map = home.getMapView();
		// The first load is done once producer 5's marker is among the items.
		GenteDelFudOverlayItem sabina = marker(waitForMarkers(home, m -> marker(m, 5) != null), 5);

		// A tap on a single-producer marker opens the details directly, without the dialog the
		// position map shows.
		MapGestures.tap(map, sabina.getPoint());
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(ProducerDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(5, details.getLongExtra("producer_id", 0));

		// Dragged to Chianti, the map reloads there: Reggio Emilia comes in sight, and producers 4
		// and 7, 300 m apart, share one marker.
		MapGestures.dragToCentre(map, MapGestures.point(43.585, 11.317));
		// Producer 1 appearing shows that the reload after the drag has happened; the shared
		// marker is then found by producer 4, whose item it carries.
		GenteDelFudOverlayItem chianti = marker(waitForMarkers(home, m -> marker(m, 1) != null), 4);
		assertEquals(2, chianti.getItem().getOverlapped());
		// One overlay holds all the markers.
		assertEquals(1, map.getOverlays().size());

		int latitudeSpan = map.getLatitudeSpan();
		MapGestures.tap(map, chianti.getPoint());
		// The tap on an overlapped marker starts no activity and only moves and zooms the map.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(chianti.getPoint().getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(chianti.getPoint().getLongitudeE6(), map.getMapCenter().getLongitudeE6());
		// The span must shrink to a quarter within 10%, two zoom levels in; a span of 4000000 must
		// end near 1000000, give or take 100000.
		assertEquals(latitudeSpan / 4.0, map.getLatitudeSpan(), latitudeSpan / 40.0);
		// The zoom reloads the markers: Reggio Emilia is out of sight again.
		waitForMarkers(home, m -> !m.isEmpty() && marker(m, 1) == null);
	}

	/** The markers on the home map, once the condition holds. */
	private static List<GenteDelFudOverlayItem> waitForMarkers(GenteDelFudMainActivity home,
			Predicate<List<GenteDelFudOverlayItem>> condition) throws Exception {
		// The items are read again after the wait, so the caller gets a fresh copy of the list
		// that met the condition.
		waitFor(() -> condition.test(markers(home)));
		return markers(home);
	}

	private static List<GenteDelFudOverlayItem> markers(GenteDelFudMainActivity home) {
		List<GenteDelFudOverlayItem> items = new ArrayList<GenteDelFudOverlayItem>();
		List<Overlay> overlays = home.getMapView().getOverlays();
		// Before the first load there may be no overlay, and then an empty list is returned.
		if (!overlays.isEmpty()) {
			GenteDelFudOverlay overlay = (GenteDelFudOverlay) overlays.get(0);
			for (int i = 0; i < overlay.size(); i++)
				items.add(overlay.createItem(i));
		}
		return items;
	}

	/**
	 * This returns the first marker whose item has the producer id, or null. An overlapped marker
	 * is found only through the producer its item carries.
	 */
	private static GenteDelFudOverlayItem marker(List<GenteDelFudOverlayItem> markers, int producerId) {
		for (GenteDelFudOverlayItem marker : markers) {
			if (marker.getItem().getId_producer() == producerId)
				return marker;
		}
		return null;
	}
}
