/*
 * Receives the results of FacebookManager.getFacebookRequest, keyed by the request string passed
 * in.
 */
package com.calrolin.gentedelfud.facebook;

public interface FacebookManagerCallback {
	void onApiRequestData (FacebookManager manager, String request, String jsonData);
	void onApiRequestFail (FacebookManager manager, String request);
}
