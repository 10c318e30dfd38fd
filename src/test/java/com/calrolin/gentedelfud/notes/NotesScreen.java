/*
 * Shared steps for the notes tab's tests, built on the inherited menu helpers. Before each test,
 * reflection resets BloggerInfo's static login fields so that every test starts logged out. A test
 * opens the tab, fills the login form and clicks enter. Answers come later, so the test waits on a
 * view, or reads the answer dialog with waitForDialog and only then dismisses it with tapOk.
 * Screens that a click only requests are built from their intent with start.
 */
package com.calrolin.gentedelfud.notes;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.calrolin.gentedelfud.menu.MenuScreen;
import com.calrolin.gentedelfud.menu.NotesFragment;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.ixritor.gentedelfud.R;

/**
 * Base of the notes tab's tests: the menu's "notes" tab as the user reaches it, the blogger's
 * login form, and the dialogs the note screens answer with.
 */
public abstract class NotesScreen extends MenuScreen {
	protected static final int NOTES_TAB = 4;

	/** BloggerInfo keeps the login in static fields as well as in its file: a fresh install. */
	@Before
	public void loggedOut() throws Exception {
		// The names must match BloggerInfo's static fields exactly: a renamed field makes
		// getDeclaredField throw NoSuchFieldException, and every test then fails in setup.
		for (String name : new String[] { "username", "blog", "photo", "prefs" })
			setBloggerInfo(name, null);
		setBloggerInfo("bloggerId", -1L);
		setBloggerInfo("logged", false);
	}

	private static void setBloggerInfo(String name, Object value) throws Exception {
		Field field = BloggerInfo.class.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver works only because the fields are static, and setAccessible lets the
		// test write them even when they are not public.
		field.set(null, value);
	}

	/** Opens the menu from the home map and taps its "notes" tab. */
	protected NotesFragment openNotes() {
		openMenu();
		return openTab(NOTES_TAB);
	}

	/** Logs in through the notes tab's form and waits for the blogger's producer notes. */
	protected NotesFragment loginAsMario() throws Exception {
		NotesFragment notes = openNotes();
		login(notes, "mario", "pasta1");
		waitForRows(notes.getView().findViewById(R.id.listView1), 1);
		return notes;
	}

	protected static void login(NotesFragment notes, String user, String password) {
		type(notes.getView(), R.id.loginEditText, user);
		type(notes.getView(), R.id.passwordEditText, password);
		notes.getView().findViewById(R.id.enterButton).performClick();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Selects one of the notes tab's own three tabs (producers, products, paths). */
	protected static void openNotesTab(NotesFragment notes, int index) {
		((TabHost) notes.getView().findViewById(android.R.id.tabhost)).setCurrentTab(index);
	}

	/** The answer dialog on screen (not a progress dialog), if any. */
	private static AlertDialog answer() {
		AlertDialog answer = null;
		// Every dialog shown so far is walked, and the last one still showing wins, so an answer
		// already dismissed never hides a newer one. ProgressDialog is a subclass of AlertDialog,
		// which is why it is excluded by name.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				answer = (AlertDialog) dialog;
		}
		return answer;
	}

	/** Waits for an answer dialog and gives its message. */
	protected static String waitForDialog() throws Exception {
		waitFor(() -> answer() != null);
		// AlertDialog has no public getter for its message, so the message is read from the
		// shadow. answer() is looked up again here because the wait only tests it.
		return shadowOf(answer()).getMessage().toString();
	}

	/** Taps the Ok (positive) button of the answer dialog on screen. */
	protected static void tapOk() {
		// Throws NullPointerException when no answer dialog is showing, so it belongs after
		// waitForDialog. Idling the main looper afterwards runs whatever the click posted before
		// the test goes on.
		answer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen an intent starts, as the system does. */
	protected static <A extends Activity> A start(Class<A> type, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
