/*
 * Builds one list row per ProductForNote. Each getView call inflates a new product_for_note row
 * and fills the image, name, prefixed creation date and description from the item at that
 * position. It does the same job as the producer note adapter, using product view ids.
 */
package com.calrolin.gentedelfud.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.ProductForNote;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

public class ProductsForNoteAdapter extends ArrayAdapter<ProductForNote> {
	private final Context context;
	private final List<ProductForNote> values;

	public ProductsForNoteAdapter(Context context, List<ProductForNote> values) {
		super(context, R.layout.product, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.product_for_note, parent,
				false);
		
		AsyncImageView image = (AsyncImageView) rowView
				.findViewById(R.id.productImageView);
		// The item is fetched once and reused for every field, rather than calling
		// values.get(position) again for each view.
		ProductForNote prod=values.get(position);
		image.setImageUrl(prod.getImg_src(),R.drawable.img_default);
		
		
		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.productNameTextView);
		nameTextView.setText(prod.getTitle());
		
		TextView dateTextView = (TextView) rowView
				.findViewById(R.id.dateTextView);
		// The date line is a fixed prefix plus the creation date, concatenated as is, so a null
		// date reads as "null".
		String date = "inserito il "+prod.getCreation_date();
		dateTextView.setText(date);
		
		TextView descrTextView = (TextView) rowView
				.findViewById(R.id.descrTextView);
		descrTextView.setText(prod.getText());
		return rowView;
	}

}
