/*
 * Lets the last child slide left over the first child, which is pinned to the right edge, by up to
 * the first child's width. ViewDragHelper drives both the drag and the settle animations; each
 * position change runs updateState, which tracks closed, middle or open and tells the listeners on
 * entering open or closed. A GestureDetector watches the same touch events for double taps.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose top (surface) view slides left to uncover the view behind it (the first child,
 * e.g. a delete button). Released past half of the hidden width it opens, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Closed is the surface at the left padding, open is shifted left by the full hidden width,
     * middle is anywhere between.
     */
    public static final int STATE_CLOSE = 0;
    public static final int STATE_MIDDLE = 1;
    public static final int STATE_OPEN = 2;

    public interface SwipeListener {
        /** The finger left the surface; action is the ViewDragHelper state, state the new state. */
        void onStateChanged(SwipeLayout swipeLayout, int action, int state);

        void onSwipeStart(SwipeLayout swipeLayout);

        void onSwipeMove(SwipeLayout swipeLayout, float dx, float dy);

        void onSwipeOpen(SwipeLayout swipeLayout);

        void onSwipeClose(SwipeLayout swipeLayout);

        /** The swipe was completed (the row opened fully). */
        default void onSwipeAction(SwipeLayout swipeLayout) {
        }
    }

    public interface DoubleClickListener {
        /** surface: the tap was on the surface view, not on the view behind. */
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final ViewDragHelper dragHelper;
    /**
     * Listeners are called from a copy of this list, so one may add or remove listeners while
     * being called.
     */
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private DoubleClickListener doubleClickListener;
    private boolean swipeEnabled = true;
    private int state = STATE_CLOSE;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    View surface = getSurfaceView();
                    // Counts x within the surface's edges; on an open row, taps on the uncovered
                    // strip to its right are not on the surface.
                    boolean onSurface = surface != null && e.getX() >= surface.getLeft() && e.getX() <= surface.getRight();
                    doubleClickListener.onDoubleClick(SwipeLayout.this, onSurface);
                }
                return doubleClickListener != null;
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        // Disabling snaps the row shut at once, without animation.
        if (!enabled) close(false);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public int getState() {
        return state;
    }

    /** The sliding view: the last child. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** The uncovered view: the first child when there are two. */
    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * The slide distance; 0 while there is no second child or it has no width yet, which also
     * blocks dragging in tryCaptureView.
     */
    private int dragRange() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public void open() {
        View surface = getSurfaceView();
        // smoothSlideViewTo returns true while the view still has to move; the frames then come
        // from computeScroll.
        if (surface != null && dragHelper.smoothSlideViewTo(surface, getPaddingLeft() - dragRange(), surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) return;
        if (smooth) {
            if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft(), surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Moving the view directly bypasses the drag callback, so updateState is called by
            // hand.
            surface.offsetLeftAndRight(getPaddingLeft() - surface.getLeft());
            updateState();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector also sees events on their way to children, so double taps register over
        // clickable children.
        gestureDetector.onTouchEvent(ev);
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (!swipeEnabled) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a running settle animation one frame; each step reaches onViewPositionChanged
        // and so updateState.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        // FrameLayout's layout puts the surface back at its resting place, so the drag offset is
        // saved here and re-applied after. Example: an open row with a 120 px view behind keeps
        // offset -120 through a relayout.
        int offset = surface == null ? 0 : surface.getLeft() - getPaddingLeft();
        super.onLayout(changed, left, top, right, bottom);
        View behind = getBottomView();
        if (behind != null) {
            int width = behind.getMeasuredWidth();
            // The view behind is pinned against the right padding, where the sliding surface
            // uncovers it.
            int r = getWidth() - getPaddingRight();
            behind.layout(r - width, behind.getTop(), r, behind.getBottom());
        }
        if (surface != null && offset != 0) {
            surface.offsetLeftAndRight(offset);
        }
    }

    private void updateState() {
        View surface = getSurfaceView();
        if (surface == null) return;
        int left = surface.getLeft() - getPaddingLeft();
        // Example with a 120 px range: left 0 is closed, -60 middle, -120 open. Entering middle
        // notifies no one.
        int newState = left == 0 ? STATE_CLOSE : (-left >= dragRange() ? STATE_OPEN : STATE_MIDDLE);
        if (newState == state) return;
        state = newState;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (newState == STATE_OPEN) {
                l.onSwipeOpen(this);
                l.onSwipeAction(this);
            } else if (newState == STATE_CLOSE) {
                l.onSwipeClose(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the surface may be dragged, and only while swiping is on and something lies
            // behind it.
            return swipeEnabled && child == getSurfaceView() && dragRange() > 0;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onSwipeStart(SwipeLayout.this);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            int min = getPaddingLeft() - dragRange();
            // Keeps the surface between fully open and closed: with padding 0 and range 120, -200
            // becomes -120 and 30 becomes 0.
            return Math.max(min, Math.min(getPaddingLeft(), left));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return dragRange();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onSwipeMove(SwipeLayout.this, dx, dy);
            updateState();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft() - getPaddingLeft();
            // Any leftward fling opens and any rightward fling closes; with no horizontal speed
            // the row opens only when dragged past half the range, e.g. 70 of 120 but not 50.
            boolean open = xvel < 0 || (xvel == 0 && -left > dragRange() / 2);
            if (open) open(); else close(true);
            for (SwipeListener l : new ArrayList<>(listeners)) {
                // Reports the target state at release; the drag state is settling when the row
                // still has to move, since open and close start an animation.
                l.onStateChanged(SwipeLayout.this, dragHelper.getViewDragState(), open ? STATE_OPEN : STATE_CLOSE);
            }
        }
    }
}
