/*
 * Gives ImageViews that show a bitmap a pressed look. Each such view gets a StateListDrawable: its
 * pressed state draws a colour-filtered copy of the bitmap and its default state keeps the
 * original drawable. Views with any other drawable type are left unchanged.
 */
package com.brasatia.chinesechess.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

public class Utils {
	
	public static void hilightIv(ImageView[] arrImgView) {
		int color = Color.argb(100, 185, 185, 185);
		HighlightImageView(arrImgView, color);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public static void HighlightImageView(ImageView[] img,
			int color) {
		// LightingColorFilter multiplies each RGB channel by this colour's 185/255 (about 73%) and
		// then adds 1 to blue. A white pixel therefore becomes 185, 185, 186, so the pressed copy
		// is darker.
		int rainbow = Color.argb(0, 185, 185, 185);
		for (ImageView imageView : img) {
			if (imageView.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mutableBitmap);
				Paint paint = new Paint();
				paint.setColorFilter(new LightingColorFilter(rainbow, 1));
				canvas.drawBitmap(bitmap, 0, 0, paint);
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(
						new int[] { android.R.attr.state_pressed },
						new BitmapDrawable(mutableBitmap));
				// The empty state set matches every state. StateListDrawable picks the first entry
				// that matches, so this fallback is added after the pressed entry.
				drawable.addState(new int[] {}, imageView.getDrawable());
				imageView.setImageDrawable(drawable);
				// Making the view clickable lets it enter the pressed state on touch, which is
				// what shows the darker copy.
				imageView.setClickable(true);

			}

		}
	}

}
