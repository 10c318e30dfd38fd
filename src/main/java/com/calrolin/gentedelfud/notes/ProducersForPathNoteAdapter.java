/*
 * Builds rows for the producers of a path note and can reorder them. getView shows each producer's
 * name and a one-line address. It marks producers that are in the path with a halt icon whose
 * number comes from the row position. sortData sorts the same stored list in place, so calling it
 * changes which producer each position, and each halt number, refers to.
 */
package com.calrolin.gentedelfud.notes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.ixritor.gentedelfud.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProducersForPathNoteAdapter extends ArrayAdapter<ProducersForPathNote> {
	private final Context context;
	private final List<ProducersForPathNote> values;
	private static final String TAG = "ProducersForPathNoteAdapter";

	public ProducersForPathNoteAdapter(Context context,
			List<ProducersForPathNote> values) {
		super(context, R.layout.producer_for_path_note, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.producer_for_path_note,
				parent, false);

		TextView nameTextView = (TextView) rowView
				.findViewById(R.id.producerNameTextView);
		nameTextView.setText(values.get(position).getName());

		TextView addressTextView = (TextView) rowView
				.findViewById(R.id.producerAddressTextView);
		// Joins address, zip code and city with bare commas and puts the province in parentheses,
		// so A, Z, C and P appear as "A,Z,C(P)" with no spaces.
		addressTextView.setText(values.get(position).getAddress() + "," + 
								values.get(position).getZipCode() + "," +
								values.get(position).getCity() + 
								"(" + values.get(position).getProvince() +")");
		
		// Only producers in the path make the marker container visible, and each row is freshly
		// inflated, so a marker never carries over from another row.
		if (values.get(position).isInPath()){
			RelativeLayout imagecontainer = (RelativeLayout) rowView.findViewById(R.id.imagePosInnerContainer);
			imagecontainer.setVisibility(View.VISIBLE);
			
			ImageView image = (ImageView)rowView.findViewById(R.id.formItemPosImageView);
			TextView posTextView = (TextView)rowView.findViewById(R.id.formItemPosTextView);
			
			// Position 0 gets the start icon and no number text. Any later position gets the
			// intermediate icon and its own index as text, so position 3 shows "3".
			if (position == 0){
				image.setImageResource(R.drawable.icon_halt_start);
			} else {
				image.setImageResource(R.drawable.icon_halt_intermediate);
				posTextView.setText(""+position);
			}
		}
		
		return rowView;
	}
	
	/**
	 * Logs every name, sorts the list by the natural ordering of ProducersForPathNote, then logs
	 * the names again so the two orders can be compared.
	 */
	public void sortData(){
		for (int i = 0 ; i<values.size() ; i++){
			Log.d(TAG, "pos " + i + ": " + values.get(i).getName());
		}
		Collections.sort(values);
		for (int i = 0 ; i<values.size() ; i++){
			Log.d(TAG, "pos " + i + ": " + values.get(i).getName());
		}
	}
	
	/**
	 * Orders producers by name using String.compareTo, which is case-sensitive and lexicographic.
	 * A null name in p1 throws a NullPointerException.
	 */
	class ProdComparator implements Comparator<ProducersForPathNote> {
		
		@Override
		public int compare (ProducersForPathNote p1, ProducersForPathNote p2){
			
			String s1 = p1.getName();
			String s2 = p2.getName();
			return s1.compareTo(s2);
		}
		
	}

}
