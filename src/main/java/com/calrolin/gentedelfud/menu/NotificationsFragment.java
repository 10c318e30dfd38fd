/*
 * Lets the user switch a background NotificationService on and off, and log in to or out of
 * Facebook, from one screen. The checkbox and its label follow whether the service is actually
 * running, checked when the activity is created and again on each resume. Changes to the checkbox
 * start or stop the service. Taps on the Facebook image send either a "/me" or a "LOGOUT" request
 * through the shared FacebookManager, and the answer comes back in onApiRequestData. That callback
 * records the session as "up" or "down" in FacebookData, which both the label and the next tap
 * read, and a successful login also posts the user's data to the server.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.gentedelfud.NotificationService;
import com.calrolin.gentedelfud.facebook.FacebookData;
import com.calrolin.gentedelfud.facebook.FacebookManager;
import com.calrolin.gentedelfud.facebook.FacebookManagerCallback;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.util.ServiceTools;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixritor.gentedelfud.R;

import org.json.JSONObject;

/**
 * Toggles the proximity notification service and handles Facebook login/logout.
 *
 */
public class NotificationsFragment extends Fragment  implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, Facebook.DialogListener, FacebookManagerCallback {

	protected final static String TAG = "NotificationsFragment";

	/** FACEBOOK */
	private Facebook facebook;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notifications, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The checked state is set before the listener is attached below, so this first setChecked
		// cannot start or stop the service.
		CheckBox cb = (CheckBox)getView().findViewById(R.id.notificationsCheckBox);
		TextView tw = (TextView)getView().findViewById(R.id.notificationsTextView);
		if(ServiceTools.isServiceRunning(getActivity(), NotificationService.class.getName())) {
			cb.setChecked(true);
			tw.setText("Disattiva notifiche");
		} else {
			cb.setChecked(false);
			tw.setText("Attiva notifiche\ndi prossimità");
		}
		cb.setOnCheckedChangeListener(this);

		// Runs before onResume attaches the image click listener, so login and logout, which fetch
		// the manager with getInstance, always come after this call.
		FacebookManager.createInstance(this.getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		
		TextView ftw = (TextView)getView().findViewById(R.id.notificationsFacebookLabel);
		ImageView facebookIV = (ImageView)getView().findViewById(R.id.notificationsFacebookImageView);
		facebookIV.setOnClickListener(this);

		// The listener from onActivityCreated is already attached, and CompoundButton only
		// notifies on a real change. So onCheckedChanged fires here only when the box disagrees
		// with the running state, and it then starts or stops the service to match that state.
		CheckBox cb = (CheckBox)getView().findViewById(R.id.notificationsCheckBox);
		TextView tw = (TextView)getView().findViewById(R.id.notificationsTextView);
		if(ServiceTools.isServiceRunning(getActivity(), NotificationService.class.getName())) {
			cb.setChecked(true);
			tw.setText("Disattiva notifiche");
		} else {
			cb.setChecked(false);
			tw.setText("Attiva notifiche\ndi prossimità");
		}

		// A null session and any value other than "up" both count as logged out; only "up", set
		// after a parsed login reply, shows the logout text.
		if(FacebookData.getSession() == null) {
			ftw.setText("Login in Facebook");
		} else {
			if(!FacebookData.getSession().equals("up")) {
				ftw.setText("Login in Facebook");
			} else {
				ftw.setText("Logout da Facebook");
			}
		}

	}

	/**
	 * Each toggle changes the service and also rewrites the label through the two helpers below.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG, "checked: " + isChecked); 
		if(isChecked) {
			startNotificationService();
		} else {
			stopNotificationService();
		}
	}

	private void startNotificationService() {

		getActivity().startService(new Intent(getActivity(), NotificationService.class));

		((TextView)getView().findViewById(R.id.notificationsTextView)).setText("Disattiva notifiche");
	}

	private void stopNotificationService() {

		getActivity().stopService(new Intent(getActivity(), NotificationService.class));

		((TextView)getView().findViewById(R.id.notificationsTextView)).setText("Attiva notifiche\ndi prossimità");
	}

	/** FACEBOOK FUNCTIONS **/

	public void onClick(View view) {
		// Same session test as onResume: "up" logs out, while null or any other value logs in.
		if(FacebookData.getSession() == null) {
			login();
		} else {
			if(!FacebookData.getSession().equals("up")) {
				login();
			} else {
				logout();
			}
		}
	}

	private void logout() {
		// The request name "LOGOUT" is passed back unchanged to onApiRequestData, which branches
		// on it.
		FacebookManager.getInstance().getFacebookRequest(getActivity(), "LOGOUT", this);
	}

	private void login() {
		// onApiRequestData treats any request other than "LOGOUT" as a login reply that holds the
		// user's JSON.
		FacebookManager.getInstance().getFacebookRequest(getActivity(), "/me", this);
	}

	/**
	 * The four Facebook.DialogListener callbacks only log; session changes arrive through
	 * onApiRequestData instead.
	 */
	public void onComplete(Bundle values) {
		Log.d(TAG, "onComplete: "+values);
	}

	public void onFacebookError(FacebookError e)
	{
		Log.d(TAG, "onFacebookError: "+e.getMessage());
	}

	public void onError(DialogError e)
	{
		Log.d(TAG, "onError: "+e.getMessage());
	}

	public void onCancel()
	{
		Log.d(TAG, "onCancel()");
	}

	public void onApiRequestData(FacebookManager manager, String request, String returnedJsonData) {

		if (request.equals("LOGOUT")) {
			Log.d(TAG, "Logout");
			((TextView)getView().findViewById(R.id.notificationsFacebookLabel)).setText("Login in Facebook");
			FacebookData.setSession("down");
			FacebookData.saveFacebookData(getActivity());
		} else {
			// Logged in: save the user data
			try {
				// getString throws when a key is missing and Long.valueOf throws on a non-numeric
				// id. The catch below then skips every FacebookData update, so the session keeps
				// its earlier value.
				JSONObject fbObject = new JSONObject(returnedJsonData);
				String fb_id = fbObject.getString("id");
				String name = fbObject.getString("first_name");
				String picture = "http://graph.facebook.com/" + fbObject.getString("id") + "/picture?type=normal";
				String surname = fbObject.getString("last_name");
				String username = fbObject.getString("username");
				if(fbObject.getString("gender").equalsIgnoreCase("female")) {
				}

				// All fields are set before saveFacebookData so the saved copy holds the new id,
				// the names and the "up" session.
				FacebookData.setFb_id(Long.valueOf(fb_id));
				FacebookData.setFirst_name(name);
				FacebookData.setLast_name(surname);
				FacebookData.setSession("up");
				FacebookData.saveFacebookData(getActivity());

				// Runs after the local save, so saveToDb reads the values just stored in
				// FacebookData.
				saveToDb();

				Log.d(TAG, "save " + request);

			} catch (Exception e) {
				Log.d(TAG, "save");
			}
		}
	}

	public void onApiRequestFail(FacebookManager manager, String request) {
	}

	private void saveToDb() {

		// Neither response handler acts on the result, so a failed or rejected upload leaves the
		// local login in place.
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {

			@Override
			public void requestDidFail(String error) {

			}

			@Override
			public void saveFbUserInfoResponse(String res) {

				if(res.equals("ok")) {
				}
			}
		});

		// Only the id, name, first name and link come from FacebookData; the other arguments are
		// fixed "-" strings and 0.00 values.
		wrapper.saveFbUserInfo(FacebookData.getFb_id(), FacebookData.getName(), FacebookData.getFirst_name(), "-",
				"-", "-", "-", 0.00, 0.00, FacebookData.getLink());
	}

}
