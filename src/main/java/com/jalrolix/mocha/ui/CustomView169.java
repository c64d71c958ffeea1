/*
 * RelativeLayout that can force its own height to 9/16 of its width. The flag comes from the first
 * attribute of StyleableAttrs.customImageView, or from setImageRatio, and onMeasure applies it
 * after normal measuring.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.mediastore.StyleableAttrs;

public class CustomView169 extends RelativeLayout {

    private final Context context;
    private boolean useRatio169;

    public CustomView169(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public CustomView169(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public CustomView169 (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * With null attributes, as from the one-argument constructor, the ratio stays off.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.customImageView);
            useRatio169 = a.getBoolean(0, false);
        }
    }

    /**
     * Children are measured by the parent class with the original specs; only this view's own size
     * is then replaced. The spec sizes are used whatever the spec mode. Example: width 1080 gives
     * height 1080 * 9 / 16 = 607, since integer division drops the .5.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (useRatio169) {
            originalHeight = originalWidth * 9 / 16;
        }

        setMeasuredDimension(originalWidth, originalHeight);
    }

    /**
     * Only stores the flag, with no layout request, so the new ratio is applied at the next
     * measure pass.
     */
    public void setImageRatio(boolean use169) {
        this.useRatio169 = use169;
    }
}
