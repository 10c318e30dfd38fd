/*
 * Collects the second step of a signup: username, password, blog and description, plus an optional
 * camera photo shown in the image view. These are joined with the name, last name, email and
 * number taken from the launching intent's extras. saveData checks that username and password are
 * not empty before sendRequest shows a blocking progress dialog and calls HTTPWrapper.signup with
 * a callback. On success the returned blogger id is stored through BloggerInfo, and the success
 * dialog's Ok ends the activity with RESULT_OK. On failure an error dialog leaves the form open.
 * Location updates from the shared GeolocationManager run only between onResume and onPause.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.ixritor.gentedelfud.R;

public class NotesRequestAccessSecondActivity extends Activity {

	/**
	 * Request code sent with the camera intent; onActivityResult compares against it to recognise
	 * the camera's reply.
	 */
	private static final int CAMERA_REQUEST = 0;
	
	private ImageView imageView;

	private EditText usernameET;
	private EditText passwordET;
	private EditText blogET;
	private EditText descrET;	

	private Button button;

	/**
	 * Filled by saveData from the edit texts and kept as fields so sendRequest can pass them to
	 * signup.
	 */
	private String username;
	private String password;
	private String blog;
	private String description;

	private ProgressDialog progressDialog;

	/**
	 * First-step values from the intent extras; they stay null when the intent has no extras and
	 * are still passed to signup as they are.
	 */
	private String name;
	private String lastname;
	private String email;
	private String number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_form_second_layout);

		Bundle b = getIntent().getExtras();
		if(b != null) {
			name = b.getString("name");
			lastname = b.getString("lastname");
			email = b.getString("email");
			number = b.getString("number");
		}

		imageView = (ImageView) findViewById(R.id.photoImageView);
		
		usernameET = (EditText) findViewById(R.id.usernameEditText);
		passwordET = (EditText) findViewById(R.id.passwordEditText);
		blogET = (EditText) findViewById(R.id.blogEditText);
		descrET = (EditText) findViewById(R.id.descrEditText);	

		button = (Button) findViewById(R.id.saveButton);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopUpdateLocation in onPause, so the singleton tracks location only while
		// this screen is in the foreground.
		GeolocationManager.getInstance().startUpdateLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}
	
	public void takePicture(View v) {
		// Opens the system camera; its reply arrives in onActivityResult tagged with
		// CAMERA_REQUEST.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAMERA_REQUEST); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {  
			// Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap
			// under the "data" extra.
			Bitmap photo = (Bitmap) data.getExtras().get("data"); 
			imageView.setImageBitmap(photo);
		}  
	}

	/**
	 * Act when the SAVE button is clicked
	 * @param v
	 */
	public void onSaveClick(View v) {
		//check valid input values and send the request
		saveData();
	}

	/**
	 * Checks all the values and send request to the server
	 */
	private void saveData() {
		//check username
		username = usernameET.getText().toString();
		// Only an empty field is rejected; a single space has length 1 and passes. Returning here
		// skips sendRequest, so no request is made.
		if(username.length() < 1) {
			showFailureDialog("Errore", "Inserire lo username");
			return;
		}
		//check password
		password = passwordET.getText().toString();
		if(password.length() < 1) {
			showFailureDialog("Errore", "Inserire la password");
			return;
		}
		//get blog
		blog = blogET.getText().toString();
		//get description
		description = descrET.getText().toString();
		//send request
		sendRequest();
	}

	/**
	 * Call the server to store the values.
	 */
	private void sendRequest() {
		// The dialog is stored in progressDialog so both callbacks below can dismiss it. Because
		// it cannot be cancelled, the user waits until one callback runs.
		showProgressDialog("Invio dati", "Attendere...");
		HTTPWrapperAdapter delegate = new HTTPWrapperAdapter() {
			@Override
			public void signupResponse(long bloggerId) {
				// The id is persisted before any dialog appears, so it is kept even if the user
				// never taps Ok.
				saveBloggerId(bloggerId);
				progressDialog.dismiss();
				showSuccessDialog("", "Richiesta inviata");
			}
			// The server's error text is not shown; the user always sees the same fixed message.
			public void requestDidFail(String error) {
				progressDialog.dismiss();
				showFailureDialog("Errore", "Impossibile inoltrare la richiesta");
			}
		};
		(new HTTPWrapper(delegate)).signup(this.name, 
				this.lastname, 
				this.email, 
				this.number, 
				this.username, 
				this.password, 
				this.blog, 
				this.description);
	}

	/**
	 * Persistence is delegated to BloggerInfo, using this activity as the context.
	 */
	protected void saveBloggerId(long bloggerId) {
		BloggerInfo.setBloggerId(this, bloggerId);
	}
	
	protected void showSuccessDialog(String title, String msg) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setTitle(title)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				closeActivity();
			}
		});
		AlertDialog dialog = builder.create();
		// FLAG_ALT_FOCUSABLE_IM is passed as both value and mask, so only that window flag
		// changes.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	protected void closeActivity() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Show the progress dialog while waiting for server response
	 * @param title
	 * @param msg
	 */
	private void showProgressDialog(String title, String msg) {
		// A new dialog is built on each call and replaces the reference that the callbacks
		// dismiss.
		progressDialog = new ProgressDialog(NotesRequestAccessSecondActivity.this);	
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);			
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		progressDialog.show();
	}

	/**
	 * Show the failure message 
	 * @param title
	 * @param msg
	 */
	private void showFailureDialog(String title, String msg) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setTitle(title)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// Only the dialog closes; the activity stays open so the user can correct the input
			// and save again.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}
}
