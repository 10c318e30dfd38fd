/*
 * Robolectric tests of ShowMapPositionActivity in each of its modes, reached the way users reach
 * it. The PRODUCER, PRODUCERS and PATH maps come from the details screens, the HALT map from a
 * halt's button, and the producer-in-range map from a NotificationService notification. Each test
 * checks the markers read out of the CustomItemizedOverlay overlays, the map centre, whether an
 * options menu exists, and for producer markers the tap dialog that opens ProducerDetailsActivity.
 * The open() helper consumes the intent that the source screen started and asserts its "type"
 * extra. assertAt compares GeoPoints in E6 units.
 */
package com.calrolin.gentedelfud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.ShowMapPositionActivity.CustomItemizedOverlay;
import com.calrolin.gentedelfud.ShowMapPositionActivity.CustomOverlayItem;
import com.calrolin.gentedelfud.facebook.FacebookData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.ixritor.gentedelfud.R;

/**
 * The map of a position in its five modes, opened from the screens that start it. In the
 * package of ShowMapPositionActivity, to read its markers.
 */
public class ShowMapPositionTest extends AppTest {

	@Test
	public void producerMapOpensTheProducerFromItsMarkerAndHandsTheRouteToMaps() throws Exception {
		// A bare intent is enough, because buildActivity points it at the activity class.
		ProducerDetailsActivity details = Robolectric.buildActivity(ProducerDetailsActivity.class,
				new Intent().putExtra("producer_id", 5L)).setup().get();
		// The map button needs the loaded producer, so the test waits until the name shows.
		waitForText(details, R.id.producerDetailsNameTextView, "Frantoio Sabino");
		details.findViewById(R.id.producerDetailsMapImageView).performClick();
		ShowMapPositionActivity map = open(details, "PRODUCER");

		CustomOverlayItem marker = markers(map).get(0);
		assertEquals(1, markers(map).size());
		// A single producer gives one marker, and the map is centred exactly on it.
		assertAt(point(42.2094, 12.7288), marker.getPoint());
		assertAt(marker.getPoint(), mapView(map).getMapCenter());
		assertProducerOpensFromMarker(map, marker, "Frantoio Sabino", 5);

		// The route needs the user's position first.
		shadowOf(map).clickMenuItem(R.id.menu_route);
		assertEquals("Posizione", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.9);
		fix.setLongitude(12.5);
		fix.setTime(System.currentTimeMillis());
		// The fix is fed to the map's own LocationManager, and idling the main looper delivers it
		// before the second route click.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(map).clickMenuItem(R.id.menu_route);
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route request writes both points as E6 values over 1E6; for example, 41.9 becomes
		// 41900000 and prints back as "41.9", giving "saddr=41.9,12.5".
		assertEquals("http://maps.google.com/maps?saddr=" + degrees(point(41.9, 12.5)) + "&daddr="
				+ degrees(marker.getPoint()), route.getDataString());
		// Handing the route over to the view intent also finishes the map screen.
		assertTrue(map.isFinishing());
	}

	@Test
	public void productMapShowsItsProducersAroundTheirMeanWithNoRoute() throws Exception {
		ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra("product_id", 1L)).setup().get();
		waitForText(product, R.id.productDetailsNameTextView, "Parmigiano Reggiano DOP");
		product.findViewById(R.id.productDetailsMapImageView).performClick();
		ShowMapPositionActivity map = open(product, "PRODUCERS");

		// The PRODUCERS map loads its markers after setup, so the test waits for both of them;
		// they come in producer order 1 and then 2.
		waitFor(() -> markers(map).size() == 2);
		assertEquals(1, markers(map).get(0).getProducer().getId_producer());
		assertEquals(2, markers(map).get(1).getProducer().getId_producer());
		// The centre is the mean of the producers' positions: (44.6989 + 44.701) / 2 = 44.69995
		// and (10.6297 + 10.632) / 2 = 10.63085.
		assertAt(point((44.6989 + 44.701) / 2, (10.6297 + 10.632) / 2), mapView(map).getMapCenter());
		// onCreateOptionsMenu returns false, so this mode shows no menu and therefore no route
		// item.
		assertFalse(map.onCreateOptionsMenu(new RoboMenu(map)));
	}

	@Test
	public void pathMapShowsItsHaltsAndAHaltsMapOffersTheRoute() throws Exception {
		// Path details need a Facebook user: the stand-in account is signed in already.
		Application app = RuntimeEnvironment.getApplication();
		FacebookData.setFb_id(100000000000001L);
		FacebookData.setSession("up");
		// The id and session are saved to the application before the path screen is built, so that
		// screen finds a signed-in user.
		FacebookData.saveFacebookData(app);
		PathDetailsActivity details = Robolectric.buildActivity(PathDetailsActivity.class,
				new Intent().putExtra("path_id", 2L)).setup().get();
		ExpandableListView halts = (ExpandableListView) details.findViewById(R.id.pathDetailsExpandableListView);
		// The three halt groups must be loaded before the map button can pass them on.
		waitFor(() -> halts.getExpandableListAdapter().getGroupCount() == 3);

		details.findViewById(R.id.pathDetailsMapImageView).performClick();
		ShowMapPositionActivity path = open(details, "PATH");
		assertEquals(3, markers(path).size());
		assertAt(point(43.5841, 11.3163), markers(path).get(1).getPoint());
		// As with producers, the path map centres on the mean of its three halts.
		assertAt(point((43.7696 + 43.5841 + 43.4706) / 3, (11.2558 + 11.3163 + 11.2872) / 3),
				mapView(path).getMapCenter());
		assertFalse(path.onCreateOptionsMenu(new RoboMenu(path)));

		// The "go there" button of the second halt.
		halts.getExpandableListAdapter().getGroupView(1, false, null, halts)
				.findViewById(R.id.pathDetailsHaltGoThereButton).performClick();
		ShowMapPositionActivity halt = open(details, "HALT");
		// The position extra is the zero-based halt index, so the second halt is 1.
		assertEquals(1, halt.getIntent().getIntExtra("position", -1));
		assertEquals(1, markers(halt).size());
		assertAt(point(43.5841, 11.3163), mapView(halt).getMapCenter());
		// A single halt offers the options menu, and with it the route, unlike the whole path.
		assertTrue(halt.onCreateOptionsMenu(new RoboMenu(halt)));
	}

	@Test
	public void producerInRangeNotificationOpensItsMapAndTheProducer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The service is only created; its timer is bypassed by running one update round directly.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.5862);
		fix.setLongitude(11.3181);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix lies close to producer 7, so the round should find that producer in
		// range.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The round that the service's timer makes every minute.
		service.new UpdateNotifications().run();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		// The notification's PendingIntent is unwrapped to its saved intent, which is then used to
		// open the map as a tap would.
		Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

		ShowMapPositionActivity map = Robolectric.buildActivity(ShowMapPositionActivity.class, intent).setup().get();
		CustomOverlayItem marker = markers(map).get(0);
		assertEquals(1, markers(map).size());
		// In this mode the marker carries its producer through getProducerIR, not getProducer.
		assertEquals(7, marker.getProducerIR().getId_producer());
		assertTrue(map.onCreateOptionsMenu(new RoboMenu(map)));
		assertProducerOpensFromMarker(map, marker, "Fattoria Le Greppe", 7);
	}

	/** A tap on the marker asks what to do; "Mostra dettaglio" opens the producer. */
	private static void assertProducerOpensFromMarker(ShowMapPositionActivity map, CustomOverlayItem marker,
			String name, long producerId) {
		MapGestures.tap(mapView(map), marker.getPoint());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(name, String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals("Mostra dettaglio", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the button click posted, so the started activity is queued
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(ProducerDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(producerId, details.getLongExtra("producer_id", 0));
	}

	/** The map screen that the activity started, in that mode. */
	private static ShowMapPositionActivity open(Activity from, String type) {
		// This consumes the next started intent, so every call must pair with exactly one click
		// that opened a map.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ShowMapPositionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type"));
		return Robolectric.buildActivity(ShowMapPositionActivity.class, intent).setup().get();
	}

	private static void waitForText(Activity activity, int id, String text) throws Exception {
		// The check reads the TextView each time it runs, so it turns true once the loaded name is
		// set.
		waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
	}

	private static MapView mapView(ShowMapPositionActivity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	/**
	 * Items from every CustomItemizedOverlay are collected in overlay order through createItem. If
	 * there is no such overlay, the list is empty.
	 */
	private static List<CustomOverlayItem> markers(ShowMapPositionActivity map) {
		List<CustomOverlayItem> items = new ArrayList<CustomOverlayItem>();
		for (Overlay overlay : mapView(map).getOverlays()) {
			if (overlay instanceof CustomItemizedOverlay) {
				CustomItemizedOverlay markers = (CustomItemizedOverlay) overlay;
				for (int i = 0; i < markers.size(); i++)
					items.add((CustomOverlayItem) markers.createItem(i));
			}
		}
		return items;
	}

	private static void assertAt(GeoPoint expected, GeoPoint actual) {
		// The tolerance is 1 E6 unit, one millionth of a degree, to absorb rounding when a double
		// is turned into an E6 integer.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6(), 1);
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6(), 1);
	}

	private static GeoPoint point(double lat, double lng) {
		return MapGestures.point(lat, lng);
	}

	/** "lat,lng" in degrees, as the route request writes a point. */
	private static String degrees(GeoPoint point) {
		// An int divided by the double 1E6 gives a double, so 43584100 prints as "43.5841".
		return point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6;
	}
}
