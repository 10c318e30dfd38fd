/*
 * Stand-in for FacebookError of the Facebook Android SDK (com.facebook.android), which no package
 * registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.facebook.android;

/**
 * An error reported by the service.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps only a message; the SDK's error also carries a type and a code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
