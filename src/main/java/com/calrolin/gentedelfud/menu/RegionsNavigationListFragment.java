/*
 * Shows a list of region names from a fixed id-to-name table. When a name is tapped, it opens
 * ProductsActivity with that region's numeric id. The static map is built once and shared by every
 * instance; onActivityCreated fills the adapter from it, and onListItemClick maps the tapped name
 * back to its key.
 */
package com.calrolin.gentedelfud.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrolin.gentedelfud.ProductsActivity;
import com.calrolin.gentedelfud.regions.RegionsAdapter;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RegionsNavigationListFragment extends ListFragment {
	private RegionsAdapter arrayAdapter;
	private static final String TAG = "RegionsNavigationListFragment";
	private ArrayList<String> regionsArray;
	/**
	 * Keys 1 to 20 map to distinct names, and names must stay unique because getRegionId looks an
	 * id up by name.
	 */
	private static HashMap<Integer, String> regions = getRegions();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A ListFragment with its own layout needs a ListView with id android.R.id.list in it for
		// setListAdapter to bind.
		View v = inflater.inflate(R.layout.fragment_item, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		regionsArray = new ArrayList<String>();

		// The adapter is created before initRegions so its add calls have a target.
		arrayAdapter = new RegionsAdapter(getActivity(), regionsArray);
		setListAdapter(arrayAdapter);

		initRegions();

	}

	private void initRegions() {
		// Rows follow HashMap key iteration order, which the map does not guarantee to be
		// ascending.
		Iterator<Integer> iterator = regions.keySet().iterator();

		while (iterator.hasNext()) {
			Integer key = iterator.next();
			arrayAdapter.add(regions.get(key));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProductsActivity.class);
		Bundle b = new Bundle();
		b.putInt("region_id",
				getRegionId((String) l.getAdapter().getItem(position)));
		intent.putExtras(b);
		startActivity(intent);
	}

	private int getRegionId(String regionName) {
		Iterator<Integer> iterator = regions.keySet().iterator();

		while (iterator.hasNext()) {
			Integer key = iterator.next();
			if (regions.get(key).equals(regionName))
				return key;
		}
		// Reached only when no name matches, so region_id is sent as 0.
		return 0;
	}

	private static HashMap<Integer, String> getRegions() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "ABRUZZO");
		map.put(2, "BASILICATA");
		map.put(3, "CALABRIA");
		map.put(4, "CAMPANIA");
		map.put(5, "EMILIA-ROMAGNA");
		map.put(6, "FRIULI-VENEZIA GIULIA");
		map.put(7, "LAZIO");
		map.put(8, "LIGURIA");
		map.put(9, "LOMBARDIA");
		map.put(10, "MARCHE");
		map.put(11, "MOLISE");
		map.put(12, "PIEMONTE");
		map.put(13, "PUGLIA");
		map.put(14, "SARDEGNA");
		map.put(15, "SICILIA");
		map.put(16, "TOSCANA");
		map.put(17, "TRENTINO-ALTO ADIGE");
		map.put(18, "UMBRIA");
		map.put(19, "VALLE D'AOSTA");
		map.put(20, "VENETO");
		return map;
	}
}
