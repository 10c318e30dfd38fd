/*
 * Feeds a list of Producer objects to a list view. The superclass gets the same list for counting,
 * and getView inflates R.layout.producer per position, loads the thumbnail and writes the name and
 * a one-line address.
 */
package com.calrolin.gentedelfud.producers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Producer rows showing a thumbnail, the name and the address.
 */
public class ProducersAdapter extends ArrayAdapter<Producer> {
	private final Context context;
	private final List<Producer> values;

	public ProducersAdapter(Context context, List<Producer> values) {
		super(context, R.layout.producer, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not used, so every call inflates a fresh row.
		View rowView = inflater.inflate(R.layout.producer, parent, false);

		Producer prod = values.get(position);

		// Set the image view
		AsyncImageView image = (AsyncImageView) rowView
				.findViewById(R.id.producerImageView);
		image.setImageUrl(prod.getThumb_src(), R.drawable.img_default);

		// Set the name textview
		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.producerNameTextView);
		nameTextView.setText(prod.getName());

		// Set the address textview, "address - city (province)"
		TextView addressTextView = (TextView) rowView
				.findViewById(R.id.producerAddressTextView);
		// Concatenation turns a missing field into the text "null": address "Via Roma 1", city
		// "Siena" and no province give "Via Roma 1 - Siena (null)".
		addressTextView.setText(prod.getAddress() + " - " + prod.getCity() + " (" + prod.getProvince() + ")");

		return rowView;
	}

}
