/*
 * Wraps one Facebook SDK client behind a static instance so screens can log in, run Graph
 * requests, and open the feed dialog to share a link or post to the wall. getInstance returns null
 * until createInstance has run. The hosting activity must forward its activity result to
 * authorizeCallback so the SDK can finish an authorize flow. shareUrl, postToWall and
 * getFacebookRequest authorize with publish_stream and do their work in the listener's onComplete.
 * login asks for no extra permissions, stores the token and expiry through FacebookData, then
 * chains into getInfo, which copies the me profile into FacebookData.
 */
package com.calrolin.gentedelfud.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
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
   .getFacebookRequest(fba, "me/friends",this);
   .login(fba);
   .logout(getApplicationContext());
   .shareUrl(fba, "http://developers.facebook.com/docs/references/android");
   .postToWall(fba, imageurl, caption, description, name, linkurl);
*/

public class FacebookManager {

	/**
	 * Set by createInstance, and each call replaces it, so getInstance returns the most recently
	 * created manager, or null before the first call.
	 */
	private static FacebookManager instance;	
	/**
	 * The null check always passes on a new object, so each manager builds its own client with
	 * FB_APP_ID.
	 */
	private Facebook facebook;
	private static String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * The last callback passed to getFacebookRequest. A later call replaces it, so an earlier
	 * request that is still pending reports to the new callback.
	 */
	private FacebookManagerCallback callback;
	/**
	 * Built by shareUrl or postToWall and read only when authorization completes. A second share
	 * started before the first authorizes overwrites it.
	 */
	private Bundle dialogParams;
	/**
	 * The context from createInstance. shareUrl and postToWall open the feed dialog on it, not on
	 * the activity they are given.
	 */
	private Context context;
	
	private FacebookManager(Context c) {
		context = c;
		// Instantiate the Facebook obj
		if (facebook == null)
			facebook = new Facebook(FB_APP_ID);				
	}
	/*
	 * @param Context c, created instance Facebook
	 */
	public static FacebookManager createInstance(Context instance_c)
	{
		// Replaces any earlier instance, so the old one's stored callback and dialog parameters
		// are not carried over.
		instance = new FacebookManager(instance_c);
		return instance;
	}	
	/*
	 * @param no need of parameter, returns a instance
	 */
	public static FacebookManager getInstance()
	{
		return instance;		
	}
	
	private void authorizeApp(final Activity fromActivity, final DialogListener listener)
	{
		// The SDK reports through listener. When it authorizes through another activity, that
		// result must reach authorizeCallback first.
		facebook.authorize(fromActivity, new String[] { "publish_stream" }, listener);
	}
	
	private void logoutApp(final Activity fromActivity, final FacebookManagerCallback callback, final String request)
	{
		String res;
		try 
		{
			// Blocking SDK call that throws on network failure. The returned string goes to the
			// callback as the data for the LOGOUT request.
			res = facebook.logout(fromActivity);
			if (this.callback != null)
					this.callback.onApiRequestData(this, request, res);		  										
		} 
		catch (MalformedURLException e)
		{
			if (this.callback != null)
				this.callback.onApiRequestFail(this, request);
		} 
		catch (IOException e) 
		{
			if (this.callback != null)
				this.callback.onApiRequestFail(this, request);
		}
	}
	
	

	// Intent callback, copy from the Fragment Activity
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// Call this from the activity's onActivityResult with the arguments unchanged, or a
		// pending authorize listener never completes.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}	
	
	public Facebook getFBInstance()
	{
		return facebook;
	}
	
	/**
	 * The exact string LOGOUT logs out. Any other string is a Graph path fetched after
	 * authorizing, e.g. "me/friends" hands that endpoint's JSON to onApiRequestData. A null
	 * request throws at the equals check before anything runs.
	 */
	public void getFacebookRequest(final Activity fromActivity, final String request, final FacebookManagerCallback callback)
	{
		this.callback = callback;
		if (request.equals("LOGOUT"))
		{
			logoutApp(fromActivity, callback, request);
		}
		else
		{
			authorizeApp(fromActivity,new DialogListener() 
			{	
				public void onComplete(Bundle values) 
				{
					String json_data;
					try 
					{
						// Blocking Graph GET run inside the listener. Any exception, network
						// errors included, becomes onApiRequestFail with the same request string.
						json_data = facebook.request(request);					
						if (FacebookManager.this.callback != null)
							FacebookManager.this.callback.onApiRequestData(FacebookManager.this, request, json_data);
					} 
					catch (Exception e) 
					{					
						if (FacebookManager.this.callback != null)
							FacebookManager.this.callback.onApiRequestFail(FacebookManager.this, request);
					}									
				}
				// Authorization errors and cancel are only logged, so the callback hears nothing
				// in those cases.
				public void onFacebookError(FacebookError e) {
					Log.e("FACEBOOK", "FACEBOOK ERROR");		
				}
				public void onError(DialogError e) {
					Log.e("FACEBOOK", "FACEBOOK ERROR");
				}				
				@Override
				public void onCancel() {
					Log.e("FACEBOOK", "FACEBOOK Cancel");
				}
			});					
		}		
	}		
	
	public void shareUrl(final Activity fromActivity, final String activityURL)
	{
		// A new Bundle on each call. The caption is a single space.
		this.dialogParams = new Bundle();
		dialogParams.putString("caption", " ");
		dialogParams.putString("link", activityURL);			
		
		authorizeApp(fromActivity, new DialogListener() 
		{
			public void onFacebookError(FacebookError e) {
				Log.e("FACEBOOK", "ON FACEBOOK ERROR");				
			}							
			
			public void onError(DialogError e) {
				Log.e("FACEBOOK", "DIALOG FACEBOOK ERROR");
			}		
			
			public void onComplete(Bundle values) {					
				// The inner listener ignores every outcome, so the caller gets no result from the
				// dialog.
				facebook.dialog(context, "feed", dialogParams, new DialogListener() 
				{					
					@Override
					public void onFacebookError(FacebookError arg0) {}					
					@Override
					public void onError(DialogError arg0) {}					
					@Override
					public void onComplete(Bundle arg0) {}									
					@Override
					public void onCancel() {}
				});		
			}				
			
			@Override
			public void onCancel() {
				
			}
		});	
	}
	
	public void postToWall(final Activity fromActivity,String imageurl, String caption, String description, String name, String linkurl) 
	{						
		dialogParams = new Bundle();
		dialogParams.putString("picture", imageurl);
		dialogParams.putString("caption", caption);
		dialogParams.putString("description", description);
		dialogParams.putString("name", name);			
		dialogParams.putString("link", linkurl);				
				
		authorizeApp(fromActivity, new DialogListener() 
		{
			public void onFacebookError(FacebookError e) {
				Log.e("FACEBOOK", "ON FACEBOOK ERROR");				
			}							
			
			public void onError(DialogError e) {
				Log.e("FACEBOOK", "DIALOG FACEBOOK ERROR");
			}														
			@Override
			public void onCancel() 
			{				
				
			}			
			@Override
			public void onComplete(Bundle values) 
			{					
				// Runs only after authorization succeeds. The session mark is saved with
				// fromActivity before the feed dialog opens with all five fields.
				FacebookData.setSession("up");
				FacebookData.saveFacebookData(fromActivity);
				facebook.dialog(context, "feed", dialogParams, new DialogListener() 
				{					
					@Override
					public void onFacebookError(FacebookError arg0) {}					
					@Override
					public void onError(DialogError arg0) {}					
					@Override
					public void onComplete(Bundle arg0) {}									
					@Override
					public void onCancel() {}
				});		
			}		
		});									
	}
	
	/**
	 * Fetches the me profile asynchronously and ignores every error callback. A response missing
	 * any of the five keys throws JSONException partway through. Fields copied before that key
	 * stay set, but saveFacebookData is never reached.
	 */
	public void getInfo(final Activity activity)
	{
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);		
		mAsyncRunner.request("me", new RequestListener() 
		{			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {				
			}
			@Override
			public void onIOException(IOException e, Object state) {				
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) 
			{				
			}
			@Override
			public void onFacebookError(FacebookError e, Object state) 
			{				
			}
			@Override
			public void onComplete(String response, Object state) 
			{				
				JSONObject obj;
				try 
				{
					obj = new JSONObject(response);				
					FacebookData.setFb_id(obj.getLong("id"));
					FacebookData.setFirst_name(obj.getString("first_name"));
					FacebookData.setName(obj.getString("name"));
					FacebookData.setLink(obj.getString("link"));
					FacebookData.setLast_name(obj.getString("last_name"));	
					
					FacebookData.saveFacebookData(activity);									
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}	

			}
		});
	}
	
	/**
	 * Asynchronous SDK logout with every listener method empty, so neither completion nor failure
	 * is reported. Unlike the LOGOUT request, it never uses callback.
	 */
	public void logout(Context activity)
	{
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		mAsyncRunner.logout(activity, new RequestListener(){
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
	
	

	protected void saveToDb()
	{
		// The adapter ignores both the response and the failure, so the result of the save is not
		// observable here.
		HTTPWrapper http = new HTTPWrapper(new HTTPWrapperAdapter()
		{
			@Override public void saveFbUserInfoResponse(String res){}
			@Override public void requestDidFail(String error){}
		});
		// Sends the FacebookData profile with dash placeholders and 0.0 for the two numeric
		// fields.
		http.saveFbUserInfo(FacebookData.getFb_id(),FacebookData.getName(),FacebookData.getFirst_name(),"-","-","-","-",0.0,0.0,FacebookData.getLink());		
	}
		
	public void login(final FragmentActivity activity)
	{
		// The empty permission array asks for no extra permissions beyond the SDK's default.
		facebook.authorize(activity, new String[] {}, new DialogListener() 
		{
	        @Override
	        public void onComplete(Bundle values) 
	        {
	        	FacebookData.setAccess_token(facebook.getAccessToken());
	        	FacebookData.setAccess_expires(facebook.getAccessExpires());
	        	FacebookData.saveFacebookData(activity);
	        	// Chained here so the profile request runs with the session that has just been
	        	// granted.
	        	getInfo(activity);
	        }
	 
	        @Override
	        public void onFacebookError(FacebookError error) {}
	 
	        @Override
	        public void onError(DialogError e) {}
	 
	        @Override
	        public void onCancel() {}
	    });		
	}
}
