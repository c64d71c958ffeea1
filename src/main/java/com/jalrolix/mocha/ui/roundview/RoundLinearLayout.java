package com.jalrolix.mocha.ui.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import android.widget.LinearLayout;

import com.jalrolix.mocha35.R;

/**
 * A LinearLayout with a rounded background (see RoundViewDelegate); the layout may give its corner
 * radius (rv_cornerRadius), else its ends are rounded fully.
 */
public class RoundLinearLayout extends LinearLayout {

    private final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout);
        delegate = new RoundViewDelegate(this, a.getDimensionPixelSize(R.styleable.RoundLinearLayout_rv_cornerRadius, -1));
        a.recycle();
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
        if (changed && delegate.isApplied()) {
            delegate.setBgSelector();
        }
    }
}
