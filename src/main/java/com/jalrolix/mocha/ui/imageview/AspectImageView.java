/*
 * Sizes an image view by its width: the set ratio wins, and the image's own proportions are used
 * when no ratio is set.
 */
package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width: by the set ratio (height / width), or else by
 * the proportions of its image.
 */
public class AspectImageView extends AppCompatImageView {

    private float ratio;

    public AspectImageView(Context context) {
        this(context, null);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** height / width; 0 follows the image. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured first so that the width given by the parent is known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        float r = ratio;
        Drawable d = getDrawable();
        if (r <= 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            r = (float) d.getIntrinsicHeight() / d.getIntrinsicWidth();
        }
        // Example: width 600 with a 400x300 image gives r = 0.75 and a height of 450. A height
        // given exactly, or no usable ratio, keeps the size from the first measure.
        if (width > 0 && r > 0 && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, Math.round(width * r));
        }
    }
}
