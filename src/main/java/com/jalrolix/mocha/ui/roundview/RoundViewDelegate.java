package com.jalrolix.mocha.ui.roundview;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Draws the rounded background of the round views: a fill colour, a colour while pressed, a
 * corner radius (half the height unless set) and a stroke.
 */
public class RoundViewDelegate {

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;
    private int backgroundPressColor = Integer.MAX_VALUE;
    private int cornerRadius = -1;
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private boolean rippleEnable;
    private boolean applied;

    public RoundViewDelegate(View view) {
        this.view = view;
    }

    /** A delegate whose backgrounds, once set, have this corner radius (as setCornerRadius takes it). */
    public RoundViewDelegate(View view, int cornerRadius) {
        this.view = view;
        this.cornerRadius = cornerRadius;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
        setBgSelector();
    }

    /** radius in px; a negative radius rounds the ends fully (half the height). */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setBgSelector();
    }

    public void setStroke(int strokeColor, int strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    public void setRippleEnable(boolean rippleEnable) {
        this.rippleEnable = rippleEnable;
        setBgSelector();
    }

    /** True once a background was set through this delegate. */
    public boolean isApplied() {
        return applied;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    private GradientDrawable makeShape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        int radius = cornerRadius >= 0 ? cornerRadius : view.getHeight() / 2;
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** Sets the view's background from the current colours; called again after each layout. */
    public void setBgSelector() {
        applied = true;
        GradientDrawable normal = makeShape(backgroundColor);
        if (backgroundPressColor == Integer.MAX_VALUE) {
            view.setBackground(normal);
            return;
        }
        if (rippleEnable) {
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(backgroundPressColor), normal, null));
            return;
        }
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable pressed = makeShape(backgroundPressColor);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_selected}, pressed);
        selector.addState(new int[]{}, normal);
        view.setBackground(selector);
    }
}
