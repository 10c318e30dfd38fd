/*
 * Shows one product's details. onCreate reads a product id from the intent extras, wraps the
 * paragraph adapter with header and footer views, and asks HTTPWrapper for the product. On success
 * the callback hands the product to populate, which fills the header views and appends the
 * product's paragraphs to the list. On failure a dialog closes the activity.
 * FacebookManager.createInstance runs first in onCreate because postToWall and onActivityResult
 * later call FacebookManager.getInstance.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.gentedelfud.facebook.FacebookManager;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Paragraph;
import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.products.ProductDetailsAdapter;
import com.calrolin.gentedelfud.twitter.TweetToTwitterActivity;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixritor.gentedelfud.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends ListActivity implements Facebook.DialogListener, AsyncFacebookRunner.RequestListener {
	
	private static final String TAG = "ProductDetailsActivity";
	
	/**
	 * Dialog ids handled by onCreateDialog; an id with no case there gets a null dialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private static final int DIALOG_WALL_OK = 2;
	
	/**
	 * Backing list for adapter; populate fills it through adapter.add rather than by touching this
	 * list directly.
	 */
	private List<Paragraph> paragraphsArray;
	private ProductDetailsAdapter adapter;
	private Product product;
	
	/**
	 * Set by onCreateDialog when it builds PROGRESS_DIALOG, so it stays null until that dialog has
	 * been created.
	 */
	private ProgressDialog progressDialog;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        
        // initialize Facebook
		FacebookManager.createInstance(this);
        
        // With no extras the id stays -1 and is still sent to the server. With extras but no
        // "product_id" key, Bundle.getLong yields 0.
        Bundle b = this.getIntent().getExtras();
        
        long id_product = -1;
        
        if (b != null)
			id_product = b.getLong("product_id");
		
		// Header and footer are added before setListAdapter below, which older ListView versions
		// require for addHeaderView.
		ListView l = (ListView) findViewById(android.R.id.list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout headerView = (RelativeLayout) inflater.inflate(R.layout.product_details_header, null);
		l.addHeaderView(headerView);
		
		
		RelativeLayout footerView = (RelativeLayout) inflater.inflate(R.layout.product_details_footer, null);	
		l.addFooterView(footerView);
		
		// The adapter is installed before the request starts, so populate always has an adapter to
		// add paragraphs to.
		paragraphsArray = new ArrayList<Paragraph>();
		adapter = new ProductDetailsAdapter(this, paragraphsArray);
		setListAdapter(adapter);
		

        initProductDetails(id_product);

    }
    
    private void initProductDetails(long id_product) {

		new HTTPWrapper(new HTTPWrapperAdapter() {
			
			// Runs with the parsed product and fills the screen in one pass.
			public void getProductDetailsResponse(Product product) {
				populate(product);
			};
					
			@Override
			public void requestDidFail(String error) {

				Log.e(TAG, "Error");

				// showErrorDialog finishes the activity once its button is pressed, so a failed
				// load never leaves a half-filled screen.
				showErrorDialog(error);

			}

		}).getProductDetails(id_product);
	}
    
    /**
     * Stores the product before anything else, because the click handlers (blogger, producers,
     * map, preferred, Facebook) all read this field and do nothing while it is null.
     */
    protected void populate(Product product) {
    	
    	this.product = product;
		
		LinearLayout l = (LinearLayout) findViewById(R.id.productDetailsTitleLayout);
		l.setBackgroundResource(R.color.grey2);
		
		TextView nameTextView = (TextView) findViewById(R.id.productDetailsNameTextView);

		// Prefers product_name and falls back to name only when product_name is null; an empty
		// string is still shown as is.
		if (product.getProduct_name() != null )
			nameTextView.setText(product.getProduct_name());
		else
			nameTextView.setText(product.getName());


		TextView categoryTextView = (TextView) findViewById(R.id.productDetailsCategoryTextView);
		categoryTextView.setText(product.getCategory_name());

		AsyncImageView imageView = (AsyncImageView) findViewById(R.id.productDetailsMainImageView);
		imageView.setImageUrl(product.getImg_src(), R.drawable.img_default_big);
		
		ImageView preferredImageView = (ImageView) findViewById(R.id.productDetailsPreferredImageView);
		
		// "Prodotto" is the type key for the favourites store, and managePreferred must use the
		// same string to read the same entry.
		if (PreferredInfo.isPreferred(this, product.getId_product(), "Prodotto"))
			preferredImageView.setImageResource(R.drawable.icon_preferiti_selected);
		else
			preferredImageView.setImageResource(R.drawable.icon_preferiti_deselected);
		
		
		AsyncImageView bloggerimg = (AsyncImageView) findViewById(R.id.productDetailsBloggerAsyncImageView);
		bloggerimg.setImageUrl(product.getBlogger_img(), R.drawable.img_default);

		TextView bloggerNameTW = (TextView) findViewById(R.id.productDetailsBloggerNameTextView);
		bloggerNameTW.setText(product.getBlogger_name()+" "+product.getBlogger_surname());

		TextView blogNameTW = (TextView) findViewById(R.id.productDetailsBlogNameTextView);
		blogNameTW.setText(product.getBlog_name());


		TextView bloggerDateTW = (TextView) findViewById(R.id.productDetailsBloggerDateTextView);
		// Prefixes "il " to the date text as received, with no formatting.
		bloggerDateTW.setText("il "+product.getBlogger_date());

		TextView prodnumTextView = (TextView) findViewById(R.id.productDetailsProducersNumberTextView);

		ImageView prodImageView = (ImageView) findViewById(R.id.productDetailsProducersImageView);
		
		TextView prodTextView = (TextView)findViewById(R.id.productDetailsProducersNumberLabel);

		// With zero producers the icon and label are hidden but the number view keeps its layout
		// text. Above 100 the count is capped in the text: 150 shows "100 +", while exactly 100
		// shows "100".
		if (product.getProducers_num() == 0) {
			prodImageView.setVisibility(RelativeLayout.INVISIBLE);
			prodTextView.setVisibility(RelativeLayout.INVISIBLE);
		} else {
			prodImageView.setVisibility(RelativeLayout.VISIBLE);
			prodTextView.setVisibility(RelativeLayout.VISIBLE);
			if (product.getProducers_num() > 100)
				prodnumTextView.setText("100 +");
			else
				prodnumTextView.setText(""+product.getProducers_num());
		}

		// Paragraphs are appended in the order the product returns them, after the header and
		// before the footer.
		List<Paragraph> list = product.getParagraph();

		for (int i = 0; i < list.size(); i++) {

			adapter.add(list.get(i));

		}
    	
    }
    
    protected void showErrorDialog(String error) {
		
		/* Show error dialog */
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Errore");
		builder.setMessage(error);
		builder.setCancelable(false);
		// The dialog is not cancelable, so "Chiudi" is the only way out, and it also finishes the
		// activity.
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				
				ProductDetailsActivity.this.finish();
			}
			
		});

		builder.show();
		
	}
    /**
     * Does nothing until populate has run, since it reads the blogger id from the product.
     */
    public void onBloggerClicked(View v) {
		if (product == null)
			return;
		
		Intent intent = new Intent();
    	intent.setClass(this, BloggerDetailsActivity.class);
		Bundle b = new Bundle();
		// The product's blogger id travels under the "blogger_id" extra key.
		b.putLong("blogger_id", product.getId_blogger());
		intent.putExtras(b);

		startActivity(intent);
		
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case PROGRESS_DIALOG:
			progressDialog = ProgressDialog.show(ProductDetailsActivity.this, "",
					"Caricamento in corso...");
			dialog = progressDialog;
			break;

		case DIALOG_WALL_OK:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Avviso");
			builder.setMessage("Produttore postato con successo");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// dismissDialog rather than dialog.dismiss keeps the managed dialog
							// registered, so it can be shown again under the same id.
							dismissDialog(DIALOG_WALL_OK);
						}
					});

			dialog = builder.create();
			break;
			
		default:
			dialog = null;
		}

		return dialog;
	}
	
	/**
	 * Flips the favourite state: if the product is stored, the icon turns deselected and the flag
	 * is saved as false, otherwise the opposite. It reads product without a null check, so its
	 * only caller, onPreferredClick, guards it.
	 */
	protected void managePreferred() {
		
		ImageView preferredImageView = (ImageView) findViewById(R.id.productDetailsPreferredImageView);
		
		if (PreferredInfo.isPreferred(this, product.getId_product(), "Prodotto")) {
			
			preferredImageView.setImageResource(R.drawable.icon_preferiti_deselected);
			PreferredInfo.setPreferredProduct(this, product.getId_product(), product.getName(), product.getThumb_src(),false);
			
		}
		else {
			
			preferredImageView.setImageResource(R.drawable.icon_preferiti_selected);
			PreferredInfo.setPreferredProduct(this, product.getId_product(), product.getName(), product.getThumb_src(), true);

			
		}
		
	}
    
    public void showProducersForProduct(View v) {
		if (product == null)
			return;
		
		Intent intent = new Intent();
    	intent.setClass(this, ProducersActivity.class);
		Bundle b = new Bundle();
		// Same "product_id" key that onCreate reads from its own extras.
		b.putLong("product_id", product.getId_product());
		intent.putExtras(b);

		startActivity(intent);
		
	}
    
	public void onTwitterClick(View v) {

		// The shared link is fixed rather than product-specific, which is why this handler needs
		// no null guard on product.
		String url = "www.foodapp.example";

		Intent twitterIntent = new Intent(getApplicationContext(),
				TweetToTwitterActivity.class);
		twitterIntent.putExtra("url_to_share", url);
		startActivity(twitterIntent);
	}
	
	public void onFacebookClick(View v) {
		if (product == null)
			return;
		postToWall();
	}
    
	/**
	 * Passes image URL, caption, message, product name and link to FacebookManager. It
	 * dereferences product, so callers must make sure populate has run, as onFacebookClick does.
	 */
	public void postToWall() {

		FacebookManager.getInstance().postToWall(this, 
								product.getImg_src(), 
								"Gente Del Fud", 
								"Ho trovato questo prodotto in Gente del Fud!", 
								product.getName(), 
								"www.foodapp.example");
	}
	
	public void onPreferredClick(View v) {
		if (product == null)
			return;
		managePreferred();
	}
	
	public void onMapClick(View v) {
		if (product == null)
			return;
		
		Intent intent = new Intent();
    	intent.setClass(this, ShowMapPositionActivity.class);
		Bundle b = new Bundle();
		// "type" tells the map screen which kind of positions to show for this product id.
		b.putString("type", "PRODUCERS");
		b.putLong("product_id", product.getId_product());
		intent.putExtras(b);

		startActivity(intent);
		
	}

  // Pass the activity result back to the Facebook SDK
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 FacebookManager.getInstance().authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Required by the Facebook dialog and request listener interfaces; every result is ignored
	 * here.
	 */
	public void onComplete(Bundle values) {	}

	public void onFacebookError(FacebookError e) {}

	public void onError(DialogError e) {}

	public void onCancel() {}

	public void onComplete(String response, Object state) {}

	public void onIOException(IOException e, Object state) {}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {}

	public void onMalformedURLException(MalformedURLException e, Object state) {}

	public void onFacebookError(FacebookError e, Object state) {}
}
