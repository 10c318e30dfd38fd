/*
 * Builds a producer from one JSON object in a single pass through fillFields. The id and name are
 * read unguarded and first; every later key is read in its own try, so it falls back to the
 * field's default: null for most strings, the text "null" for the contacts, 0 for numbers, -1 for
 * the cap. Paragraphs are built one per array element through the Paragraph constructor into a
 * list created at the field. The constructor calls fillFields once, and everything after that is
 * getters and setters that return and replace the fields directly.
 */
package com.calrolin.gentedelfud.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Producer built from one JSON object. Only "id_produttore" and "ragione_sociale" are required.
 * The contact fields hold the text "null" when absent, and the paragraph list is never null.
 */
public class Producer implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id_producer;
	private String name;
	private String address;
	/**
	 * Held as an int, so a cap such as "00184" is stored as 184 and its leading zeros are lost.
	 */
	private int zipCode;
	private String city;
	private String province;
	private String region;
	private String img_src;
	private String thumb_src;
	private double lat;
	private double lng;
	/**
	 * These initialisers run before the constructor body, so the value survives when a read in
	 * fillFields throws.
	 */
	private String phone = "null";
	private String email = "null";
	private String link = "null";
	private int products_num;
	/**
	 * getParagraph returns this same list, not a copy, so changes made through it reach the
	 * Producer.
	 */
	private List<Paragraph> paragraph = new ArrayList<Paragraph>();
	/**
	 * Kept as the text received; nothing here parses it as a date.
	 */
	private String creation_date;
	private String blogger_name;
	private String blogger_surname;
	private String blogger_img;
	private String blogger_date;
	private String blog_name;
	/**
	 * Stays 0 when "id_blogger" is absent or non-numeric.
	 */
	private long id_blogger;

	public Producer(JSONObject jsonObj) throws JSONException {
		
		fillFields(jsonObj);
		
	}

	/**
	 * Throws only when "id_produttore" or "ragione_sociale" is missing. Each other read catches
	 * its own JSONException.
	 */
	private void fillFields(JSONObject jsonObj) throws JSONException {
		
		// Both unguarded reads come first, so a missing id or name aborts construction before any
		// optional field is read.
		id_producer = jsonObj.getLong("id_produttore");
		name = jsonObj.getString("ragione_sociale");
		try {
			address = jsonObj.getString("indirizzo");
		} catch (JSONException ignored) {}
		try {
			// A number or a numeric string is accepted here; anything else goes to the catch.
			zipCode = jsonObj.getInt("cap");
		} catch (JSONException e) {
			// -1 marks a missing or non-numeric cap, as in ProducersForPathNote.
			zipCode = -1;
		}
		try {
			city = jsonObj.getString("citta");
		} catch (JSONException ignored) {}
		try {
			province = jsonObj.getString("provincia");
		} catch (JSONException ignored) {}
		try {
			region = jsonObj.getString("regione");
		} catch (JSONException ignored) {}
		try {
			img_src = jsonObj.getString("img_src");
		} catch (JSONException ignored) {}
		try {
			thumb_src = jsonObj.getString("thumb_src");
		} catch (JSONException ignored) {}
		try {
			// When absent, lat and lng keep their default 0.0.
			lat = jsonObj.getDouble("latitude");
		} catch (JSONException ignored) {}
		try {
			lng = jsonObj.getDouble("longitude");
		} catch (JSONException ignored) {}
		
		// The contacts keep "null" when absent; getString also gives "null" for a JSON null.
		try {
			phone = jsonObj.getString("telefono");
		} catch (JSONException ignored) {}
		try {
			email = jsonObj.getString("email");
		} catch (JSONException ignored) {}
		try {
			link = jsonObj.getString("link");
		} catch (JSONException ignored) {}
		
		try {
			// Stays 0 when absent or non-numeric, the same value a producer with no products would
			// have.
			products_num = jsonObj.getInt("num_prodotti");
		} catch (JSONException ignored) {}
		
		// "paragrafo" may be an array or an array encoded as a string. A bad element keeps the
		// paragraphs read before it.
		try {
			JSONArray array = new JSONArray(jsonObj.getString("paragrafo"));
			for(int i = 0; i < array.length(); i++) {
				// Paragraph guards all its own reads, so the loop is cut short only by an element
				// that is not a JSON object.
				paragraph.add(new Paragraph(array.getJSONObject(i)));
			}
		} catch (JSONException ignored) {}
		
		try {
			creation_date = jsonObj.getString("data_inserimento");
		} catch (JSONException ignored) {}

		try {
			// The blogger and blog fields each stay null when their key is absent.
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getZipCode() {
		return zipCode;
	}

	public void setZipCode(int zipCode) {
		this.zipCode = zipCode;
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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getProducts_num() {
		return products_num;
	}

	public void setProducts_num(int products_num) {
		this.products_num = products_num;
	}

	public List<Paragraph> getParagraph() {
		return paragraph;
	}

	public void setParagraph(List<Paragraph> paragraph) {
		this.paragraph = paragraph;
	}

	public String getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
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

	public long getId_blogger() {
		return id_blogger;
	}

	public void setId_blogger(long id_blogger) {
		this.id_blogger = id_blogger;
	}
	
}
