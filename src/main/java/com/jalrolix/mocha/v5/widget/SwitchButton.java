/*
 * Draws an on/off switch whose knob position is a float from 0 to 1; onDraw reads it both for the
 * knob's x and for the track colour blend. setChecked stores the new boolean, then moveKnob either
 * snaps the position or animates it over ANIMATION_MS, invalidating on every frame so onDraw
 * repaints. The listener is called only on an actual change of state, right after the move has
 * begun. Taps reach toggle through performClick, and toggle does nothing while the view is
 * disabled.
 */
package com.jalrolix.mocha.v5.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch drawn as a rounded track with a sliding knob. A tap toggles it; the listener
 * hears every change of state, whether from a tap or from setChecked.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    /**
     * Time for a slide of any length: a move started from a mid-way position after a cancel still
     * lasts this long.
     */
    private static final long ANIMATION_MS = 200;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Track colour at position 1; blend mixes it with uncheckedColor for the positions in between.
     */
    private int checkedColor = Color.parseColor("#51d367");
    private int uncheckedColor = Color.parseColor("#dddddd");
    private boolean checked;
    /** 0 = knob at the off end, 1 = at the on end. */
    private float position;
    /**
     * Kept so a new move can cancel the running one and start from wherever the knob stopped.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        knobPaint.setColor(Color.WHITE);
        // Soft shadow under the knob: a blur of 2 dp, an offset of 1 px down, in black at alpha 60
        // of 255.
        knobPaint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 1, Color.argb(60, 0, 0, 0));
        // The knob's shadow layer is drawn on a software layer, since hardware rendering of shadow
        // layers on shapes other than text is missing on older Android releases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Lets taps reach performClick.
        setClickable(true);
    }

    /** A tap toggles the switch first, then calls the click listener, as a compound button does. */
    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets a click listener read the new state from
        // isChecked.
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        invalidate();
    }

    public void setUncheckedColor(int color) {
        uncheckedColor = color;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Animates only once the view has been laid out, so a state set before the first layout
        // snaps the knob into place.
        setChecked(checked, isLaidOut());
    }

    public void setChecked(boolean checked, boolean animate) {
        // An unchanged state returns here, with no listener call and no restart of the animation.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        moveKnob(animate);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        // Only taps and toggle are blocked while disabled; setChecked still changes the state.
        if (isEnabled()) {
            setChecked(!checked, true);
        }
    }

    private void moveKnob(boolean animate) {
        float target = checked ? 1f : 0f;
        // Cancelling stops the old updates, and position keeps its last value, which becomes the
        // start of the new move.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            position = target;
            invalidate();
            return;
        }
        // For example, reversing at 0.4 animates from 0.4 back to 0, so the knob never jumps.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> {
            position = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 44 × 26 dp plus padding, and resolveSize applies the parent's limits.
        // At density 2 with no padding this asks for 88 × 52 px.
        int width = resolveSize((int) (44 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (26 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw, so size and padding changes take effect.
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = track.height() / 2;
        // At position 0.5 the red channel is 221 × 0.5 + 81 × 0.5 = 151, half way between the two
        // default colours.
        trackPaint.setColor(blend(uncheckedColor, checkedColor, position));
        if (!isEnabled()) {
            // Set after setColor, which resets the alpha each draw, so the dimming lasts only
            // while disabled.
            trackPaint.setAlpha(120);
        }
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float knobRadius = radius * 0.85f;
        // The knob centre runs between points one radius in from each end. An 88 × 52 track gives
        // radius 26, so the centre goes from 26 to 62 and sits at 44 at position 0.5.
        float start = track.left + radius;
        float end = track.right - radius;
        canvas.drawCircle(start + (end - start) * position, track.centerY(), knobRadius, knobPaint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Repaints so onDraw picks up the dimmed or full-strength track.
        super.setEnabled(enabled);
        invalidate();
    }

    /**
     * Linear interpolation of each ARGB channel, with the fractions truncated to int.
     */
    private static int blend(int from, int to, float ratio) {
        float inverse = 1 - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }
}
