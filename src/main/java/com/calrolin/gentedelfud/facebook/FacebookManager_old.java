/*
 * Keeps one Facebook SDK client behind a static instance and persists its access token and expiry
 * in the FacebookPref shared preferences, so a new instance restores the previous session.
 * createInstance must run first, since it sets both the instance and the static mPrefs that the
 * saving methods write to. Several methods take the caller's DialogListener or RequestListener so
 * outcomes reach the caller. authorize(from), shareUrl, authenticate and storedata save the token
 * themselves. logout clears the saved values before the SDK logout, and revokePermissions drops
 * publish_stream through a Graph DELETE.
 */
package com.calrolin.gentedelfud.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager.BadTokenException;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.Facebook.ServiceListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/* 
   Use:                                                      
   .createInstance (Context context);                        Create the FB Singleton with app context
   .getInstance();                                           Returns a reference to the FB instance
   .getFBInstance ();                                        Return a reference to the facebook obj for try other methods

   After created instance:

   .authorizeCallback(requestCode, resultCode, data);		Callback intent from the FragmentActivity
*/

public class FacebookManager_old {
	private final static String TAG = "FacebookManager";	
	/**
	 * Replaced on each createInstance call and null before the first.
	 */
	private static FacebookManager_old instance;	
	private Facebook facebook;
	private static String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Bundle dialogParams;
	/**
	 * Static, so instances share it and each constructor sets it again. Any method that saves or
	 * clears the token needs a constructor to have run.
	 */
	private static SharedPreferences mPrefs;
	private Context context;
	
	private FacebookManager_old(Context c) {
		context = c;
		// Instantiate the Facebook obj
		if (facebook == null)
			facebook = new Facebook(FB_APP_ID);				
		// Restore the saved session, if any
		mPrefs = context.getSharedPreferences("FacebookPref",0);
		// Missing keys give null and 0, and each value is applied only when present. A stored
		// token with no expiry therefore leaves the client's default expiry.
		String access_token = mPrefs.getString("access_token",null);
		long expires = mPrefs.getLong("access_expires",0);
		Log.d(TAG, "access t " + (access_token != null));
		if(access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}
		if(!facebook.isSessionValid()) 
           Log.d(TAG, "Session is not valid");
        else 
           Log.d(TAG, "Session is valid");           		
	}

	public void refreshAT()
	{
		// Results are only logged. Nothing here writes the preferences, so the stored values
		// change only on a later save such as storedata.
		facebook.extendAccessToken(context, new ServiceListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				Log.d(TAG,"refreshed AT " + e.getMessage());
			}			
			@Override
			public void onError(Error e) {
				Log.d(TAG,"refreshed AT " + e.getMessage());
			}			
			@Override
			public void onComplete(Bundle values) {
				Log.d(TAG,"refreshed AT");

			}
		});
	}
	/*
	 * @param Context c, created instance Facebook
	 */
	public static FacebookManager_old createInstance(Context instance_c)
	{
		instance = new FacebookManager_old(instance_c);
		return instance;
	}	
	/*
	 * @param no need of parameter, returns a instance
	 */
	public static FacebookManager_old getInstance()
	{
		return instance;		
	}
	
	private void authorizeApp(final Activity fromActivity, final DialogListener listener)
	{		
		// The result reaches listener only after authorizeCallback receives the activity result,
		// whenever the SDK uses another activity.
		this.facebook.authorize(fromActivity, new String[] { "publish_stream" }, listener);		
	}
	
	
	// Intent callback, copy from the Fragment Activity
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// Call this from the activity's onActivityResult with its arguments unchanged, so that
		// authorize listeners can complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}	
	
	public Facebook getFBInstance()
	{
		return facebook;
	}
	
	public void getInfo(RequestListener reqLis)
	{
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
        // Asynchronous; the caller's listener receives the raw JSON response or the error.
        mAsyncRunner.request("me", reqLis);
	}	
	
	public void getInfo(FacebookManagerCallback callback)
	{
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	}	
	public void revokePermissions()
	{
		// A DELETE on /me/permissions with permission=publish_stream removes only that grant. The
		// response is only logged.
		String method = "DELETE", graphpath = "/me/permissions";
	    Bundle params = new Bundle();
        params.putString("permission", "publish_stream");
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
        // The trailing null is the state object handed back to each listener method.
        mAsyncRunner.request(graphpath,params, method,new RequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				Log.d(TAG, e.getMessage());
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				
			}

			@Override
			public void onComplete(String response, Object state) {
				Log.d(TAG, response);
				
			}
		}, null);
	}
	
	
	public void logout()
	{		
		// The saved session goes too, so the next createInstance does not restore it.
		mPrefs.edit().remove("access_token").remove("access_expires").commit();
		// The SDK logout is asynchronous and its listener is empty, so a failure goes unreported
		// even though the preferences are already cleared.
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		mAsyncRunner.logout(context, new RequestListener(){
			@Override
			public void onComplete(String response, Object state) {

			}
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}
			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}
	

	public void authenticate(final Activity fromActivity, final FacebookManagerCallback callback)
	{	
	}
	
	/**
	 * With no valid session it starts authorization, and dl receives the result. With a valid
	 * session it only saves the current token and expiry, and dl is never called.
	 */
	public void authenticate(final Activity fromActivity, DialogListener dl)
	{	
		if(!facebook.isSessionValid()) {
			Log.d(TAG,"session is not valid");
			this.authorizeApp(fromActivity, dl);
		} else {			
			Log.d(TAG,"session is valid");
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", facebook.getAccessToken());
			editor.putLong("access_expires", facebook.getAccessExpires());			
			editor.commit();
		}		
	}
	
	/**
	 * Parsing the response only gates the save. If it is not a JSON object, JSONException skips
	 * the commit and nothing is stored.
	 */
	private void saveData(String response) 
	{
		try {
			JSONObject json = new JSONObject(response);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", facebook.getAccessToken());
			editor.putLong("access_expires", facebook.getAccessExpires());				
			Log.d(TAG,response);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void postToWall(final Activity fromActivity,String imageurl, String caption, String description, String name, String linkurl,final DialogListener dl) 
	{						
		// Stored in the shared dialogParams field, which openSharePref reads at once.
		dialogParams = new Bundle();
		dialogParams.putString("picture", imageurl);
		dialogParams.putString("caption", caption);
		dialogParams.putString("description", description);
		dialogParams.putString("name", name);			
		dialogParams.putString("link", linkurl);						 			


		// Opens the feed dialog on the given activity without authorizing first, so the caller
		// needs a session and handles the outcome through dl.
		this.openSharePref(fromActivity, dl);
										
	}
	private void openSharePref(Activity fromActivity, DialogListener dl)
	{
		// A BadTokenException, thrown when the activity's window can no longer show the dialog, is
		// swallowed, and dl then gets no call.
		try {
			facebook.dialog(fromActivity, "feed", dialogParams, dl);		
			}
			catch(BadTokenException e) {
			}
	}
	
	/**
	 * Requests no extra permissions, saves the token and expiry on success, and only logs errors.
	 */
	public void authorize(final Activity from) 
	{
		facebook.authorize(from, new String[] {}, new DialogListener() {
	        @Override
	        public void onComplete(Bundle values) {
	        	Log.d(TAG, "token " + (facebook.getAccessToken() != null));
                    
        		SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("access_token", facebook.getAccessToken());
                editor.putLong("access_expires", facebook.getAccessExpires());  
                editor.commit();                          	
        		Log.d(TAG,"ok");
	        }
	 
	        @Override
	        public void onFacebookError(FacebookError error) {
	        	Log.e(TAG,"error");
	        }
	 
	        @Override
	        public void onError(DialogError e) {
	        	Log.e(TAG,"error");
	        }
	 
	        @Override
	        public void onCancel() {}
	    });		
	}
	
	/**
	 * Nothing here saves the token, so persisting it falls to dl or to a later storedata.
	 */
	public void authorize(final Activity from, DialogListener dl) {
		facebook.authorize(from, new String[] {}, dl);
	}
	
	/**
	 * Authorizes with publish_stream, saves the token, then opens the feed dialog on fromActivity
	 * with a single-space caption. Every dialog outcome is only logged.
	 */
	public void shareUrl(final Activity fromActivity, final String activityURL)
	{
		this.dialogParams = new Bundle();
		dialogParams.putString("caption", " ");
		dialogParams.putString("link", activityURL);			
		
		this.authorizeApp(fromActivity, new DialogListener() 
		{
			public void onFacebookError(FacebookError e) {
				Log.e("FACEBOOK", "ON FACEBOOK ERROR");				
			}							
			
			public void onError(DialogError e) {
				Log.e("FACEBOOK", "DIALOG FACEBOOK ERROR");
			}								
			@Override
			public void onCancel() {
				
			}
			@Override
			public void onComplete(Bundle values) 
			{					
				Log.d("FacebookManager", "token " + (facebook.getAccessToken() != null));
            	SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("access_token", facebook.getAccessToken());
                editor.putLong("access_expires", facebook.getAccessExpires());  
                editor.commit();
				facebook.dialog(fromActivity, "feed", dialogParams, new DialogListener() 
				{					
					@Override
					public void onFacebookError(FacebookError arg0) {
						Log.e(TAG,"error");
					}					
					@Override
					public void onError(DialogError arg0) {
						Log.e(TAG,"error");
					}					
					@Override
					public void onComplete(Bundle arg0) {
						Log.e(TAG,"error");
					}									
					@Override
					public void onCancel() {
						Log.e(TAG,"error");
					}
				});		
			}		
		});	
	}
	
	public void storedata()
	{
    	// Writes whatever token and expiry the client holds now, for example after refreshAT or
    	// after authorize(from, dl).
    	SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("access_token", facebook.getAccessToken());
        editor.putLong("access_expires", facebook.getAccessExpires());  
        editor.commit();
	}
}
