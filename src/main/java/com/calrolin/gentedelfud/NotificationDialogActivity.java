/*
 * Hosts a single dialog, titled with the "provider" extra, that asks the user to enable location.
 * It lets NotificationService, which cannot show dialogs itself, prompt the user. OK opens the
 * system location-source settings; cancel stops NotificationService. Both buttons finish the
 * activity.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.ixritor.gentedelfud.R;

public class NotificationDialogActivity extends Activity {
	
	private static final String TAG = "NotificationDialogActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// Expects the "provider" extra that NotificationService.onProviderDisabled puts in the
		// intent.
		String provider = b.getString("provider");
		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(provider);
			// Add the buttons
			builder.setMessage(R.string.dialog_enable_gps)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
					stopService();
					finish();
				}
			});		

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (WindowManager.BadTokenException e) {
			Log.e(TAG, "error activity not running");
		} catch (Exception e) {
			/* Ignore */
		}

	}

	protected void stopService() {
		// Stops the background service that watches location and posts producer notifications.
		stopService(new Intent(this, NotificationService.class));
	}
}
