/*
 * Describes one producer built from a JSONObject, with name, address, city, province, postal code,
 * thumbnail and coordinates, plus an inPath flag. Only the id and the ragione_sociale name are
 * required; each other key falls back to null, zero or -1. The inPath flag is set only through
 * setInPath. compareTo orders instances by name, so lists of them can be sorted with
 * Collections.sort.
 */
package com.calrolin.gentedelfud.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProducersForPathNote implements Comparable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private String address;
    private String city;
    private String thumb_src;
    private double lat;
    private double lng;
    private String province;
    /**
     * Stored as an int, with -1 meaning the cap key was missing or not an integer.
     */
    private int zipCode;
    /**
     * Never read from JSON; false until setInPath is called.
     */
    private boolean inPath;

    public ProducersForPathNote(JSONObject jsonObj) throws JSONException {
        fillFields(jsonObj);
    }

    private void fillFields(JSONObject jsonObj) throws JSONException {
        id = jsonObj.getLong("id_produttore");
        name = jsonObj.getString("ragione_sociale");
        try {
            address = jsonObj.getString("indirizzo");
        } catch (JSONException e) {}
        try {
            thumb_src = jsonObj.getString("thumb");
        } catch (JSONException e) {
            thumb_src = null;
        }
        try {
            zipCode = jsonObj.getInt("cap");
        } catch (JSONException e) {
            zipCode = -1;
        }
        try {
            city = jsonObj.getString("citta");
        } catch (JSONException e) {
            city = null;
        }
        // Both coordinates share one try. If latitude is missing, neither is set and both stay
        // 0.0. If only longitude is missing, lat keeps its value and lng stays 0.0.
        try {
            lat = jsonObj.getDouble("latitude");
            lng = jsonObj.getDouble("longitude");
        } catch (JSONException e) {}
        try {
            province = jsonObj.getString("provincia");
        } catch (JSONException e) {}
    }

    public int getZipCode() {
        return zipCode;
    }

    public void setZipCode(int zipCode) {
        this.zipCode = zipCode;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public boolean isInPath() {
        return inPath;
    }

    public void setInPath(boolean inPath) {
        this.inPath = inPath;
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

    /**
     * Compares names with String.compareTo, which is case-sensitive: "Zeta" sorts before "alfa"
     * because 'Z' is 90 and 'a' is 97. The argument must be another ProducersForPathNote or the
     * cast throws ClassCastException, and both names must be non-null.
     */
    @Override
    public int compareTo(Object obj) {
        ProducersForPathNote tmp = (ProducersForPathNote) obj;
        return this.name.compareTo(tmp.getName());
    }
}
