/*
 * Plain holder for a favourite, identified by the id passed to the constructor. Name, type and
 * thumbnail stay null until set, and PreferredAdapter reads them to draw a row.
 */
package com.calrolin.gentedelfud.model;

/**
 * Local favourite (a path, type "Itinerario", or a product, type "Prodotto"), kept by
 * PreferredInfo. Not built from JSON.
 */
public class Preferred {

	private long id;
	private String name;
	private String type;
	private String thumb_src;

	public Preferred(long id) {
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

	public String getThumb_src() {
		return thumb_src;
	}

	public void setThumb_src(String thumb_src) {
		this.thumb_src = thumb_src;
	}
	
}
