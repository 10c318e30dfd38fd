/*
 * Shows one blogger and the lists of what that blogger added. onCreate loads BloggerInfo's stored
 * data, reads the "blogger_id" extra and asks HTTPWrapper for the blogger. The response fills the
 * header and three counts through populate; a failure shows a dialog that closes the screen. A
 * count tap has BloggerInfo build rows for one kind of item, tagged with the blogger's name.
 * showAdded then lists those rows and records the kind in shown, which onListItemClick uses to
 * pick the details activity and the extra key for the row's id.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.gentedelfud.blogger.BloggerDetailsAdapter;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.AddedByBlogger;
import com.calrolin.gentedelfud.model.Blogger;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.calrolin.gentedelfud.util.BloggerInfo;
import com.ixritor.gentedelfud.R;

/**
 * Shows one blogger, picked by the "blogger_id" extra, with the counts of the products, producers
 * and paths the blogger added. Tapping a count lists those items below; tapping a row opens it.
 */
public class BloggerDetailsActivity extends ListActivity {

	private static final String TAG = "BloggerDetailsActivity";

	/**
	 * Values of shown; each one selects a details screen and an extra key in onListItemClick.
	 */
	private static final int PRODUCTS = 0;
	private static final int PRODUCERS = 1;
	private static final int PATHS = 2;

	/**
	 * Null until the details response arrives; the count handlers read its item lists and name.
	 */
	private Blogger blogger;
	/**
	 * Which kind of item the list shows, so a row tap opens the right details screen.
	 */
	private int shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blogger_details);

		// BloggerInfo rewrites its whole file when the added-by list is set, so the logged-in
		// blogger must be read first or the file would lose it.
		BloggerInfo.loadPreferences(this);

		Bundle b = getIntent().getExtras();
		// -1 is requested when the screen was started without any extras.
		long id_blogger = -1;
		if (b != null)
			id_blogger = b.getLong("blogger_id");

		initBloggerDetails(id_blogger);
	}

	private void initBloggerDetails(long id_blogger) {
		new HTTPWrapper(new HTTPWrapperAdapter() {

			@Override
			public void getBloggerDetailsResponse(Blogger blogger) {
				populate(blogger);
			}

			@Override
			public void requestDidFail(String error) {
				Log.e(TAG, "Error");
				showErrorDialog(error);
			}

		}).getBloggerDetails(id_blogger);
	}

	/**
	 * Stores the blogger before anything else, because the count handlers read this field.
	 */
	protected void populate(Blogger blogger) {
		this.blogger = blogger;

		AsyncImageView imageView = (AsyncImageView) findViewById(R.id.bloggerDetailsAsyncImageView);
		imageView.setImageUrl(blogger.getImg_src(), R.drawable.img_default);

		TextView nameTextView = (TextView) findViewById(R.id.bloggerDetailsNameTextView);
		nameTextView.setText(blogger.getName() + " " + blogger.getLastname());

		TextView blogNameTextView = (TextView) findViewById(R.id.bloggerDetailsBlogNameTextView);
		blogNameTextView.setText(blogger.getBlog_name());

		TextView dateTextView = (TextView) findViewById(R.id.bloggerDetailsDateTextView);
		dateTextView.setText("iscritto il " + blogger.getAdded_date());

		setCount(blogger.getProducts_num(), R.id.bloggerDetailsProductsImageView,
				R.id.bloggerDetailsProductsNumberLabel, R.id.bloggerDetailsProductsNumberTextView);
		setCount(blogger.getProducers_num(), R.id.bloggerDetailsProducersImageView,
				R.id.bloggerDetailsProducersNumberLabel, R.id.bloggerDetailsProducersNumberTextView);
		setCount(blogger.getPaths_num(), R.id.bloggerDetailsPathsImageView,
				R.id.bloggerDetailsPathsNumberLabel, R.id.bloggerDetailsPathsNumberTextView);
	}

	/**
	 * Shows a count. With zero items the icon and label, which open the list, are hidden.
	 */
	private void setCount(int num, int imageId, int labelId, int numberId) {
		TextView numberTextView = (TextView) findViewById(numberId);
		// Concatenating with "" turns the count into text, because setText with an int would treat
		// it as a resource id.
		numberTextView.setText("" + num);

		// INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not shift
		// for a zero count.
		int visibility = (num == 0) ? View.INVISIBLE : View.VISIBLE;
		((ImageView) findViewById(imageId)).setVisibility(visibility);
		((TextView) findViewById(labelId)).setVisibility(visibility);
	}

	protected void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Errore");
		builder.setMessage(error);
		// Not cancelable, so the only way out is the button, which also finishes the activity
		// because no blogger can be shown.
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				BloggerDetailsActivity.this.finish();
			}

		});
		builder.show();
	}

	public void onProductsClick(View v) {
		// Each handler passes one kind of the blogger's items, plus the blogger's name, to
		// BloggerInfo; showAdded then reads the resulting rows back with getPrefs.
		BloggerInfo.setAddedByBloggersProducts(this, blogger.getProducts(), blogger.getName());
		showAdded(PRODUCTS);
	}

	public void onProducersClick(View v) {
		BloggerInfo.setAddedByBloggersProducers(this, blogger.getProducers(), blogger.getName());
		showAdded(PRODUCERS);
	}

	public void onPathsClick(View v) {
		BloggerInfo.setAddedByBloggersPaths(this, blogger.getPaths(), blogger.getName());
		showAdded(PATHS);
	}

	/**
	 * Lists the rows BloggerInfo has just built from the blogger's items.
	 */
	private void showAdded(int kind) {
		shown = kind;
		// A new adapter on each tap replaces whatever list was shown before.
		setListAdapter(new BloggerDetailsAdapter(this, BloggerInfo.getPrefs()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AddedByBlogger item = (AddedByBlogger) l.getAdapter().getItem(position);

		Intent intent = new Intent();
		Bundle b = new Bundle();
		// shown starts at 0, which is PRODUCTS. Any value other than PRODUCTS or PRODUCERS falls
		// through to paths.
		if (shown == PRODUCTS) {
			intent.setClass(this, ProductDetailsActivity.class);
			b.putLong("product_id", item.getId());
		} else if (shown == PRODUCERS) {
			intent.setClass(this, ProducerDetailsActivity.class);
			b.putLong("producer_id", item.getId());
		} else {
			intent.setClass(this, PathDetailsActivity.class);
			b.putLong("path_id", item.getId());
		}
		intent.putExtras(b);
		startActivity(intent);
	}
}
