/*
 * Clips the image view's drawing to a rounded rectangle over the whole view. The corner radius is
 * in pixels and starts at 8dp, converted through the display metrics. A radius of zero or less
 * skips the clip, so the view draws as a plain image view. Each draw rebuilds the reused path from
 * the current size, so a resize needs no extra call.
 */
package com.jalrolix.mocha.ui.imageview.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose corners are rounded (8dp unless set).
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float DEFAULT_RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dp value is multiplied by the density: 8 px at density 1, 24 px at density 3.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP,
                context.getResources().getDisplayMetrics());
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** radius in px */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Restoring to the saved count ends the clip, so anything drawn afterwards on this canvas,
        // such as a subclass's border, is not cut by it.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
