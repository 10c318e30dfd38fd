/*
 * Builds one list row per PathForNote. Each getView call inflates a new path_for_note row,
 * ignoring convertView and the layout id passed to super, then fills the image, title, text and
 * creation-date views from the item at that position in the list kept by the constructor.
 */
package com.calrolin.gentedelfud.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.PathForNote;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

public class PathsForNoteAdapter extends ArrayAdapter<PathForNote> {
	private final Context context;
	private final List<PathForNote> values;
	private static final String TAG = "PathsForNoteAdapter";

	/**
	 * The list is stored and also handed to super, and getView reads items straight from it, so
	 * the count the adapter reports and the items it draws come from the same list.
	 */
	public PathsForNoteAdapter(Context context, List<PathForNote> values) {
		super(context, R.layout.path, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.path_for_note, parent,
				false);
		
		AsyncImageView imageView = (AsyncImageView) rowView
				.findViewById(R.id.routeImageTextView);
		// The item's image URL goes to the async view together with the large default drawable id,
		// the same pairing PathsAdapter uses for its path rows.
		imageView.setImageUrl(values.get(position).getImg_src(),R.drawable.img_default_big);
		
		TextView titleTextView = (TextView) rowView
				.findViewById(R.id.routeTitleTextView);
		titleTextView.setText(values.get(position).getTitle());
		
		TextView descrTextView = (TextView) rowView
				.findViewById(R.id.descrTextView);
		descrTextView.setText(values.get(position).getText());
		
		
		TextView infoTextView = (TextView) rowView
				.findViewById(R.id.routeInfoTextView);
		// The creation date is shown exactly as returned, with no text prefix, unlike the producer
		// and product note rows.
		infoTextView.setText(values.get(position).getCreation_date());
		
		return rowView;
	}
	
	
}
