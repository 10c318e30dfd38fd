/*
 * Maps one JSONObject onto a product category holding an id, a name and an optional image path;
 * after the constructor reads the JSON, the fields are plain getters and setters.
 */
package com.calrolin.gentedelfud.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private long id_product_category;
    private String name;
    private String img_src;

    public Category(JSONObject jsonObj) throws JSONException {
        fillFields(jsonObj);
    }

    private void fillFields(JSONObject jsonObj) throws JSONException {
        // The id key differs between inputs: id_prodotto_categoria is tried first and id_prodotto
        // is the fallback. If neither exists, the second JSONException escapes the constructor.
        try {
            id_product_category = jsonObj.getLong("id_prodotto_categoria");
        } catch (JSONException e) {
            id_product_category = jsonObj.getLong("id_prodotto");
        }
        name = jsonObj.getString("nome");
        try {
            img_src = jsonObj.getString("img_src");
        } catch (JSONException e) {
            img_src = null;
        }
    }

    public long getId_product_category() {
        return id_product_category;
    }

    public void setId_product_category(long id_product_category) {
        this.id_product_category = id_product_category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

}
