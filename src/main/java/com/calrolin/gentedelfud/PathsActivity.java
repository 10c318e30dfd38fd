/*
 * Shows a list of paths fetched from the server. onCreate binds an empty list to a PathsAdapter.
 * initRoutes then shows the progress dialog and asks HTTPWrapper for the list, and the success
 * callback fills the adapter and dismisses the dialog. Tapping a row opens PathDetailsActivity
 * with that path's id.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.paths.PathsAdapter;

import java.util.ArrayList;
import java.util.List;

public class PathsActivity extends ListActivity{

	private static final String TAG = "PathsActivity";
	
	private static final int PROGRESS_DIALOG = 0;
	
	List<Path> pathsArray;
	PathsAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pathsArray = new ArrayList<Path>();
		mAdapter = new PathsAdapter(this, pathsArray);
        setListAdapter(mAdapter);
        
        initRoutes();
	}

	private void initRoutes(){
		// This must run before the request: showDialog triggers onCreateDialog, which assigns
		// progressDialog, and both callbacks below call dismiss on it.
		showDialog(PROGRESS_DIALOG);
		HTTPWrapper request = new HTTPWrapper(new HTTPWrapperAdapter(){
			public void getPathsListResponse(List<Path> pathsList) {
				// Each path is added through the adapter so the list refreshes as rows arrive; an
				// empty response leaves the list empty and just closes the spinner.
				for(int i = 0;i<pathsList.size();i++){
					mAdapter.add(pathsList.get(i));
				}
		    	progressDialog.dismiss();
			}
			public void requestDidFail(String error) {
				Log.e(TAG, "Error");
				progressDialog.dismiss();
				// On failure the spinner is closed first, then the error text appears in a
				// non-cancelable dialog that only its Chiudi button closes.
				showErrorDialog(error);
			}
		});
		request.getPathsList();
	}
	protected void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Errore");
		builder.setMessage(error);
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	private ProgressDialog progressDialog;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog = ProgressDialog.show(PathsActivity.this, "",
					"Caricamento in corso...");
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
    	Path m = (Path) l.getAdapter().getItem(position);
    	Intent intent = new Intent(this, PathDetailsActivity.class);
    	Bundle b = new Bundle();
    	// The chosen path's id is sent under the key path_id.
    	b.putLong("path_id", m.getId_path());
    	intent.putExtras(b);
    	startActivity(intent);
	}
}
