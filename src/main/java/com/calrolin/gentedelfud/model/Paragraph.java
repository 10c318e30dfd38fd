/*
 * Holds one paragraph read from a JSON object by fillFields, each key in its own try so neither is
 * required. Producer builds a list of these, and the detail adapters show them as rows.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One paragraph of a product or producer ("paragrafo"): a title and an HTML text. Each stays null
 * when its key is absent.
 */
public class Paragraph implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String text;

	public Paragraph(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}

	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		try {
			title = jsonObj.getString("titolo");
		} catch (JSONException ignored) {}
		try {
			// The text is kept as raw HTML; ProductDetailsAdapter renders it in a WebView.
			text = jsonObj.getString("testo");
		} catch (JSONException ignored) {}
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
}
