/*
 * Drives the notes tab end to end with NotesScreen's helpers, each test starting logged out. The
 * tests cover a failed and then a successful login, the two-screen access request that signs a new
 * blogger up, the three inner lists and the details screens their rows open, and a login answered
 * after the menu is gone. Replies arrive after the click, so every check on them waits first.
 */
package com.calrolin.gentedelfud.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.NotesRequestAccessActivity;
import com.calrolin.gentedelfud.NotesRequestAccessSecondActivity;
import com.calrolin.gentedelfud.PathForNoteDetailsActivity;
import com.calrolin.gentedelfud.ProducerForNoteDetailsActivity;
import com.calrolin.gentedelfud.ProductForNoteDetailsActivity;
import com.calrolin.gentedelfud.menu.NotesFragment;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.ixritor.gentedelfud.R;

/** Login, request access and the blogger's notes on the notes tab. */
public class NotesTabTest extends NotesScreen {

	@Test
	public void aWrongPasswordSaysSoAndTheSampleBloggerLogsIn() throws Exception {
		NotesFragment notes = openNotes();
		View v = notes.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.notesLoginMainContainer).getVisibility());

		login(notes, "mario", "sbagliata");
		assertEquals("Username o password errati", waitForDialog());
		// A failed login clears the username field, so the second attempt has to type it again.
		assertEquals("", ((TextView) v.findViewById(R.id.loginEditText)).getText().toString());
		assertFalse(BloggerInfo.isLogged(menu));
		tapOk();

		login(notes, "mario", "pasta1");
		// The blog name appears only once the login has been answered, so the test waits for it
		// before checking the containers.
		waitFor(() -> ((TextView) v.findViewById(R.id.blognameTextView)).getText().toString().equals("Sapori di casa"));
		assertEquals(View.GONE, v.findViewById(R.id.notesLoginMainContainer).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.notesBloggerMainContainer).getVisibility());
		assertEquals("Mario", ((TextView) v.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals(1, BloggerInfo.getBloggerId(menu));
	}

	@Test
	public void requestingAccessSignsTheNewBloggerUpAndLogsIn() throws Exception {
		NotesFragment notes = openNotes();
		notes.getView().findViewById(R.id.accessRequestImageButton).performClick();
		// Robolectric records a started activity without creating it, so the form is built from
		// the intent that the menu's shadow recorded.
		NotesRequestAccessActivity form = start(NotesRequestAccessActivity.class, shadowOf(menu).getNextStartedActivity());
		type(form, R.id.nameEditText, "Gianni");
		type(form, R.id.lastnameEditText, "Verdi");
		type(form, R.id.emailEditTex, "gianni@example.com");
		type(form, R.id.numberEditText, "051 555666");
		form.findViewById(R.id.gobutton).performClick();

		// The first form passes what was typed on to the second screen as extras; only the name is
		// checked.
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals("Gianni", next.getStringExtra("name"));
		NotesRequestAccessSecondActivity second = start(NotesRequestAccessSecondActivity.class, next);
		second.findViewById(R.id.saveButton).performClick();
		// Saving with no username is answered by a dialog asking for one.
		assertEquals("Inserire lo username", waitForDialog());
		tapOk();

		type(second, R.id.usernameEditText, "gianni");
		type(second, R.id.passwordEditText, "olio3");
		type(second, R.id.blogEditText, "Olio e dintorni");
		second.findViewById(R.id.saveButton).performClick();
		assertEquals("Richiesta inviata", waitForDialog());
		// The new blogger's id is already stored by the time the confirmation shows.
		assertEquals(3, BloggerInfo.getBloggerId(second));
		tapOk();
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		// Robolectric does not deliver results between activities, so the second screen's
		// RESULT_OK is handed to the form by hand, and the form finishes on it.
		shadowOf(form).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(form.isFinishing());

		// The notes tab now opens on the new blogger's (still empty) notes.
		View v = openNotes().getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.notesBloggerMainContainer).getVisibility());
		waitFor(() -> ((TextView) v.findViewById(R.id.blognameTextView)).getText().toString().equals("Olio e dintorni"));
		// An empty-list view showing confirms that the new blogger has no notes yet.
		waitFor(() -> v.findViewById(R.id.listViewEmpty1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theBloggersNotesComeInThreeTabsAndEachOpensItsDetails() throws Exception {
		NotesFragment notes = loginAsMario();
		ListView producers = notes.getView().findViewById(R.id.listView1);
		assertEquals("Acetaia Bertoni", rowText(producers, 0, R.id.producerNameTextView));
		// Each details screen is built from the intent that the row tap recorded, in the same way
		// as the access form.
		Activity producer = start(ProducerForNoteDetailsActivity.class, tapRow(menu, producers, 0));
		assertEquals("Acetaia Bertoni", text(producer, R.id.titleTextView));
		assertEquals("Aceto balsamico di 25 anni.", text(producer, R.id.descrTextView));

		openNotesTab(notes, 1);
		ListView products = notes.getView().findViewById(R.id.listView2);
		// A list may still be loading right after its tab is chosen, so its rows are awaited.
		waitForRows(products, 1);
		Activity product = start(ProductForNoteDetailsActivity.class, tapRow(menu, products, 0));
		assertEquals("Ricotta di Canossa", text(product, R.id.titleTextView));
		assertEquals("Assaggiata alla sagra, da cercare.", text(product, R.id.descrTextView));

		openNotesTab(notes, 2);
		ListView paths = notes.getView().findViewById(R.id.listView3);
		waitForRows(paths, 1);
		Activity path = start(PathForNoteDetailsActivity.class, tapRow(menu, paths, 0));
		assertEquals("Giro dei caseifici", text(path, R.id.titleTextView));
		ViewGroup info = path.findViewById(R.id.infoContainer);
		List<String> halts = new ArrayList<String>();
		for (int i = 0; i < info.getChildCount(); i++) {
			// Only children holding an itemTitleTextView count as halts; any other child of
			// infoContainer is skipped.
			if (info.getChildAt(i).findViewById(R.id.itemTitleTextView) != null)
				halts.add(text(info.getChildAt(i), R.id.itemTitleTextView));
		}
		assertEquals(Arrays.asList("Caseificio San Prospero", "Latteria Sociale Valle"), halts);

		// Back on each tab, its list view is told that the old rows are gone until the reply.
		int[] lists = { R.id.listView1, R.id.listView2, R.id.listView3 };
		for (int tab = 0; tab < 3; tab++) {
			openNotesTab(notes, tab);
			ListView list = notes.getView().findViewById(lists[tab]);
			// ListView.getCount is the item count the list last heard of. Matching the adapter's
			// count means the adapter notified the list when it dropped the old rows; without that
			// notice, ListView throws IllegalStateException on its next layout.
			assertEquals(list.getAdapter().getCount(), list.getCount());
			waitForRows(list, 1);
		}
	}

	@Test
	public void aLoginAnsweredAfterTheMenuIsGoneIsDropped() throws Exception {
		NotesFragment notes = openNotes();
		login(notes, "mario", "pasta1");
		// The menu is destroyed while the login request is still unanswered.
		controller.pause().stop().destroy();
		// The reply comes on the main looper within a few milliseconds.
		for (int i = 0; i < 25; i++) {
			// Twenty-five rounds of 20 ms give the reply about half a second, and each idle runs
			// whatever has been posted in the meantime.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The application context is used because the menu is destroyed; the late reply must not
		// have stored a login.
		assertFalse(BloggerInfo.isLogged(RuntimeEnvironment.getApplication()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
