/*
 * Reads a point of interest from JSON through fillFields, whose two reads are unguarded, so a
 * missing key makes the constructor throw. Halt's Poi loop stops on that exception.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest of a halt: a description and the link it opens. Both keys are required.
 */
public class Poi implements Serializable {

	private static final long serialVersionUID = 1L;
	private String description;
	private String link;

	public Poi(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}

	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		description = jsonObj.getString("descrizione");
		// If only "link" is missing, the exception still escapes the constructor, and the
		// half-filled object is never returned.
		link = jsonObj.getString("link");
		
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
}
