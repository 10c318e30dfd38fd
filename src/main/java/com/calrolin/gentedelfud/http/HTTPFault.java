/*
 * Holds a server error's message and numeric code, taking them from an error reply's "message" and
 * "response_code" keys. A missing or unreadable key falls back to "Unknown reason" or -1, the same
 * defaults the other constructors use.
 */
package com.calrolin.gentedelfud.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPFault {
	private static String RESPONSE_TYPE_ITEM = "response_type";
	private static String CODE_ITEM = "response_code";
	private static String MESSAGE_ITEM = "message";

	private String message;
	/**
	 * -1 means no code was supplied.
	 */
	private int code;

	public HTTPFault(JSONObject over) {
		try {
			this.message = over.getString(MESSAGE_ITEM);
		} catch (JSONException exc) {
			this.message = "Unknown reason";
		}

		try {
			this.code = over.getInt(CODE_ITEM);
		} catch (JSONException exc) {
			this.code = -1;
		}
	}
	
	public HTTPFault (String message) {
		this.message = message;
		this.code = -1;
	}
	
	public HTTPFault() {
		this.message = "Unknown reason";
		this.code = -1;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
