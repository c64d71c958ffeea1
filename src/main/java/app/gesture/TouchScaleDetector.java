/*
 * Turns a MotionEvent stream into scale gestures and reports begin, update and end to a Listener,
 * which reads focus, span and scale factor through the getters during those callbacks. One state
 * machine in touchState covers three modes: multi-finger pinch (0), one-finger drag after a double
 * tap (1) and stylus drag with the primary button held (2). Each onTouchEvent call first ends the
 * gesture when the stream ends, then computes focus and span for the event, then decides whether
 * to end, begin or update. Listener calls run synchronously inside onTouchEvent, so the getters
 * reflect the event being processed.
 */
package app.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchScaleDetector {
    private final Context context;
    private final Listener listener;
    private float focusX;
    private float focusY;
    private float prevSpanX;
    private float prevSpanY;
    private float spanX;
    private float spanY;
    private long startTime;
    private int spanSlop;
    private int minSpan;
    private boolean inProgress;
    private final Handler handler;
    /**
     * Span recorded when the pointers last changed or a pinch ended; a new gesture starts only
     * once the span moves more than spanSlop away from it.
     */
    private float pendingSpan;
    private boolean quickScaleEnabled;
    private boolean stylusScaleEnabled;
    /**
     * 0 means no anchored mode, 1 is set by the double-tap callback and 2 by a stylus press; any
     * non-zero value makes isQuickScaling true.
     */
    private int touchState = 0;
    private GestureDetector gestureDetector;
    private boolean movedUp;
    private float lastTouchY;
    private float lastTouchX;
    private long eventTime;
    /**
     * Baseline for getScaleFactor, moved to the current span after each accepted update, so the
     * factor is relative to the last accepted event rather than the gesture start.
     */
    private float initialSpan;
    private float span;

    public TouchScaleDetector(final Context context, final Listener listener) {
        this(context, listener, null);
    }

    public TouchScaleDetector(final Context context, final Listener listener, final Handler handler) {
        this.context = context;
        this.listener = listener;
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        minSpan = 0;
        this.handler = handler;
        final int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Quick scale is turned on for apps targeting above JELLY_BEAN_MR2, and stylus scale as
        // well above LOLLIPOP_MR1.
        if (targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setQuickScaleEnabled(true);
            if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                setStylusScaleEnabled(true);
            }
        }
    }

    private boolean isQuickScaling() {
        return touchState != 0;
    }

    public float getCurrentSpan() {
        return span;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        if (isQuickScaling()) {
            // In quick scale the drag direction sets the sign: above the anchor with a shrinking
            // span, or below it with a growing span, counts as scaling up.
            final boolean scaleUp = (movedUp && span < initialSpan) || (!movedUp && span > initialSpan);
            // Halves the relative change, e.g. initialSpan 100 and span 80 give 0.5 * |1 - 0.8| =
            // 0.1, so 1.1 when scaling up and 0.9 otherwise; a baseline within spanSlop yields 1.
            final float spanDiff = 0.5f * Math.abs(1.0f - span / initialSpan);
            return initialSpan <= spanSlop ? 1 : scaleUp ? (1 + spanDiff) : (1 - spanDiff);
        }
        // Pinch ratio, e.g. span 150 over initialSpan 100 gives 1.5; a zero baseline gives 1
        // instead of dividing by zero.
        return initialSpan > 0 ? span / initialSpan : 1;
    }

    /**
     * startTime is reset on begin and on every accepted update, so this is the time since the last
     * accepted event.
     */
    public long getTimeDelta() {
        return eventTime - startTime;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        eventTime = event.getEventTime();
        final int action = event.getActionMasked();
        if (quickScaleEnabled) {
            // Fed before the state checks so a double tap on this ACTION_DOWN can set touchState
            // to 1 before the event is processed.
            gestureDetector.onTouchEvent(event);
        }
        final int count = event.getPointerCount();
        final boolean isStylusButtonDown = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
        // Releasing the stylus button ends a stylus gesture even though the pointer is still down.
        final boolean anchoredScaleCancelled =  touchState == 2 && !isStylusButtonDown;
        final boolean streamComplete = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || anchoredScaleCancelled;
        // A new ACTION_DOWN or the end of the stream ends any running gesture and clears mode
        // state; at stream end the method returns without computing a span.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
                pendingSpan = 0;
                touchState = 0;
            } else if (isQuickScaling() && streamComplete) {
                inProgress = false;
                pendingSpan = 0;
                touchState = 0;
            }
            if (streamComplete) {
                return true;
            }
        }

        // Stylus mode starts only when nothing else is active, and the current position becomes
        // the fixed focus.
        if (!inProgress && stylusScaleEnabled && !isQuickScaling() && !streamComplete && isStylusButtonDown) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            touchState = 2;
            pendingSpan = 0;
        }

        // Any change in the pointer set resets the baselines below, so the jump from adding or
        // removing a finger is not reported as scaling.
        final boolean configChange = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN
                || anchoredScaleCancelled;

        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so its index is skipped
        // and the divisor reduced by one.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        float sumX = 0, sumY = 0;
        final int div = pointerUp ? count - 1 : count;
        final float focusX;
        final float focusY;
        // In anchored modes the focus is the stored anchor, not the centroid of the pointers.
        if (isQuickScaling()) {
            focusX = lastTouchX;
            focusY = lastTouchY;
            movedUp = event.getY() < focusY;
        } else {
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) {
                    continue;
                }
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            focusX = sumX / div;
            focusY = sumY / div;
        }
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            // Mean absolute distance from the focus, doubled below: fingers at x 0 and 100 give
            // focusX 50, devX 50 and spanX 100.
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float span;
        // Against an anchor only vertical distance counts, e.g. anchor y 500 and finger y 440 give
        // span 120; pinches combine both axes with hypot.
        if (isQuickScaling()) {
            span = spanY;
        } else {
            span = (float) Math.hypot(spanX, spanY);
        }

        boolean wasInProgress = inProgress;
        this.focusX = focusX;
        this.focusY = focusY;
        // A pinch ends when its span drops below minSpan or the pointers change; pendingSpan then
        // holds the span for the restart test.
        if (!isQuickScaling() && inProgress && (span < minSpan || configChange)) {
            listener.onScaleEnd(this);
            inProgress = false;
            pendingSpan = span;
        }
        if (configChange) {
            this.spanX = prevSpanX = spanX;
            this.spanY = prevSpanY = spanY;
            initialSpan = this.span = span;
            pendingSpan = span;
        }
        final int minSpan = isQuickScaling() ? spanSlop : this.minSpan;
        // A gesture interrupted by a pointer change restarts at once, otherwise the span must move
        // more than spanSlop from pendingSpan; quick scale also needs a span of at least spanSlop.
        if (!inProgress && span >= minSpan && (wasInProgress || Math.abs(span - pendingSpan) > spanSlop)) {
            this.spanX = prevSpanX = spanX;
            this.spanY = prevSpanY = spanY;
            initialSpan = this.span = span;
            startTime = eventTime;
            inProgress = listener.onScaleBegin(this);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            this.spanX = spanX;
            this.spanY = spanY;
            this.span = span;

            boolean updatePrev = true;

            // Returning false from onScaleUpdate keeps the old baseline, so the next factor
            // accumulates the change since the last accepted update.
            if (inProgress) {
                updatePrev = listener.onScaleUpdate(this);
            }

            if (updatePrev) {
                prevSpanX = this.spanX;
                prevSpanY = this.spanY;
                initialSpan = this.span;
                startTime = eventTime;
            }
        }
        return true;
    }

    public void setQuickScaleEnabled(final boolean scales) {
        quickScaleEnabled = scales;
        // The GestureDetector is built once and kept; disabling only stops events from reaching
        // it.
        if (quickScaleEnabled && gestureDetector == null) {
            final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(final MotionEvent e) {
                    lastTouchX = e.getX();
                    lastTouchY = e.getY();
                    touchState = 1;
                    return true;
                }
            };
            gestureDetector = new GestureDetector(context, gestureListener, handler);
        }
    }

    public void setStylusScaleEnabled(final boolean scales) {
        stylusScaleEnabled = scales;
    }

    /**
     * onScaleBegin decides whether the gesture goes live and onScaleUpdate whether the baseline
     * advances; onScaleEnd runs on stream end, a new down, a pointer change or a span below
     * minSpan.
     */
    public interface Listener {
        boolean onScaleBegin(TouchScaleDetector detector);
        boolean onScaleUpdate(TouchScaleDetector detector);
        void onScaleEnd(TouchScaleDetector detector);
    }
}
