/*
 * Marker that carries either a home map Item or a ProducersForPathNote; the overlay reads
 * whichever one its mode uses, and the other stays null. Each constructor starts an IconLoader on
 * the thumbnail URL. The download runs off the UI thread, then onPostExecute swaps in the image
 * framed by ImagesManipulator and redraws the map. The MapView is kept so that the loader can
 * redraw it and the overlay can zoom it.
 */
package com.calrolin.gentedelfud.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.calrolin.gentedelfud.model.Item;
import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.calrolin.gentedelfud.util.ImagesManipulator;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Marker of a home map item or of a producer that can join a path note. It shows the overlay's
 * default marker until its thumbnail has loaded, then the thumbnail framed as a producer marker.
 */
public class GenteDelFudOverlayItem extends OverlayItem {

	/**
	 * The map this marker sits on; it is redrawn when the icon arrives and zoomed by the overlay.
	 */
	private MapView mapView;
	private Context context;
	private Item item;
	/**
	 * Null for a home map marker, just as item is null for a path note marker.
	 */
	private ProducersForPathNote producer;

	/**
	 * Marker of a home map item. The context may be the application context.
	 */
	public GenteDelFudOverlayItem(MapView mapView, Context context, GeoPoint point, Item item) {
		// Home map markers get an empty title and snippet.
		super(point, "", "");
		this.mapView = mapView;
		this.context = context;
		this.item = item;

		new IconLoader(this).execute(item.getThumbImageURL());
	}

	/**
	 * Marker of a producer found for a path note; title and snippet are its name and address.
	 */
	public GenteDelFudOverlayItem(MapView mapView, Context context, GeoPoint point, ProducersForPathNote producer) {
		super(point, producer.getName(), producer.getAddress());
		this.mapView = mapView;
		this.context = context;
		this.producer = producer;

		new IconLoader(this).execute(producer.getThumb_src());
	}

	public MapView getMapView() {
		return mapView;
	}

	public Item getItem() {
		return item;
	}

	public ProducersForPathNote getProducer() {
		return producer;
	}

	/**
	 * Loads the thumbnail and makes it the item's marker. A missing or bad URL, or any I/O error,
	 * leaves the default marker.
	 */
	private class IconLoader extends AsyncTask<String, Void, Bitmap> {

		private GenteDelFudOverlayItem target;

		public IconLoader(GenteDelFudOverlayItem item) {
			target = item;
		}

		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;

			try {
				URL iconURL = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) iconURL.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				// decodeStream returns null for data it cannot decode, which also leaves the
				// default marker in place.
				bitmap = BitmapFactory.decodeStream(is);
			} catch (MalformedURLException e) {

			} catch (IOException e) {

			}

			// Null when the connection, the read or the decoding failed.
			return bitmap;
		}

		/**
		 * Runs on the UI thread, so the marker can be swapped and the map redrawn here.
		 */
		protected void onPostExecute(Bitmap resultIconLoaded) {
			if (resultIconLoaded != null) {
				Drawable icon = new BitmapDrawable(context.getResources(),
						ImagesManipulator.getProducerImage(context, resultIconLoaded));
				// Bottom centre on the point, as the default marker.
				icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(), icon.getIntrinsicWidth() / 2, 0);
				// The bounds set above put the bottom centre at (0,0); for a 40 x 60 icon that is
				// left -20, top -60, right 20, bottom 0.
				target.setMarker(icon);
				// Requests a redraw so the new marker appears.
				mapView.postInvalidate();
			}
		}
	}
}
