/*
 * One static helper that turns dp into pixels from the display's density.
 */
package com.calrolin.gentedelfud.conf;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Settings and conversions that depend on the device.
 */
public class AppConfiguration {

	/**
	 * Converts a size in dp to pixels for the density of the display.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 160 dpi is the baseline where 1 dp equals 1 px; for example, 10 dp at 240 dpi gives 10 *
		// 1.5 = 15 px.
		return dp * (metrics.densityDpi / 160f);
	}

}
