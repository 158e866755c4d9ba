/*
 * Reads the pixel width of an activity's default display by filling a fresh DisplayMetrics from
 * its window manager.
 */
package com.telpoo.frame.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/**
	 * Width of the activity's display in pixels.
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
