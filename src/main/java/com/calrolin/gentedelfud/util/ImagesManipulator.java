/*
 * Draws marker and halt images onto new bitmaps with Canvas. Every marker is a square of
 * MARKER_SIZE dp, converted to pixels through AppConfiguration. The resource overloads first draw
 * the resource onto a marker-sized bitmap through getBitmap and then fall through to the Bitmap
 * overloads. Producer markers get a white frame. Halt markers get the background_halt drawable as
 * frame and a badge chosen by position. getImageWithText works on a copy of the caller's picture.
 */
package com.calrolin.gentedelfud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calrolin.gentedelfud.conf.AppConfiguration;
import com.ixritor.gentedelfud.R;

/**
 * Builds the images shown on the maps and in the halt rows: a picture framed as a producer
 * marker, a halt marked as the start of its path or with its number, a picture with a text over it.
 */
public class ImagesManipulator {

	/** Side of a marker, in dp. */
	private static final float MARKER_SIZE = 40f;
	/** Width of the frame around the picture, in dp. */
	private static final float FRAME_SIZE = 3f;
	/** Side of the start or number badge in the top left corner of a halt, in dp. */
	private static final float BADGE_SIZE = 18f;

	/**
	 * The producer marker built from a drawable resource, as a Drawable.
	 */
	public static Drawable getProducerImageDrawable(Context context, int resId) {
		// Passing the Resources lets the BitmapDrawable take the screen density, so it is not
		// rescaled as if it were at the default density.
		return new BitmapDrawable(context.getResources(), getProducerImage(context, resId));
	}

	/**
	 * The producer marker built from a drawable resource.
	 */
	public static Bitmap getProducerImage(Context context, int resId) {
		return getProducerImage(context, getBitmap(context, resId));
	}

	/**
	 * The picture scaled into a square marker with a white frame.
	 */
	public static Bitmap getProducerImage(Context context, Bitmap image) {
		// The int cast drops any fraction, so a conversion that gives 4.5 pixels for the frame
		// yields 4.
		int size = (int) AppConfiguration.convertDpToPixel(MARKER_SIZE, context);
		int frame = (int) AppConfiguration.convertDpToPixel(FRAME_SIZE, context);

		// createBitmap with a config gives a mutable bitmap, which the Canvas needs to draw on.
		Bitmap marker = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(marker);
		// The white fill shows only around the picture, inset by frame on every side: with size 60
		// and frame 4 the picture fills the 52-pixel square from 4 to 56.
		canvas.drawColor(Color.WHITE);
		// A null source rect takes the whole picture and stretches it to the square without
		// keeping its aspect ratio; FILTER_BITMAP_FLAG smooths the scaling.
		canvas.drawBitmap(image, null, new Rect(frame, frame, size - frame, size - frame), new Paint(Paint.FILTER_BITMAP_FLAG));
		return marker;
	}

	/**
	 * The halt marker of the start of a path.
	 */
	public static Bitmap getHaltImage(Context context, Bitmap image) {
		// Position 0 selects the start badge and no number.
		return getHaltImage(context, image, 0);
	}

	/**
	 * The halt marker built from a drawable resource; see getHaltImage(Context, Bitmap, int).
	 */
	public static Bitmap getHaltImage(Context context, int resId, int position) {
		return getHaltImage(context, getBitmap(context, resId), position);
	}

	/**
	 * The picture scaled into the halt frame, with a badge in its top left corner: the start icon
	 * for position 0, else the intermediate icon with the position as its number.
	 */
	public static Bitmap getHaltImage(Context context, Bitmap image, int position) {
		int size = (int) AppConfiguration.convertDpToPixel(MARKER_SIZE, context);
		int frame = (int) AppConfiguration.convertDpToPixel(FRAME_SIZE, context);
		int badge = (int) AppConfiguration.convertDpToPixel(BADGE_SIZE, context);

		Bitmap halt = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(halt);
		// The frame comes from background_halt stretched to the whole square, and the picture then
		// covers all of it but the outer frame pixels.
		drawResource(context, canvas, R.drawable.background_halt, new Rect(0, 0, size, size));
		canvas.drawBitmap(image, null, new Rect(frame, frame, size - frame, size - frame), new Paint(Paint.FILTER_BITMAP_FLAG));

		// Drawn after the picture, the badge covers the top left corner of the picture.
		Rect badgeRect = new Rect(0, 0, badge, badge);
		if (position == 0) {
			drawResource(context, canvas, R.drawable.icon_halt_start, badgeRect);
		} else {
			drawResource(context, canvas, R.drawable.icon_halt_intermediate, badgeRect);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			// The digits are 70% of the badge: a 27-pixel badge gives 18.9-pixel text.
			paint.setTextSize(badge * 0.7f);
			// Baseline that centres the digits vertically in the badge.
			float baseline = badge / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText("" + position, badge / 2f, baseline, paint);
		}
		return halt;
	}

	/**
	 * A copy of the picture with the text written over its lower part.
	 */
	public static Bitmap getImageWithText(Context context, Bitmap image, String text) {
		// copy with isMutable true gives a bitmap the Canvas can draw on and leaves the caller's
		// picture unchanged.
		Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(AppConfiguration.convertDpToPixel(14f, context));
		// A dark shadow keeps the text readable on light pictures.
		paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

		float margin = AppConfiguration.convertDpToPixel(4f, context);
		// Centred horizontally, with the baseline margin plus descent above the bottom: on a
		// 200-pixel-high picture with a 6-pixel margin and a 4-pixel descent, the baseline is at
		// 190.
		canvas.drawText(text, result.getWidth() / 2f, result.getHeight() - margin - paint.descent(), paint);
		return result;
	}

	/**
	 * The drawable resource drawn on a marker-sized bitmap, whatever kind of drawable it is.
	 */
	private static Bitmap getBitmap(Context context, int resId) {
		int size = (int) AppConfiguration.convertDpToPixel(MARKER_SIZE, context);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The result is always marker-sized, whatever the resource's own size.
		drawResource(context, new Canvas(bitmap), resId, new Rect(0, 0, size, size));
		return bitmap;
	}

	private static void drawResource(Context context, Canvas canvas, int resId, Rect bounds) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Bounds must be set before draw, since a Drawable draws only inside its bounds.
		drawable.setBounds(bounds);
		drawable.draw(canvas);
	}
}
