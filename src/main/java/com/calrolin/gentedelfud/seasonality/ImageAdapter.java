/*
 * Feeds a season's Category objects to a grid. The superclass gets the same list for counting, and
 * getView inflates R.layout.category_for_seasonality for each position and fills its image and
 * name.
 */
package com.calrolin.gentedelfud.seasonality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Category;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Grid cells of a season: each item's image with its name below.
 */
public class ImageAdapter extends ArrayAdapter<Category> {
	private final Context context;
	private final List<Category> values;

	public ImageAdapter(Context context, List<Category> values) {
		super(context, R.layout.category_for_seasonality, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellView = inflater.inflate(R.layout.category_for_seasonality, parent, false);

		// Set the image view
		AsyncImageView image = (AsyncImageView) cellView
				.findViewById(R.id.categoryForSeasonalityImageView);
		// Uses img_src and the small no-background default, where the list adapters use thumb_src
		// and img_default.
		image.setImageUrl(values.get(position).getImg_src(), R.drawable.img_default_no_background_small);

		// Set the name textview
		TextView nameTextView = (TextView) cellView
				.findViewById(R.id.nameTextView);
		nameTextView.setText(values.get(position).getName());

		return cellView;
	}

}
