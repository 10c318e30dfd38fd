/*
 * Feeds a list of Preferred objects to a list view. The ArrayAdapter superclass gets the same
 * list, which it uses for the item count, and getView inflates R.layout.preferred for each
 * position and fills its image and two texts from that position's favourite.
 */
package com.calrolin.gentedelfud.preferred;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Preferred;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Favourite rows showing a thumbnail, the name and the type ("Itinerario" or "Prodotto").
 */
public class PreferredAdapter extends ArrayAdapter<Preferred> {
	private final Context context;
	private final List<Preferred> values;

	public PreferredAdapter(Context context, List<Preferred> values) {
		super(context, R.layout.preferred, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not used: each call inflates a new row, with false so that the list view,
		// not the inflater, attaches it to parent.
		View rowView = inflater.inflate(R.layout.preferred, parent, false);

		// values is the same list given to the superclass, so position indexes the item the list
		// view asked for.
		Preferred pref = values.get(position);

		// Set the image view
		AsyncImageView image = (AsyncImageView) rowView
				.findViewById(R.id.preferredImageView);
		image.setImageUrl(pref.getThumb_src(), R.drawable.img_default);

		// Set the name textview
		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.preferredNameTextView);
		nameTextView.setText(pref.getName());

		// Set the type textview
		TextView typeTextView = (TextView) rowView
				.findViewById(R.id.preferredTypeTextView);
		// The type is shown exactly as stored, such as "Itinerario" or "Prodotto", with no
		// translation.
		typeTextView.setText(pref.getType());

		return rowView;
	}

}
