/*
 * Runs Facebook login, logout, profile fetch, vote submission and wall posting for a caller that
 * starts it with extras, and shows a waiting layout meanwhile. onCreate restores the stored token
 * from FacebookData, then branches on operation_requested, on session validity and on whether a
 * profile id is stored. The usual chain is authorize, getInfo, saveToDb, then either vote or
 * authorize followed by postToWall. The extras bundle b is the shared state: it supplies the
 * inputs, collects profile fields and is returned to the caller with result code 1 after a vote or
 * 3 after a post.
 */
package com.calrolin.gentedelfud.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.VoteOperation;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixritor.gentedelfud.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends Activity
{

	/**
	 * Holds the launching intent's extras; getExtras must be non-null or the reads below throw a
	 * NullPointerException. Later steps add to it, and vote and postToWall return it whole as the
	 * result.
	 */
	private Bundle b;
	private String operation_requested;
	/**
	 * Compared against "POSTTOWALL"; null means no extra action is asked for.
	 */
	private String action_desidered;

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_wait);
		
		b = getIntent().getExtras();
		action_desidered =  b.getString("action_desidered");
		operation_requested =  b.getString("operation_requested");
		
		FacebookData.loadPreferences(FacebookActivity.this);
		String access_token = FacebookData.getAccess_token();
		long expires = FacebookData.getAccess_expires();
		// A null token or a zero expiry means FacebookData has nothing stored, so the Facebook
		// object keeps its defaults.
		if (access_token != null)
		{
			facebook.setAccessToken(access_token);
		}
		if (expires != 0)
		{
			facebook.setAccessExpires(expires);
		}

		if(operation_requested != null){
			if(operation_requested.equals("LOGOUT"))
			{
				try 
				{
					logout();
				}
				catch (MalformedURLException e1)
				{
					finish();
				} 
				catch (IOException e1)
				{
					finish();
				}
			} else if (operation_requested.equals("LOGIN"))
			{
				login();
			}
		}
		else if (!facebook.isSessionValid())
		{
			// An empty permissions array requests only the basic login; on success the token and
			// expiry are persisted before the profile is fetched.
			facebook.authorize(this, new String[] {}, new Facebook.DialogListener()
			{
				@Override
				public void onComplete(Bundle values)
				{
					FacebookData.setAccess_token(facebook.getAccessToken());
					FacebookData.setAccess_expires(facebook.getAccessExpires());
					FacebookData.saveFacebookData(getApplicationContext());
					getInfo();
				}

				// Without a login there is nothing to do: the caller gets RESULT_CANCELED.
				@Override
				public void onFacebookError(FacebookError error) { finish(); }
				@Override
				public void onError(DialogError e) { finish(); }
				@Override
				public void onCancel() { finish(); }
			});
		}
		else
		{
			// fb_id stays 0 until a profile has been fetched and saved, so a zero sends the flow
			// through getInfo first.
			if(FacebookData.getFb_id() == 0){
				getInfo();
			}else{
				if(action_desidered == null)
					saveToDb();
				else if(action_desidered.equals("POSTTOWALL")){
					authorize();
				}
			}
		}
	}

	private void login()
	{
		facebook.authorize(this, new String[] {}, new Facebook.DialogListener()
		{
			@Override
			public void onComplete(Bundle values)
			{
				FacebookData.setAccess_token(facebook.getAccessToken());
				FacebookData.setAccess_expires(facebook.getAccessExpires());
				FacebookData.saveFacebookData(getApplicationContext());
				getInfo();
				finish();
			}

			@Override
			public void onFacebookError(FacebookError error) { finish(); }
			@Override
			public void onError(DialogError e) { finish(); }
			@Override
			public void onCancel() { finish(); }
		});
	}

	private void logout() throws MalformedURLException, IOException
	{
		facebook.logout(this);
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		facebook.extendAccessTokenIfNeeded(this, null);
	}

	private void getInfo()
	{
		// "me" asks the Graph API for the logged-in user; each error callback logs the message and
		// finishes.
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener()
		{
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state){ Log.d("info", "" + e.getMessage()); finish(); }
			@Override
			public void onIOException(IOException e, Object state){ Log.d("info", "" + e.getMessage()); finish(); }
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state){ Log.d("info", "" + e.getMessage()); finish(); }
			@Override
			public void onFacebookError(FacebookError e, Object state){ Log.d("info", "" + e.getMessage()); finish(); }

			@Override
			public void onComplete(String response, Object state)
			{
				try
				{
					// getLong and getString throw JSONException when a key is missing, so a
					// response without id, first_name, last_name, link or name ends the activity
					// with no result.
					JSONObject obj = new JSONObject(response);
					// Profile fields go into b for the caller and into FacebookData, which is
					// saved, so a later launch with a valid session skips this request.
					b.putString("response", response);
					b.putLong("fb_id", obj.getLong("id"));
					b.putString("firstname", obj.getString("first_name"));
					b.putString("lastname", obj.getString("last_name"));
					b.putString("link", obj.getString("link"));

					FacebookData.setFb_id(obj.getLong("id"));
					FacebookData.setFirst_name(obj.getString("first_name"));
					FacebookData.setName(obj.getString("name"));
					FacebookData.setLink(obj.getString("link"));
					FacebookData.setLast_name(obj.getString("last_name"));
					FacebookData.saveFacebookData(getApplicationContext());
					
					saveToDb();
				}
				catch (JSONException e){ e.printStackTrace(); finish(); }
			}
		});
	}
	
	
	protected void saveToDb()
	{
		HTTPWrapper http = new HTTPWrapper(new HTTPWrapperAdapter()
		{
			@Override
			public void saveFbUserInfoResponse(String res)
			{
				// Only the exact reply "ok" continues; any other reply ends the activity.
				if(res.equals("ok")) {
					// A wall post asked before the login or the profile goes on once they are saved.
					if(action_desidered != null && action_desidered.equals("POSTTOWALL"))
						authorize();
					else
						vote();
				}else{
					finish();
				}
			}

			@Override
			public void requestDidFail(String result) {
				finish();
			}
		});
		// Sends the stored id, name, first name and link, with "-" for the four string fields
		// between them and 0.0 for the two numbers.
		http.saveFbUserInfo(FacebookData.getFb_id(),FacebookData.getName(),
				FacebookData.getFirst_name(),
				"-",
				"-", 
				"-",
				"-",
				0.0,
				0.0,
				FacebookData.getLink()
		);
	}
	
	protected void vote()
	{
		HTTPWrapper http = new HTTPWrapper(new HTTPWrapperAdapter()
		{
			@Override
			public void setVoteForMilestoneResponse(VoteOperation vo)
			{
				// Result code 1 carries the VoteOperation together with every extra already in b.
				b.putSerializable("voteoperation", vo);
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(1,intent);
				finish();
			}

			@Override
			public void requestDidFail(String error){
				finish();
			}
		});
		// Missing id_halt_path or vote extras read back from the Bundle as 0 and 0.0f.
		http.setVoteForMilestone(b.getLong("id_halt_path"), FacebookData.getFb_id(), b.getFloat("vote"));
	}
	
	private void postToWall()
	{
		// Each feed field comes from a wall_* extra; a missing extra is put as null.
		Bundle dialogParams = new Bundle();
		
		dialogParams.putString("picture", b.getString("wall_img_src"));
		dialogParams.putString("caption", b.getString("wall_caption"));
		dialogParams.putString("description", b.getString("wall_description"));
		dialogParams.putString("name", b.getString("wall_name"));
		dialogParams.putString("link", b.getString("wall_linkurl"));

		facebook.dialog(FacebookActivity.this, "feed", dialogParams, new Facebook.DialogListener() {
			public void onComplete(Bundle dialogValues) {
				// Result code 3 is set only when the dialog returns a post_id; otherwise finish
				// leaves RESULT_CANCELED.
				if(dialogValues.containsKey("post_id")){
					Intent intent = new Intent();

					b.putString("action_desidered_result", "OK");
					intent.putExtras(b);
					setResult(3,intent);
				}
				finish();
			}
			public void onFacebookError(FacebookError e) {
				Log.e("FACEBOOK POST", "ON FACEBOOK ERROR");
				finish();
			}
			public void onError(DialogError e) {
				Log.e("FACEBOOK POST", "DIALOG FACEBOOK ERROR");
				finish();
			}
			public void onCancel() {
				Log.d("FACEBOOK POST", "Cancel");
				finish();
			}
		});
	}
	

	
	public void authorize() {
		// Asks for publish_stream on top of the current session before the feed dialog is shown.
		facebook.authorize(this, new String[] { "publish_stream" },
				new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						postToWall();
					}

					// Declined or failed: the post is not made and the caller gets RESULT_CANCELED.
					public void onFacebookError(FacebookError e) {
						finish();
					}

					public void onError(DialogError e) {
						finish();
					}

					public void onCancel() {
						finish();
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// authorize can hand the login to another activity; its result must be passed to
		// authorizeCallback here or the DialogListener callbacks never run.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
