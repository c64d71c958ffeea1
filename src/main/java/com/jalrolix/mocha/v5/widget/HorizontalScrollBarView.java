/*
 * A thin horizontal scroll indicator drawn as a rounded bar that follows a RecyclerView.
 * setRecyclerView adds a scroll listener that copies the list's item count, scroll range and
 * offset into fields, and onDraw turns them into the bar's width and position. With auto-hide on,
 * a touch listener fades the paint's alpha between an idle and an active level through an
 * ObjectAnimator that drives setAlphaScroll.
 */
package com.jalrolix.mocha.v5.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.mediastore.StyleableAttrs;

public class HorizontalScrollBarView extends View {

    private final Paint paint;
    private final Path path;
    private final float cornerRadius;
    // Hiệu ứng
    private ObjectAnimator alphaAnimator;
    private int idleAlpha, activeAlpha, fadeInDuration, fadeOutDuration;
    /**
     * These stay 0 until the first scroll event, so until the list scrolls the bar is drawn full
     * width at x = 0.
     */
    private float scrollRange = 0f, scrollOffset = 0f;
    private int itemCount = 0;
    private boolean autoHide = false;


    public HorizontalScrollBarView(Context context) {
        this(context, null);
    }


    public HorizontalScrollBarView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);

        // The numbers passed to the getters below are indices into the
        // StyleableAttrs.HorizontalScrollBarView array, with each default as the second argument.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.HorizontalScrollBarView, 0, 0);

        cornerRadius = a.getDimension(3, 2);
        int color = a.getColor(4, Color.RED);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        paint.setColor(color);

        // Tự ẩn scrollbar
        autoHide = a.getBoolean(2, false);

        if (autoHide) {
            float idleAlphaF = a.getFloat(6, 0.3f);
            float activeAlphaF = a.getFloat(5, .75f);

            // Each fraction is clamped to [0, 1] so the scaled alpha fits 0..255; for example 0.3
            // gives (int) 76.5 = 76.
            if (idleAlphaF > 1f) {
                idleAlphaF = 1f;
            } else if (idleAlphaF < 0f) {
                idleAlphaF = 0f;
            }

            if (activeAlphaF > 1f) {
                activeAlphaF = 1f;
            } else if (activeAlphaF < 0f) {
                activeAlphaF = 0f;
            }

            idleAlpha = (int) (idleAlphaF * 255);
            activeAlpha = (int) (activeAlphaF * 255);
            paint.setAlpha(idleAlpha);
            fadeOutDuration = a.getInteger(1, 1500);
            fadeInDuration = a.getInteger(0, 40);
        }
        path = new Path();
    }

    private void animateAlpha(long duration, int toAlpha, @Nullable Animator.AnimatorListener listener) {
        // Ending the running animator first jumps it to its end value, so only one animation
        // writes the alpha at a time, and the new one starts from the paint's current alpha.
        if (alphaAnimator != null) {
            alphaAnimator.end();
            alphaAnimator.cancel();
        }
        // "alphaScroll" makes the animator call setAlphaScroll by reflection, so that method must
        // stay public with this name and an int parameter.
        alphaAnimator = ObjectAnimator.ofInt(this, "alphaScroll", paint.getAlpha(), toAlpha).setDuration(duration);
        if (listener != null) {
            alphaAnimator.addListener(listener);
        }
        alphaAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth();
        float barHeight = getHeight();
        float startX = 0;
        if (itemCount != 0) {
            barWidth = barWidth / 3f;
        }
        // startX maps the offset onto the free track: for width 300, bar 100, range 1000 and
        // offset 500, startX = 500 * 200 / 1000 = 100. A zero range keeps the bar at 0.
        if (scrollRange != 0) {
            startX = scrollOffset * (getWidth() - barWidth) / scrollRange;
        }
        // Builds a rounded rectangle by hand, with straight edges inset by cornerRadius and a
        // quadratic curve around each corner, going clockwise from the top-left.
        path.reset();
        path.moveTo(cornerRadius + startX, 0);
        path.lineTo(barWidth + startX - cornerRadius, 0);
        path.quadTo(startX + barWidth, 0, startX + barWidth, cornerRadius);
        path.lineTo(startX + barWidth, barHeight - cornerRadius);
        path.quadTo(startX + barWidth, barHeight, startX + barWidth - cornerRadius, barHeight);
        path.lineTo(cornerRadius + startX, barHeight);
        path.quadTo(startX, barHeight, startX, barHeight - cornerRadius);
        path.lineTo(startX, cornerRadius);
        path.quadTo(startX, 0, cornerRadius + startX, 0);
        path.close();

        canvas.drawPath(path, paint);
    }

    public void setAlphaScroll(int value) {
        paint.setAlpha(value);
        invalidate();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = recyclerView.getAdapter().getItemCount();
                // The range is the scrollable distance, which is total content width minus visible
                // width.
                scrollRange = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
                scrollOffset = recyclerView.computeHorizontalScrollOffset();
                invalidate();
            }
        });

        if (autoHide) {
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        animateAlpha(fadeInDuration, activeAlpha, null);
                    } else if (MotionEvent.ACTION_UP == e.getAction()) {
                        animateAlpha(fadeOutDuration, idleAlpha, null);
                    } else if (MotionEvent.ACTION_CANCEL == e.getAction()) {
                        animateAlpha(fadeOutDuration, idleAlpha, null);
                    }
                    // Returning false never claims the gesture, so the list still scrolls; the
                    // listener only watches down, up and cancel to fade in and out.
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
        }
    }
}
