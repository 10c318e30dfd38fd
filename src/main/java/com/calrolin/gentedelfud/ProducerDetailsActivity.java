/*
 * Shows one producer's page. onCreate reads the producer id from the intent extras, builds a list
 * with header and footer views, binds a ProducerDetailsAdapter for the paragraphs and requests the
 * details through HTTPWrapper. The response goes to populate, which fills the header views, builds
 * the contact list and adds the paragraphs. A failed request shows an error dialog that finishes
 * the activity. Click handlers use the stored producer to open the blogger, products and map
 * screens or the contact menu, or to share on Facebook, while Twitter sharing needs no producer.
 */
package com.calrolin.gentedelfud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.gentedelfud.facebook.FacebookManager;
import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.model.Paragraph;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.producers.ProducerDetailsAdapter;
import com.calrolin.gentedelfud.twitter.TweetToTwitterActivity;
import com.calrolin.gentedelfud.util.AsyncImageView;
import com.calrolin.gentedelfud.util.Utils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixritor.gentedelfud.R;

import java.util.ArrayList;
import java.util.List;

public class ProducerDetailsActivity extends ListActivity implements
		Facebook.DialogListener {
	private static final String TAG = "ProducerDetailsActivity";

	private static final int PROGRESS_DIALOG = 0;
	private static final int CONTACT_DIALOG = 1;
	private static final int DIALOG_WALL_OK = 2;

	private List<Paragraph> paragraphsArray;

	private ProducerDetailsAdapter adapter;

	private Producer producer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.producer_details);

		Bundle b = getIntent().getExtras();
		// The id stays -1 when the intent has no extras, and getLong returns 0 when extras exist
		// but lack producer_id; either value is sent to the server unchanged.
		long id_producer = -1;
		if (b != null) {
			id_producer = b.getLong("producer_id");
		}

		ListView l = (ListView) this.findViewById(android.R.id.list);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout headerView = (RelativeLayout) inflater.inflate(
				R.layout.producer_details_header, null);
		// Header and footer are attached before setListAdapter below, which older ListView
		// versions require.
		l.addHeaderView(headerView);

		RelativeLayout footerView = (RelativeLayout) inflater.inflate(
				R.layout.producer_details_footer, null);
		l.addFooterView(footerView);

		// This creates the instance that onFacebookClick and onActivityResult later fetch with
		// getInstance.
		FacebookManager.createInstance(this);

		paragraphsArray = new ArrayList<Paragraph>();
		adapter = new ProducerDetailsAdapter(this, paragraphsArray);
		setListAdapter(adapter);

		initProducerDetails(id_producer);
	}

	private void initProducerDetails(long id_producer) {
		HTTPWrapper request = new HTTPWrapper(new HTTPWrapperAdapter() {
			public void getProducerDetailsResponse(Producer producer) {
				populate(producer);
			}

			public void requestDidFail(String error) {
				Log.e(TAG, "Error");
				showErrorDialog(error);
			}
		});
		request.getProducerDetails(id_producer);
	}

	/**
	 * Called with the server response. It stores the producer that the click handlers below read,
	 * so those handlers do nothing until this has run.
	 */
	protected void populate(Producer producer) {
		this.producer = producer;

		TextView nameTextView = (TextView) this
				.findViewById(R.id.producerDetailsNameTextView);
		nameTextView.setText(producer.getName());

		TextView specTextView = (TextView) this
				.findViewById(R.id.producerDetailsSpecView);
		// The format is address - zip city(province), with the region on a second line; there is
		// no space before the opening parenthesis.
		specTextView.setText(producer.getAddress() + " - "
				+ producer.getZipCode() + " " + producer.getCity() + "("
				+ producer.getProvince() + ")" + "\n" + producer.getRegion());

		AsyncImageView imageView = (AsyncImageView) this
				.findViewById(R.id.producerDetailsMainImageView);
		imageView.setImageUrl(producer.getImg_src(),
				R.drawable.img_default_big);

		AsyncImageView bloggerimg = (AsyncImageView) this
				.findViewById(R.id.producerDetailsBloggerAsyncImageView);
		bloggerimg.setImageUrl(producer.getBlogger_img(), R.drawable.img_default);

		TextView bloggerNameTW = (TextView) this
				.findViewById(R.id.producerDetailsBloggerNameTextView);
		bloggerNameTW.setText(producer.getBlogger_name() + " "
				+ producer.getBlogger_surname());

		TextView blogNameTW = (TextView) this
				.findViewById(R.id.producerDetailsBlogNameTextView);
		blogNameTW.setText(producer.getBlog_name());

		TextView bloggerDateTW = (TextView) this
				.findViewById(R.id.producerDetailsBloggerDateTextView);
		bloggerDateTW.setText("il " + producer.getBlogger_date());

		TextView prodnumTextView = (TextView) this
				.findViewById(R.id.producerDetailsProductsNumberTextView);
		// Counts above 100 are capped in the label, so 150 shows "100 +" while exactly 100 shows
		// "100".
		if (producer.getProducts_num() > 100)
			prodnumTextView.setText("100 +");
		else
			prodnumTextView.setText("" + producer.getProducts_num());

		ImageView contactImageView = (ImageView) this
				.findViewById(R.id.producerDetailsContactImageView);

		String num = Utils.getPhoneNumber(producer.getPhone());
		String link = producer.getLink();
		String email = producer.getEmail();

		// The list is rebuilt on each call. A contact kind is kept only when its value is not the
		// literal text "null", and it is stored with a tel:, link: or email: prefix that the
		// contact menu and doActionFor use to tell the kinds apart. With no kinds kept, the
		// contact icon is hidden.
		contacts = new ArrayList<String>();
		if (!num.equals("null"))
			contacts.add("tel:" + num);
		if (!link.equals("null"))
			contacts.add("link:" + link);
		if (!email.equals("null"))
			contacts.add("email:" + email);

		if (contacts.size() == 0) // Il produttore non prevede nessuna forma di
									// contatto
			contactImageView.setVisibility(View.INVISIBLE);
		else
			contactImageView.setVisibility(View.VISIBLE);

		// Paragraphs are appended through the adapter, so they appear as list rows between the
		// header and footer views.
		List<Paragraph> list = producer.getParagraph();
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i));
		}

	}

	public void onBloggerClicked(View v) {
		if (producer == null)
			return;
		Intent intent = new Intent();
		intent.setClass(this, BloggerDetailsActivity.class);

		Bundle b = new Bundle();
		b.putLong("blogger_id", producer.getId_blogger());
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Errore");
		builder.setMessage(error);
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Closing the error also finishes the screen, because without a producer
						// every handler above returns early.
						ProducerDetailsActivity.this.finish();
					}
				});
		builder.show();
	}

	private ProgressDialog progressDialog;
	private ArrayList<String> contacts;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = ProgressDialog.show(ProducerDetailsActivity.this,
					"", "Caricamento in corso...");
			dialog = progressDialog;
			break;
		// The framework builds a dialog once per id and then reuses it, so these labels reflect
		// contacts as it stood at the first showDialog(CONTACT_DIALOG). onContactClick only shows
		// the dialog after populate has filled contacts.
		case CONTACT_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Contatti");
			String[] items = new String[contacts.size()];
			for (int i = 0; i < contacts.size(); i++) {
				// Email and link entries get fixed labels, while a phone entry is shown as stored,
				// with its tel: prefix. Index i matches contacts, so which in onClick selects the
				// same entry.
				if (contacts.get(i).startsWith("email"))
					items[i] = "Invia Mail";
				else if (contacts.get(i).startsWith("link"))
					items[i] = "Sito Web";
				else
					items[i] = contacts.get(i);
			}
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doActionFor(contacts.get(which));
				}
			});
			AlertDialog alert = builder.create();
			dialog = alert;
			break;
		case DIALOG_WALL_OK:
			AlertDialog.Builder builderOkDialog = new AlertDialog.Builder(this);
			builderOkDialog.setTitle("Avviso");
			builderOkDialog.setMessage("Produttore postato con successo");
			builderOkDialog.setCancelable(true);

			dialog = builderOkDialog.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * The prefix picks the action. A tel: entry is already a valid tel URI and is dialed directly
	 * with ACTION_CALL. A link: entry drops its 5 prefix characters and opens in a viewer.
	 * Anything else is treated as email and drops the 6 characters of "email:" before filling
	 * EXTRA_EMAIL in a chooser.
	 */
	protected void doActionFor(String action) {
		if (action.startsWith("tel:")) {
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse(action));
			startActivity(callIntent);
		} else if (action.startsWith("link:")) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(action.substring(5)));
			startActivity(viewIntent);
		} else {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { action.substring(6) });
			startActivity(Intent.createChooser(i, "Invia email con:"));
		}
	}

	public void showProductsForProducer(View v) {
		if (producer == null)
			return;
		Intent intent = new Intent();
		intent.setClass(this, ProductsActivity.class);

		Bundle b = new Bundle();
		b.putLong("producer_id", producer.getId_producer());
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onTwitterClick(View v) {
		Intent twitterIntent = new Intent(getApplicationContext(),
				TweetToTwitterActivity.class);
		// The shared address is fixed and needs no producer, so unlike the other handlers this one
		// runs even before populate.
		twitterIntent.putExtra("url_to_share", "www.app-site.example");
		startActivity(twitterIntent);
	}

	public void onFacebookClick(View v) {
		if (producer == null)
			return;
		FacebookManager mng = FacebookManager.getInstance();
		// This posts the producer's image and name together with fixed app text and site address.
		mng.postToWall(this, producer.getImg_src(), "Gente Del Fud",
				"Ho trovato questo produttore in Gente del Fud!",
				producer.getName(), "www.app-site.example");
	}

	public void onContactClick(View v) {
		if (producer == null)
			return;
		showDialog(CONTACT_DIALOG);
	}

	public void onMapClick(View v) {
		if (producer == null)
			return;
		Intent intent = new Intent();
		intent.setClass(this, ShowMapPositionActivity.class);

		Bundle b = new Bundle();
		b.putString("type", "PRODUCER");
		// The whole Producer goes in serialized, tagged with type PRODUCER.
		b.putSerializable("producer", producer);
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onComplete(Bundle values) {
		
	}

	public void onFacebookError(FacebookError e) {
	}

	public void onError(DialogError e) {
	}

	public void onCancel() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result, whatever its request code, is forwarded to
		// FacebookManager.authorizeCallback.
		FacebookManager.getInstance().authorizeCallback(requestCode, resultCode, data);
	}
}
