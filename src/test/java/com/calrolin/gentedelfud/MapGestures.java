/*
 * Sends synthetic touches to a MapView. pixelOf maps a GeoPoint to screen pixels linearly from the
 * map's current centre and spans. touch builds a MotionEvent with a shared down time, dispatches
 * it and recycles it. tap sends a down and an up at one spot; dragToCentre sends a down, a move
 * and an up.
 */
package com.calrolin.gentedelfud;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A finger on a map view: the pixel of a point is found from the map's centre and spans, as the
 * user sees it.
 */
public final class MapGestures {

	private MapGestures() {
	}

	/** Taps the marker standing on the point (a marker is drawn above its point). */
	public static void tap(MapView map, GeoPoint point) {
		PointF p = pixelOf(map, point);
		long down = SystemClock.uptimeMillis();
		// The touch lands 10 px above the point, on the marker drawn over it; a point at y = 200
		// is tapped at y = 190.
		touch(map, down, MotionEvent.ACTION_DOWN, p.x, p.y - 10);
		touch(map, down, MotionEvent.ACTION_UP, p.x, p.y - 10);
	}

	/** Drags the point to the centre of the map. */
	public static void dragToCentre(MapView map, GeoPoint point) {
		PointF p = pixelOf(map, point);
		float cx = map.getWidth() / 2f;
		float cy = map.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(map, down, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(map, down, MotionEvent.ACTION_MOVE, cx, cy);
		touch(map, down, MotionEvent.ACTION_UP, cx, cy);
	}

	public static GeoPoint point(double lat, double lng) {
		// Converts degrees to truncated microdegrees, so 43.5841 becomes 43584100.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	private static PointF pixelOf(MapView map, GeoPoint point) {
		GeoPoint c = map.getMapCenter();
		float x = map.getWidth() / 2f
				+ (float) (point.getLongitudeE6() - c.getLongitudeE6()) * map.getWidth() / map.getLongitudeSpan();
		float y = map.getHeight() / 2f
				- (float) (point.getLatitudeE6() - c.getLatitudeE6()) * map.getHeight() / map.getLatitudeSpan();
		return new PointF(x, y);
	}

	private static void touch(MapView map, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		map.dispatchTouchEvent(event);
		event.recycle();
	}
}
