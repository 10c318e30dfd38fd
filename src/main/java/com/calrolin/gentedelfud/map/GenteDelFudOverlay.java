/*
 * ItemizedOverlay backed by a list of GenteDelFudOverlayItem, which the map reads through size and
 * createItem after each populate. onTap branches on the mode fixed at construction. In path note
 * mode it casts the context to PathForNoteAddHaltsActivity and uses the producer's isInPath to
 * choose the remove or add dialog. Otherwise a marker that covers more than one producer zooms the
 * map, and a single producer opens ProducerDetailsActivity.
 */
package com.calrolin.gentedelfud.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.calrolin.gentedelfud.PathForNoteAddHaltsActivity;
import com.calrolin.gentedelfud.ProducerDetailsActivity;
import com.calrolin.gentedelfud.model.Item;
import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

/**
 * Markers of the home map, or of the producers that can join a path note. On the home map a tap
 * opens the producer, or zooms in on a marker that stands for several overlapped producers. For a
 * path note a tap asks to add the producer to the path, or to remove it.
 */
public class GenteDelFudOverlay extends ItemizedOverlay<GenteDelFudOverlayItem> {

	/** Zoom levels added by a tap on overlapped producers. */
	private static final int ZOOM_IN_LEVELS = 2;

	/**
	 * Backing list; its order is the index order that createItem and onTap use.
	 */
	private ArrayList<GenteDelFudOverlayItem> mOverlays = new ArrayList<GenteDelFudOverlayItem>();
	/**
	 * Has to be a PathForNoteAddHaltsActivity in path note mode, because onTap casts it.
	 */
	private Context mContext;
	/** True on the map of PathForNoteAddHaltsActivity. */
	private boolean pathNoteMode;

	public GenteDelFudOverlay(Context context, Drawable defaultMarker) {
		// Home map mode.
		this(context, defaultMarker, false);
	}

	public GenteDelFudOverlay(Context context, Drawable defaultMarker, boolean pathNoteMode) {
		// boundCenterBottom anchors the marker's bottom centre on the point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		this.pathNoteMode = pathNoteMode;
	}

	/**
	 * populate() must follow every change so the map rereads size() and createItem().
	 */
	public void addOverlay(GenteDelFudOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public void clearOverlay() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected GenteDelFudOverlayItem createItem(int i) {
		// i ranges over 0 to size() - 1 of the list as it stood at the last populate.
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		GenteDelFudOverlayItem overlayItem = mOverlays.get(index);

		if (pathNoteMode) {
			// The same choice as a tap on the producer in the activity's lists.
			PathForNoteAddHaltsActivity activity = (PathForNoteAddHaltsActivity) mContext;
			ProducersForPathNote producer = overlayItem.getProducer();
			if (producer.isInPath())
				activity.showRemoveDialog(producer);
			else
				activity.showAddDialog(producer);
		} else {
			Item item = overlayItem.getItem();
			// The number of producers merged into this marker; 1 or less opens the producer
			// directly.
			if (item.getOverlapped() > 1) {
				zoomIn(overlayItem);
			} else {
				goToProducerDetail(item);
			}
		}
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

	/**
	 * Centres the map on the overlapped producers and zooms in, as a zoom of the user's, so the
	 * home map reloads its markers for the new area.
	 */
	private void zoomIn(GenteDelFudOverlayItem overlayItem) {
		MapView mapView = overlayItem.getMapView();
		mapView.getController().setCenter(overlayItem.getPoint());
		// Each zoom level doubles the scale, so zoom 10 becomes 12, four times closer.
		mapView.getController().setZoom(getZoomLevel(mapView) + ZOOM_IN_LEVELS);
		((GenteDelFudMapView) mapView).onUserMove();
	}

	/**
	 * The map's zoom level, from its width and longitude span: at zoom z the world's 360 degrees
	 * are 256 * 2^z pixels wide.
	 */
	private int getZoomLevel(MapView mapView) {
		double lonSpan = mapView.getLongitudeSpan() / 1E6;
		// getLongitudeSpan is in microdegrees, hence the division by 1E6. For example, 512 px
		// showing 1.40625 degrees gives 512 * 360 / (256 * 1.40625) = 512 = 2^9, which is zoom 9.
		return (int) Math.round(Math.log(mapView.getWidth() * 360.0 / (256.0 * lonSpan)) / Math.log(2));
	}

	private void goToProducerDetail(Item item) {
		Intent intent = new Intent(mContext, ProducerDetailsActivity.class);
		Bundle b = new Bundle();
		// The same "producer_id" key the list screens use for ProducerDetailsActivity.
		b.putLong("producer_id", item.getId_producer());
		intent.putExtras(b);
		mContext.startActivity(intent);
	}
}
