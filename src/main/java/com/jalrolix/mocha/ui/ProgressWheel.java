/*
 * Draws a progress ring: a 1 dp contour circle with a 4 dp bar arc over it, starting at the top
 * and sweeping clockwise by the stored angle. setProgress clamps and redraws; the color setters
 * only change a paint and redraw.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: progress is the swept angle, 0 to 360. The bar is
 * drawn over a thin contour circle.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(Color.RED);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(density);
        contourPaint.setColor(Color.LTGRAY);
    }

    /** progress as an angle, 0 to 360 */
    public void setProgress(int progress) {
        // Clamped to 0..360, so 400 draws a full ring and -5 draws none.
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void refreshProgress() {
        // postInvalidate may be called from a background thread, unlike invalidate.
        postInvalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the bar's stroke keeps the stroke inside the view; the larger of left and top
        // padding is used on every side. Example: density 2 and padding 6 give 4 + 6 = 10 px.
        float inset = barPaint.getStrokeWidth() / 2 + Math.max(getPaddingLeft(), getPaddingTop());
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, contourPaint);
        // -90 degrees is twelve o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
