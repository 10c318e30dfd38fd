/*
 * Renders each Category as a row with a small image and a name, inflating the category_update
 * layout afresh for each position.
 */
package com.calrolin.gentedelfud.categories;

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

public class CategoriesAdapter extends ArrayAdapter<Category>{
	private static final String TAG = null;
	
	private final Context context; 
	private final List<Category> values;
	
	public CategoriesAdapter(Context context, List<Category> values)
	{ 
		// The path layout given to super is not the one shown: getView overrides row creation and
		// always inflates category_update.
		super(context, R.layout.path, values); 
		
		this.context = context; 
		this.values = values; 
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){ 
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View rowView = inflater.inflate(R.layout.category_update, parent, false); 
		
		// Set the image view
	    AsyncImageView imageView = (AsyncImageView) rowView.findViewById(R.id.categoryImageView);
	    // The image source is passed along with the no-background small default drawable; position
	    // must lie within values.
	    imageView.setImageUrl(values.get(position).getImg_src(), R.drawable.img_default_no_background_small);
		
	    // Set the name textview
	    TextView nameTextView = (TextView) rowView.findViewById(R.id.categoryNameTextView);
	    nameTextView.setText(values.get(position).getName());
	    
	    return rowView; 
	}
}
