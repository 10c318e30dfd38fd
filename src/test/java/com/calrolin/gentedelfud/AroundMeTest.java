/*
 * Tests the "around me" screen reached from the home map's menu. fix pushes a GPS location into
 * the shadow LocationManager. openAroundMe clicks the menu item, checks the intent it starts and
 * builds AroundMeActivity from that intent. Each test then waits for the list adapter to fill from
 * the server. One test checks the nearest-first order and that a row opens producer details with
 * its id; the other starts with no fix, expects the empty text, then gives a fix and asks for an
 * update through the menu.
 */
package com.calrolin.gentedelfud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Producer;
import com.ixritor.gentedelfud.R;

/** The home map's "around me" lists the producers near the device's position. */
public class AroundMeTest extends AppTest {
	private GenteDelFudMainActivity home;

	@Test
	public void listsTheProducersNearTheFixNearestFirstAndOpensOne() throws Exception {
		home = startHome(null);
		// In Greve in Chianti, at producer 4; producer 7 lies 300 m away, the rest beyond 50 km.
		fix(43.5841, 11.3163);
		AroundMeActivity aroundMe = openAroundMe();
		ListView list = aroundMe.getListView();
		// The list is filled only after the server answers on another thread, so the count is
		// polled; a count of 2 shows that the producers beyond range were left out.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(4, ((Producer) list.getAdapter().getItem(0)).getId_producer());
		assertEquals(7, ((Producer) list.getAdapter().getItem(1)).getId_producer());

		// Clicking position 1, the second row, must open producer 7 and not the nearer producer 4,
		// which shows that the row's own id is passed on.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent details = shadowOf(aroundMe).getNextStartedActivity();
		assertEquals(ProducerDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(7, details.getLongExtra("producer_id", 0));
	}

	@Test
	public void withNoPositionItSaysSoAndUpdateAsksAgainOnceThereIsAFix() throws Exception {
		home = startHome(null);
		AroundMeActivity aroundMe = openAroundMe();
		TextView empty = (TextView) aroundMe.findViewById(android.R.id.empty);
		// With no fix yet, the list stays empty and its empty view carries this text.
		assertEquals("Posizione non disponibile", empty.getText().toString());
		assertEquals(0, aroundMe.getListView().getAdapter().getCount());

		// A fix in Gragnano, where the pasta maker (producer 6) is the only one around.
		fix(40.6897, 14.5188);
		// The update item makes the screen ask for the position again, now that one exists.
		shadowOf(aroundMe).clickMenuItem(R.id.menu_update);
		waitFor(() -> aroundMe.getListView().getAdapter().getCount() == 1);
		assertEquals(6, ((Producer) aroundMe.getListView().getAdapter().getItem(0)).getId_producer());
	}

	/** The home map's "around me" item, then the screen it starts. */
	private AroundMeActivity openAroundMe() {
		shadowOf(home).clickMenuItem(R.id.menu_aroundme);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AroundMeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AroundMeActivity.class, intent).setup().get();
	}

	/** A GPS fix given to the device's location service. */
	private static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix is given to the shadow of the application's LocationManager, the same service
		// the screens get, so any listener they registered receives it.
		shadowOf(locations).simulateLocation(location);
	}
}
