/*
 * Builds a serializable route description from one JSONObject. It holds a name, description,
 * distance, duration, images, region, start and end places, a list of halts and details of a
 * blogger. fillFields reads the id, nome, descrizione, km_totale and durata keys strictly, so
 * their absence aborts the constructor; each other key falls back to null or zero. Halts arrive as
 * JSON text inside a string and are parsed again into Halt objects in array order. The
 * modification date is the only value converted, through Utils.string2Date.
 */
package com.calrolin.gentedelfud.model;

import com.calrolin.gentedelfud.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Path implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id_path;
    private String name;
    private String description;
    private String thumb_src;
    private String img_src;
    /**
     * Kept as the raw strings from km_totale and durata, so no unit or numeric conversion happens
     * here.
     */
    private String distance;
    private String duration;
    private String region;
    private long id_blogger;
    private String creation_date;
    /**
     * The only Date-typed field in this class; the creation and blogger dates stay strings.
     */
    private Date last_modify_date;
    private String start_city;
    private String start_province;
    private String end_city;
    private String end_province;
    private List<Halt> halts;
    private String blogger_name;
    private String blogger_surname;
    private String blogger_img;
    private String blogger_date;
    private String blog_name;
    /**
     * Not read from JSON; starts false and changes only through setDisplayRegion.
     */
    private boolean displayRegion = false;

    public Path(JSONObject jsonObj) throws JSONException {
        fillFields(jsonObj);
    }

    private void fillFields(JSONObject jsonObj) throws JSONException {
        id_path = jsonObj.getLong("id_itinerario");
        name = jsonObj.getString("nome");
        description = jsonObj.getString("descrizione");
        distance = jsonObj.getString("km_totale");
        duration = jsonObj.getString("durata");
        // A missing thumbnail leaves thumb_src null, the same result the explicit assignments
        // below give for img_src and region.
        try {
            thumb_src = jsonObj.getString("thumb_src");
        } catch (JSONException e) {}
        try {
            img_src = jsonObj.getString("img_src");
        } catch (JSONException e) {
            img_src = null;
        }
        try {
            region = jsonObj.getString("regione");
        } catch (JSONException e) {
            region = null;
        }
        try {
            creation_date = jsonObj.getString("data_inserimento");
        } catch (JSONException e) {
            creation_date = null;
        }
        // Only a JSONException from the key lookup is caught here; the value Utils.string2Date
        // returns is stored as it comes back.
        try {
            last_modify_date = Utils.string2Date(jsonObj.getString("data_ultima_modifica"));
        } catch (JSONException e) {
            last_modify_date = null;
        }
        // The four place keys share one try and are read in order. If tappa_fine_comune is
        // missing, the start city and province keep their values while both end fields stay null.
        try {
            start_city = jsonObj.getString("tappa_inizio_comune");
            start_province = jsonObj.getString("tappa_inizio_provincia");
            end_city = jsonObj.getString("tappa_fine_comune");
            end_province = jsonObj.getString("tappa_fine_provincia");
        } catch (JSONException e) {}

        // halts
        try {
            // Halts are JSON text inside a string and are parsed a second time. If tappe is
            // absent, halts stays null. If a halt fails to parse, the list keeps the halts before
            // it and stops there.
            String halts_str = jsonObj.getString("tappe");
            JSONArray array = new JSONArray(halts_str);
            halts = new ArrayList<Halt>();
            for (int i = 0; i < array.length(); i++) {
                Halt halt = new Halt(array.getJSONObject(i));
                halts.add(halt);
            }
        } catch (JSONException e) {
        }
        // blogger
        try {
            // Each blogger detail is optional and read on its own. A missing id_blogger leaves the
            // default 0, and a missing string leaves null.
            blogger_name = jsonObj.getString("blogger_name");
        } catch (JSONException e) {}
        try {
            blogger_surname = jsonObj.getString("blogger_surname");
        } catch (JSONException e) {}
        try {
            id_blogger = jsonObj.getLong("id_blogger");
        } catch (JSONException e) {}
        try {
            blogger_img = jsonObj.getString("blogger_img");
        } catch (JSONException e) {}
        try {
            blogger_date = jsonObj.getString("blogger_date");
        } catch (JSONException e) {}
        try {
            blog_name = jsonObj.getString("nome_blog");
        } catch (JSONException e) {}
    }

    public String getBlogger_name() {
        return blogger_name;
    }

    public void setBlogger_name(String blogger_name) {
        this.blogger_name = blogger_name;
    }

    public String getBlogger_surname() {
        return blogger_surname;
    }

    public void setBlogger_surname(String blogger_surname) {
        this.blogger_surname = blogger_surname;
    }

    public String getBlogger_img() {
        return blogger_img;
    }

    public void setBlogger_img(String blogger_img) {
        this.blogger_img = blogger_img;
    }

    public String getBlogger_date() {
        return blogger_date;
    }

    public void setBlogger_date(String blogger_date) {
        this.blogger_date = blogger_date;
    }

    public String getBlog_name() {
        return blog_name;
    }

    public void setBlog_name(String blog_name) {
        this.blog_name = blog_name;
    }

    public long getId_path() {
        return id_path;
    }

    public void setId_path(long id_path) {
        this.id_path = id_path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumb_src() {
        return thumb_src;
    }

    public void setThumb_src(String thumb_source) {
        this.thumb_src = thumb_source;
    }

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_source) {
        this.img_src = img_source;
    }

    public long getId_blogger() {
        return id_blogger;
    }

    public void setId_blogger(long id_blogger) {
        this.id_blogger = id_blogger;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public Date getLast_modify_date() {
        return last_modify_date;
    }

    public void setLast_modify_date(Date last_modify_date) {
        this.last_modify_date = last_modify_date;
    }

    public String getStart_city() {
        return start_city;
    }

    public void setStart_city(String start_city) {
        this.start_city = start_city;
    }

    public String getStart_province() {
        return start_province;
    }

    public void setStart_province(String start_province) {
        this.start_province = start_province;
    }

    public String getEnd_city() {
        return end_city;
    }

    public void setEnd_city(String end_city) {
        this.end_city = end_city;
    }

    public String getEnd_province() {
        return end_province;
    }

    public void setEnd_province(String end_province) {
        this.end_province = end_province;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this path.
     */
    public List<Halt> getHalts() {
        return halts;
    }

    public void setHalts(List<Halt> halts) {
        this.halts = halts;
    }

    public boolean isDisplayRegion() {
        return displayRegion;
    }

    public void setDisplayRegion(boolean displayRegion) {
        this.displayRegion = displayRegion;
    }

}
