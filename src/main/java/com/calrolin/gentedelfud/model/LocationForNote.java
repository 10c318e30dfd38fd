/*
 * Maps one JSON object of a note's producer list into four optional strings. The constructor hands
 * the object to fillFields, where every read has its own try, so a missing key never makes
 * construction fail.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One producer of a path note ("locations"). Each field stays null when its key is absent.
 */
public class LocationForNote implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	private String city;
	private String thumb_src;

	public LocationForNote(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}

	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		try {
			// The name is read from "ragione_sociale", the same key Producer uses for its name.
			name = jsonObj.getString("ragione_sociale");
		} catch (JSONException ignored) {}
		try {
			address = jsonObj.getString("indirizzo");
		} catch (JSONException ignored) {}
		try {
			city = jsonObj.getString("citta");
		} catch (JSONException ignored) {}
		try {
			// The thumbnail comes from "thumb", not "thumb_src" as in Halt and Producer.
			thumb_src = jsonObj.getString("thumb");
		} catch (JSONException ignored) {}
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getThumb_src() {
		return thumb_src;
	}

	public void setThumb_src(String thumb_src) {
		this.thumb_src = thumb_src;
	}
	
}
