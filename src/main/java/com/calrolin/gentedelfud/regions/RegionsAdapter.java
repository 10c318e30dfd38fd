/*
 * Feeds a list of region names to a list view. The superclass gets the same list for counting, and
 * getView inflates R.layout.regions per position and writes that name into its one TextView.
 */
package com.calrolin.gentedelfud.regions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Region rows showing the region's name.
 */
public class RegionsAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;

	public RegionsAdapter(Context context, List<String> values) {
		super(context, R.layout.regions, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.regions, parent, false);

		// Set the name textview
		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.regionTextView);
		// The list holds plain strings, so the item is shown as is, with no model object in
		// between.
		nameTextView.setText(values.get(position));

		return rowView;
	}

}
