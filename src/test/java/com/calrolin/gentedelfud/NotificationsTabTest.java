/*
 * Tests the menu's notifications tab through openMenu, openTab and controller, inherited from
 * MenuScreen. openTab(index, on) opens the menu on a tab, checks that notifications start off, and
 * can tick them on. startedService takes the service intent the tab started and builds
 * NotificationService through create and startCommand. The first test gives a GPS fix and runs one
 * UpdateNotifications round by hand, expecting a notification that opens ShowMapPositionActivity
 * for producer 5, then unticks the box to stop the service. The others check that a disabled
 * provider leads to location settings, and that the Facebook label switches between login and
 * logout.
 */
package com.calrolin.gentedelfud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrolin.gentedelfud.facebook.FacebookData;
import com.calrolin.gentedelfud.menu.MenuScreen;
import com.calrolin.gentedelfud.model.ProducerInRange;
import com.ixritor.gentedelfud.R;

/**
 * Proximity notifications on/off and Facebook login/logout, both from the
 * notifications tab. In the package of NotificationService, to run the round its timer makes.
 */
public class NotificationsTabTest extends MenuScreen {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Kept so destroyService can destroy it; it stays null when a test starts no service.
	 */
	private ServiceController<NotificationService> service;

	@Test
	public void whileOnTheProducerInRangeOfTheFixIsNotifiedAndOffStopsIt() throws Exception {
		View tab = openTab(7, true);
		NotificationService service = startedService();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(42.2096);
		fix.setLongitude(12.7290);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// Idling runs the posted location callback, so the service has the fix before the round
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The round the service's timer makes every minute.
		service.new UpdateNotifications().run();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The round asks the server for producers in range on another thread, so the notification
		// is waited for.
		waitFor(() -> shadowOf(notifications).size() == 1);

		// Unwraps the notification's PendingIntent into the Intent it would start.
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ShowMapPositionActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("PRODUCER_IN_RANGE", open.getStringExtra("type"));
		ProducerInRange producer = (ProducerInRange) open.getSerializableExtra("producer");
		assertEquals(5, producer.getId_producer());
		assertEquals("Frantoio Sabino", producer.getName());

		((CheckBox) tab.findViewById(R.id.notificationsCheckBox)).performClick();
		// Unticking asks the system to stop the service, and the application's shadow records that
		// request.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Attiva notifiche\ndi prossimità", text(tab, R.id.notificationsTextView));
	}

	@Test
	public void aDisabledProviderAsksToEnableIt() {
		openTab(7, true);
		startedService();

		// Once the looper runs, switching the provider off reaches the service's listener, which
		// starts the dialog activity; that start is recorded on the application, not on an
		// activity.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationDialogActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(LocationManager.GPS_PROVIDER, ask.getStringExtra("provider"));

		NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, ask).setup().get();
		// The dialog's positive button must start the location source settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
	}

	@Test
	public void facebookLoginThenLogoutFromTheTab() {
		View tab = openTab(7, false);
		assertEquals("Login in Facebook", text(tab, R.id.notificationsFacebookLabel));
		tab.findViewById(R.id.notificationsFacebookImageView).performClick();
		// answerSignIn needs the controller of the activity that started the sign-in, here the
		// inherited menu screen.
		answerSignIn(controller, Activity.RESULT_OK);
		assertEquals("up", FacebookData.getSession());
		assertEquals(100000000000001L, FacebookData.getFb_id());
		assertEquals("Logout da Facebook", text(tab, R.id.notificationsFacebookLabel));
		tab.findViewById(R.id.notificationsFacebookImageView).performClick();
		assertEquals("Login in Facebook", text(tab, R.id.notificationsFacebookLabel));
		assertEquals("down", FacebookData.getSession());
	}

	/** Opens the menu on the notifications tab; with on, ticks the notifications on. */
	private View openTab(int index, boolean on) {
		openMenu();
		View tab = openTab(index).getView();
		CheckBox onOff = (CheckBox) tab.findViewById(R.id.notificationsCheckBox);
		// Every test needs notifications off at the start, so a state left over from an earlier
		// test fails here.
		assertFalse(onOff.isChecked());
		if (on) {
			onOff.performClick();
			assertEquals("Disattiva notifiche", text(tab, R.id.notificationsTextView));
		}
		return tab;
	}

	/** The service the tab started, created as the system does. */
	private NotificationService startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		return service.get();
	}

	/** Destroying the service cancels its timer, which would otherwise tick in a later test. */
	@After
	public void destroyService() {
		if (service != null)
			service.destroy();
	}

	private static String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}
}
