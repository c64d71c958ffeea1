/*
 * A RelativeLayout whose background is built by a RoundViewDelegate it owns. Each setter forwards
 * to the delegate, which replaces the background immediately. Until one of those setters has run,
 * the delegate is not applied, so layouts leave any background set elsewhere untouched.
 */
package com.jalrolix.mocha.ui.roundview;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a rounded background (see RoundViewDelegate).
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    /** Background colour, and the colour shown while pressed. */
    public void setBackgroundColorAndPress(int color, int pressColor) {
        delegate.setBackgroundColor(color);
        delegate.setBackgroundPressColor(pressColor);
    }

    /** A rounded background of one colour. */
    public void setBackgroundColorRound(int color) {
        delegate.setBackgroundColor(color);
    }

    public void setBackgroundRoundColor(int color) {
        delegate.setBackgroundColor(color);
    }

    public void setStroke(int color, int width) {
        delegate.setStroke(color, width);
    }

    public void setCornerRadius(int radius) {
        delegate.setCornerRadius(radius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without a set radius, the delegate rounds to half the height, which is only right for
        // the current size. Rebuilding after a bounds change keeps the ends fully round: for
        // example, a height going from 40 px to 60 px moves the radius from 20 to 30.
        if (changed && delegate.isApplied()) {
            delegate.setBgSelector();
        }
    }
}
