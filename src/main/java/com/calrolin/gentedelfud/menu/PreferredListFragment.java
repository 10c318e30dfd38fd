/*
 * Lists the user's saved favourites, both paths and products, read locally from
 * PreferredInfo.getPrefs with no network request. onCreateView keeps a reference to the
 * empty-state image, and onActivityCreated attaches the adapter and fills it. The image is made
 * visible when there are no favourites. A tap opens the details screen that matches the
 * favourite's type, and updateInfo reloads the list from PreferredInfo.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrolin.gentedelfud.PathDetailsActivity;
import com.calrolin.gentedelfud.ProductDetailsActivity;
import com.calrolin.gentedelfud.model.Preferred;
import com.calrolin.gentedelfud.preferred.PreferredAdapter;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class PreferredListFragment extends ListFragment {
	
	private static final String TAG = "PreferredListFragment";
	private ImageView emptyView;
	private PreferredAdapter arrayAdapter;
    private ArrayList<Preferred> prefsArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
	}
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourites_fragment_item, container, false);

        // Kept here because initProducts, which runs from onActivityCreated after this method,
        // needs it to show the empty state.
        emptyView = (ImageView)v.findViewById(android.R.id.empty);

        ListView lv = (ListView)v.findViewById(android.R.id.list);
        // Removes the dividers between rows.
        lv.setDivider(null);

        Log.d(TAG, "onCreateView");
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefsArray = new ArrayList<Preferred>();
        arrayAdapter = new PreferredAdapter(getActivity(), prefsArray);
        setListAdapter(arrayAdapter);
        
        initProducts();
        
        Log.d(TAG, "onActivityCreated");
    }
    
    private void initProducts() {

    	List<Preferred> prefs = PreferredInfo.getPrefs();
		for(int i = 0; i < prefs.size(); i++) {
			arrayAdapter.add(prefs.get(i));
		}
		
		if(prefs.size()==0) {
			emptyView.setVisibility(View.VISIBLE);
		}
    }
    
    @Override 
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("FragmentList", "Item clicked: " + id);

        Preferred p = (Preferred)l.getAdapter().getItem(position);
        Intent intent = new Intent();
        Bundle b = null;
        // The type decides both the target activity and the extra key: "Itinerario" sends
        // "path_id" to PathDetailsActivity, and "Prodotto" sends "product_id" to
        // ProductDetailsActivity.
        if(p.getType().equals("Itinerario")) {
        	intent.setClass(getActivity(), PathDetailsActivity.class);
        	b = new Bundle();
        	b.putLong("path_id", p.getId());
        } else if (p.getType().equals("Prodotto")) {
        	intent.setClass(getActivity(), ProductDetailsActivity.class);
        	b = new Bundle();
        	b.putLong("product_id", p.getId());
        }
        intent.putExtras(b);
        startActivity(intent);
    }
    
    public void updateInfo() {
    	// Clearing first keeps favourites from being listed twice when this runs after
    	// initProducts.
    	arrayAdapter.clear();
    	List<Preferred> prefs = PreferredInfo.getPrefs();
		for(int i = 0; i < prefs.size(); i++) {
			arrayAdapter.add(prefs.get(i));
		}
    }


}
