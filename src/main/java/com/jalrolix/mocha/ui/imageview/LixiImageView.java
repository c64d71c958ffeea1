package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Background picture of a lucky-money (lixi) row: takes the full width it is given and a height
 * that keeps the picture's aspect ratio.
 */
public class LixiImageView extends AppCompatImageView {

    public LixiImageView(Context context) {
        super(context);
    }

    public LixiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LixiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
