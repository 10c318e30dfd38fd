/*
 * Stand-in for MapView of the Google Maps v1 add-on (com.google.android.maps), which no package
 * registry serves: a plain replacement so the app's code runs under Robolectric. It loads no
 * tiles (no network): it keeps a centre and a zoom level, draws its overlays on a plain
 * background, pans on a drag, zooms on a pinch and hands a tap to its overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A map in a Web-Mercator-like projection: at zoom z the world's 360 degrees of longitude are
 * 256 * 2^z pixels wide. The spans follow the zoom and the view's size; a view not laid out yet
 * counts as 320x480 pixels.
 */
public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 480;
	private static final int BACKGROUND = 0xFFE8E4DC;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;

	// Touch state of the gesture in progress
	private float downX;
	private float downY;
	private double downCenterX;
	private double downCenterY;
	private float pinchDistance;
	private boolean dragging;
	private boolean pinching;
	private boolean userMoved;

	/**
	 * The apiKey attribute is not read here. The add-on's MapView throws when the layout gives
	 * none, or when its context is not a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/**
	 * The API key is not needed by the stand-in, and any Context will do.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * Latitude in microdegrees between the top and the bottom edge of the view.
	 */
	public int getLatitudeSpan() {
		double top = latitudeAt(worldY(center) - viewHeight() / 2.0);
		double bottom = latitudeAt(worldY(center) + viewHeight() / 2.0);
		return (int) Math.round((top - bottom) * 1E6);
	}

	/**
	 * Longitude in microdegrees between the left and the right edge of the view.
	 */
	public int getLongitudeSpan() {
		return (int) Math.round(viewWidth() * 360.0 / worldSize() * 1E6);
	}

	/**
	 * Called on the UI thread when the user has moved the map (a drag has ended) or zoomed it (a
	 * pinch has ended); the centre and the spans already show the new area. Not called for
	 * changes made through the MapController. Does nothing here.
	 */
	protected void onUserMove() {
	}

	/**
	 * Child views are never placed here; the add-on's MapView lays them out by their
	 * MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		// Each overlay is drawn once, with shadow false; the add-on's MapView draws every overlay
		// twice, with shadow true first.
		for (Overlay overlay : distinctOverlays()) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * A drag pans the map, a two-finger pinch zooms it by whole levels, and a touch that ends
	 * where it began is a tap offered to the overlays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenterX = worldX(center);
			downCenterY = worldY(center);
			dragging = false;
			pinching = false;
			userMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				pinching = true;
				pinchDistance = distance(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pinching && event.getPointerCount() == 2) {
				int levels = (int) Math.round(Math.log(distance(event) / pinchDistance) / Math.log(2));
				if (levels != 0) {
					zoomTo(zoom + levels);
					userMoved = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				break;
			}
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
				dragging = true;
				moveTo(pointAt(downCenterX - dx, downCenterY - dy));
				userMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (userMoved) {
				onUserMove();
			} else if (!dragging && !pinching) {
				tap((int) event.getX(), (int) event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Offers the tap to the overlays from the last added to the first, each one once, and stops
	 * at the first that handles it.
	 */
	private void tap(int x, int y) {
		List<Overlay> asked = distinctOverlays();
		for (int i = asked.size() - 1; i >= 0; i--) {
			if (asked.get(i).tap(x, y, this)) {
				return;
			}
		}
	}

	/**
	 * The overlays in list order, an overlay added more than once kept at its last place.
	 */
	private List<Overlay> distinctOverlays() {
		List<Overlay> distinct = new ArrayList<Overlay>();
		Set<Overlay> seen = Collections.newSetFromMap(new IdentityHashMap<Overlay, Boolean>());
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (seen.add(overlays.get(i))) {
				distinct.add(0, overlays.get(i));
			}
		}
		return distinct;
	}

	void moveTo(GeoPoint point) {
		center = point;
		postInvalidate();
	}

	/**
	 * The level can be read back only through setZoom's result, because this MapView has no
	 * getZoomLevel, unlike the add-on.
	 */
	int zoomTo(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		postInvalidate();
		return zoom;
	}

	/**
	 * View pixel of a point.
	 */
	Point toPixels(GeoPoint point) {
		// This is package-private here. In the add-on, toPixels and fromPixels belong to the
		// Projection returned by getProjection(), which this MapView lacks.
		int x = (int) Math.round(worldX(point) - worldX(center) + viewWidth() / 2.0);
		int y = (int) Math.round(worldY(point) - worldY(center) + viewHeight() / 2.0);
		return new Point(x, y);
	}

	/**
	 * Point shown at a view pixel.
	 */
	GeoPoint fromPixels(int x, int y) {
		return pointAt(worldX(center) + x - viewWidth() / 2.0, worldY(center) + y - viewHeight() / 2.0);
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, zoom);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
		return y * worldSize();
	}

	private double latitudeAt(double worldY) {
		double y = Math.max(0, Math.min(worldSize(), worldY));
		double n = Math.PI * (1 - 2 * y / worldSize());
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/**
	 * Point at a world pixel, the longitude brought back within -180..180.
	 */
	private GeoPoint pointAt(double worldX, double worldY) {
		double lon = worldX / worldSize() * 360.0 - 180.0;
		lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		return new GeoPoint((int) Math.round(latitudeAt(worldY) * 1E6), (int) Math.round(lon * 1E6));
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
