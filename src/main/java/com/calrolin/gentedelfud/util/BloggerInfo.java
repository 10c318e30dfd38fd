/*
 * Keeps the logged-in blogger's identity and the items they added in static fields, mirrored to a
 * private app file. loadPreferences parses that file back into the fields; each item-list setter
 * replaces the list and rewrites the whole file, and setBloggerId and setLogged keep the logged
 * flag in step with the id before saving. The username, blog and photo setters change memory only
 * and reach the file on the next store.
 */
package com.calrolin.gentedelfud.util;

import android.content.Context;

import com.calrolin.gentedelfud.model.AddedByBlogger;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.model.Product;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class BloggerInfo {

	static String FILENAME = "gentedelfud_blogger_file";
	/**
	 * -1 means no blogger; logged is derived from this value on each load and in setBloggerId.
	 */
	private static long bloggerId = -1;
	private static String username;
	private static String blog;
	private static String photo;
	private static boolean logged;
	private static List<AddedByBlogger> prefs;

	public static List<AddedByBlogger> getPrefs() {
		return prefs;
	}

	public static void setPrefs(List<AddedByBlogger> prefs) {
		BloggerInfo.prefs = prefs;
	}

	public static boolean isPreferred(Context context, long id_path, String type) {

		// Requires prefs to have been filled by loadPreferences or a setter, since it starts null.
		// An item matches only when both its id and its type text are equal.
		for (int i = 0; i < prefs.size(); i++) {
			if (prefs.get(i).getId() == id_path & prefs.get(i).getType().equals(type))
				return true;
		}
		return false;
	}

	public static void loadPreferences(Context context) {

		// The list is replaced before reading, so a missing or unreadable file leaves it empty.
		prefs = new ArrayList<AddedByBlogger>();

		try {
			FileInputStream fis = context.openFileInput(FILENAME);
			DataInputStream in = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			AddedByBlogger p = null;

			while ((strLine = br.readLine()) != null) {

				// Each line is a key, a colon and a value, and each substring offset equals its
				// prefix length, so "bloggerId:42" yields 42. Item keys must follow an id: line,
				// which creates the entry, and the entry joins the list only on its thumb_src:
				// line, matching the order store writes.
				if (strLine.startsWith("bloggerId:"))
					bloggerId = Long.valueOf(strLine.substring(10));
				else if (strLine.startsWith("username:"))
					username = strLine.substring(9);
				else if (strLine.startsWith("blog:"))
					blog = strLine.substring(5);
				else if (strLine.startsWith("photo:"))
					photo = strLine.substring(6);
				else if (strLine.startsWith("id:"))
					p = new AddedByBlogger(Long.valueOf(strLine.substring(3)));
				else if (strLine.startsWith("name:"))
					p.setName(strLine.substring(5));
				else if (strLine.startsWith("type:"))
					p.setType(strLine.substring(5));
				else if (strLine.startsWith("date:"))
					p.setDate(strLine.substring(5));
				else if (strLine.startsWith("blogger_name:"))
					p.setBlogger_name(strLine.substring(13));
				else if (strLine.startsWith("thumb_src:")) {
					p.setThumb_src(strLine.substring(10));
					prefs.add(p);
				}
			}

			in.close();
			fis.close();

		} catch (FileNotFoundException e) { 
		} catch (IOException e) { 
		} finally {
			// Runs even after a failed read, so with no file logged stays false unless an id was
			// already set in memory.
			if (bloggerId == -1)
				logged = false;
			else
				logged = true;
		}
	}

	public static void setAddedByBloggersPaths(Context context, List<Path> values, String name) {
		// The list is replaced rather than appended to, then the file is rewritten; paths get a
		// fixed type text.
		prefs = new ArrayList<AddedByBlogger>();

		for (int i = 0; i < values.size(); i++) {
			AddedByBlogger p = new AddedByBlogger(values.get(i).getId_path());
			p.setName(values.get(i).getName());
			p.setType("Itinerario");
			p.setDate(values.get(i).getCreation_date());
			p.setThumb_src(values.get(i).getThumb_src());
			p.setBlogger_name(name);

			prefs.add(p);
		}

		store(context);
	}

	public static void setAddedByBloggersProducts(Context context, List<Product> values, String name) {
		prefs = new ArrayList<AddedByBlogger>();

		for (int i = 0; i < values.size(); i++) {
			AddedByBlogger p = new AddedByBlogger(values.get(i).getId_product());
			p.setName(values.get(i).getName());
			// Products keep their own category as type, unlike paths and producers.
			p.setType(values.get(i).getCategory_product());
			p.setDate(values.get(i).getCreation_date());
			p.setThumb_src(values.get(i).getImg_src());
			p.setBlogger_name(name);

			prefs.add(p);
		}

		store(context);
	}

	public static void setAddedByBloggersProducers(Context context, List<Producer> values, String name) {
		prefs = new ArrayList<AddedByBlogger>();

		for (int i = 0; i < values.size(); i++) {
			AddedByBlogger p = new AddedByBlogger(values.get(i).getId_producer());
			p.setName(values.get(i).getName());
			p.setType("Produttore");
			p.setDate(values.get(i).getCreation_date());
			p.setThumb_src(values.get(i).getImg_src());
			p.setBlogger_name(name);

			prefs.add(p);
		}

		store(context);
	}

	private static void store(Context context) {

		try {
			// MODE_PRIVATE replaces the file, so each store writes the full state: four blogger
			// lines, then six lines per item ending with thumb_src. A null field is written as the
			// text null and reads back as that text. I/O errors are ignored.
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);

			out.println("bloggerId:" + bloggerId);
			out.println("username:" + username);
			out.println("blog:" + blog);
			out.println("photo:" + photo);

			AddedByBlogger p;
			for (int i = 0; i < prefs.size(); i++) {

				p = prefs.get(i);
				out.println("id:" + p.getId());
				out.println("name:" + p.getName());
				out.println("type:" + p.getType());
				out.println("date:" + p.getDate());
				out.println("blogger_name:" + p.getBlogger_name());
				out.println("thumb_src:" + p.getThumb_src());
			}

			out.close();
			fos.close();

		} catch (FileNotFoundException e) { 
		} catch (IOException e) { 
		}

		return;
	}

	public static boolean isLogged(Context context) {
		// Only a -1 id triggers a reload, so once an id is set the in-memory flag is returned
		// without reading the file.
		if (bloggerId == -1)
			loadPreferences(context);

		return logged;
	}

	public static void setLogged(Context context, boolean isLogged) {
		logged = isLogged;
		// Logging out also clears the id, so the next isLogged call reloads the file.
		if (!logged)
			bloggerId = -1;

		store(context);
	}

	public static long getBloggerId(Context context) {
		return bloggerId;
	}

	public static void setBloggerId(Context context, long bloggerId) {
		BloggerInfo.bloggerId = bloggerId;

		if (bloggerId != -1)
			logged = true;
		else
			logged = false;

		store(context);
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		BloggerInfo.username = username;
	}

	public static String getBlog() {
		return blog;
	}

	public static void setBlog(String blog) {
		BloggerInfo.blog = blog;
	}
	
	public static String getPhoto(){
		return photo;
	}

	public static void setPhoto(String photo) {
		BloggerInfo.photo = photo;
	}

}
