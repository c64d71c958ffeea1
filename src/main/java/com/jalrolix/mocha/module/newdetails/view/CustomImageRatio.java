package com.jalrolix.mocha.module.newdetails.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.mediastore.StyleableAttrs;

/**
 * Custom ImageView for aspect ratio calculation by default will keep width and change height by ratio.
 */
public class CustomImageRatio extends ImageView {

    private float ratio = 1f;
    private final Context context;

    public CustomImageRatio(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
    }

    public CustomImageRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public CustomImageRatio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * type 0 derives height from width and any other type derives width from height; padding is
     * removed before scaling and added back after. For example, a width of 300 with 20 px
     * horizontal padding, 10 px vertical padding and a ratio of 1.5 gives round(280 / 1.5) + 10 =
     * 197.
     */
    private int calculateSize(int size, float ratio, int type){

        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingVertical = getPaddingTop() + getPaddingBottom();

        // A ratio of 0 makes this division yield infinity, which Math.round clamps to
        // Integer.MAX_VALUE.
        if(type == 0) {
            // height = width / ratio
            return Math.round((size - paddingHorizontal) / ratio) + paddingVertical;
        }
        else {
            // width = height * ratio
            return Math.round((size - paddingVertical) * ratio) + paddingHorizontal;
        }
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.customImageView);
            // Index 1 of customImageView holds the width/height ratio and defaults to 1, giving a
            // square.
            ratio = typedArray.getFloat(1, 1f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Standard code to get MeasureSpec values
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measureHeight = hSpecSize;
        int measureWidth = wSpecSize;

        // When width is bounded, width wins and height is derived even if height is also bounded.
        if(wSpecMode == MeasureSpec.EXACTLY || wSpecMode == MeasureSpec.AT_MOST){
            // Possible both to have AT_MOST and ratio inconsistency may occur
            // ignore this possibility. Can not set both width and height to MATCH_PARENT
            measureHeight = calculateSize(wSpecSize, ratio, 0);
        }
        else if(hSpecMode == MeasureSpec.EXACTLY || hSpecMode == MeasureSpec.AT_MOST){
            // Possible both to have AT_MOST and ratio inconsistency may occur
            // ignore this possibility. Can not set both width and height to MATCH_PARENT
            measureWidth = calculateSize(hSpecSize, ratio, 1);
        }
        else {
            // Fail if neither the width nor the height have exact values.
            throw new IllegalArgumentException("Either width or height should have exact value");
        }

        // Both dimensions are passed to ImageView as EXACTLY, so the image's own size never
        // changes the result.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Changing the ratio changes the size, yet only invalidate is called, so the new size takes
     * effect on the next layout pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }
}
