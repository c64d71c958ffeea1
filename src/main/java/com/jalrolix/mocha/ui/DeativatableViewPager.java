/*
 * ViewPager whose paging can be turned off. While disabled, touch handling returns false without
 * calling the parent class, so swipes neither change pages nor get consumed. Left and right d-pad
 * keys are also refused, while every other key passes through as normal.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DeativatableViewPager extends ViewPager {

    private boolean pagingDisabled = false;

    public DeativatableViewPager(Context context) {
        super(context);
    }

    public DeativatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pagingDisabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pagingDisabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!pagingDisabled) {
            return super.dispatchKeyEvent(event);
        }
        // Only the horizontal d-pad keys are blocked, since those would move between pages; other
        // keys still reach child views.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The flag is stored inverted, so the default of false leaves paging enabled.
     */
    public void setPagingEnable(boolean pagingEnable) {
        pagingDisabled = !pagingEnable;
    }

}
