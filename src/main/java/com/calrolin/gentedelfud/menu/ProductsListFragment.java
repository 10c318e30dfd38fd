/*
 * Fetches products from the server and shows them in a plain list. onActivityCreated attaches an
 * adapter over an empty list and calls initProducts. initProducts shows the activity's progress
 * dialog with id PROGRESS_DIALOG and starts an HTTPWrapper request. The response callback sets the
 * empty-list text and appends every product in server order. The failure callback closes the
 * dialog and shows the no-results text.
 */
package com.calrolin.gentedelfud.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.products.ProductsAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class ProductsListFragment extends ListFragment {
    
    public static final int PROGRESS_DIALOG = 0;
    private static final String TAG = "ProductsListFragment";
    /**
     * Holds the dialog that onCreateDialog builds for PROGRESS_DIALOG.
     */
    private ProgressDialog progressDialog;
    private ArrayList<Product> productsArray;
    private ProductsAdapter arrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Returns a new progress dialog for PROGRESS_DIALOG, which ProgressDialog.show already
	 * displays. Any other id, or a BadTokenException from a window that is no longer valid, yields
	 * null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case PROGRESS_DIALOG:
			try {
				progressDialog = ProgressDialog.show(getActivity(),"","Caricamento in corso...");
				dialog = progressDialog;
			} catch (WindowManager.BadTokenException e) {
			}

			break;
		default:
			break;
		}
		return dialog;
	}
    
	protected void showErrorDialog(String error) {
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
        	// show throws BadTokenException when the activity's window is no longer valid; the
        	// error is then dropped rather than crashing.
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

        productsArray = new ArrayList<Product>();
        arrayAdapter = new ProductsAdapter(getActivity(), productsArray);
        setListAdapter(arrayAdapter);

        initProducts();
    }
    
    private void initProducts() {

    	// Every branch of both callbacks below dismisses this dialog, including the branch where
    	// the view is gone.
    	getActivity().showDialog(PROGRESS_DIALOG);

    	HTTPWrapper wrapper = new HTTPWrapper(new HTTPWrapperAdapter() {

    		@Override
    		public void getProductsListResponse(List<Product> productsList) {
    			// The user has left the page: its view is gone, only the dialog is closed.
    			if(getView() == null) {
    				if(getActivity() != null)
    					getActivity().dismissDialog(PROGRESS_DIALOG);
    				return;
    			}

    			// The empty view shows the no-results text only for an empty list and is cleared
    			// once products arrive.
    			if(productsList.size() == 0) {
    				((TextView)getView().findViewById(android.R.id.empty)).setText("Nessun risultato disponibile");
    			} else {
    				((TextView)getView().findViewById(android.R.id.empty)).setText("");
    			}

    			// Products are appended in the order the server returned them, with no sorting.
    			for(int i = 0; i < productsList.size(); i++) {

    				arrayAdapter.add(productsList.get(i));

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
    			// On failure the dialog is closed and the no-results text is shown in the empty
    			// view.
    			getActivity().dismissDialog(PROGRESS_DIALOG);
    			((TextView)getView().findViewById(android.R.id.empty)).setText("Nessun risultato disponibile");
    		}
    	});
    	wrapper.getProductsList();
    }
    
    @Override 
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only the row id is logged; no detail screen opens.
        Log.i("FragmentList", "Item clicked: " + id);
    }

}
