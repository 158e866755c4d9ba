/*
 * Applies one of three Helvetica Neue typefaces, kept under the assets folder "fonts", to a
 * TextView. Each call builds the asset path and creates a fresh Typeface from the context's
 * assets, so nothing is cached between calls, and a missing asset file makes createFromAsset
 * throw.
 */
package com.brasatia.chinesechess.cothe;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class MyFont {
	private static final String BASE_PATH_FONT = "fonts";
	private static final String FONT_HELVETICA_NEUE_REGULAR = "helvetica-neue-regular.ttf";
	private static final String FONT_HELVETICA_NEUE_ITALIC = "helvetica-neue-italic.ttf";
	private static final String FONT_HELVETICA_NEUE_BOLD = "helvetica-neue-bold.ttf";
	
	public static void changeFontHeveticaNeueRegular(Context ctx, TextView tv) {
		// Example: the regular face resolves to "fonts/helvetica-neue-regular.ttf".
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
				String.format("%s/%s", BASE_PATH_FONT, FONT_HELVETICA_NEUE_REGULAR));
		tv.setTypeface(tf);
	}
	
	public static void changeFontHeveticaNeueItalic(Context ctx, TextView tv) {
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
				String.format("%s/%s", BASE_PATH_FONT, FONT_HELVETICA_NEUE_ITALIC));
		tv.setTypeface(tf);
	}
	
	public static void changeFontHeveticaNeueBold(Context ctx, TextView tv) {
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
				String.format("%s/%s", BASE_PATH_FONT, FONT_HELVETICA_NEUE_BOLD));
		tv.setTypeface(tf);
	}
	
}
