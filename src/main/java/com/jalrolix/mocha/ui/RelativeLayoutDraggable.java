/*
 * A RelativeLayout that the user can drag sideways toward one edge and that springs back when
 * released. onInterceptTouchEvent records where the finger went down and takes the gesture from
 * children once a single-pointer move passes 20 px sideways. onTouchEvent then moves the view by
 * half the finger's travel, marks a swipe, and stops the parent from intercepting. On release it
 * reports onThresholdReached if the view is far enough from restingX and animates it back. Both
 * handlers share touchOffsetX, downX and swipeTriggered. Taps go through a GestureDetector to the
 * delegate's onSingleTap.
 */
package com.jalrolix.mocha.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.mediastore.StyleableAttrs;
import app.util3.AppUtils;

public class RelativeLayoutDraggable extends RelativeLayout {

    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private float downX = 0, downY = 0;
    private boolean dragMode = true;

    /**
     * Set once a move has gone more than 20 px toward the slide edge; it decides whether a release
     * springs the view back, and is cleared after that or on an intercepted cancel.
     */
    private boolean swipeTriggered;
    /**
     * Distance in pixels from restingX that the view must reach at release for onThresholdReached
     * to fire.
     */
    private int offsetMinForReply;
    /**
     * The x that onLayout puts the view back at, 0 for views built with or without attributes.
     */
    private float restingX = 0;
    /**
     * Stays null for views built with the context-only constructor, so those never report single
     * taps.
     */
    private GestureDetector gestureDetector;
    private DragDelegate delegate;
    private int slideEdge = 0; // slide to (0 = left, 1 = right)

    public RelativeLayoutDraggable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public RelativeLayoutDraggable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    public RelativeLayoutDraggable(Context context) {
        super(context);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        restingX = 0;
        // Index 1 of the styleable array gives the slide edge (default 0, left) and index 0 the
        // release distance, 30 dp when absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ConstraintLayoutDraggable, defStyleAttr, 0);
        slideEdge = a.getInt(1, 0);
        offsetMinForReply = a.getDimensionPixelSize(0, AppUtils.dpToPx(30));
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            // The detector's result is discarded in onTouchEvent, so these return values do not
            // affect touch handling; only onSingleTapUp does any work.
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (delegate != null) {
                    delegate.onSingleTap(RelativeLayoutDraggable.this);
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }


    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!dragMode) {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getAction();


        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                swipeTriggered = false;
                break;
            case MotionEvent.ACTION_UP:
                if (swipeTriggered) {
                    // A release after a marked swipe is taken from the children so they do not
                    // also handle it, and the parent may intercept again.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    // The view's x minus the finger's screen x; adding it to a later raw x gives
                    // where the view would sit if it followed the finger exactly.
                    touchOffsetX = getX() - event.getRawX();
                    touchOffsetY = getY() - event.getRawY();
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    float movedY = event.getRawY();
                    float movedX = event.getRawX() + touchOffsetX;
                    // A movedX on the wrong side of 0 means the finger went toward the other edge.
                    // Example: view at 0, down at raw x 300 gives an offset of -300, and raw x 350
                    // gives movedX 50, so a left-sliding view neither intercepts nor asks the
                    // superclass.
                    if (slideEdge == 0 && movedX > 0) return false;
                    if (slideEdge == 1 && movedX < 0) return false;

                    // The check uses the absolute distance, so a sideways move of more than 20 px
                    // in either direction steals the gesture from children.
                    if (Math.abs(downX - event.getX()) > 20) {
                        return true;
                    }

                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Any layout pass puts the view back at restingX, which undoes an offset left by dragging.
        if (restingX != getX()) {
            setX(restingX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {


        if (isClickable() && gestureDetector != null) {
            // Every event goes to the detector when clickable and a detector exists, even when
            // drag mode is off, so single taps still reach the delegate.
            gestureDetector.onTouchEvent(e);
        }

        if (!dragMode) {
            return super.onTouchEvent(e);
        }

        int action = e.getAction();


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (e.getPointerCount() == 1) {
                    touchOffsetX = getX() - e.getRawX();
                    touchOffsetY = getY() - e.getRawY();
                    downX = e.getX();
                    downY = e.getY();
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
                return true;

            case MotionEvent.ACTION_UP:

                // The parent may intercept again after any release, whether or not a swipe was
                // marked.
                getParent().requestDisallowInterceptTouchEvent(false);

                if (swipeTriggered) {
                    // Example: at density 3 the default limit is 90 px, so a view released at x
                    // -95 with restingX 0 fires onThresholdReached, and one at -60 does not.
                    if (Math.abs(getX() - restingX) >= offsetMinForReply) {
                        if (delegate != null) {
                            delegate.onThresholdReached();
                        }
                    }

                    // The return takes 200 ms, and each frame reports the remaining offset, so the
                    // delegate sees it shrink to 0.
                    animate()
                            .x(restingX)
                            .setDuration(200)
                            .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    if (delegate != null) delegate.onOffsetChanged(getX() - restingX);
                                }
                            })
                            .start();

                    swipeTriggered = false;

                    return true;
                }
                // without a triggered swipe, the release is handled like a move

            case MotionEvent.ACTION_MOVE:

                if (e.getPointerCount() == 1) {
                    float movedY = e.getRawY();
                    float movedX = e.getRawX() + touchOffsetX;

                    if (slideEdge == 0 && movedX > 0) return false;
                    if (slideEdge == 1 && movedX < 0) return false;


                    // For the left edge, the finger must be more than 20 px left of the down
                    // point, in view coordinates, before the swipe is marked and the parent is
                    // blocked.
                    if (slideEdge == 0 && downX - e.getX() > 20) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        swipeTriggered = true;
                    }

                    if (slideEdge == 1 && e.getX() - downX > 20) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        swipeTriggered = true;
                    }

                    // The view trails at half the finger's travel. Example: movedX -50 places it
                    // at x -25. A duration of 0 applies the move at once while still calling the
                    // update listener.
                    animate()
                            .x(movedX / 2)
                            .setDuration(0)
                            .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    if (delegate != null) {
                                        delegate.onOffsetChanged(getX() - restingX);
                                    }
                                }
                            })
                            .start();

                    downY = e.getRawY();

                    return true;
                }
                break;
        }


        // Multi-pointer moves and other actions fall through to RelativeLayout.
        return super.onTouchEvent(e);
    }

    public void setDelegate(DragDelegate delegate) {
        this.delegate = delegate;
    }


    /**
     * When false, both touch handlers defer to RelativeLayout, but tap detection in onTouchEvent
     * still runs.
     */
    public void setDragMode(boolean isDragMode) {
        this.dragMode = isDragMode;
    }

    public void setOffsetMinForReply(int offsetMinForReply) {
        this.offsetMinForReply = offsetMinForReply;
    }

    /**
     * 0 slides left and 1 slides right. Other values lift the edge checks but never mark a swipe,
     * so a release does not spring back.
     */
    public void setSlideEdge(int slideEdge) {
        this.slideEdge = slideEdge;
    }

    /**
     * onOffsetChanged receives the view's x minus restingX during drags and the return animation.
     * onThresholdReached fires at most once per release.
     */
    public interface DragDelegate {
        void onSingleTap(View view);
        void onOffsetChanged(float offset);
        void onThresholdReached();
    }
}
