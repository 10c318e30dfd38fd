/*
 * Fetches the list of paths from the server and shows them grouped by region, optionally limited
 * to the user's favourites. onActivityCreated reads the "PREF" argument, attaches an adapter over
 * an empty list and calls initPath. initPath shows the activity's progress dialog and starts an
 * HTTPWrapper request. The response callback sorts the paths with RegionComparator, flags the
 * first path of each region so the adapter can draw a header, and adds the paths; every callback
 * branch dismisses the dialog. Tapping a row opens PathDetailsActivity with that path's id.
 */
package com.calrolin.gentedelfud.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.PathDetailsActivity;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.paths.PathsAdapter;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PathsListFragment extends ListFragment {
    
    public static final int PROGRESS_DIALOG = 0;
    private static final String TAG = "PathsListFragment";
    private ArrayList<Path> pathsArray;
    private PathsAdapter arrayAdapter;
    /**
     * Stays false when the fragment has no arguments, so every fetched path is listed.
     */
    private boolean pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
    
	protected void showErrorDialog(String error) {
        // show throws BadTokenException when the activity's window is no longer valid; the catch
        // then drops the dialog instead of crashing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Errore");
        builder.setMessage(error);
        builder.setCancelable(false);
        builder.setPositiveButton("Chiudi",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int id) {
                        dialog.dismiss();
                    }
                });
        try {
        	builder.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item, container, false);

        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = getArguments();
        if(b != null) {
        	pref = b.getBoolean("PREF");
        }

        // The adapter is filled only from the network callback, so the list stays empty until the
        // response arrives.
        pathsArray = new ArrayList<Path>();
        arrayAdapter = new PathsAdapter(getActivity(), pathsArray);
        setListAdapter(arrayAdapter);

        initPath();
    }
    
    private void initPath() {

    	// Every branch of both callbacks below dismisses this dialog, including the branch where
    	// the view is gone.
    	getActivity().showDialog(PROGRESS_DIALOG);

    	HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {

    		@Override
    		public void getPathsListResponse(List<Path> pathsList) {
    			// The user has left the page: its view is gone, only the dialog is closed.
    			if(getView() == null) {
    				if(getActivity() != null)
    					getActivity().dismissDialog(PROGRESS_DIALOG);
    				return;
    			}
    			
    			// Sorting places paths of the same region next to each other, which the header
    			// logic below relies on. Collections.sort is stable, so paths within one region
    			// keep the server's order.
    			Collections.sort(pathsList, new RegionComparator());
    			// Starts as an empty string, so the first path with a non-null, non-empty region
    			// always gets a header.
    			String oldRegion = "";

    			if(pathsList.size() == 0) {
    				((TextView)getView().findViewById(android.R.id.empty)).setText("Nessun risultato disponibile");
    			} else {
    				((TextView)getView().findViewById(android.R.id.empty)).setText("");
    			}

    			for(int i = 0; i < pathsList.size(); i++) {

    				Path p = pathsList.get(i);
    				// In the favourites-only mode a path that is not a favourite is not shown, so
    				// it takes no region header either.
    				if(pref && !PreferredInfo.isPreferred(getActivity(), p.getId_path(), "Itinerario"))
    					continue;
    				// Example: for sorted regions null, "A", "A", "B", the null path gets no
    				// header, the first "A" and the "B" each get one, and the second "A" does not.
    				if((p.getRegion() != null) && (!p.getRegion().equals(oldRegion))) {
    					p.setDisplayRegion(true);
    					oldRegion = p.getRegion();
    				}

    				if(pref) {
    					if(PreferredInfo.isPreferred(getActivity(), p.getId_path(), "Itinerario"))
    						arrayAdapter.add(p);
    				} else {
    					arrayAdapter.add(p);
    				}
    			}
    			getActivity().dismissDialog(PROGRESS_DIALOG);
    		}

    		@Override
    		public void requestDidFail(String error) {
    			Log.e(TAG, "Error");
    			// The user has left the page: its view is gone, only the dialog is closed.
    			if(getView() == null) {
    				if(getActivity() != null)
    					getActivity().dismissDialog(PROGRESS_DIALOG);
    				return;
    			}
    			// The progress dialog is closed before the error dialog appears, so the two do not
    			// stack.
    			getActivity().dismissDialog(PROGRESS_DIALOG);
    			showErrorDialog(error);
    			((TextView)getView().findViewById(android.R.id.empty)).setText("Nessun risultato disponibile");
    		}
    	});
    	wrapper.getPathsList();
    }

    @Override 
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("FragmentList", "Item clicked: " + id);

        // The path is taken from the adapter by position; the row id is only logged.
        Path m = (Path)l.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), PathDetailsActivity.class);
        Bundle b = new Bundle();
        b.putLong("path_id", m.getId_path());
        intent.putExtras(b);
        startActivity(intent);
    }
    
    // Paths without a region come first
    class RegionComparator implements Comparator<Path> {

		/**
		 * Paths with a null region sort first and two nulls compare equal. Other regions use
		 * String.compareTo, which is case-sensitive, so "B" sorts before "a". Example:
		 * compare(null, "A") gives -1 and compare("A", null) gives 1.
		 */
		@Override
		public int compare(Path lhs, Path rhs) {

			if(lhs.getRegion() == null)
			    return rhs.getRegion() == null ? 0 : -1;
			else if (rhs.getRegion() == null)
			    return 1;
			else
			    return lhs.getRegion().compareTo(rhs.getRegion());
		}
    	
    }

}
