/*
 * Draws the image clipped to the largest circle that fits centred in the view, then strokes an
 * optional border ring. onDraw applies the circle clip and then hands drawing to RoundedImageView,
 * whose own rounded-corner clip narrows the area further. The border is drawn after the clip is
 * restored. The setters only update the paint and invalidate.
 */
package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

/**
 * An image view drawn as a circle (avatars), with an optional border; screens that round their
 * avatar's corners take it as a rounded image view.
 */
public class CircleImageView extends RoundedImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** width in px */
    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is the shorter half-side, so a 100x80 view gets a circle of radius 40 centred
        // at (50, 40).
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the circle. For example, width 4 on radius 40 draws at 38 and
            // covers 36 to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
