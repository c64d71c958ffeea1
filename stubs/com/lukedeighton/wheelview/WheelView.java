// Stand-in for com.lukedeighton:wheelview (the app used a modified fork; not served by Maven Central): not the real library.
// A wheel that the user (or a synthetic drag) sets spinning. It keeps full speed until
// setSlowSpeed(true), then decelerates and stops, reporting start, angle and stop.
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lukedeighton.wheelview.adapter.WheelAdapter;

public class WheelView extends View {
    public interface OnWheelStartListener {
        void onWheelStart();
    }

    public interface OnWheelAngleChangeListener {
        void onWheelAngleChange(float angle);
    }

    public interface OnWheelStopListener {
        void onWheelStop();
    }

    /** Degrees per frame while spinning at full speed. */
    private static final float FULL_SPEED = 24f;
    /** Degrees per frame lost each frame while slowing down. */
    private static final float DECELERATION = 0.12f;

    private WheelAdapter adapter;
    private Drawable wheelDrawable;
    private float angle;
    private float speed;
    private boolean rotating;
    private boolean slowSpeed;
    private boolean wheelEnable = true;
    private float lastTouchAngle;
    private boolean dragging;
    private OnWheelStartListener startListener;
    private OnWheelAngleChangeListener angleListener;
    private OnWheelStopListener stopListener;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!rotating) {
                return;
            }
            if (slowSpeed) {
                speed -= DECELERATION;
            }
            if (speed <= 0f) {
                stopRotation();
                return;
            }
            setAngleInternal(angle + speed);
            postOnAnimation(this);
        }
    };

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setWheelDrawable(Drawable drawable) {
        wheelDrawable = drawable;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public boolean isRotating() {
        return rotating;
    }

    public void setPosition(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        float target = count > 0 ? position * 360f / count : 0f;
        setAngleInternal(target);
    }

    public void setWheelEnable(boolean enable) {
        wheelEnable = enable;
    }

    public void setSlowSpeed(boolean slow) {
        slowSpeed = slow;
    }

    public void setWheelStop() {
        if (rotating) {
            stopRotation();
        }
    }

    public void setOnWheelStartListener(OnWheelStartListener listener) {
        startListener = listener;
    }

    public void setOnWheelAngleChangeListener(OnWheelAngleChangeListener listener) {
        angleListener = listener;
    }

    public void setOnWheelStopListener(OnWheelStopListener listener) {
        stopListener = listener;
    }

    private void setAngleInternal(float newAngle) {
        angle = newAngle;
        invalidate();
        if (angleListener != null) {
            angleListener.onWheelAngleChange(angle);
        }
    }

    private void stopRotation() {
        rotating = false;
        speed = 0f;
        removeCallbacks(frame);
        if (stopListener != null) {
            stopListener.onWheelStop();
        }
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!wheelEnable || !isEnabled() || rotating) {
            return false;
        }
        float a = touchAngle(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastTouchAngle = a;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float delta = a - lastTouchAngle;
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    setAngleInternal(angle + delta);
                    lastTouchAngle = a;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    rotating = true;
                    speed = FULL_SPEED;
                    if (startListener != null) {
                        startListener.onWheelStart();
                    }
                    postOnAnimation(frame);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wheelDrawable == null) {
            return;
        }
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        wheelDrawable.setBounds(left, top, left + size, top + size);
        canvas.save();
        canvas.rotate(angle % 360f, getWidth() / 2f, getHeight() / 2f);
        wheelDrawable.draw(canvas);
        canvas.restore();
    }
}
