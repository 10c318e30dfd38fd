/*
 * Shows Blogger rows and filters them by a text query. setAllModels keeps two private copies of
 * the data: totalModels, the unfiltered source for every search, and values, which getView reads.
 * BloggerFilter matches the query against totalModels, and publishResults replaces values and the
 * adapter's own item list with the result. setAllModels has to run before any row is drawn or any
 * filtering happens, since both lists start null.
 */
package com.calrolin.gentedelfud.blogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Blogger;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class BloggersAdapter extends ArrayAdapter<Blogger> implements Filterable {
	
	private final Context context; 
	private BloggerFilter filter;
	private List<Blogger> totalModels;
	private List<Blogger> values;
	
	public BloggersAdapter(Context context, List<Blogger> list) {
		super(context, R.layout.blogger, list);
		this.context = context;
		// Creates the BloggerFilter up front; later getFilter calls return this same instance.
		this.getFilter();
	}

	public void setAllModels(List<Blogger> list){
		// New lists separate both copies from the caller's list and from the one passed to super.
		this.totalModels = new ArrayList<Blogger>();
		this.totalModels.addAll(list);
		this.values = new ArrayList<Blogger>();
		this.values.addAll(list);
	}
	
	@Override
	public Filter getFilter() {
		if( filter == null ) {
			filter = new BloggerFilter();
		}
		
		return filter;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){ 
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View rowView = inflater.inflate(R.layout.blogger, parent, false);
		
		// Set the image view
	    AsyncImageView image = (AsyncImageView) rowView.findViewById(R.id.bloggerImageView);
	    // values, not the adapter's item list, supplies the row data, so the two must hold the
	    // same items in the same order.
	    image.setImageUrl(values.get(position).getThumb_src(), R.drawable.img_default);
		
	    // Set the name textview
	    TextView nameTextView = (TextView) rowView.findViewById(R.id.bloggerNameTextView);
	    nameTextView.setText(values.get(position).getName() + " " + values.get(position).getLastname());
		
	    // Set the blog name textview
	    TextView typeTextView = (TextView) rowView.findViewById(R.id.bloggerBlogNameTextView);
	    typeTextView.setText(values.get(position).getBlog_name());
	    
	    // Set the date textview
	    TextView dateTextView = (TextView) rowView.findViewById(R.id.bloggerDateTextView);
	    dateTextView.setText("iscritto il " + values.get(position).getAdded_date());
	    
	    return rowView; 
	}
	
	private class BloggerFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Lowercasing both the query and the fields makes matching case-insensitive: a query
			// of "CUC" becomes "cuc" and matches a blog named "La Cucina".
			constraint = constraint == null ? null : constraint.toString().toLowerCase();
        	FilterResults result = new FilterResults();
        	if(constraint!=null && constraint.toString().length() > 0){
        		ArrayList<Blogger> filteredItems = new ArrayList<Blogger>();
        		int l = totalModels.size();
        		Blogger m;
        		for(int i=0; i<l ; i++){
        			m = totalModels.get(i);
        			// Only the name and the blog name are searched, not the last name; a query
        			// matching nothing yields an empty list with count 0.
        			if(m.getName().toLowerCase().contains(constraint) || m.getBlog_name().toLowerCase().contains(constraint))
        				filteredItems.add(m);
        		}

        		result.count = filteredItems.size();
        		result.values = filteredItems;
        	}
        	else
        	{
	            synchronized(this)
	            {
	                // An empty or null query returns the unfiltered list itself, restoring every
	                // item.
	                result.values = totalModels;
	                result.count = totalModels.size();
	            } 
	        }
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			values = (ArrayList<Blogger>) results.values;
			notifyDataSetChanged();
	        // Clearing and re-adding each item rebuilds the adapter's own list so its count
	        // matches the filtered values.
	        clear();
	        if(values!=null){
		        int l = values.size();
				for(int i=0; i<l; i++){
					add(values.get(i));
				}
	            notifyDataSetInvalidated();
	        }		
		}
		
	}
}
