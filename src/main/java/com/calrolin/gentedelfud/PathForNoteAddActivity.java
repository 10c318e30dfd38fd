/*
 * Collects a name, an optional note and an optional camera photo for a new path, then starts
 * PathForNoteAddHaltsActivity with them. When that step returns RESULT_OK, this activity finishes
 * too. A captured thumbnail is shown and saved as JPEG to the private file PHOTOTEMP, and its
 * absolute path is sent in the "photo" extra. GeolocationManager location updates run only while
 * this activity is resumed.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrolin.gentedelfud.location.GeolocationManager;
import com.ixritor.gentedelfud.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

public class PathForNoteAddActivity extends Activity implements
		View.OnClickListener {

	private EditText nameET;
	private EditText noteET;
	private ImageView imageView;
	private Button goButton;
	private ProgressDialog progressDialog;
	/**
	 * Stays null until a photo is captured; only then is the "photo" extra added.
	 */
	private File photoFile;

	/**
	 * Request codes that let onActivityResult tell the camera result apart from the halts step.
	 */
	private static final int CAMERA_REQUEST = 0;
	private static final int NEXT_ACTIVITY = 1;
	private boolean photoImage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoFile = null;

		setContentView(R.layout.path_note_first_layout);

		nameET = (EditText) findViewById(R.id.nameEditText);
		noteET = (EditText) findViewById(R.id.noteEditText);
		imageView = (ImageView) findViewById(R.id.photoImageView);
		goButton = (Button) findViewById(R.id.gobutton);
		goButton.setOnClickListener(this);
	}

	public void takePicture(View v) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			// The camera's "data" extra holds a small bitmap, not a full-size image.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			imageView.setImageBitmap(photo);
			FileOutputStream fos;
			try {
				// Mode 0 writes a private file and overwrites it, so each new capture replaces the
				// last one.
				fos = openFileOutput("PHOTOTEMP", 0);
				photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			photoFile = getFileStreamPath("PHOTOTEMP");
			photoImage = true;

		} else if (requestCode == NEXT_ACTIVITY && resultCode == RESULT_OK) {

			// Closing here once the halts step succeeds returns the user past this form.
			finish();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopUpdateLocation in onPause, so location updates run only while the form
		// is visible.
		GeolocationManager.getInstance().startUpdateLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}

	private void showProgressDialog(String title, String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		progressDialog.show();
	}

	private void showFailureDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	}

	@Override
	public void onClick(View arg0) {
		// Hides the keyboard before leaving the form.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteET.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.setClass(this, PathForNoteAddHaltsActivity.class);
		String name;
		try {
			name = nameET.getText().toString();
		} catch (Exception e) {
			showFailureDialog("Errore", "Inserire il nome dell'itinerario");
			return;
		}
		// An empty name is rejected with a dialog; the note may be empty.
		if (name.length() == 0) {
			showFailureDialog("Errore", "Inserire il nome dell'itinerario");
			return;
		}

		String note = "";
		try {
			note = noteET.getText().toString();
		} catch (Exception e) {
		}

		Bundle b = new Bundle();
		b.putString("name", nameET.getText().toString());
		b.putString("note", note);
		if (photoFile != null)
			b.putString("photo", photoFile.getAbsolutePath());

		intent.putExtras(b);
		startActivityForResult(intent, NEXT_ACTIVITY);
	}

	/**
	 * PNG is lossless, so the quality value 0 has no effect on the bytes produced.
	 */
	public byte[] getByteArray(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		return bos.toByteArray();
	}

}
