/*
 * Turns one JSONObject into a located producer entry: producer, region and province ids, an
 * optional thumbnail URL, latitude and longitude, and an overlapped value. The ids and overlapped
 * are required; the thumbnail and coordinates never cause a failure.
 */
package com.calrolin.gentedelfud.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
    
    private String thumbImageURL;
    private int id_producer;
    private int id_region;
    private int id_province;
    private double latitude;
    private double longitude;
    private int overlapped;
    
    public Item(JSONObject jsonObj) throws JSONException {
        fillFields( jsonObj );
    }
    
    private void fillFields(JSONObject jsonObj) throws JSONException {
        
        // id
        id_producer = jsonObj.getInt( "id_produttore" );
        // The three ids and overlapped are read strictly; a missing or non-integer value makes the
        // constructor throw JSONException.
        id_region = jsonObj.getInt( "id_regione" );
        id_province = jsonObj.getInt( "id_provincia" );
        
        // optString with a null default keeps a missing thumbnail as null instead of an empty
        // string.
        thumbImageURL = jsonObj.optString( "thumb_src", null );
        
        // optDouble does not throw: a missing or non-numeric lat or lng yields NaN, so test with
        // Double.isNaN rather than comparing with 0.
        latitude = jsonObj.optDouble("lat");
        longitude = jsonObj.optDouble("lng");
        overlapped = jsonObj.getInt("overlapped");
    }

    public int getId_region() {
        return id_region;
    }

    public void setId_region(int id_region) {
        this.id_region = id_region;
    }

    public int getId_province() {
        return id_province;
    }

    public void setId_province(int id_province) {
        this.id_province = id_province;
    }

    public String getThumbImageURL() {
        return thumbImageURL;
    }

    public void setThumbImageURL(String thumbImageURL) {
        this.thumbImageURL = thumbImageURL;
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

    public int getOverlapped() {
        return overlapped;
    }

    public void setOverlapped(int overlapped) {
        this.overlapped = overlapped;
    }

    public int getId_producer() {
        return id_producer;
    }

    public void setId_producer(int id_producer) {
        this.id_producer = id_producer;
    }

}
