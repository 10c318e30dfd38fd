/*
 * Builds one list row per ProducerForNote. Each getView call inflates a new producer_for_note row
 * and fills it from the item at that position in the stored list: image URL, title as the name, a
 * prefixed creation date and the text. The layout id passed to super is not used, because getView
 * inflates its own layout.
 */
package com.calrolin.gentedelfud.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.ProducerForNote;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

public class ProducersForNoteAdapter extends ArrayAdapter<ProducerForNote> {
	private final Context context;
	private final List<ProducerForNote> values;

	public ProducersForNoteAdapter(Context context, List<ProducerForNote> values) {
		super(context, R.layout.producer, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.producer_for_note, parent,
				false);
		
		AsyncImageView image = (AsyncImageView) rowView
				.findViewById(R.id.producerImageView);
		
		// Uses the smaller img_default drawable id, where the path note rows use img_default_big.
		image.setImageUrl(values.get(position).getImg_src(),R.drawable.img_default);
		
		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.producerNameTextView);
		nameTextView.setText(values.get(position).getTitle());
		
		TextView dateTextView = (TextView) rowView
				.findViewById(R.id.dateTextView);
		// A fixed prefix is joined to the creation date by string concatenation, so a null date is
		// shown as the text "null" after the prefix.
		String date = "inserito il "+values.get(position).getCreation_date();
		dateTextView.setText(date);
		
		TextView descrTextView = (TextView) rowView
				.findViewById(R.id.descrTextView);
		descrTextView.setText(values.get(position).getText());
		
		return rowView;
	}

}
