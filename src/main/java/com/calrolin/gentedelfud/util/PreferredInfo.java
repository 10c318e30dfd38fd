/*
 * Keeps the favourites in one static list that is loaded lazily from a private file and rewritten
 * in full after every change. isPreferred and setPreferred call loadPreferences first if the list
 * is still null. setPreferred then appends or removes entries, calls store, and notifies the
 * single registered listener. The file holds four lines per entry, in the order "id:", "name:",
 * "type:", "thumb_src:", and loadPreferences needs that order to rebuild each Preferred. All state
 * is static, so every screen in the process shares the same list and one listener.
 */
package com.calrolin.gentedelfud.util;

import android.content.Context;

import com.calrolin.gentedelfud.model.Preferred;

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

/**
 * Process-wide list of the user's favourite paths ("Itinerario") and products ("Prodotto"),
 * persisted as "key:value" lines in a private app file.
 */
public class PreferredInfo {

	/**
	 * Both loadPreferences and store use this name for the file in the app's private files
	 * directory.
	 */
	static String FILENAME = "gentedelfud_preferred_file";
	/**
	 * Stays null until loadPreferences runs, and getPrefs returns it as is, so callers can get
	 * null before the first load.
	 */
	private static List<Preferred> prefs;
	/**
	 * Only one listener is kept: setting another replaces the previous one, and setting null stops
	 * the notifications.
	 */
	private static ChangePreferredListener listener;

	/**
	 * Told after every change of the favourites.
	 */
	public interface ChangePreferredListener {
		public void onPreferredChanged();
	}

	public static void setOnChangePreferredListener(ChangePreferredListener listener) {
		PreferredInfo.listener = listener;
	}

	public static List<Preferred> getPrefs() {
		return prefs;
	}

	/**
	 * Matches on id and type together, so a path and a product with the same numeric id are
	 * separate favourites. For example, with only (5, "Prodotto") stored, isPreferred(context, 5,
	 * "Itinerario") returns false.
	 */
	public static boolean isPreferred(Context context, long id, String type) {

		// A detail screen can be restored before the list was loaded.
		if (prefs == null)
			loadPreferences(context);

		for (int i = 0; i < prefs.size(); i++) {
			if (prefs.get(i).getId() == id & prefs.get(i).getType().equals(type))
				return true;
		}
		return false;
	}

	public static void loadPreferences(Context context) {

		// The list is replaced by an empty one before reading, so a missing file or a read error
		// leaves an empty list, never null, and any unsaved in-memory entries are discarded.
		prefs = new ArrayList<Preferred>();

		try {
			FileInputStream fis = context.openFileInput(FILENAME);
			DataInputStream in = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			Preferred p = null;

			// An entry begins at "id:" and is added at "thumb_src:", its last field.
			while ((strLine = br.readLine()) != null) {

				// The substring offsets equal the prefix lengths: "id:" is 3, "name:" and "type:"
				// are 5, "thumb_src:" is 10, so "id:42" gives 42. Lines without a known prefix are
				// ignored, and an entry whose "thumb_src:" line never comes is never added.
				if (strLine.startsWith("id:"))
					p = new Preferred(Long.valueOf(strLine.substring(3)));
				else if (strLine.startsWith("name:"))
					p.setName(strLine.substring(5));
				else if (strLine.startsWith("type:"))
					p.setType(strLine.substring(5));
				else if (strLine.startsWith("thumb_src:")) {
					p.setThumb_src(strLine.substring(10));
					prefs.add(p);
				}
			}

			in.close();
			fis.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	public static void setPreferredPath(Context context, long id_path, String name, String thumb_src, boolean add) {
		setPreferred(context, id_path, name, thumb_src, "Itinerario", add);
	}

	public static void setPreferredProduct(Context context, long id_product, String name, String thumb_src, boolean add) {
		setPreferred(context, id_product, name, thumb_src, "Prodotto", add);
	}

	/**
	 * Adds the entry, or removes every entry with the same id and type; then stores the list and
	 * tells the listener.
	 */
	private static void setPreferred(Context context, long id, String name, String thumb_src, String type, boolean add) {

		if (prefs == null)
			loadPreferences(context);

		if (add) {
			Preferred p = new Preferred(id);
			p.setName(name);
			p.setType(type);
			p.setThumb_src(thumb_src);

			// No check for an existing entry is made here, so adding the same id and type twice
			// stores two entries, and a later removal deletes both.
			prefs.add(p);
		} else {
			// The loop walks backwards because remove(i) shifts only the elements already visited;
			// a forward loop would skip the element that follows each removal.
			for (int i = prefs.size() - 1; i >= 0; i--) {
				if (prefs.get(i).getId() == id & prefs.get(i).getType().equals(type))
					prefs.remove(i);
			}
		}

		// store runs on every call, even when no entry matched, so the file is always rewritten
		// from the list in memory.
		store(context);

		if (listener != null)
			listener.onPreferredChanged();
	}

	private static void store(Context context) {

		try {
			// Overwrites the file completely. Null fields are written as the text "null".
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);

			Preferred p;
			for (int i = 0; i < prefs.size(); i++) {

				p = prefs.get(i);
				// Writes the fields with the exact prefixes and order that loadPreferences parses;
				// changing either makes the stored favourites unreadable on the next load.
				out.println("id:" + p.getId());
				out.println("name:" + p.getName());
				out.println("type:" + p.getType());
				out.println("thumb_src:" + p.getThumb_src());
			}

			out.close();
			fos.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return;
	}

}
