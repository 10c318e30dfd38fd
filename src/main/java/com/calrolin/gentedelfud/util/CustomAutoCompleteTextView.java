/*
 * Extends the auto-complete text field so that taps on its compound drawables reach a listener.
 * onTouchEvent checks each ACTION_UP with getTouchedDrawable, which returns the first drawable
 * whose edge area holds the point. The listener, fuzz and consumeEvent are set through setters.
 * With no listener, every touch goes straight to the superclass.
 */
package com.calrolin.gentedelfud.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete field whose compound drawables are clickable: a touch released on a drawable,
 * or within fuzz pixels of it, is reported to the DrawableClickListener.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public interface DrawableClickListener {

		public static enum DrawablePosition {
			TOP, BOTTOM, LEFT, RIGHT
		};

		public void onClick(DrawablePosition target);
	}

	private DrawableClickListener clickListener;
	/** Touch tolerance in pixels around each drawable. */
	private int fuzz = 0;
	/** When true, a touch that hits a drawable is not passed on to the text field. */
	private boolean consumeEvent = false;

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFuzz(int fuzz) {
		this.fuzz = fuzz;
	}

	public void setConsumeEvent(boolean consumeEvent) {
		this.consumeEvent = consumeEvent;
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is checked, so a press that starts elsewhere and ends over a drawable
		// also counts.
		if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
			DrawableClickListener.DrawablePosition target = getTouchedDrawable((int) event.getX(),
					(int) event.getY());
			if (target != null) {
				clickListener.onClick(target);
				// Without consumeEvent, the same release also goes to the superclass after the
				// listener has run.
				if (consumeEvent) {
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each drawable sits against its own edge, inside the padding; the hit area runs from that
	 * edge to the drawable's far side plus the fuzz. Left and right are checked first.
	 */
	private DrawableClickListener.DrawablePosition getTouchedDrawable(int x, int y) {
		// Order of getCompoundDrawables(): left, top, right, bottom.
		Drawable[] drawables = getCompoundDrawables();
		// With paddingLeft 10, a 24-pixel-wide drawable and fuzz 5, a release at any x up to 39
		// counts as LEFT.
		if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width() + fuzz) {
			return DrawableClickListener.DrawablePosition.LEFT;
		}
		// Measured back from the right edge: width 300, paddingRight 10, a 24-pixel drawable and
		// fuzz 5 give x at least 261.
		if (drawables[2] != null
				&& x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width() - fuzz) {
			return DrawableClickListener.DrawablePosition.RIGHT;
		}
		if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height() + fuzz) {
			return DrawableClickListener.DrawablePosition.TOP;
		}
		if (drawables[3] != null
				&& y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height() - fuzz) {
			return DrawableClickListener.DrawablePosition.BOTTOM;
		}
		// null means no drawable was hit; onTouchEvent then passes the event on unchanged.
		return null;
	}
}
