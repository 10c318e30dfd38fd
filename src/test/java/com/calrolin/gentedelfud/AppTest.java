package com.calrolin.gentedelfud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FoodServer;
import android.os.Looper;

/**
 * Base of the app's tests: each test gets a fresh stand-in server on a loopback port, and the
 * app's HTTPClient is pointed at it through the gentedelfud.endpoint setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected FoodServer server;

	@Before
	public void startServer() throws Exception {
		server = FoodServer.start();
		System.setProperty("gentedelfud.endpoint", server.getEndpoint());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; requests finish on background threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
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
}
