/*
 * Base class for the Robolectric tests. Before each test it starts a FoodServer and points the
 * system property gentedelfud.endpoint at it. After each test it cancels the overlay update of
 * every home activity the test started, then stops the server. startHome runs a
 * GenteDelFudMainActivity through its full setup and records it for that cleanup. waitFor pumps
 * the main looper while it polls a condition, and answerSignIn completes a pending sign-in through
 * pause, result and resume.
 */
package com.calrolin.gentedelfud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.FoodServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/**
 * Base of the app's tests: each test gets a fresh stand-in server on a loopback port, and the
 * app's HTTPClient is pointed at it through the gentedelfud.endpoint setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected FoodServer server;
	/**
	 * Holds every home started through startHome so that stopServer can cancel each one's timer; a
	 * home built directly with Robolectric is not tracked.
	 */
	private final List<GenteDelFudMainActivity> homes = new ArrayList<GenteDelFudMainActivity>();

	@Before
	public void startServer() throws Exception {
		server = FoodServer.start();
		// Set again in every test, so the app always reaches the server started for that test.
		System.setProperty("gentedelfud.endpoint", server.getEndpoint());
	}

	@After
	public void stopServer() {
		// Each resume of the home map schedules its reload on a timer thread of its own: one left
		// pending would run in the next test.
		for (GenteDelFudMainActivity home : homes)
			home.cancelOverlayUpdate();
		server.stop();
	}

	/** The home map, started with the intent the splash gives it (or none). */
	protected GenteDelFudMainActivity startHome(Intent intent) {
		GenteDelFudMainActivity home = Robolectric.buildActivity(GenteDelFudMainActivity.class, intent).setup().get();
		homes.add(home);
		return home;
	}

	/** Runs the main looper until the condition holds; requests finish on background threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 s. Idling the looper before each check runs the callbacks
		// that background threads have posted. The condition is always checked at least once, and
		// the test fails only when it is still false after the deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Answers the Facebook sign-in screen that the activity started, as its user would: the
	 * activity pauses, gets the screen's result (RESULT_OK or RESULT_CANCELED), then resumes.
	 */
	public static void answerSignIn(ActivityController<? extends Activity> controller, int resultCode) {
		Activity activity = controller.get();
		// Takes the next activity started for a result and fails if there is none. The action
		// check makes sure the result goes to the sign-in and not to some other screen.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.android.standin.SIGN_IN", signIn.getAction());
		controller.pause();
		shadowOf(activity).receiveResult(signIn, resultCode, null);
		controller.resume();
	}
}
