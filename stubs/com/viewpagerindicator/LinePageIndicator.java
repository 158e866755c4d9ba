/*
 * Stand-in for the ViewPagerIndicator library's LinePageIndicator: the published 2.4.1 apklib does not compile
 * against this platform (it calls android.util.FloatMath, gone since API 23). Only the members CoTheFragment calls:
 * one line per page, the current one in the selected colour; page changes are passed on to the listener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selectedColor, unselectedColor;
	private float lineWidth;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
	}

	public void setUnselectedColor(int color) {
		unselectedColor = color;
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		float gap = lineWidth / 4, x = (getWidth() - count * (lineWidth + gap)) / 2, y = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += lineWidth + gap) {
			paint.setColor(i == current ? selectedColor : unselectedColor);
			canvas.drawLine(x, y, x + lineWidth, y, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
