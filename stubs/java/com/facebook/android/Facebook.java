/*
 * Stand-in for the Facebook class of the Facebook Android SDK (com.facebook.android), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No
 * network: sign-in gives a session for one local stand-in account, read from
 * facebook-stand-in.properties on the classpath (stubs/resources) unless a test sets its own
 * with setStandInAccount; the graph answers "me" with that account, and a feed dialog is kept
 * for getLastDialogParams instead of being posted.
 *
 * Sign-in runs in another activity, as the service's own does: authorize starts the sign-in
 * screen (an intent of action SIGN_IN that nothing in the project answers) for a result, and the
 * calling activity hands that result to authorizeCallback from its onActivityResult. Whoever
 * drives the app answers the screen as its user would: the caller pauses, gets RESULT_OK (signed
 * in) or RESULT_CANCELED (cancelled) for the started intent, then resumes.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session with the service: authorize signs in, the access token and its expiry (in ms since
 * the epoch) describe the session, logout ends it.
 */
public class Facebook {

	private static final String ACCOUNT_FILE = "/facebook-stand-in.properties";
	private static final String[] ACCOUNT_KEYS = { "id", "name", "first_name", "last_name", "link", "username",
			"gender" };
	private static final long EXPIRES_IN = 60L * 24 * 60 * 60;
	private static final String SIGN_IN = "com.facebook.android.standin.SIGN_IN";
	private static final int SIGN_IN_REQUEST = 0x5F1;

	private static Properties account;
	private static Bundle lastDialogParams;
	private static int posts;

	private String accessToken;
	private long accessExpires;
	private DialogListener signInListener;

	/**
	 * The app id is ignored here; the SDK's constructor throws IllegalArgumentException when it is
	 * null.
	 */
	public Facebook(String appId) {
	}

	/**
	 * Starts the sign-in screen for a result, carrying the permissions asked for; the listener
	 * hears the outcome through authorizeCallback.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		signInListener = listener;
		activity.startActivityForResult(new Intent(SIGN_IN).putExtra("permissions", permissions), SIGN_IN_REQUEST);
	}

	/**
	 * The sign-in screen's result: RESULT_OK signs the stand-in account in and hands the listener
	 * a Bundle with access_token and expires_in (seconds); RESULT_CANCELED cancels. Results of
	 * other requests are not the sign-in's and are ignored.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// The returned intent's data is never read here, unlike the SDK, which takes the token and
		// any error from its extras.
		if (requestCode != SIGN_IN_REQUEST || signInListener == null) {
			return;
		}
		DialogListener listener = signInListener;
		signInListener = null;
		if (resultCode == Activity.RESULT_OK) {
			accessToken = "stand-in-" + getAccount().getProperty("id") + "-" + System.currentTimeMillis();
			accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
			listener.onComplete(sessionValues());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		}
	}

	/**
	 * Answers a graph path with the service's JSON: "me" (or "/me") gives the signed-in account;
	 * without a session, or for another path, the answer is the service's error object.
	 */
	public String request(String graphPath) {
		// Declares no checked exception, unlike the SDK's request(String), which throws
		// MalformedURLException and IOException.
		return request(graphPath, new Bundle(), "GET");
	}

	String request(String graphPath, Bundle parameters, String httpMethod) {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (!isSessionValid()) {
			return error("OAuthException", "An active access token must be used to query information about the current user.");
		}
		if (!path.equals("me")) {
			return error("GraphMethodException", "Unsupported request: " + graphPath);
		}
		try {
			JSONObject me = new JSONObject();
			for (String key : ACCOUNT_KEYS) {
				me.put(key, getAccount().getProperty(key));
			}
			return me.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Keeps the parameters (see getLastDialogParams) and hands the listener a Bundle with the
	 * post_id of the new post.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// The listener is called before dialog returns, and no screen is shown. The SDK's version
		// shows a web dialog and calls the listener when the user is done.
		lastDialogParams = new Bundle(parameters);
		posts++;
		Bundle values = new Bundle();
		values.putString("post_id", getAccount().getProperty("id") + "_" + posts);
		listener.onComplete(values);
	}

	/**
	 * Ends the session and returns the service's answer, "true".
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		// Cookies are kept here; the SDK's logout also clears the web view's cookies and asks the
		// service to expire the session.
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/**
	 * True with a token whose expiry (0 for none) has not passed.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		this.accessExpires = time;
	}

	/**
	 * Gives a valid session a new expiry and hands the listener the session's values; without a
	 * session it returns false and does nothing.
	 */
	public boolean extendAccessToken(Context context, ServiceListener serviceListener) {
		if (!isSessionValid()) {
			return false;
		}
		// The listener is called before this method returns. The SDK's version asks the Facebook
		// app's service, returns whether it could bind to it, and answers later.
		accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
		serviceListener.onComplete(sessionValues());
		return true;
	}

	/**
	 * The stand-in's tokens do not run out within a run, so none needs extending: returns false.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	/**
	 * Test hook: signs in this account from now on (keys id, name, first_name, last_name, link,
	 * username, gender); null goes back to the one in facebook-stand-in.properties.
	 */
	public static void setStandInAccount(Properties standInAccount) {
		account = standInAccount;
	}

	/**
	 * Test hook: the parameters of the last dialog opened, or null before any.
	 */
	public static Bundle getLastDialogParams() {
		return lastDialogParams;
	}

	private Bundle sessionValues() {
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
		return values;
	}

	private static String error(String type, String message) {
		try {
			JSONObject error = new JSONObject();
			error.put("type", type);
			error.put("message", message);
			return new JSONObject().put("error", error).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Properties getAccount() {
		if (account == null) {
			account = readAccountFile();
		}
		return account;
	}

	private static Properties readAccountFile() {
		InputStream in = Facebook.class.getResourceAsStream(ACCOUNT_FILE);
		if (in == null) {
			throw new IllegalStateException(ACCOUNT_FILE + " is not on the classpath");
		}
		try {
			try {
				Properties read = new Properties();
				read.load(in);
				return read;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Receives the outcome of a dialog (sign-in, feed).
	 */
	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	/**
	 * Receives the outcome of a token extension.
	 */
	public static interface ServiceListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(Error e);
	}
}
