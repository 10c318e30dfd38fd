/*
 * Builds a serializable blogger profile from one JSONObject and exposes every value through plain
 * getters and setters. The constructor hands the object to fillFields. There, only a missing id,
 * username, first name or last name aborts construction; every other key is optional. Nested
 * products, producers and paths arrive as JSON text inside a string value and are parsed a second
 * time into Product, Producer and Path objects. After construction nothing is recalculated:
 * counts, lists and the display flag change only through the setters.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blogger implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id_blogger;
    private String username;
    private String name;
    private String lastname;
    private String blog_link;
    private String added_date;
    private String description;
    private String img_src;
    private String thumb_src;
    private String blog_name;
    private int products_num;
    private ArrayList<Product> products;
    private int producers_num;
    private int paths_num;
    private ArrayList<Producer> producers;
    private ArrayList<Path> paths;
    /**
     * Presentation flag that no JSON key sets; it starts false and changes only through
     * setDisplayRegion.
     */
    private boolean displayRegion = false;

    public Blogger(JSONObject jsonObj) throws JSONException {
        fillFields(jsonObj);
    }

    /**
     * JSON keys map onto differently named fields, e.g. nome to name and cognome to lastname. A
     * JSONException from any of the four strict reads below propagates out of the constructor.
     */
    private void fillFields(JSONObject jsonObj) throws JSONException {
        id_blogger = jsonObj.getLong("id_blogger");
        username = jsonObj.getString("username");
        name = jsonObj.getString("nome");
        lastname = jsonObj.getString("cognome");
        // A missing thumbnail or image key leaves null rather than failing, so callers must check
        // before using these paths.
        try {
            thumb_src = jsonObj.getString("thumb_src");
        } catch (JSONException e) {
            thumb_src = null;
        }
        try {
            img_src = jsonObj.getString("img_src");
        } catch (JSONException e) {
            img_src = null;
        }
        // Both reads share one try. If nome_blog is absent, link_blog is never read and both stay
        // null. If only link_blog is absent, blog_name keeps its value.
        try {
            blog_name = jsonObj.getString("nome_blog");
            blog_link = jsonObj.getString("link_blog");
        } catch (JSONException e) {}
        // The date stays a raw string here, unlike Path, which converts its modification date to a
        // Date.
        try {
            added_date = jsonObj.getString("data_inserimento");
        } catch (JSONException e) {}
        try {
            description = jsonObj.getString("descrizione");
        } catch (JSONException e) {}

        // lists
        JSONArray array;
        int i;
        // Counts are read on their own and never derived from the list sizes, so products_num may
        // differ from products.size(). A missing or non-integer count becomes 0.
        try {
            products_num = jsonObj.getInt("num_prodotti");
        } catch (JSONException e) {
            products_num = 0;
        }
        try {
            producers_num = jsonObj.getInt("num_produttori");
        } catch (JSONException e) {
            producers_num = 0;
        }
        try {
            paths_num = jsonObj.getInt("num_itinerari");
        } catch (JSONException e) {
            paths_num = 0;
        }
        // The list value is itself JSON text: it is fetched as a string and parsed again. If the
        // key is missing, products stays null rather than empty. If the third of five elements
        // fails to parse, the list keeps the first two and the rest are dropped without notice.
        try {
            String products_str = jsonObj.getString("prodotti");
            array = new JSONArray(products_str);
            products = new ArrayList<Product>();
            for (i = 0; i < array.length(); i++) {
                Product p = new Product(array.getJSONObject(i));
                products.add(p);
            }
        } catch (JSONException e) {}
        // Same pattern as products: null when the key is absent, and cut short at the first
        // element that fails.
        try {
            String producers_str = jsonObj.getString("produttori");
            array = new JSONArray(producers_str);
            producers = new ArrayList<Producer>();
            for (i = 0; i < array.length(); i++) {
                Producer p = new Producer(array.getJSONObject(i));
                producers.add(p);
            }
        } catch (JSONException e) {}
        // Same pattern for paths; each Path then runs its own lenient parsing on its nested
        // object.
        try {
            String paths_str = jsonObj.getString("itinerari");
            array = new JSONArray(paths_str);
            paths = new ArrayList<Path>();
            for (i = 0; i < array.length(); i++) {
                Path p = new Path(array.getJSONObject(i));
                paths.add(p);
            }
        } catch (JSONException e) {}
    }

    public boolean isDisplayRegion() {
        return displayRegion;
    }

    public void setDisplayRegion(boolean displayRegion) {
        this.displayRegion = displayRegion;
    }

    public long getId_blogger() {
        return id_blogger;
    }

    public void setId_blogger(long id_blogger) {
        this.id_blogger = id_blogger;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlog_name() {
        return blog_name;
    }

    public void setBlog_name(String blog_name) {
        this.blog_name = blog_name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getBlog_link() {
        return blog_link;
    }

    public void setBlog_link(String blog_link) {
        this.blog_link = blog_link;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public int getProducts_num() {
        return products_num;
    }

    public void setProducts_num(int products_num) {
        this.products_num = products_num;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller are seen by this
     * blogger.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public int getProducers_num() {
        return producers_num;
    }

    public void setProducers_num(int producers_num) {
        this.producers_num = producers_num;
    }

    public int getPaths_num() {
        return paths_num;
    }

    public void setPaths_num(int paths_num) {
        this.paths_num = paths_num;
    }

    public ArrayList<Producer> getProducers() {
        return producers;
    }

    public void setProducers(ArrayList<Producer> producers) {
        this.producers = producers;
    }

    public ArrayList<Path> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<Path> paths) {
        this.paths = paths;
    }

    public String getThumb_src() {
        return thumb_src;
    }

    public void setThumb_src(String thumb_src) {
        this.thumb_src = thumb_src;
    }
}
