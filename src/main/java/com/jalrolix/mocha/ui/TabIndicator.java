package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha35.R;

/**
 * A line under a row of tabs (the children of a tab container) that marks the current tab and
 * slides between tabs while the pager is dragged.
 */
public class TabIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewGroup tabWidget;
    private int position;
    private float offset;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.bg_mocha));
    }

    /** The container whose children are the tabs, and the tab marked first. */
    public void setTabWidget(ViewGroup tabWidget, int position) {
        this.tabWidget = tabWidget;
        setCurrentPosition(position);
    }

    public void setCurrentPosition(int position) {
        this.position = position;
        this.offset = 0f;
        invalidate();
    }

    /** Pager scroll: page position plus the fraction (0..1) dragged towards the next one. */
    public void onScrolled(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabWidget == null || tabWidget.getChildCount() == 0) {
            return;
        }
        int count = tabWidget.getChildCount();
        int index = Math.max(0, Math.min(position, count - 1));
        View tab = tabWidget.getChildAt(index);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (offset > 0f && index + 1 < count) {
            View next = tabWidget.getChildAt(index + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // The tab row and this line share the same left edge inside their parent.
        float shift = tabWidget.getLeft() - getLeft();
        canvas.drawRect(left + shift, 0, right + shift, getHeight(), paint);
    }
}
