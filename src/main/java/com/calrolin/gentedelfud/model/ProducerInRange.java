/*
 * Reads the producer nearest to a position from one JSON object. fillFields reads all six keys
 * unguarded and in order, so the first missing or wrongly typed key makes the constructor throw
 * and no partial object is returned. The result is serializable and exposed through plain getters
 * and setters.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The producer nearest to a position, with its distance from that position and the distance
 * within which it counts as in range (both in metres). All keys are required.
 */
public class ProducerInRange implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id_producer;
	private String name;
	private double lat;
	private double lng;
	private double distance;
	private double maxdistance;

	public ProducerInRange(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}

	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		id_producer = jsonObj.getLong("id_produttore");
		name = jsonObj.getString("ragione_sociale");
		lat = jsonObj.getDouble("latitude");
		lng = jsonObj.getDouble("longitude");
		// distance and maxdistance are stored as sent; nothing here compares them, so deciding
		// whether a distance of 120 against a maxdistance of 500 counts as in range is left to the
		// caller.
		distance = jsonObj.getDouble("distance");
		maxdistance = jsonObj.getDouble("maxdistance");
		
	}

	public long getId_producer() {
		return id_producer;
	}

	public void setId_producer(long id_producer) {
		this.id_producer = id_producer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getMaxdistance() {
		return maxdistance;
	}

	public void setMaxdistance(double maxdistance) {
		this.maxdistance = maxdistance;
	}
	
}
