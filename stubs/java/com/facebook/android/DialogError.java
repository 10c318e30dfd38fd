/*
 * Stand-in for DialogError of the Facebook Android SDK (com.facebook.android), which no package
 * registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.facebook.android;

/**
 * An error of a dialog (e.g. its page could not be loaded).
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message; the SDK's constructor also takes an error code and the failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
