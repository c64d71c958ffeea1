/*
 * A horizontally scrolling adapter view that keeps on screen only the item views that fit its
 * width. Touch gestures and flings change the target offset scrollX and request layout; onLayout
 * then shifts the children by the difference from the previously applied offset, scrollOffsetBase,
 * drops views that left the screen into a reuse queue and adds adapter views at either edge.
 * leftmostIndex and rightmostIndex bracket the attached items, and leftEdgeOffset holds the first
 * child's left x. A running Scroller keeps posting layout passes until it finishes, and a data
 * change rebuilds all children at the old offset.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import app.util3.AppUtils;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

    public boolean interactive = true;

    protected ListAdapter adapter;
    protected int scrollOffsetBase;
    protected int scrollX;
    protected Scroller scroller;
    private GestureDetector gestureDetector;

    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Index of the item just left of the first attached child, so child i shows item leftmostIndex
     * + i + 1; rightmostIndex is the next item to append on the right.
     */
    private int leftmostIndex = -1;
    private int rightmostIndex = 0;
    /**
     * Stays at MAX_VALUE until the last item has been appended, so scrolling is unbounded on the
     * right until the end of the list is known.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    private int leftEdgeOffset = 0;

    private final Queue<View> recycledViews = new LinkedList<View>();
    private boolean dataChanged = false;
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Compares the raw screen coordinates of the event with the child's on-screen rectangle,
        // so the test holds wherever the list itself sits on screen.
        private boolean isTouchInside(MotionEvent e, View v) {
            Rect r = new Rect();
            int location[] = new int[2];
            v.getLocationOnScreen(location);
            r.left = location[0];
            r.right = r.left + v.getWidth();
            r.top = location[1];
            r.bottom = r.top + v.getHeight();
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();
            return r.contains(x, y);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDownEvent(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.onFlingEvent(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int childcount = getChildCount();
            for (int i = 0; i < childcount; i++) {
                View child = getChildAt(i);
                if (isTouchInside(e, child)) {
                    if (onItemLongClickListener != null)
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftmostIndex + i + 1, adapter.getItemId(leftmostIndex + i + 1));
                    break;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // scrollX is also written by the synchronized layout and reset methods, so the update
            // holds the same lock.
            synchronized (HorizontalListView.this) {
                scrollX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isTouchInside(e, child)) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(HorizontalListView.this, child, leftmostIndex + i + 1, adapter.getItemId(leftmostIndex + i + 1));
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftmostIndex + i + 1, adapter.getItemId(leftmostIndex + i + 1));
                    }
                    break;
                }
            }
            return true;
        }

    };

    private final DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetList();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    // Helpers to LayoutChildren
    private void attachView(View v, int index) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Adding in layout avoids triggering another layout request from inside onLayout; the
        // AT_MOST specs let a child be at most as large as the list.
        addViewInLayout(v, index, layoutParams, true);
        v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    private void fillAround(int offset) {
        View lastChild = getChildAt(getChildCount() - 1);
        // Edges are the children's pre-shift coordinates; fillRight and fillLeft add the pending
        // offset themselves.
        fillRight(lastChild != null ? lastChild.getRight() : 0, offset);
        View firstChild = getChildAt(0);
        fillLeft(firstChild != null ? firstChild.getLeft() : 0, offset);
    }

    private void fillLeft(int leftEdge, int offset) {
        // Prepends while a gap remains at the left after shifting and an item is still available;
        // leftEdgeOffset moves left by each width so positionChildren starts the row early enough.
        while (leftEdge + offset > 0 && leftmostIndex >= 0) {
            View child = adapter.getView(leftmostIndex, recycledViews.poll(), this);
            attachView(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftmostIndex--;
            leftEdgeOffset -= child.getMeasuredWidth();
        }
    }

    private void fillRight(int rightEdge, int offset) {
        while (rightEdge + offset < getWidth() && rightmostIndex < adapter.getCount()) {
            View child = adapter.getView(rightmostIndex, recycledViews.poll(), this);
            attachView(child, -1);
            rightEdge += child.getMeasuredWidth();

            // Once the last item is placed its right edge fixes the scroll limit: with base 0,
            // right edge 1200 and width 500, maxScrollX is 700; content narrower than the view
            // clamps it to 0.
            if (rightmostIndex == adapter.getCount() - 1)
                maxScrollX = scrollOffsetBase + rightEdge - getWidth();

            if (maxScrollX < 0)
                maxScrollX = 0;

            rightmostIndex++;
        }
    }

    /**
     * Also replaces the Scroller and GestureDetector, so any running fling is dropped.
     */
    private synchronized void resetState() {
        leftmostIndex = -1;
        rightmostIndex = 0;
        leftEdgeOffset = 0;
        scrollOffsetBase = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    private void positionChildren(int offset) {
        int currentX;

        if (getChildCount() > 0) {
            // Applies the shift to the stored left edge and keeps it, so the next pass starts from
            // the new position; children are then placed side by side, each advanced by its width
            // plus its right padding.
            currentX = leftEdgeOffset;
            currentX += offset;
            leftEdgeOffset = currentX;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(currentX, AppUtils.dpToPxWithResources(3, getResources()), currentX + childWidth, child.getMeasuredHeight());
                currentX += (childWidth + child.getPaddingRight());
            }
        }

    }

    /**
     * Views whose right edge falls at or left of 0 after the shift are recycled and advance
     * leftmostIndex, adding their width to leftEdgeOffset; views starting at or past the right
     * edge are recycled and pull back rightmostIndex.
     */
    private void removeOffscreenViews(int offset) {
        View firstChild = getChildAt(0);
        while (firstChild != null) {
            int relPos = firstChild.getRight() + offset;
            if (relPos <= 0) {
                leftEdgeOffset += firstChild.getMeasuredWidth();
                recycledViews.offer(firstChild);
                removeViewInLayout(firstChild);
                leftmostIndex++;
                firstChild = getChildAt(0);
            } else break;
        }

        View lastChild = getChildAt(getChildCount() - 1);
        while (lastChild != null) {
            int relPos = lastChild.getLeft() + offset;
            if (relPos >= getWidth()) {
                recycledViews.offer(lastChild);
                removeViewInLayout(lastChild);
                rightmostIndex--;
                lastChild = getChildAt(getChildCount() - 1);
            } else break;
        }
    }

    private synchronized void resetList() {
        resetState();
        removeAllViewsInLayout();
        requestLayout();
    }

    // Public
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first and the gesture detector always sees it too, so taps on
        // children and list scrolling both work; handled is true if either consumed it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        // No selected child is tracked, so there is never a selected view.
        return null;
    }

    protected boolean onDownEvent(MotionEvent e) {
        // Touching the list stops any running fling at its current offset.
        scroller.forceFinished(true);
        return true;
    }

    protected boolean onFlingEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontalListView.this) {
            // velocityX is negated because a rightward fling moves content toward smaller offsets;
            // the fling is bounded to 0..maxScrollX.
            scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();
        return true;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null)
            return;

        // After a data change every child is rebuilt from scratch, but the offset applied at the
        // last layout is restored so the list keeps its place.
        if (dataChanged) {
            int oldCurrentX = scrollOffsetBase;
            resetState();
            removeAllViewsInLayout();
            scrollX = oldCurrentX;
            dataChanged = false;
        }

        if (scroller.computeScrollOffset())
            scrollX = scroller.getCurrX();

        // Clamping ends any fling that hits either bound, which stops the repeated layout posts
        // below.
        if (scrollX <= 0) {
            scrollX = 0;
            scroller.forceFinished(true);
        }
        if (scrollX >= maxScrollX) {
            scrollX = maxScrollX;
            scroller.forceFinished(true);
        }

        // delta is how far the content moves this pass: base 100 and scrollX 130 give -30,
        // shifting children 30 px left. Removal runs first so its views are reused by the fill,
        // and fill runs before positioning so new children are laid out too.
        int delta = scrollOffsetBase - scrollX;
        removeOffscreenViews(delta);
        fillAround(delta);
        positionChildren(delta);
        scrollOffsetBase = scrollX;

        // While the Scroller is still running, another layout is posted so the animation advances
        // one frame per pass.
        if (!scroller.isFinished())
            post(new Runnable() {
                public void run() {
                    requestLayout();
                }
            });
    }

    /**
     * x is a pixel offset, not an item index; the scroll runs from the current offset over the
     * Scroller's default duration and is consumed by onLayout.
     */
    public synchronized void scrollToPosition(int x) {
        scroller.startScroll(scrollX, 0, x - scrollX, 0);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed so its changes no longer reset this view.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);
        resetList();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(final int position) {
        // Assumes every item is as wide as the view: position 3 at width 500 targets 1500. The
        // target is capped at item count times width.
        int desiredX = position * getWidth();
        int endX = (adapter != null ? adapter.getCount() : 0) * getWidth();
        if (desiredX <= 0)
            desiredX = 0;
        if (desiredX > endX)
            desiredX = endX;
        final int targetX = desiredX;
        post(new Runnable() {
            public void run() {
                scrollToPosition(targetX);
            }
        });
    }

    public void setSelectionEnd() {
        // With an empty adapter this is -1 and nothing is scrolled.
        int position = adapter.getCount() - 1;
        if (position >= 0)
            setSelection(position);
    }

}
