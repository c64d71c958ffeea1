package com.jalrolix.mocha.ui.SwipyRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import refresh.RefreshEvent;

/**
 * Pull-to-refresh layout whose listener is told the edge the pull came from (a pull down from
 * the top here), and whose touch handling can be switched off (setCanTouch) while the content
 * must keep every gesture.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(RefreshEvent direction);
    }

    private boolean canTouch = true;

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(RefreshEvent.TOP);
            }
        });
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canTouch && super.onTouchEvent(ev);
    }
}
