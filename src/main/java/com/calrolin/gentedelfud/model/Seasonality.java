/*
 * Groups Category objects by season, reading four keys whose values are JSON array text, one per
 * season. Each season is parsed in its own try, so one missing or malformed season leaves only its
 * list unset while the other three still load, and the getter for that season then returns null.
 */
package com.calrolin.gentedelfud.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seasonality {

	/**
	 * Each list is null when its season key is absent or its text is not a JSON array.
	 */
	private List<Category> winter_cat;
	private List<Category> summer_cat;
	private List<Category> autumn_cat;
	private List<Category> spring_cat;
	
	public Seasonality(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}
	
	private void fillFields(JSONObject jsonObj) throws JSONException {

		try {
			String summer_str = jsonObj.getString("estate");
			// The value is text holding an array, so it is parsed a second time into a JSONArray.
			JSONArray array = new JSONArray(summer_str);
			// Created before the loop, so an element that is not an object stops the loop and
			// leaves the summer list with only the categories read before it; the other seasons
			// repeat this pattern.
			summer_cat = new ArrayList<Category>();
			for(int i = 0; i < array.length(); i++) {
				Category category = new Category(array.getJSONObject(i));
				summer_cat.add(category);
			}
		} catch (JSONException ignored) {}
		try {
			String winter_str = jsonObj.getString("inverno");
			JSONArray array = new JSONArray(winter_str);
			winter_cat = new ArrayList<Category>();
			for(int i = 0; i < array.length(); i++) {
				Category category = new Category(array.getJSONObject(i));
				winter_cat.add(category);
			}
		} catch (JSONException ignored) {}
		try {
			String spring_str = jsonObj.getString("primavera");
			JSONArray array = new JSONArray(spring_str);
			spring_cat = new ArrayList<Category>();
			for(int i = 0; i < array.length(); i++) {
				Category category = new Category(array.getJSONObject(i));
				spring_cat.add(category);
			}
		} catch (JSONException ignored) {}
		try {
			String autumn_str = jsonObj.getString("autunno");
			JSONArray array = new JSONArray(autumn_str);
			autumn_cat = new ArrayList<Category>();
			for(int i = 0; i < array.length(); i++) {
				Category category = new Category(array.getJSONObject(i));
				autumn_cat.add(category);
			}
		} catch (JSONException ignored) {}
		
	}

	public List<Category> getWinter_cat() {
		return winter_cat;
	}

	public void setWinter_cat(List<Category> winter_cat) {
		this.winter_cat = winter_cat;
	}

	public List<Category> getSummer_cat() {
		return summer_cat;
	}

	public void setSummer_cat(List<Category> summer_cat) {
		this.summer_cat = summer_cat;
	}

	public List<Category> getAutumn_cat() {
		return autumn_cat;
	}

	public void setAutumn_cat(List<Category> autumn_cat) {
		this.autumn_cat = autumn_cat;
	}

	public List<Category> getSpring_cat() {
		return spring_cat;
	}

	public void setSpring_cat(List<Category> spring_cat) {
		this.spring_cat = spring_cat;
	}
	
}
