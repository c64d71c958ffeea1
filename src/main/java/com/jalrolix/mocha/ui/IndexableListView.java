/*
 * A RecyclerView that keeps a scroller-visibility flag in step with search mode and with changes
 * to its own size. Entering search mode or a drop in height of 100 px or more clears the flag,
 * while an orientation change or other resize sets it to the opposite of search mode. Touches are
 * also fed to a lazily created gesture detector whose fling callback reads the flag before the
 * RecyclerView handles the event.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class IndexableListView extends RecyclerView {
    private final boolean fastScrollEnabled;
    private boolean scrollerVisible; // Set initially `true`

    private boolean searchMode;

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fastScrollEnabled = false;
        scrollerVisible = true;
        searchMode = false;
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fastScrollEnabled = false;
        scrollerVisible = true;
        searchMode = false;
    }

    public IndexableListView(Context context) {
        super(context);
        fastScrollEnabled = false;
        scrollerVisible = true;
        searchMode = false;
    }

    public void setFastScrollEnabled(boolean enabled) {
    }

    private void setVisibleScroller(boolean visible) {
        scrollerVisible = visible;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    private int lastOrientation = 0;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // lastOrientation starts at 0, the undefined orientation, so the first size change
        // normally counts as an orientation change.
        int orientation = lastOrientation;

        if (getContext() != null) {
            Configuration config = getContext().getResources().getConfiguration();
            orientation = config.orientation;
        }

        // Example: with the same orientation, a height going from 1800 to 1700 shrinks by 100 and
        // hides the scroller, while going to 1750 shows it unless search mode is on.
        if (orientation != lastOrientation) {
            // on change the orientation the visibility does not change
            setVisibleScroller(!searchMode);
        } else if (oldh >= h + 100) {
            setVisibleScroller(false);
        } else {
            setVisibleScroller(!searchMode);
        }

        lastOrientation = orientation;
    }

    private GestureDetector gestureDetector = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created on the first touch, when a context is sure to be available; its result is
        // ignored and the event always goes on to the RecyclerView.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
                    if (IndexableListView.this.scrollerVisible) {
                    }

                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }

        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    public void setSearchEntry(boolean active) {
        // Entering search hides the scroller and leaving search shows it again.
        searchMode = active;
        setVisibleScroller(!searchMode);
    }
}
