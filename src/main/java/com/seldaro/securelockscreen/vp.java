/*
 * Three plain fields are read at touch and draw time, so a change takes effect on the next event
 * or frame; only setBackgroundAsset redraws at once.
 */
package com.seldaro.securelockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the lock screen: swiping can be switched off, and a background
 * spread over the pages moves at half their speed.
 */
public class vp extends ViewPager {

	private boolean pagingEnabled = true;
	private int maxPages = 1;
	private Drawable background;

	public vp(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default, and without this the background would never be
		// drawn.
		setWillNotDraw(false);
	}

	public void setPagingEnabled(final boolean enabled) {
		pagingEnabled = enabled;
	}

	public void set_max_pages(final int pages) {
		maxPages = pages;
	}

	public void setBackgroundAsset(final int drawable) {
		background = getResources().getDrawable(drawable);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// With paging off both methods return false, so the pager neither takes touches from its
		// pages nor scrolls.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (background != null) {
			// With width 320 and maxPages 3 the drawable is 640 wide. At scrollX 640 its left is
			// 320, which the canvas, already shifted by -640, shows at -320, so the drawable's
			// right edge meets the view's right edge.
			final int left = getScrollX() / 2;
			background.setBounds(left, 0, left + getWidth() * (maxPages + 1) / 2, getHeight());
			background.draw(canvas);
		}
		super.onDraw(canvas);
	}
}
