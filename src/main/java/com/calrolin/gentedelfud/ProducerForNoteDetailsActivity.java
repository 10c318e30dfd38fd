/*
 * Shows one producer's image, title and text, taken from the Serializable "producer" extra;
 * AsyncImageView loads the image from its URL, and setImageUrl is given a default image.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.ProducerForNote;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

public class ProducerForNoteDetailsActivity extends Activity {

	private ProducerForNote producer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.producer_form_layout);
		
		Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
        	// The extra must be a ProducerForNote, or the cast throws ClassCastException.
        	producer = (ProducerForNote) extras.getSerializable("producer");
        }
        
        AsyncImageView image 	 = (AsyncImageView) findViewById(R.id.formImageView);
    	image.setImageUrl(producer.getImg_src(), R.drawable.img_default_big);
    	
    	TextView title = (TextView) findViewById(R.id.titleTextView);
    	title.setText(producer.getTitle());
    	
    	TextView description = (TextView) findViewById(R.id.descrTextView);
    	description.setText(producer.getText());
	}
}
