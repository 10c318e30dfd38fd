/*
 * Shows a ProductForNote passed as the serializable "product" extra: its image is loaded
 * asynchronously with the large default placeholder, and its title and text go into two text
 * views.
 */
package com.calrolin.gentedelfud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.ProductForNote;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.ixritor.gentedelfud.R;

public class ProductForNoteDetailsActivity extends Activity {
	
	private ProductForNote product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.product_form_layout);

		Bundle b = getIntent().getExtras();

		// With no extras, product stays null.
		if (b != null)
			product = (ProductForNote) b.getSerializable("product");

		AsyncImageView image = (AsyncImageView) findViewById(R.id.formImageView);

		image.setImageUrl(product.getImg_src(), R.drawable.img_default_big);

		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(product.getTitle());

		TextView description = (TextView) findViewById(R.id.descrTextView);
		description.setText(product.getText());

	}
}
