/*
 * Stand-in for AsyncFacebookRunner of the Facebook Android SDK (com.facebook.android), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No
 * network: the requests are answered by the stand-in Facebook.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs Facebook requests without blocking the caller: each call returns at once, and its
 * listener is called later from the main looper.
 */
public class AsyncFacebookRunner {

	private final Facebook fb;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		// The listener runs on the main looper here. The SDK's runner calls it from a new
		// background thread and reports I/O exceptions to their callbacks, which this request
		// never does.
		handler.post(new Runnable() {
			public void run() {
				listener.onComplete(fb.request(graphPath, parameters, httpMethod), state);
			}
		});
	}

	public void logout(final Context context, final RequestListener listener) {
		handler.post(new Runnable() {
			public void run() {
				try {
					listener.onComplete(fb.logout(context), null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		});
	}

	/**
	 * Receives the outcome of a request: the raw response, or the exception that stopped it.
	 */
	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
