/*
 * Feeds a list of Product objects to a list view. The superclass gets the same list for counting,
 * and getView inflates R.layout.product per position, loads the thumbnail and writes the name and
 * category.
 */
package com.calrolin.gentedelfud.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Product rows showing a thumbnail, the name and the category.
 */
public class ProductsAdapter extends ArrayAdapter<Product> {
	private final Context context;
	private final List<Product> values;

	public ProductsAdapter(Context context, List<Product> values) {
		super(context, R.layout.product, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not used, so each call inflates a new row.
		View rowView = inflater.inflate(R.layout.product, parent, false);

		Product prod = values.get(position);

		// Set the image view
		AsyncImageView image = (AsyncImageView) rowView
				.findViewById(R.id.productImageView);
		image.setImageUrl(prod.getThumb_src(), R.drawable.img_default);

		// Set the name textview
		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.productNameTextView);
		nameTextView.setText(prod.getName());

		// Set the type textview
		TextView typeTextView = (TextView) rowView
				.findViewById(R.id.productTypeTextView);
		// The view id says type, but the text shown is the product's category name.
		typeTextView.setText(prod.getCategory_name());

		return rowView;
	}

}
