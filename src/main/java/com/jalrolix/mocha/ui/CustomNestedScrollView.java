/*
 * NestedScrollView whose scrolling by touch can be switched off at runtime. Each constructor
 * starts with scrolling enabled. While disabled, both the intercept and touch handlers return
 * false without calling the parent class, so the view never steals gestures from its children and
 * does not consume touches itself.
 */
package com.jalrolix.mocha.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    private boolean scrollingEnabled;

    public CustomNestedScrollView(Context context) {
        super(context);
        scrollingEnabled = true;
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingEnabled = true;
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollingEnabled = true;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    /**
     * Takes effect on the next touch event; a gesture already being handled by the parent class is
     * simply no longer fed to it.
     */
    public void setEnableScrolling(boolean enableScrolling) {
        scrollingEnabled = enableScrolling;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isScrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {

        if (isScrollingEnabled()) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

}
