/*
 * Keeps the Facebook session and profile in static fields shared across the whole process, and
 * persists them as "key:value" lines in a private app file. loadPreferences overwrites only the
 * fields whose keys it finds and leaves the rest unchanged, while saveFacebookData rewrites all
 * eight. Setters change memory only, so callers must save afterwards for a value to survive. A
 * missing file or an I/O error is ignored when loading and when saving.
 */
package com.calrolin.gentedelfud.facebook;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class FacebookData
{
	private static final String TAG = "FacebookData";
	private static Context context;
	
	/**
	 * 0 means no expiry or profile id has been stored; FacebookActivity tests both fields for
	 * that.
	 */
	private static long access_expires = 0;
	private static long fb_id = 0;
	private static String access_token;
	private static String name;
	private static String first_name;
	private static String last_name;
	private static String link;
	private static String session = "down"; 
	
	/**
	 * Resolved by openFileInput and openFileOutput inside the app's private files directory.
	 */
	private static String FILENAME = "FacebookData";
	
	public static void loadPreferences(Context con)
	{
		Log.d("FacebookData", "load Pref");
		String strLine;
		try
		{
			FileInputStream fis = con.openFileInput(FILENAME);
			DataInputStream in = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(in)); 
			while((strLine = br.readLine())!= null)
			{
				// the access token is never written to the log
				if(!strLine.startsWith("access_token:"))
				{
					Log.d("FacebookData", strLine);
				}
				if(strLine.startsWith("fb_id:"))
				{
					// Each substring offset equals its prefix length: "fb_id:" is six characters,
					// so "fb_id:42" yields 42.
					fb_id = Long.valueOf(strLine.substring(6));
				}
				else if(strLine.startsWith("access_token:"))
				{
					access_token = strLine.substring(13);
				}
				else if(strLine.startsWith("access_expires:"))
				{
					access_expires = Long.valueOf(strLine.substring(15));
				}
				else if(strLine.startsWith("name:"))
				{
					// "first_name:" and "last_name:" do not start with "name:", so the order of
					// these branches cannot mix up the keys.
					name = strLine.substring(5);
				}
				else if(strLine.startsWith("first_name:"))
				{
					first_name = strLine.substring(11);
				}
				else if(strLine.startsWith("last_name:"))
				{
					last_name = strLine.substring(10);
				}
				else if(strLine.startsWith("link:"))
				{
					link = strLine.substring(5);
				}
				else if(strLine.startsWith("session:"))
				{
					session = strLine.substring(8);
				}
			}
			in.close();
			fis.close();
		}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}
	}
	
	public static void saveFacebookData(Context con)
	{
		FileOutputStream fos;
		try 
		{
			// MODE_PRIVATE truncates any existing file, so each save replaces the whole previous
			// content.
			fos = con.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);
			// The line order here need not match loadPreferences, which finds keys by prefix
			// rather than by position.
			out.println("fb_id:"+fb_id);
			out.println("name:"+name);
			out.println("link:"+link);
			out.println("access_token:"+access_token);
			out.println("first_name:"+first_name);
			out.println("access_expires:"+access_expires);
			out.println("last_name:"+last_name);
			out.println("session:"+session);
			out.close();
			fos.close();
		}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}
	}

	/**
	 * session is stored and loaded, but nothing in FacebookData itself reads meaning into its
	 * value.
	 */
	public static String getSession() {
		return session;
	}

	public static void setSession(String session) {
		FacebookData.session = session;
	}

	public static long getFb_id() {
		return fb_id;
	}

	public static void setFb_id(long fb_id) {
		FacebookData.fb_id = fb_id;
	}

	public static String getAccess_token() {
		return access_token;
	}

	public static void setAccess_token(String access_token) {
		FacebookData.access_token = access_token;
	}

	public static long getAccess_expires() {
		return access_expires;
	}

	public static void setAccess_expires(long access_expires) {
		FacebookData.access_expires = access_expires;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		FacebookData.name = name;
	}

	public static String getFirst_name() {
		return first_name;
	}

	public static void setFirst_name(String first_name) {
		FacebookData.first_name = first_name;
	}

	public static String getLast_name() {
		return last_name;
	}

	public static void setLast_name(String last_name) {
		FacebookData.last_name = last_name;
	}

	public static String getLink() {
		return link;
	}

	public static void setLink(String link) {
		FacebookData.link = link;
	}
}
