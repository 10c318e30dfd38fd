/*
 * Stand-in for ItemizedOverlay of the Google Maps v1 add-on (com.google.android.maps), which no
 * package registry serves: a plain replacement so the app's code runs under Robolectric. No network.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers. The subclass keeps the items and hands them out through size() and
 * createItem(int); populate() reads them again and must follow every change. A tap on a marker
 * goes to onTap(int) with that item's index.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so the drawable's bottom centre sits on the item's point, and returns it.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again from size() and createItem(int).
	 */
	protected final void populate() {
		List<Item> read = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			read.add(createItem(i));
		}
		items = read;
	}

	/**
	 * Called with the index of the tapped item. Returns whether the tap was handled; by default it
	 * is not.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Draws each item's marker, or the default one, around the item's point.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Items are drawn in list order and never with a shadow, whatever the flag says. The
		// add-on's overlay draws shadows when the flag is true and orders items by latitude.
		for (Item item : items) {
			Drawable marker = markerOf(item);
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hands the tap to onTap(int) for the topmost item whose marker holds the pixel.
	 */
	@Override
	boolean tap(int x, int y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(items.get(i).getPoint());
			Rect bounds = markerOf(items.get(i)).getBounds();
			if (bounds.contains(x - p.x, y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private Drawable markerOf(Item item) {
		if (item.getMarker() != null) {
			return item.getMarker();
		}
		return defaultMarker;
	}
}
