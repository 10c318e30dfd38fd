/*
 * Builds one list row per AddedByBlogger: each getView call inflates the added_by_bloggers layout
 * and fills its thumbnail, name, type and a date line prefixed with "inserito il".
 */
package com.calrolin.gentedelfud.blogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.AddedByBlogger;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

public class AddedByBloggersAdapter extends ArrayAdapter<AddedByBlogger> {
	/**
	 * Kept so getView can reach the layout inflater service.
	 */
	private Context context;
	/**
	 * Same list handed to the superclass; getView reads each row's item from it by position.
	 */
	private List<AddedByBlogger> values;
	
	public AddedByBloggersAdapter(Context context, List<AddedByBlogger> values) {
		super(context, R.layout.added_by_bloggers, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call, so convertView is not reused and every field below
	    // is set from scratch.
	    View rowView = inflater.inflate(R.layout.added_by_bloggers, parent, false);
	    
	    // Set the image view
	    AsyncImageView imageView = (AsyncImageView) rowView.findViewById(R.id.addedByBloggerImageView);
	    // position must be below values.size(); the thumb source goes to AsyncImageView together
	    // with the img_default drawable resource.
	    imageView.setImageUrl(values.get(position).getThumb_src(), R.drawable.img_default);
	    
	    // Set the name textview
	    TextView nameTextView = (TextView) rowView.findViewById(R.id.addedByBloggerNameTextView);
	    nameTextView.setText(values.get(position).getName());
	    
	    // Set the type textview
	    TextView typeTextView = (TextView) rowView.findViewById(R.id.addedByBloggerTypeTextView);
	    typeTextView.setText(values.get(position).getType());
	    
	    // Set the date textview
	    TextView dateTextView = (TextView) rowView.findViewById(R.id.addedByBloggerDateTextView);
	    dateTextView.setText("inserito il " + values.get(position).getDate());

	    return rowView;
	}
}
