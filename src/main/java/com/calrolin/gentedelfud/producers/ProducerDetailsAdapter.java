/*
 * Adds nothing to ProductDetailsAdapter: the constructor passes the context and paragraph list
 * straight on, so producer paragraphs get the product layout and its WebView rendering.
 */
package com.calrolin.gentedelfud.producers;

import java.util.List;

import android.content.Context;

import com.calrolin.gentedelfud.model.Paragraph;
import com.calrolin.gentedelfud.products.ProductDetailsAdapter;

/**
 * Adapter for the paragraphs of the producer details list: the rows are the same as the product
 * details' paragraphs.
 */
public class ProducerDetailsAdapter extends ProductDetailsAdapter {

	public ProducerDetailsAdapter(Context context, List<Paragraph> values) {
		super(context, values);
	}

}
