/*
 * Renders AddedByBlogger items into rows of the added_by_bloggers layout with the same view ids as
 * AddedByBloggersAdapter, differing only in the date line, which is prefixed with "il". Each
 * getView call inflates a fresh row and sets image, name, type and date from the item at that
 * position.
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

public class BloggerDetailsAdapter extends ArrayAdapter<AddedByBlogger> {
	private final Context context; 
	private final List<AddedByBlogger> values; 
	
	public BloggerDetailsAdapter(Context context, List<AddedByBlogger> values){ 
		super(context, R.layout.added_by_bloggers, values); 
		
		this.context = context; 
		this.values = values; 
	}

	   public View getView(int position, View convertView, ViewGroup parent){ 
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View rowView = inflater.inflate(R.layout.added_by_bloggers, parent, false);
			
			AsyncImageView imageView = (AsyncImageView) rowView.findViewById(R.id.addedByBloggerImageView);
		    // position indexes values directly, so it must be within the list's size.
		    imageView.setImageUrl(values.get(position).getThumb_src(), R.drawable.img_default);
			
			//set name 
			TextView nameTextView = (TextView) rowView.findViewById(R.id.addedByBloggerNameTextView); 
			nameTextView.setText(values.get(position).getName());
			
			//set type 
			TextView typeTextView = (TextView) rowView.findViewById(R.id.addedByBloggerTypeTextView); 
			typeTextView.setText(values.get(position).getType());
			
			//set date 
			TextView dateTextView = (TextView) rowView.findViewById(R.id.addedByBloggerDateTextView); 
			dateTextView.setText("il " + values.get(position).getDate());
			
			return rowView; 
		}
}
