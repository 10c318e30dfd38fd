/*
 * Builds a product record from one JSON object with Italian keys, copying each value into a field
 * that the getters and setters expose afterwards. The constructor hands the object to fillFields,
 * which requires only the product id and name. Every other key is read inside its own try, so when
 * it is absent the field keeps its Java default: null, or 0 for numbers. One key holds JSON array
 * text that becomes a list of Paragraph objects.
 */
package com.calrolin.gentedelfud.model;

import com.calrolin.gentedelfud.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

	private long id_product;
	private String name;
	private String description;
	private String thumb_src;
	private String img_src;
	private String spring;
	private String summer;
	private String winter;
	private String autumn;
	private String blogger_name;
	private String blogger_surname;
	private long id_blogger;
	private String blogger_img;
	private int state;
	/**
	 * Kept as the raw JSON text, unlike last_modify_date, which is turned into a Date when read.
	 */
	private String creation_date;
	private String map_ico;
	private String map_ico_hover;
	private String map_ico_mini;
	private Date last_modify_date;
	private long id_product_category;
	private String product_name;
	/**
	 * Filled from nome_categoria, or from categoria when the first key is absent; see the fallback
	 * in fillFields.
	 */
	private String category_name;
	private String category_product;
	/**
	 * Stays null when the paragrafo key is missing or its text is not a JSON array, and holds a
	 * partial list when reading stops partway through the array.
	 */
	private List<Paragraph> paragraph;
	private int producers_num;
	private String blog_name;
	private String blogger_date;
	
	public Product(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}
	
	/**
	 * Reads keys in a fixed order, which matters for category_name because its fallback must run
	 * after its primary key. A JSONException from a required key ends construction, so no
	 * half-filled Product reaches the caller.
	 */
	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		// Required: with no id_prodotto, getLong throws and the constructor fails.
		id_product = jsonObj.getLong("id_prodotto");
		try {
			thumb_src = jsonObj.getString("thumb_src");
		} catch (JSONException ignored) {}
		try {
			category_name = jsonObj.getString("nome_categoria");
		} catch (JSONException ignored) {}
		try {
			// Goes through the setter rather than direct assignment; the setter only stores the
			// value.
			setCategory_product(jsonObj.getString("categoria_prodotto"));
		} catch (JSONException ignored) {}
		try {
			// Only overwrites when nome_categoria gave nothing, so a payload with both keys keeps
			// the nome_categoria value.
			if(category_name == null)
				category_name = jsonObj.getString("categoria");
		} catch (JSONException ignored) {}
		// Stays 0 when absent, which reads the same as an explicit 0.
		try {
			id_product_category = jsonObj.getLong("id_prodotto_categoria");
		} catch (JSONException ignored) {}
		// Required like the id; it is read after the optional category keys, but a throw here
		// still discards the whole object.
		name = jsonObj.getString("nome");
		
		try {
			img_src = jsonObj.getString("img_src");
		} catch (JSONException e) {
			img_src = null;
		}
		// Each of these ten reads has its own try, so a missing key leaves only its own field unset.
		try {
			description = jsonObj.getString("descrizione");
		} catch (JSONException ignored) {}
		try {
			spring = jsonObj.getString("primavera");
		} catch (JSONException ignored) {}
		try {
			summer = jsonObj.getString("estate");
		} catch (JSONException ignored) {}
		try {
			winter = jsonObj.getString("inverno");
		} catch (JSONException ignored) {}
		try {
			autumn = jsonObj.getString("autunno");
		} catch (JSONException ignored) {}
		try {
			map_ico = jsonObj.getString("map_ico");
		} catch (JSONException ignored) {}
		try {
			map_ico_hover = jsonObj.getString("map_ico_hover");
		} catch (JSONException ignored) {}
		try {
			map_ico_mini = jsonObj.getString("map_ico_mini");
		} catch (JSONException ignored) {}
		try {
			state = jsonObj.getInt("stato");
		} catch (JSONException ignored) {}
		try {
			product_name = jsonObj.getString("nome_prodotto");
		} catch (JSONException ignored) {}
		
		try {
			creation_date = jsonObj.getString("data_inserimento");
		} catch (JSONException e) {
			creation_date = null;
		}
		
		try {
			// Only a missing or non-text key is caught here; turning the text into a Date is left
			// to Utils.string2Date.
			last_modify_date = Utils.string2Date(jsonObj.getString("data_ultima_modifica"));
		} catch (JSONException e) {
			last_modify_date = null;
		}
		
		try {
			// The value is read as text and parsed again, so the payload carries the paragraphs as
			// a JSON-encoded string inside this object.
			String paragraphs_str = jsonObj.getString("paragrafo");
			JSONArray array = new JSONArray(paragraphs_str);
			// The list is created before the loop, so if the element at index 1 of a three-element
			// array is not an object, the catch keeps a list with just the index 0 Paragraph.
			paragraph = new ArrayList<Paragraph>();
			for(int i = 0; i < array.length(); i++) {
				Paragraph par = new Paragraph(array.getJSONObject(i));
				paragraph.add(par);
			}
		} catch (JSONException ignored) {}
		
		try {
			// Defaults to 0 when num_produttori is missing.
			producers_num = jsonObj.getInt("num_produttori");
		} catch (JSONException ignored) {}

		// The blogger and blog keys below are all optional and independent of one another.
		try {
			blogger_name = jsonObj.getString("blogger_name");
		} catch (JSONException ignored) {}

		try {
			blogger_surname = jsonObj.getString("blogger_surname");
		} catch (JSONException ignored) {}
		
		try {
			id_blogger = jsonObj.getLong("id_blogger");
		} catch (JSONException ignored) {}
		
		try {
			blogger_img = jsonObj.getString("blogger_img");
		} catch (JSONException ignored) {}
		
		try {
			blogger_date = jsonObj.getString("blogger_date");
		} catch (JSONException ignored) {}

		try {
			blog_name = jsonObj.getString("nome_blog");
		} catch (JSONException ignored) {}
		
	}

	public long getId_product() {
		return id_product;
	}

	public void setId_product(long id_product) {
		this.id_product = id_product;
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

	public long getId_blogger() {
		return id_blogger;
	}

	public void setId_blogger(long id_blogger) {
		this.id_blogger = id_blogger;
	}

	public String getBlogger_img() {
		return blogger_img;
	}

	public void setBlogger_img(String blogger_img) {
		this.blogger_img = blogger_img;
	}

	public String getImg_src() {
		return img_src;
	}

	public void setImg_src(String img_src) {
		this.img_src = img_src;
	}

	public String getThumb_src() {
		return thumb_src;
	}

	public void setThumb_src(String thumb_src) {
		this.thumb_src = thumb_src;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public long getId_product_category() {
		return id_product_category;
	}

	public void setId_product_category(long id_product_category) {
		this.id_product_category = id_product_category;
	}

	public String getSpring() {
		return spring;
	}

	public void setSpring(String spring) {
		this.spring = spring;
	}

	public String getSummer() {
		return summer;
	}

	public void setSummer(String summer) {
		this.summer = summer;
	}

	public String getWinter() {
		return winter;
	}

	public void setWinter(String winter) {
		this.winter = winter;
	}

	public String getAutumn() {
		return autumn;
	}

	public void setAutumn(String autumn) {
		this.autumn = autumn;
	}

	public String getMap_ico() {
		return map_ico;
	}

	public void setMap_ico(String map_ico) {
		this.map_ico = map_ico;
	}

	public String getMap_ico_hover() {
		return map_ico_hover;
	}

	public void setMap_ico_hover(String map_ico_hover) {
		this.map_ico_hover = map_ico_hover;
	}

	public String getMap_ico_mini() {
		return map_ico_mini;
	}

	public void setMap_ico_mini(String map_ico_mini) {
		this.map_ico_mini = map_ico_mini;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * Returns the stored list itself, so callers that change it change this product.
	 */
	public List<Paragraph> getParagraph() {
		return paragraph;
	}

	public void setParagraph(List<Paragraph> paragraph) {
		this.paragraph = paragraph;
	}

	public int getProducers_num() {
		return producers_num;
	}

	public void setProducers_num(int producers_num) {
		this.producers_num = producers_num;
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

	public String getCategory_product() {
		return category_product;
	}

	public void setCategory_product(String category_product) {
		this.category_product = category_product;
	}
	
}
