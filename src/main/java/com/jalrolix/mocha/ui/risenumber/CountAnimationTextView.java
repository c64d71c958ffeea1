/*
 * Shows an integer counting from a start value to an end value. A ValueAnimator drives the count,
 * and each frame's value is formatted and set as the text. countAnimation cancels any running
 * count before starting another, and detaching from the window cancels it as well, so at most one
 * animator writes the text. setDuration, setDecimalFormat and setCount only forward to the other
 * setters and to countAnimation.
 */
package com.jalrolix.mocha.ui.risenumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.NumberFormat;

/**
 * A text view that shows a number counting from one value to another over a set duration, in
 * the set number format (plain digits when none is set).
 */
public class CountAnimationTextView extends AppCompatTextView {

    private long duration = 1000L;
    private NumberFormat numberFormat;
    private ValueAnimator animator;

    public CountAnimationTextView(Context context) {
        super(context);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        // A negative duration becomes 0, which makes countAnimation show the end value at once
        // instead of animating.
        this.duration = Math.max(0L, duration);
        return this;
    }

    public CountAnimationTextView setDuration(long duration) {
        return setAnimationDuration(duration);
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public void setDecimalFormat(NumberFormat decimalFormat) {
        setNumberFormat(decimalFormat);
    }

    /** Counts from start to end; a zero duration shows end at once. */
    public void countAnimation(int start, int end) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Equal start and end values also skip the animator; the end value is written directly.
        if (duration <= 0L || start == end) {
            showValue(end);
            return;
        }
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> showValue((Integer) a.getAnimatedValue()));
        animator.start();
    }

    public void setCount(int start, int end) {
        countAnimation(start, end);
    }

    private void showValue(int value) {
        // With no format set, 1234 shows as "1234"; a set NumberFormat decides grouping and
        // symbols.
        setText(numberFormat == null ? String.valueOf(value) : numberFormat.format(value));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
