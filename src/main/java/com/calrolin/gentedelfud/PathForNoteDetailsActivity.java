/*
 * Shows one saved path passed as the serializable extra "path": a header image, the title and
 * text, then one row per location inflated into infoContainer. The first row gets the start icon;
 * later rows show their index with the intermediate icon. Location updates run only while the
 * activity is in the foreground.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.gentedelfud.location.GeolocationManager;
import com.calrolin.gentedelfud.model.LocationForNote;
import com.calrolin.gentedelfud.model.PathForNote;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

public class PathForNoteDetailsActivity extends Activity {
	
	private PathForNote path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.path_form_layout);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// This is the path
			path = (PathForNote) extras.getSerializable("path");

		}
		
		AsyncImageView image = (AsyncImageView) findViewById(R.id.formImageView);
		image.setImageUrl(path.getImg_src(),R.drawable.img_default_big);
		
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(path.getTitle());
		
		TextView description = (TextView) findViewById(R.id.descrTextView);
		description.setText(path.getText());
		
		LinearLayout container = (LinearLayout) findViewById(R.id.infoContainer);

		for (int i = 0; i < path.getLocations().size(); i++) {
			LocationForNote lfn = path.getLocations().get(i);
			RelativeLayout lytContainer = (RelativeLayout) View.inflate
					(this, R.layout.path_form_location_item_layout, null);
			container.addView(lytContainer);

			AsyncImageView itemimage = (AsyncImageView) lytContainer.findViewById(R.id.formItemImageView);
			itemimage.setImageUrl(lfn.getThumb_src(), R.drawable.img_default);

			ImageView itemPosimage = (ImageView) lytContainer.findViewById(R.id.formItemPosImageView);
			// Row 0 is the start. Every later row shows its index, so the third location shows
			// "2".
			if (i == 0)
				itemPosimage.setImageResource(R.drawable.icon_halt_start);
			else {
				TextView itemPostext = (TextView) lytContainer
				.findViewById(R.id.formItemPosTextView);
				itemPostext.setText("" + i);
				itemPosimage.setImageResource(R.drawable.icon_halt_intermediate);
			}

			TextView titleHalt = (TextView) lytContainer.findViewById(R.id.itemTitleTextView);
			titleHalt.setText(lfn.getName());

			TextView descrHalt = (TextView) lytContainer.findViewById(R.id.itemDescrTextView);
			// Address and city are joined by a comma with no space.
			descrHalt.setText(lfn.getAddress() + ","+ lfn.getCity());
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Location updates start here and stop in onPause; nothing in this activity reads the
		// position.
		GeolocationManager.getInstance().startUpdateLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GeolocationManager.getInstance().stopUpdateLocation();
	}
}
