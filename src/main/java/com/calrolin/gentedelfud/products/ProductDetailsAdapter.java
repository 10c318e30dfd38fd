/*
 * Serves the paragraphs of a detail screen. getView inflates R.layout.product_paragraph for each
 * position, sets the title text and loads the HTML text into the row's WebView.
 * ProducerDetailsAdapter reuses it unchanged.
 */
package com.calrolin.gentedelfud.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.gentedelfud.model.Paragraph;
import com.ixritor.gentedelfud.R;

import java.util.List;

/**
 * Adapter for the paragraphs of the product details list: each row shows the paragraph title and
 * its HTML text in a WebView.
 */
public class ProductDetailsAdapter extends ArrayAdapter<Paragraph> {
	private final Context context;
	private final List<Paragraph> values;

	public ProductDetailsAdapter(Context context, List<Paragraph> values) {
		super(context, R.layout.product_paragraph, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not used, so each row, WebView included, is built anew on every call.
		View rowView = inflater.inflate(R.layout.product_paragraph, parent, false);

		Paragraph paragraph = values.get(position);

		TextView titleTextView = (TextView) rowView
				.findViewById(R.id.paragraphTitleTextView);
		// A null title leaves the TextView empty.
		titleTextView.setText(paragraph.getTitle());

		// The text is HTML, so it is rendered by a WebView. A null base URL keeps '%' and '#' in
		// the text from being read as URL escapes.
		WebView webView = (WebView) rowView.findViewById(R.id.paragraphWebView);
		webView.loadDataWithBaseURL(null, paragraph.getText(), "text/html", "utf-8", null);

		return rowView;
	}

}
