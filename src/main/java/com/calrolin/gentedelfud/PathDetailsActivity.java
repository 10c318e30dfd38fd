/*
 * Shows one path's details (name, endpoints, images, blogger, favourite state) and an expandable
 * list of its halts with their points of interest, but loads them only once a Facebook user id is
 * known. onResume reads the path id from the intent extras and the stored Facebook id. With no id
 * it asks Facebook for "/me", or, after a canceled result, asks the user to log in or leave.
 * onApiRequestData stores the id and calls initPathDetails, which fetches the path over HTTP.
 * populate then fills the header views and refills the groups and children lists that the adapter
 * shares. Results from launched activities either show confirmation dialogs or reload the path.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.gentedelfud.facebook.FacebookData;
import com.calrolin.gentedelfud.facebook.FacebookManager;
import com.calrolin.gentedelfud.facebook.FacebookManagerCallback;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Halt;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.model.Poi;
import com.calrolin.gentedelfud.model.VoteOperation;
import com.calrolin.gentedelfud.paths.PathDetailsAdapter;
import com.calrolin.gentedelfud.twitter.TweetToTwitterActivity;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixritor.gentedelfud.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PathDetailsActivity extends Activity implements AsyncFacebookRunner.RequestListener,
		Facebook.DialogListener, FacebookManagerCallback {
	private static final String TAG = "PathDetailsActivity";

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so each must stay distinct.
	 */
	private static final int PROGRESS_DIALOG = 0;

	private static final int DIALOG_VOTE_OK = 1;
	private static final int DIALOG_WALL_OK = 2;

	Path path;
	Handler handler = new Handler();

	private ProgressDialog progressDialog;

	private PathDetailsAdapter adapter;
	/**
	 * Lists shared with the adapter: groups holds the halts, and index i of children holds the
	 * pois of halt i, so both keep the same size and order.
	 */
	private List<Halt> groups;
	private List<List<Poi>> children;

	/**
	 * Set when any launched activity returns RESULT_CANCELED; from then on onResume shows the
	 * login dialog instead of requesting the Facebook profile at once.
	 */
	private boolean canceled = false;

	private JSONObject userdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.path_details);

		// Must run before any FacebookManager.getInstance call in this class, such as in
		// loadFacebookId, onActivityResult and postToWall.
		FacebookManager.createInstance(this);

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.pathDetailsExpandableListView);
		groups = new ArrayList<Halt>();
		children = new ArrayList<List<Poi>>();

		listView.setGroupIndicator(null);
		RelativeLayout hd = (RelativeLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.path_details_header, null);
		// The header scrolls with the list; populate later fills its views by id.
		listView.addHeaderView(hd);

		// The adapter keeps these same list objects, so populate mutates them in place and then
		// the data change is notified, rather than building new lists.
		adapter = new PathDetailsAdapter(this, groups, children);

		listView.setAdapter(adapter);

	}

	/**
	 * The reply arrives in onApiRequestData or onApiRequestFail, which either load the path or
	 * show the login dialog.
	 */
	private void loadFacebookId(long id_path) {
		FacebookManager.getInstance().getFacebookRequest(this, "/me", this);
	}

	/*******************************************************
	 * BEGIN Activity's override
	 *******************************************************/

	public void onResume() {
		super.onResume();
		// Stays -1 when the intent carries no extras.
		long id_path = -1;
		Bundle b = this.getIntent().getExtras();

		FacebookData.loadPreferences(this);
		long fb_id = FacebookData.getFb_id();

		if (b != null)
			id_path = b.getLong("path_id");

		// A stored id of 0 is treated as no logged-in user.
		if (fb_id == 0) {
			if (!canceled) {
				loadFacebookId(id_path);
			} else {
				createDialog(id_path);
			}
		} else {
			initPathDetails(id_path, fb_id);
		}

	}

	/**
	 * Login retries the profile request; Esci closes this activity.
	 */
	private void createDialog(final long id_path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Per visualizzare il dettaglio di un itinerario devi fare Login con Facebook!")
				.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						loadFacebookId(id_path);
					}
				}).setNegativeButton("Esci", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This applies to any request code, including the Facebook login flow.
		if (resultCode == RESULT_CANCELED) {
			canceled = true;
		}

		// Every result is handed to FacebookManager so that a pending Facebook authorization can
		// complete.
		FacebookManager.getInstance().authorizeCallback(requestCode, resultCode,
				data);
		// Result codes 1 to 3 are read as vote, reload and wall-post outcomes, and each expects
		// data with extras.
		if (resultCode == 1) {
			Bundle b = data.getExtras();
			Log.d(TAG, "res " + b.getString("access_token"));
			Log.d(TAG, "res " + b.getString("response"));
			VoteOperation vo = (VoteOperation) b.getSerializable("voteoperation");
			Log.d(TAG, "vote " + vo.getOperation());
			// Only "added" or "updated" shows the confirmation; any other operation shows nothing.
			if (vo.getOperation().equals("added") || vo.getOperation().equals("updated")) {
				// hai votato
				showDialog(DIALOG_VOTE_OK);
			}
		}
		if (resultCode == 2) {
			Bundle b = data.getExtras();
			Log.d(TAG, "res " + b.getLong("id_path"));
			// aggiorna la lista
			this.initPathDetails(b.getLong("id_path"), FacebookData.getFb_id());
		}
		if (resultCode == 3) {
			Bundle b = data.getExtras();
			// The null check comes first, so a missing result shows no dialog instead of throwing.
			if (b.getString("action_desidered_result") != null
					&& b.getString("action_desidered_result").equals("OK")) {
				// hai postato
				showDialog(DIALOG_WALL_OK);
			}
		}
	}

	/*******************************************************
	 * END Activity's override
	 *******************************************************/

	private void initPathDetails(long idpath, long idfb_user) {
		// The adapter callback fills the views and then refreshes the list; on failure only an
		// error dialog is shown and the previous content stays.
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {

			@Override
			public void getPathDetailsResponse(Path path) {
				PathDetailsActivity.this.populate(path);
				PathDetailsActivity.this.adapter.notifyDataSetChanged();
			}

			@Override
			public void requestDidFail(String errorMsg) {
				Log.e(TAG, "Error");
				showErrorDialog(errorMsg);
			}
		});
		wrapper.getPathDetails(idpath, idfb_user);
	}

	/**
	 * Both lists are cleared first, so a reload after result 2 does not add the halts twice. The
	 * path field is null until the first successful response, and the click handlers below do
	 * nothing until then.
	 */
	protected void populate(Path path) {
		this.path = path;
		this.groups.clear();
		this.children.clear();

		TextView nameTextView = (TextView) findViewById(R.id.pathDetailsNameTextView);
		nameTextView.setText(path.getName());

		TextView fromToTextView = (TextView) findViewById(R.id.pathDetailsFromToTextView);
		// For example, start Torino (TO) and end Alba (CN) yields "Da: Torino(TO) - A: Alba(CN)".
		fromToTextView.setText("Da: " + path.getStart_city() + "("
				+ path.getStart_province() + ") - A: " + path.getEnd_city() + "("
				+ path.getEnd_province() + ")");

		// Main View
		AsyncImageView imageView = (AsyncImageView) findViewById(R.id.pathDetailsMainImageView);
		imageView.setImageUrl(path.getImg_src(), R.drawable.img_default_big);

		// blogger
		AsyncImageView bloggerimg = (AsyncImageView) findViewById(R.id.pathDetailsBloggerAsyncImageView);
		bloggerimg.setImageUrl(path.getBlogger_img(), R.drawable.img_default);

		TextView bloggerNameTW = (TextView) findViewById(R.id.pathDetailsBloggerNameTextView);
		bloggerNameTW.setText(path.getBlogger_name() + " " + path.getBlogger_surname());

		TextView blogNameTW = (TextView) findViewById(R.id.pathDetailsBlogNameTextView);
		blogNameTW.setText(path.getBlog_name());

		TextView bloggerDateTW = (TextView) findViewById(R.id.pathDetailsBloggerDateTextView);
		bloggerDateTW.setText("il " + path.getBlogger_date());

		ImageView preferredImageView = (ImageView) findViewById(R.id.pathDetailsPreferredImageView);
		// Favourites are looked up by path id under the type "Itinerario", which is the same key
		// managePreferred toggles.
		if (PreferredInfo.isPreferred(this, path.getId_path(), "Itinerario")) {
			preferredImageView.setImageResource(R.drawable.icon_preferiti_selected);
		} else {
			preferredImageView.setImageResource(R.drawable.icon_preferiti_deselected);
		}
		// Halts are copied in server order; children is then built from groups, so halt i always
		// lines up with pois list i.
		for (int j = 0; j < path.getHalts().size(); j++)
			groups.add(path.getHalts().get(j));
		for (int i = 0; i < groups.size(); i++) {
			List<Poi> pois = groups.get(i).getPois();
			children.add(pois);
		}
	}

	/**
	 * Opens the blogger's details, passing only the id as "blogger_id".
	 */
	public void onBloggerClicked(View v) {
		if (path == null)
			return;

		Intent intent = new Intent();
		intent.setClass(this, BloggerDetailsActivity.class);

		Bundle b = new Bundle();
		b.putLong("blogger_id", path.getId_blogger());

		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Toggles the favourite: the icon switches to the new state first, then PreferredInfo stores
	 * it with name and thumbnail. Requires path to be non-null, which onPreferredClick checks.
	 */
	protected void managePreferred() {
		ImageView preferredImageView = (ImageView) findViewById(R.id.pathDetailsPreferredImageView);
		if (PreferredInfo.isPreferred(this, path.getId_path(), "Itinerario")) {
			preferredImageView.setImageResource(R.drawable.icon_preferiti_deselected);
			PreferredInfo.setPreferredPath(this, path.getId_path(),
					path.getName(), path.getThumb_src(), false);
		} else {
			preferredImageView.setImageResource(R.drawable.icon_preferiti_selected);
			PreferredInfo.setPreferredPath(this, path.getId_path(),
					path.getName(), path.getThumb_src(), true);
		}
	}

	/**
	 * Not cancelable, so only the Chiudi button dismisses it.
	 */
	protected void showErrorDialog(String errorMsg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Errore");
		alert.setMessage(errorMsg);
		alert.setCancelable(false);
		alert.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Returns null for an unknown id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case PROGRESS_DIALOG:
			// ProgressDialog.show builds and displays the dialog at once; the reference is kept in
			// progressDialog.
			this.progressDialog = ProgressDialog.show(this, "",
					"Caricamento in corso...");
			dialog = this.progressDialog;
			break;
		case DIALOG_VOTE_OK:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Avviso");
			builder.setMessage("Voto salvato con successo");
			builder.setCancelable(true);
			dialog = builder.create();
			break;
		case DIALOG_WALL_OK:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Avviso");
			builder.setMessage("Itinerario Postato con successo");
			builder.setCancelable(true);
			dialog = builder.create();
			break;

		}
		return dialog;
	}

	/**
	 * Shares only a fixed URL, so unlike the other handlers it does not need path to be loaded.
	 */
	public void onTwitterClick(View v) {
		final Intent twitterIntent = new Intent(getApplicationContext(),
				TweetToTwitterActivity.class);
		twitterIntent.putExtra("url_to_share", "www.food-guide.example");

		startActivity(twitterIntent);
	}

	public void onFacebookClick(View v) {
		if (path == null)
			return;

		postToWall();
	}

	/**
	 * Reads path without its own check; onFacebookClick returns early while path is null.
	 */
	public void postToWall() {

		FacebookManager.getInstance().postToWall(this, path.getImg_src(),
				"Gente Del Fud", "Ho trovato questo itinerario in Gente del Fud!",
				path.getName(), "www.food-guide.example");
	}

	public void onPreferredClick(View v) {
		if (path == null)
			return;

		managePreferred();
	}

	/**
	 * The whole Path goes as a Serializable extra with type "PATH".
	 */
	public void onMapClick(View v) {
		if (path == null)
			return;
		Intent intent = new Intent();
		intent.setClass(this, ShowMapPositionActivity.class);

		Bundle b = new Bundle();
		b.putString("type", "PATH");
		b.putSerializable("path", path);

		intent.putExtras(b);
		startActivity(intent);

	}

	public JSONObject getUserdata() {
		return userdata;
	}

	public void setUserdata(JSONObject userData) {
		this.userdata = userData;
	}

	/**
	 * The request-listener callbacks here only log; no dialog is shown on errors.
	 */
	@Override
	public void onComplete(String response, Object state) {
		Log.d(TAG, response);

	}

	@Override
	public void onIOException(IOException e, Object state) {
		error(e.getMessage());

	}

	private void error(String message) {
		Log.d(TAG, " " + message);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		error(e.getMessage());

	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		error(e.getMessage());

	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		error(e.getMessage());

	}

	/**
	 * The dialog-listener callbacks only log as well, and onCancel does nothing.
	 */
	@Override
	public void onComplete(Bundle values) {
		Log.d(TAG, "boh ");

	}

	@Override
	public void onFacebookError(FacebookError e) {
		error(e.getMessage());

	}

	@Override
	public void onError(DialogError e) {
		error(e.getMessage());

	}

	@Override
	public void onCancel() {

	}

	/**
	 * Handles the "/me" reply. getString throws if any of the fields read here is missing, and
	 * then nothing is stored and the user is asked to log in again or leave.
	 */
	@Override
	public void onApiRequestData(FacebookManager manager, String requestId,
			String returnedJsonData) {

		try {
			JSONObject fbObject = new JSONObject(returnedJsonData);

			String fb_id = fbObject.getString("id");
			String name = fbObject.getString("first_name");
			String pictureUrl = "http://graph.facebook.com/"
					+ fbObject.getString("id") + "/picture?type=normal";
			String surname = fbObject.getString("last_name");
			String username = fbObject.getString("username");
			String gender = fbObject.getString("gender");

			if (gender.equalsIgnoreCase("female"))
				;

			FacebookData.setFb_id(Long.valueOf(fb_id));
			FacebookData.setFirst_name(name);
			FacebookData.setLast_name(surname);
			FacebookData.setSession("up");
			// Persisting the id means the next onResume finds a non-zero id and skips the profile
			// request.
			FacebookData.saveFacebookData(this);
			saveToDb();
			Log.d(TAG, "save " + requestId);
			// The id is stored now: the details load at once, not only at the next resume.
			initPathDetails(getIntent().getLongExtra("path_id", -1), FacebookData.getFb_id());

		} catch (JSONException e) {
			// Any missing field or malformed reply falls back to the login dialog, using the same
			// path id as onResume.
			createDialog(getIntent().getLongExtra("path_id", -1));
		}

	}

	@Override
	public void onApiRequestFail(FacebookManager manager, String requestId) {
		// A failed profile request leads to the same login-or-leave dialog.
		createDialog(getIntent().getLongExtra("path_id", -1));
	}

	/**
	 * Sends the stored Facebook profile to the server with fixed "-" strings and zero coordinates.
	 * The reply and any failure have no visible effect.
	 */
	private void saveToDb() {
		HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {
			@Override
			public void saveFbUserInfoResponse(String result) {

				if (result.equals("ok"))
					;

			}

			@Override
			public void requestDidFail(String errorMsg) {

			}
		});
		wrapper.saveFbUserInfo(FacebookData.getFb_id(), FacebookData.getName(),
				FacebookData.getFirst_name(), "-", "-",
				"-", "-", 0.0d, 0.0d, FacebookData.getLink());
	}

}
