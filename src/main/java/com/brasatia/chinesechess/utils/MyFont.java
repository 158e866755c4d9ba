/*
 * Applies one of three Helvetica Neue typefaces (regular, italic or bold) to a TextView, loading
 * the font file from the "fonts" folder of the app's assets.
 */
package com.brasatia.chinesechess.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class MyFont {
	
	/**
	 * Asset subfolder, joined to a font file name through the "%s/%s" format.
	 */
	private static final String BASE_PATH_FONT = "fonts";

	private static final String FONT_HELVETICA_NEUE_REGULAR = "helvetica-neue-regular.ttf";
	private static final String FONT_HELVETICA_NEUE_ITALIC = "helvetica-neue-italic.ttf";
	private static final String FONT_HELVETICA_NEUE_BOLD = "helvetica-neue-bold.ttf";

	public static void changeFontHeveticaNeueRegular(Context ctx, TextView textView) {
		// The path comes out as "fonts/helvetica-neue-regular.ttf". A new Typeface is created on
		// every call, because nothing here caches it.
		Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), String.format("%s/%s", BASE_PATH_FONT, FONT_HELVETICA_NEUE_REGULAR));
		textView.setTypeface(typeface);
	}
	
	public static void changeFontHeveticaNeueItalic(Context ctx, TextView textView) {
		// Same steps as the regular variant, with the italic file name.
		Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), String.format("%s/%s", BASE_PATH_FONT, FONT_HELVETICA_NEUE_ITALIC));
		textView.setTypeface(typeface);
	}
	
	public static void changeFontHeveticaNeueBold(Context ctx, TextView textView) {
		// Same steps as the regular variant, with the bold file name.
		Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), String.format("%s/%s", BASE_PATH_FONT, FONT_HELVETICA_NEUE_BOLD));
		textView.setTypeface(typeface);
	}
}
