/*
 * Walks through the three note-adding flows reached from the notes menu, each after signing in as
 * Mario. A product note is saved with a camera photo. A producer note is placed on the map either
 * by geocoding its address or by the device's last known position. A path note takes its halts
 * from a map, a list and a search. Each flow is checked through its refusal and success dialogs,
 * the result returned to the screen that started it, and the rows the notes fragment shows
 * afterwards. A shadow Geocoder answers name lookups from a static map that the tests fill.
 */
package com.calrolin.gentedelfud.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrolin.gentedelfud.MapGestures;
import com.calrolin.gentedelfud.PathForNoteAddActivity;
import com.calrolin.gentedelfud.PathForNoteAddHaltsActivity;
import com.calrolin.gentedelfud.ProducerForNoteAddActivity;
import com.calrolin.gentedelfud.ProducerForNoteAddMapActivity;
import com.calrolin.gentedelfud.ProductForNoteAddActivity;
import com.calrolin.gentedelfud.menu.NotesFragment;
import com.calrolin.gentedelfud.model.LocationForNote;
import com.calrolin.gentedelfud.model.PathForNote;
import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.calrolin.gentedelfud.model.ProductForNote;
import com.calrolin.gentedelfud.util.CustomAutoCompleteTextView;
import com.google.android.maps.MapView;
import com.ixritor.gentedelfud.R;

/** Adding a product, a producer and a path note from the notes menu. */
@Config(shadows = NoteAddTest.ShadowPlacesGeocoder.class)
public class NoteAddTest extends NotesScreen {
	/**
	 * Question asked each time a producer is picked for the path; tapOk confirms the pick.
	 */
	private static final String ADD = "Aggiungere all'itinerario?";

	/**
	 * Geocoder of a few known places. Robolectric's own ShadowGeocoder answers the lookup by name
	 * only through the listener form of API 33+ and keeps its answers per Geocoder, while the app
	 * asks a Geocoder of its own with the blocking form.
	 */
	@Implements(Geocoder.class)
	public static class ShadowPlacesGeocoder {
		/**
		 * Static, filled by the tests and never cleared in this class.
		 */
		static final Map<String, Address> places = new HashMap<String, Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (places.containsKey(name))
				found.add(places.get(name));
			return found;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Reverse lookups always come back empty.
			return new ArrayList<Address>();
		}
	}

	/** Taps the notes menu item and gives the screen it starts. */
	private <A extends Activity> A fromNotesMenu(int item, Class<A> type) {
		// The chosen menu item records an intent; its class is asserted before start builds the
		// activity from it.
		shadowOf(menu).clickMenuItem(item);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	@Test
	public void aProductNoteWithAPhotoIsSentAndListed() throws Exception {
		NotesFragment notes = loginAsMario();
		ProductForNoteAddActivity add = fromNotesMenu(R.id.menu_addProduct, ProductForNoteAddActivity.class);
		add.findViewById(R.id.saveButton).performClick();
		// Saving without a name is refused; waitForDialog gives the dialog's message and tapOk
		// dismisses it.
		assertEquals("Inserire un nome per il prodotto", waitForDialog());
		tapOk();

		add.findViewById(R.id.photoImageView).performClick();
		// The camera is never run: the recorded capture intent gets an 8 by 8 bitmap back as its
		// "data" extra.
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		type(add, R.id.nameEditText, "Ricotta e più cannella");
		type(add, R.id.noteEditText, "Ricotta e più cannella: è la mia preferita.");
		add.findViewById(R.id.saveButton).performClick();
		assertEquals("Prodotto salvato", waitForDialog());
		tapOk();
		// Confirming the success dialog finishes the screen.
		assertTrue(add.isFinishing());

		openNotesTab(notes, 1);
		ListView products = notes.getView().findViewById(R.id.listView2);
		// The new note is the second of two rows, after the note already on the server.
		waitForRows(products, 2);
		ProductForNote note = (ProductForNote) products.getAdapter().getItem(1);
		// as typed, accented letters included
		assertEquals("Ricotta e più cannella", note.getTitle());
		assertEquals("Ricotta e più cannella: è la mia preferita.", note.getText());
		// The full path is the assertion message, so a failure shows what was returned.
		assertTrue(note.getImg_src(), note.getImg_src().endsWith("/img/appunti/4.jpg"));
	}

	@Test
	public void aProducerNoteIsPlacedByItsAddressOnTheMapSentAndListed() throws Exception {
		NotesFragment notes = loginAsMario();
		ProducerForNoteAddActivity first = fromNotesMenu(R.id.menu_addProducer, ProducerForNoteAddActivity.class);
		first.findViewById(R.id.gobutton).performClick();
		assertEquals("Inserire il nome del produttore", waitForDialog());
		tapOk();
		// Without a name the go button starts no screen.
		assertNull(shadowOf(first).getNextStartedActivity());

		type(first, R.id.nameEditText, "Caseificio Bio");
		type(first, R.id.noteEditText, "Ricotta fresca ogni mattina.");
		first.findViewById(R.id.gobutton).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals("Caseificio Bio", next.getStringExtra("name"));
		// No photo was taken, so the "photo" extra is absent.
		assertNull(next.getStringExtra("photo"));
		ProducerForNoteAddMapActivity map = start(ProducerForNoteAddMapActivity.class, next);
		MapView mapView = map.findViewById(R.id.mapview);

		// Without a pin the note is refused.
		type(map, R.id.addressEditText, "Via Emilia");
		type(map, R.id.cityEditText, "Parma");
		map.findViewById(R.id.saveButton).performClick();
		// Address and city alone are not enough: the note needs a pin on the map.
		assertEquals("Posizione del produttore sulla mappa non presente", waitForDialog());
		tapOk();

		// Leaving the address field geocodes "address,city" and pins the place.
		Address parma = new Address(Locale.ITALY);
		parma.setLatitude(44.8015);
		parma.setLongitude(10.3279);
		// The key must match exactly what the screen asks for: address, a comma with no space,
		// then city.
		ShadowPlacesGeocoder.places.put("Via Emilia,Parma", parma);
		map.findViewById(R.id.addressEditText).requestFocus();
		// Focus enters and then leaves the address field, which triggers the lookup.
		map.findViewById(R.id.capEditText).requestFocus();
		assertEquals(1, mapView.getOverlays().size());
		assertEquals(44801500, mapView.getMapCenter().getLatitudeE6(), 1);
		// One overlay for the pin, and the map centred on the place to within one microdegree:
		// 44.8015 × 1E6 = 44801500, 10.3279 × 1E6 = 10327900.
		assertEquals(10327900, mapView.getMapCenter().getLongitudeE6(), 1);

		map.findViewById(R.id.saveButton).performClick();
		assertEquals("Produttore salvato", waitForDialog());
		tapOk();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The map screen's result is delivered to the first screen by hand, which then finishes.
		shadowOf(first).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());

		openNotesTab(notes, 1);
		// Another notes tab is opened before the producers tab, which then shows the new producer
		// as its second row.
		openNotesTab(notes, 0);
		ListView producers = notes.getView().findViewById(R.id.listView1);
		waitForRows(producers, 2);
		assertEquals("Caseificio Bio", rowText(producers, 1, R.id.producerNameTextView));
	}

	@Test
	public void aProducerNotePinnedAtTheDevicesPositionIsSaved() throws Exception {
		loginAsMario();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.8015);
		here.setLongitude(10.3279);
		// The last known GPS position is set on the LocationManager the app's context hands out.
		shadowOf((LocationManager) menu.getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Started directly with name and note extras; with the device's position set, saving
		// succeeds.
		ProducerForNoteAddMapActivity map = start(ProducerForNoteAddMapActivity.class,
				new Intent().putExtra("name", "Caseificio Bio").putExtra("note", "Ricotta fresca."));
		type(map, R.id.addressEditText, "Via Emilia");
		type(map, R.id.cityEditText, "Parma");
		map.findViewById(R.id.saveButton).performClick();
		assertEquals("Produttore salvato", waitForDialog());
	}

	@Test
	public void aPathNoteTakesProducersFromTheMapTheListAndTheSearch() throws Exception {
		NotesFragment notes = loginAsMario();
		PathForNoteAddActivity first = fromNotesMenu(R.id.menu_addPath, PathForNoteAddActivity.class);
		type(first, R.id.nameEditText, "Tra Reggio e Greve");
		type(first, R.id.noteEditText, "Formaggi e vino.");
		first.findViewById(R.id.gobutton).performClick();
		// The intent carries the name and note on to the halts screen.
		Intent next = shadowOf(first).getNextStartedActivity();

		// The device stands at the first producer of Reggio Emilia.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.6989);
		here.setLongitude(10.6297);
		shadowOf((LocationManager) menu.getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		PathForNoteAddHaltsActivity halts = start(PathForNoteAddHaltsActivity.class, next);
		tapOk(); // "Continua" on the start dialog

		// On the map: the producers around the device; a marker tap adds one.
		halts.findViewById(R.id.mapButton).performClick();
		ListView found = halts.findViewById(R.id.haltslist);
		// The map view lists the two producers near the device.
		waitForRows(found, 2);
		// Taps at the device's own coordinates, where the first producer's marker stands.
		MapGestures.tap((MapView) halts.findViewById(R.id.mapview), MapGestures.point(44.6989, 10.6297));
		assertEquals(ADD, waitForDialog());
		tapOk();
		// In the list: the other one.
		halts.findViewById(R.id.listButton).performClick();
		// After one pick the list offers only the other producer.
		waitForRows(found, 1);
		tapRow(halts, found, 0);
		assertEquals(ADD, waitForDialog());
		tapOk();
		// By search: the left drawable searches, the right one clears the field.
		CustomAutoCompleteTextView search = halts.findViewById(R.id.searchEditText);
		search.setText("greppe");
		// An x of 2 pixels lands on the field's left drawable, which runs the search.
		touch(search, 2);
		waitFor(() -> found.getAdapter().getCount() == 1
				&& ((ProducersForPathNote) found.getAdapter().getItem(0)).getName().equals("Fattoria Le Greppe"));
		tapRow(halts, found, 0);
		assertEquals(ADD, waitForDialog());
		tapOk();
		// Searched again, a producer already in the path is not offered a second time.
		touch(search, 2);
		// Waits for the search's dialog to close before checking that nothing was offered.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, found.getAdapter().getCount());
		// Two pixels from the right edge lands on the right drawable, which clears the field.
		touch(search, search.getWidth() - 2);
		assertEquals("", search.getText().toString());

		shadowOf(halts).clickMenuItem(R.id.menu_back_to_list);
		// Halts are listed in the order picked: map, list, then search.
		assertEquals(Arrays.asList("Caseificio San Prospero", "Latteria Sociale Valle", "Fattoria Le Greppe"),
				names(halts.findViewById(R.id.selectedProducerList)));
		shadowOf(halts).clickMenuItem(R.id.menu_save);
		assertEquals("Itinerario salvato", waitForDialog());
		tapOk();
		assertEquals(Activity.RESULT_OK, shadowOf(halts).getResultCode());
		// The halts screen's result is delivered to the first screen by hand, which then finishes.
		shadowOf(first).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());

		openNotesTab(notes, 2);
		ListView paths = notes.getView().findViewById(R.id.listView3);
		waitForRows(paths, 2);
		// The new path is the second row, and its halts keep the order they were picked in.
		PathForNote path = (PathForNote) paths.getAdapter().getItem(1);
		assertEquals("Tra Reggio e Greve", path.getTitle());
		List<String> halted = new ArrayList<String>();
		for (LocationForNote location : path.getLocations())
			halted.add(location.getName());
		assertEquals(Arrays.asList("Caseificio San Prospero", "Latteria Sociale Valle", "Fattoria Le Greppe"), halted);
	}

	/** A finger lifted at x, halfway down the field. */
	private static void touch(View view, int x) {
		// Both events share one down time, so they form a single gesture; each is recycled after
		// dispatch.
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((ProducersForPathNote) list.getAdapter().getItem(i)).getName());
		return names;
	}
}
