/*
 * Builds a serializable note record from one JSONObject: id, title, text, photo path, creation
 * date and a list of LocationForNote entries. Only the id is required; every other key leaves null
 * when missing. The locations value is JSON text inside a string and is parsed a second time,
 * giving one LocationForNote per array element.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathForNote implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String tag = "PathForNote";

    private long id;
    private String title;
    private String text;
    private String img_src;
    private String creation_date;
    private List<LocationForNote> locations;

    public PathForNote(JSONObject jsonObj) throws JSONException {
        fillFields(jsonObj);
    }

    private void fillFields(JSONObject jsonObj) throws JSONException {
        id = jsonObj.getLong("id");
        try {
            // The image path comes from the photo key, not img_src as in Path and Blogger.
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
            title = jsonObj.getString("titolo");
        } catch (JSONException e) {}
        try {
            text = jsonObj.getString("testo");
        } catch (JSONException e) {}

        // locations
        try {
            // If locations is absent the list stays null. If an element fails, the list keeps the
            // entries parsed before it and the rest are dropped.
            String locations_str = jsonObj.getString("locations");
            JSONArray array = new JSONArray(locations_str);
            locations = new ArrayList<LocationForNote>();
            for (int i = 0; i < array.length(); i++) {
                LocationForNote par = new LocationForNote(array.getJSONObject(i));
                locations.add(par);
            }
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

    /**
     * Returns the stored list itself, so edits made by the caller show up here.
     */
    public List<LocationForNote> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationForNote> locations) {
        this.locations = locations;
    }
}
