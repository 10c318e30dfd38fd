/*
 * Mutable holder built from an id, with the remaining fields filled in through setters.
 * BloggerDetailsActivity reads its id to open the matching details screen.
 */
package com.calrolin.gentedelfud.model;

/**
 * Local record of something a blogger added (a path, product or producer), kept by BloggerInfo.
 * Not built from JSON.
 */
public class AddedByBlogger {

	/**
	 * Id of the product, producer or path, sent as the matching extra when its row is tapped.
	 */
	private long id;
	private String name;
	/**
	 * A text tag for the kind of item; BloggerDetailsActivity picks the screen from its own shown
	 * field, not from this value.
	 */
	private String type;
	/**
	 * Held as text, exactly as given.
	 */
	private String date;
	private String blogger_name;
	private String thumb_src;

	public AddedByBlogger(long id) {
		this.id = id;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBlogger_name() {
		return blogger_name;
	}

	public void setBlogger_name(String blogger_name) {
		this.blogger_name = blogger_name;
	}

	public String getThumb_src() {
		return thumb_src;
	}

	public void setThumb_src(String thumb_src) {
		this.thumb_src = thumb_src;
	}
	
}
