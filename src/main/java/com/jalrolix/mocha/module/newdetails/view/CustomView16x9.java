/*
 * Relative layout that can take the full offered width and 9/16 of it as height. The 16:9 flag
 * comes from the same attribute as CustomImage16x9 or from setImageRatio. Otherwise it keeps the
 * offered spec sizes, whatever their mode.
 */
package com.jalrolix.mocha.module.newdetails.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.mediastore.StyleableAttrs;

public class CustomView16x9 extends RelativeLayout {

    private boolean use16x9;
    private final Context context;

    public CustomView16x9(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public CustomView16x9(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public CustomView16x9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.customImageView);
            use16x9 = typedArray.getBoolean(0, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here against the original specs and are not measured again for the
        // changed height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int measureHeight = parentHeight;
        if (use16x9) {
            // Example: an offered width of 720 gives 6480 / 16 = 405, and any remainder is
            // dropped.
            measureHeight = (9 * parentWidth) / 16;
        }
        setMeasuredDimension(parentWidth, measureHeight);
    }

    /**
     * Stores the flag only; it takes effect on the next measure pass, which this method does not
     * request.
     */
    public void setImageRatio(boolean use16x9) {
        this.use16x9 = use16x9;
    }
}
