/*
 * Image view that can size itself to the full offered width and 9/16 of that as height. The 16:9
 * flag is set from the layout attribute or setImage16v9. Otherwise it reports the offered width
 * and height unchanged, whatever the spec mode.
 */
package com.jalrolix.mocha.module.newdetails.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.mediastore.StyleableAttrs;

public class CustomImage16x9 extends ImageView {

    /**
     * Read from index 0 of StyleableAttrs.customImageView; it stays false when no attributes are
     * given.
     */
    private boolean use16x9;
    private final Context context;

    public CustomImage16x9(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public CustomImage16x9(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public CustomImage16x9(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Super runs first so ImageView does its normal measuring, then its measured size is
        // overwritten below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int measureHeight = parentHeight;
        if (use16x9) {
            // Integer division truncates: a width of 1080 gives 9720 / 16 = 607, not 607.5.
            measureHeight = (9 * parentWidth) / 16;
        }
        setMeasuredDimension(parentWidth, measureHeight);
    }

    /**
     * Only stores the flag and requests no relayout, so the change appears on the next measure
     * pass.
     */
    public void setImage16v9(boolean use16x9) {
        this.use16x9 = use16x9;
    }
}
