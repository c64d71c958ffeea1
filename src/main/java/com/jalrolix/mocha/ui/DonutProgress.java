/*
 * Holds an integer progress clamped to 0..max and redraws on each change. onDraw works in the
 * view's bounds inset by half the stroke width. It draws the bright arc clockwise from the top
 * over progress/max of the circle, then the dim remainder, then centres the percentage text.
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
 * A donut-shaped progress (percent, 0 to max) with the percentage written in the middle; used
 * over images being uploaded.
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    /**
     * Any positive max works; the text still shows a percentage of it.
     */
    private int max = 100;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(3 * density);
        finishedPaint.setColor(Color.WHITE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(3 * density);
        unfinishedPaint.setColor(Color.argb(100, 255, 255, 255));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Clamped against the current max, so raising max later does not restore a value cut off
        // earlier.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /** Float form, as set by property animators (e.g. progress_anim_first); rounded to a percent step. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, which keeps onDraw from dividing by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = finishedPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // For example, progress 30 of max 120 gives a 90 degree sweep, and the text shows
        // 30*100/120 = 25%, with integer division truncating.
        float sweep = 360f * progress / max;
        canvas.drawArc(bounds, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(bounds, -90, sweep, false, finishedPaint);
        // Moves the baseline down by half of ascent plus descent so the glyphs sit centred
        // vertically in the view.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, y, textPaint);
    }
}
