/*
 * Form for saving a product note: a name, a note text and an optional camera photo. takePicture
 * starts the camera, and onActivityResult shows the returned bitmap and writes it as JPEG to the
 * private file PHOTOTEMP. The save button's onClick checks that the name is not empty, then
 * saveProduct sends the blogger id, name, text and photoFile through HTTPWrapper behind a progress
 * dialog. Success shows a dialog that closes the activity. Failure shows a dialog that leaves the
 * form open. photoFile stays null when no photo was taken.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.ixritor.gentedelfud.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

public class ProductForNoteAddActivity extends Activity implements View.OnClickListener {
	
	private EditText nameET;
	private EditText noteET;
	private ImageView imageView;
	private Button goButton;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int CAMERA_REQUEST = 0; 
	private Bitmap photo;
	/**
	 * Null until a captured photo has been written; saveProduct sends whatever value it has.
	 */
	private File photoFile;
	/**
	 * Set to true once a photo has been captured in onActivityResult.
	 */
	private boolean photoImage = false;
	/**
	 * Created by showProgressDialog and dismissed by both request callbacks in saveProduct.
	 */
	private ProgressDialog progressDialog;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as null so a new form sends no photo unless one is taken in this instance.
        photoFile = null;
        setContentView(R.layout.product_note_layout);
        
        nameET = (EditText) findViewById(R.id.nameEditText);
        noteET = (EditText) findViewById(R.id.noteEditText);
        imageView = (ImageView) findViewById(R.id.photoImageView);
        
        goButton = (Button) findViewById(R.id.saveButton);
		goButton.setOnClickListener(this);
        
    }
	
	// scatta una foto
	public void takePicture(View v)
	{
			// With no output URI in the intent, the camera returns only a small bitmap in the
			// "data" extra, which onActivityResult reads.
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
	    
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

	    // Cancelled or unrelated results are ignored, so any earlier photo and photoFile stay as
	    // they were.
	    if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) 
	    {
	    	photo = (Bitmap) data.getExtras().get("data"); 
	    	imageView.setImageBitmap(photo);
	    	try {
				// Every capture overwrites the same PHOTOTEMP file in private storage, at JPEG
				// quality 80.
				FileOutputStream fos = this.openFileOutput("PHOTOTEMP", MODE_PRIVATE);
				photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	photoFile = this.getFileStreamPath("PHOTOTEMP");
	    	
	    	photoImage = true;
	    }
	}


	@Override
	public void onClick(View arg0) {
		
		// Reading the field is tried once on its own; any exception shows the same missing-name
		// message and stops.
		try {
			nameET.getText().toString();
		}
		catch(Exception ex) {
			showFailureDialog("Errore", "Inserire un nome per il prodotto");
			return;
		}
		
		// Only a zero-length name is rejected; a name of spaces has length above zero and is
		// saved.
		if (nameET.getText().toString().length()==0) {
			showFailureDialog("Errore", "Inserire un nome per il prodotto");
		}
		else {
			saveProduct();
			
		}
		
	}

	private void saveProduct() {
		
		// Each field falls back to an empty string if reading it throws.
		String name = "" ;
		
		try {
			name = nameET.getText().toString();
		}
		catch (Exception ex) {}
		
		String text = "" ;
		
		try {
			text = noteET.getText().toString();
		}
		catch (Exception ex) {}
		

		// The progress dialog is shown before the request, and each callback dismisses it before
		// showing its result dialog.
		showProgressDialog("Invio dati", "Attendere...");

		// The blogger id comes from BloggerInfo for this context, and photoFile may be null.
		new HTTPWrapper(new HTTPWrapperAdapter() {

			public void setProductNoteResponse(long noteId) {
				progressDialog.dismiss();
				showSuccessDialog("", "Prodotto salvato");
			};

			@Override
			public void requestDidFail(String error) {
				progressDialog.dismiss();
				showFailureDialog("Errore", "Impossibile salvare il prodotto");
			}

		}).setProductNote(BloggerInfo.getBloggerId(this), name, text, photoFile);
	}

	protected void showSuccessDialog(String title, String message) {
		// Success dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle(title)

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						closeActivity();

					}
				});

		AlertDialog dialog = builder.create();

		dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dialog.show();

	}
	
	protected void closeActivity() {
		this.finish();
		
	}

	private void showProgressDialog(String title, String message) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Not cancelable by back or outside touch, so it closes only when a request callback
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		progressDialog.show();

	}

	private void showFailureDialog(String title, String message) {

		// Failure dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				});

		AlertDialog dialog = builder.create();

		dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dialog.show();

	}


	/**
	 * Encodes the bitmap as PNG into memory; PNG is lossless, so the quality value 0 does not
	 * reduce image quality.
	 */
	public byte[] getByteArray(Bitmap bitmap){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);

		return bos.toByteArray();

	}	 
}
