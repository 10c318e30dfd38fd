/*
 * Static helpers that turn server text into values: a date is parsed with two SimpleDateFormat
 * patterns tried in turn, and a phone number is cut down to the digits a tel: link needs.
 */
package com.calrolin.gentedelfud.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small conversions shared by the models and the screens.
 */
public class Utils {

	/**
	 * Reads a server date ("yyyy-MM-dd HH:mm:ss", or just "yyyy-MM-dd"). Returns null for a text
	 * it cannot read, such as "null" or an empty string.
	 */
	public static Date string2Date(String date) {
		if (date == null)
			return null;
		try {
			// The full pattern must go first: parse stops at the end of a match, so the date-only
			// pattern would also accept a full timestamp and silently drop its time.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY).parse(date);
		} catch (ParseException e) {}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).parse(date);
		} catch (ParseException e) {}
		return null;
	}

	/**
	 * Keeps the digits of a phone number and a leading "+", so that it can follow "tel:". The text
	 * "null" (no phone) and null come back as "null"; the result is never null.
	 */
	public static String getPhoneNumber(String phone) {
		if (phone == null || phone.equals("null"))
			return "null";
		// Example: " +39 055-123" keeps the leading "+" and the digits "39055123", giving
		// "+39055123". A "+" anywhere else is dropped, and a text with no digits ends as "" or
		// "+", both returned as "null".
		String number = phone.trim().startsWith("+") ? "+" : "";
		number += phone.replaceAll("[^0-9]", "");
		if (number.length() == 0 || number.equals("+"))
			return "null";
		return number;
	}

}
