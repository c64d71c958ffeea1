// Stand-in for MPAndroidChart (com.github.mikephil.charting): not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/** A plain pie (donut) drawn from its data set's values and colours. */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private float holeRadiusPercent = 50f;
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private float phase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * This setter and the other empty-bodied methods, highlightValues included, do nothing in this
     * stub; MPAndroidChart applies each one to drawing or touch handling.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void highlightValues(Highlight[] highs) {
    }

    /** Sweeps the slices in from zero over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(animation -> {
            phase = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Only the slices, the hole and the centre text are drawn here; the legend and description are
     * never drawn, whereas MPAndroidChart draws both when they are enabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) return;
        PieDataSet set = data.getDataSet();
        float total = set.getYValueSum();
        if (total <= 0) return;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        float angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * phase * set.getEntryForIndex(i).getValue() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        float hole = size / 2f * holeRadiusPercent / 100f;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, hole, paint);
        if (drawCenterText && centerText != null) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / 12f);
            canvas.drawText(centerText.toString(), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
