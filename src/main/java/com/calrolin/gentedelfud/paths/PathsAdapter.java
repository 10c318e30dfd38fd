/*
 * Builds one list row per Path. Each getView call inflates a new path row and shows an optional
 * region header, the image, the name, a summary line and the description. The summary gives start
 * and end city with province, the distance in km and the duration as hours and minutes.
 */
package com.calrolin.gentedelfud.paths;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

import java.util.List;

public class PathsAdapter extends ArrayAdapter<Path> {
	private final Context context;
	private final List<Path> values;


	public PathsAdapter(Context context, List<Path> values) {
		super(context, R.layout.path, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.path, parent,
				false);
		
		LinearLayout pathRegionLayout =(LinearLayout) rowView.findViewById(R.id.pathRegionLayout);
		TextView regionTextView = (TextView) rowView.findViewById(R.id.pathRegionTextView);
		// Paths not flagged to display their region hide both the header text and its layout with
		// INVISIBLE, so the space stays reserved. Rows are never reused, so no hidden state leaks
		// into other rows.
		if (values.get(position).isDisplayRegion()){
			regionTextView.setText(values.get(position).getRegion());
		} else {
			regionTextView.setVisibility(View.INVISIBLE);
			pathRegionLayout.setVisibility(View.INVISIBLE);
		}
		
		AsyncImageView imageView = (AsyncImageView) rowView
				.findViewById(R.id.routeImageTextView);
		imageView.setImageUrl(values.get(position).getImg_src(), R.drawable.img_default_big);
		
		TextView titleTextView = (TextView) rowView
				.findViewById(R.id.routeTitleTextView);
		titleTextView.setText(values.get(position).getName());
		
		TextView infoTextView = (TextView) rowView
				.findViewById(R.id.routeInfoTextView);
			
		
		// The stored distance is divided by 1000 as a double and printed as kilometres, so 12500
		// becomes 12.5.
		double distance = Double.valueOf(values.get(position).getDistance())/1000;
		Integer in=Integer.valueOf(values.get(position).getDuration());
		Integer hours_int=in/3600;
		// Duration is taken as seconds. For example 5430 gives 5430/3600 = 1 hour, and 5430%3600 =
		// 1830, and 1830/60 = 30 minutes, with leftover seconds dropped.
		Integer min_int=(in%3600)/60;
		String hours_str;
		// Single-digit values get a leading zero through int-plus-String concatenation, so 1
		// becomes "01" and the example reads "01:30h". Values with more digits, such as 100 hours,
		// are left as they are.
		if (hours_int.toString().length()==1){
			hours_str=0+hours_int.toString();
		} else {
			hours_str=hours_int.toString();
		}
		String min_str;
		if (min_int.toString().length()==1){
			min_str=0+min_int.toString();
		} else {
			min_str=min_int.toString();
		}
		infoTextView.setText(new StringBuilder()
		.append("Da: ")
		.append(values.get(position).getStart_city()+"("+values.get(position).getStart_province()+")")
		.append(" - A: ")
		.append(values.get(position).getEnd_city()+"("+values.get(position).getEnd_province()+")")
		.append("\nDistanza: ")
		.append(distance)
		.append(" km - Durata: ")
		.append(hours_str)
		.append(":")
		.append(min_str)
		.append("h")
		.toString());
		
		TextView descrTextView = (TextView) rowView
				.findViewById(R.id.routeDescrTextView);
		descrTextView.setText(values.get(position).getDescription());
		return rowView;
	}
	
}
