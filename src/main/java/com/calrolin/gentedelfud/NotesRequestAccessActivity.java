/*
 * Collects a name, last name, email and number from a form and passes them as string extras to
 * NotesRequestAccessSecondActivity when the button is pressed. The form then waits for that
 * screen's result and closes itself only on RESULT_OK; otherwise it stays open with the entered
 * text. Location updates run only while the form is resumed.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrolin.gentedelfud.location.GeolocationManager;
import com.ixritor.gentedelfud.R;

public class NotesRequestAccessActivity extends Activity implements
		View.OnClickListener {

	private static final int NEXT_ACTIVITY = 0;
	private EditText nameET;
	private EditText lastnameET;
	private EditText emailET;
	private EditText numberET;
	private Button goButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.registration_form_layout);

		nameET = (EditText) this.findViewById(R.id.nameEditText);
		lastnameET = (EditText) this.findViewById(R.id.lastnameEditText);
		emailET = (EditText) this.findViewById(R.id.emailEditTex);
		numberET = (EditText) this.findViewById(R.id.numberEditText);
		goButton = (Button) this.findViewById(R.id.gobutton);
		goButton.setOnClickListener(this);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GeolocationManager.getInstance().startUpdateLocation();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.setClass(this, NotesRequestAccessSecondActivity.class);
		Bundle b = new Bundle();

		b.putString("name", nameET.getText().toString());
		b.putString("lastname", lastnameET.getText().toString());
		b.putString("email", emailET.getText().toString());
		b.putString("number", numberET.getText().toString());
		intent.putExtras(b);
		// Fields are sent exactly as typed, empty strings included; the request code lets
		// onActivityResult recognise this result.
		this.startActivityForResult(intent, NEXT_ACTIVITY);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the default cancel from pressing back, leaves the form open
		// for editing.
		if (requestCode == NEXT_ACTIVITY && resultCode == RESULT_OK) {
			this.finish();
		}
	}
}
