/*
 * Turns one JSON object from the server into a serializable halt of a path. The constructor hands
 * the object to fillFields, which reads the id first and lets that read's JSONException escape, so
 * a halt without an id is never built. Every other key is read in its own try, and a missing or
 * wrongly typed key leaves its field at the default. Each element of the "poi" array becomes a Poi
 * through the Poi constructor. After construction the class is plain getters and setters.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One halt of a path ("tappe"), with its points of interest. Only "id_itinerario_tappa" is
 * required. user_vote stays -1 when the user has not voted, and the Poi list is never null.
 */
public class Halt implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id_halt_path;
	private String name;
	private String thumb_src;
	private String city;
	private String province;
	private double latitude;
	private double longitude;
	private double average_vote;
	private int user_vote = -1;
	private List<Poi> pois = new ArrayList<Poi>();

	public Halt(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}

	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		// Being read before anything else, a failure here stops construction before any other
		// field is touched.
		id_halt_path = jsonObj.getLong("id_itinerario_tappa");
		try {
			name = jsonObj.getString("nome");
		} catch (JSONException ignored) {}
		try {
			thumb_src = jsonObj.getString("thumb_src");
		} catch (JSONException ignored) {}
		try {
			city = jsonObj.getString("comune");
		} catch (JSONException ignored) {}
		try {
			province = jsonObj.getString("provincia");
		} catch (JSONException ignored) {}
		try {
			latitude = jsonObj.getDouble("latitude");
		} catch (JSONException ignored) {}
		try {
			longitude = jsonObj.getDouble("longitude");
		} catch (JSONException ignored) {}
		try {
			average_vote = jsonObj.getDouble("voto_medio");
		} catch (JSONException ignored) {}
		try {
			// A non-numeric vote throws before the assignment, so user_vote keeps the -1 no-vote
			// marker set at the field.
			user_vote = jsonObj.getInt("user_vote");
		} catch (JSONException ignored) {}
		
		// "poi" may be an array or an array encoded as a string. A bad element keeps the Pois
		// read before it.
		try {
			// Pois are appended to the list created at the field, so running fillFields twice
			// would duplicate them; the constructor calls it once.
			JSONArray array = new JSONArray(jsonObj.getString("poi"));
			for(int i = 0; i < array.length(); i++) {
				pois.add(new Poi(array.getJSONObject(i)));
			}
		} catch (JSONException ignored) {}
		
	}

	public long getId_halt_path() {
		return id_halt_path;
	}

	public void setId_halt_path(long id_halt_path) {
		this.id_halt_path = id_halt_path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb_src() {
		return thumb_src;
	}

	public void setThumb_src(String thumb_src) {
		this.thumb_src = thumb_src;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAverage_vote() {
		return average_vote;
	}

	public void setAverage_vote(double average_vote) {
		this.average_vote = average_vote;
	}

	public int getUser_vote() {
		return user_vote;
	}

	public void setUser_vote(int user_vote) {
		this.user_vote = user_vote;
	}

	public List<Poi> getPois() {
		return pois;
	}

	public void setPois(List<Poi> pois) {
		this.pois = pois;
	}
	
}
