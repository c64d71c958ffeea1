/*
 * A ViewPager whose touch handling delegates to the superclass, since pagingDisabled is always
 * false.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util3.LogHelper;

public class PreviewPager extends ViewPager {
	private final boolean pagingDisabled = false;
	private static final String TAG = PreviewPager.class.getSimpleName();

	public PreviewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreviewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!this.pagingDisabled) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				LogHelper.logInfo(TAG, "IllegalArgumentException", e);
				return false;
			}

		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!this.pagingDisabled) {
			return super.onTouchEvent(ev);
		}
		return false;
	}
}
