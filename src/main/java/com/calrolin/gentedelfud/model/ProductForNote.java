/*
 * Turns one JSON object into a serializable note entry with an id, title, text, image source and
 * creation date, exposed through getters and setters; only the id is required, and each other key
 * is optional.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductForNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String text;
	private String img_src;
	private String creation_date;

	public ProductForNote(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}
	
	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		// A missing id throws out of the constructor, so no note is built without one.
		id = jsonObj.getLong("id");
		
		try {
			// The image comes from the photo key, not img_src.
			img_src = jsonObj.getString("photo");
		} catch (JSONException e) {
			img_src = null;
		}

		try {
			creation_date = jsonObj.getString("creation_date");
		} catch (JSONException e) {
			creation_date = null;
		}
		
		try {
			// Title and text stay null when their keys are absent.
			title = jsonObj.getString("titolo");
		} catch (JSONException e) {}
		try {
			text = jsonObj.getString("testo");
		} catch (JSONException e) {}
		
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
	
	public String getImg_src() {
		return img_src;
	}

	public void setImg_src(String img_src) {
		this.img_src = img_src;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}
	
}
