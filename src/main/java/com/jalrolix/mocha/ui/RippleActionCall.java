/*
 * A RelativeLayout that shows two filled circles while it is being pressed. The background circle
 * grows by a scale animation from minRadius to half the circle width. The press circle's radius
 * follows the finger's distance from a point maxRadius in from the top-left. The view handles its
 * own touches: a down shows both circles and starts the animator set, a move resizes the press
 * circle, and up or cancel hide them. setCircleSize rebuilds maxRadius and the animator set from
 * the circles built in initAttributes. Without attributes, or in edit mode, no circles exist and
 * touches get only the default handling.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.mediastore.StyleableAttrs;
import app.util3.LogHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class RippleActionCall extends RelativeLayout implements View.OnTouchListener {
    private static final String logTag = RippleActionCall.class.getSimpleName();
    private RippleCircleView pressCircle, backgroundCircle;
    private boolean pressed = false;
    private int animationDuration, minRadius, pressColor, backgroundColor;
    private int maxRadius;
    private Paint paint;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private LayoutParams circleLayoutParams;
    /**
     * Guards showCircles and hideCircles so the animator set is started once per press and
     * cancelled only while running.
     */
    private boolean circlesVisible = false;

    public RippleActionCall(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public RippleActionCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        setOnTouchListener(this);
    }

    public RippleActionCall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * Does nothing once the press has ended, so moves after hideCircles leave the circles hidden.
     * Example: with minRadius 40 and maxRadius 50, a distance of 70 is clamped to 50, which also
     * ends the press.
     */
    private void updateCircleRadius(MotionEvent e) {
        if (!pressed) return;
        int radius = distanceFromCenter(e);
        if (radius < minRadius) {
            radius = minRadius;
        } else if (radius > maxRadius) {
            radius = maxRadius;
        }
        pressCircle.setRadius(radius);
        if (radius >= maxRadius) hideCircles(true);
    }

    /**
     * Measures from (maxRadius, maxRadius), the centre of a circle of width 2 × maxRadius at the
     * top-left corner. Example: maxRadius 50 and a touch at (80, 90) give 30 and 40, so 50.
     * Coordinates are truncated to ints first.
     */
    private int distanceFromCenter(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        x = Math.abs(x - maxRadius);
        y = Math.abs(y - maxRadius);
        return (int) Math.sqrt(x * x + y * y);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Returning here leaves the circles and animator unbuilt, which onTouch checks for.
        if (isInEditMode()) {
            return;
        }

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        // Indices 2 and 0 give the press and background colours, 1 the animation duration in ms
        // (300 by default) and 3 the minimum radius, 40 px by default.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.RippleActionCall);

        pressColor = array.getColor(2,
                ContextCompat.getColor(context, R.color.ripple_answer_press));

        backgroundColor = array.getColor(0,
                ContextCompat.getColor(context, R.color.ripple_answer_background));
        animationDuration = array.getInt(1, 300);
        minRadius = array.getDimensionPixelOffset(3, 40);


        array.recycle();


        // One paint is shared by both circle views; each sets its own colour before drawing.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        circleLayoutParams = new LayoutParams(100, 100);

        backgroundCircle = new RippleCircleView(getContext(), backgroundColor, minRadius);
        pressCircle = new RippleCircleView(getContext(), pressColor, minRadius);


        // The background circle is added first, so the press circle is drawn over it.
        addView(backgroundCircle);
        addView(pressCircle);


        setCircleSize(circleLayoutParams.width, circleLayoutParams.height);
    }

    private void hideCircles(boolean success) {
        if (pressCircle.getVisibility() == VISIBLE) {
            pressCircle.setVisibility(View.GONE);
            // The press circle goes back to minRadius so the next press starts small.
            pressCircle.setRadius(minRadius);
        }
        if (backgroundCircle.getVisibility() == VISIBLE) {
            backgroundCircle.setVisibility(View.GONE);
        }
        if (circlesVisible) {
            animatorSet.cancel();
            circlesVisible = false;
        }

        // Clearing pressed makes later moves in the same gesture do nothing.
        pressed = false;
    }

    private void showCircles() {
        if (!circlesVisible) {
            backgroundCircle.setVisibility(View.VISIBLE);
            animatorSet.start();
            pressCircle.setVisibility(View.VISIBLE);
            circlesVisible = true;
        }
    }


    public void setListener(RippleListener listener) {
    }

    public void setCircleSize(int w, int h) {
        circleLayoutParams.width = w;
        circleLayoutParams.height = h;
        // Only the width sets maxRadius, so a circle taller than it is wide still stops growing at
        // half the width.
        maxRadius = w / 2;

        // The scale that makes a circle of minRadius reach maxRadius. Example: 50 / 40 = 1.25.
        float scale = ((float) maxRadius) / minRadius;

        backgroundCircle.setLayoutParams(circleLayoutParams);
        pressCircle.setLayoutParams(circleLayoutParams);

        // A new set replaces the old one, so the new size applies to the next press.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animators = new ArrayList<>();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(backgroundCircle, "ScaleX", 1, scale);
        // A repeat count of 0 means one growth pass per press, not a pulse.
        scaleXAnimator.setRepeatCount(0);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleXAnimator.setDuration(animationDuration);
        animators.add(scaleXAnimator);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(backgroundCircle, "ScaleY", 1, scale);
        scaleYAnimator.setRepeatCount(0);
        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleYAnimator.setDuration(animationDuration);
        animators.add(scaleYAnimator);


        animatorSet.playTogether(animators);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Masking drops the pointer index bits, so the switch sees only the action.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Without initAttributes there are no circles or animator, so only the default touch handling runs.
        if (animatorSet == null) return super.onTouchEvent(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogHelper.logVerbose(logTag, "action down");
                // Sets the pressed state so state-based drawables show it.
                view.setPressed(true);
                pressed = true;
                showCircles();
                break;

            case MotionEvent.ACTION_CANCEL:
                LogHelper.logVerbose(logTag, "action cancel");
                hideCircles(false);
                break;

            case MotionEvent.ACTION_MOVE:
                updateCircleRadius(event);
                LogHelper.logVerbose(logTag, "action move");
                break;
            case MotionEvent.ACTION_UP:
                LogHelper.logVerbose(logTag, "action up");
                hideCircles(false);
                break;

        }

        // If RelativeLayout's handling returns false for ACTION_DOWN, as for a view that is not
        // clickable, the framework does not deliver the gesture's later moves or release here.
        return super.onTouchEvent(event);
    }


    /**
     * Draws a circle of its current radius centred in its own bounds. It starts INVISIBLE until
     * showCircles reveals it.
     */
    private class RippleCircleView extends View {

        private int color, radius;

        public RippleCircleView(Context context, int color, int radius) {
            super(context);
            setVisibility(INVISIBLE);
            this.color = color;
            this.radius = radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
            // Invalidating redraws the circle at the new radius on the next frame.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(color);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }

    }


    public interface RippleListener {
    }
}
