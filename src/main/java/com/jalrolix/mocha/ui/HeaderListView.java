package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import adapter.ClickableBaseAdapter;

import com.jalrolix.mocha35.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Stacks three children: the internal list, a header container pinned to the top, and a
 * right-aligned scroll indicator. Each is added after the one before it, so it draws over it.
 */
public class HeaderListView extends RelativeLayout {

    private RelativeLayout headerContainer; // the container for the (pinned) header view
    private FrameLayout scrollIndicatorContainer; // the container for the custom fastscroll indicator
    private InternalListView listView;

    /**
     * Keeps the header container and the scroll indicator in step with the list on every onScroll
     * callback.
     */
    private class StickyScrollListener implements AbsListView.OnScrollListener {
        /////////////////////////
        //// Class attributes
        /////////////////////////

        // The last pinned header view
        private View headerView;
        private int headerHeight;

        // The header view shown while scrolling up
        private View nextHeaderView;

        // The position of the last change of pinned header view
        private int lastPinnedPosition = -1;

        // the difference between the current and the last pinned position
        private int scrollDirection = 0;
        private int lastFirstVisible = 0;

        private int pinnedPosition = -1;

        // fade animation for the custom fast scroll indicator
        private final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);

        /////////////////////////
        //// Overriding methods
        /////////////////////////

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This callback will be invoked when the list's layout or contents change,
            // or the list is scrolling.

            // ‣ `firstVisibleItem` is the first item that can be seen in the visible part of the view.
            // ‣ `visibleItemCount` is how many items are currently visible.
            // ‣ `totalItemCount` is the size of the adapter (the number of items it contains).

            int headerViewsCount = listView.getHeaderViewsCount();
            // Adapter position of the first visible row, not counting ListView header views. With
            // 2 header views and firstVisibleItem 3, this is 1.
            int realFirstVisible = firstVisibleItem - headerViewsCount;

            // While a ListView header view is still at the top, no row is pinned. The container is
            // emptied and the scroll indicator is not updated.
            if (realFirstVisible < 0) {

                headerContainer.removeAllViews();

                return;

            } else {
                updateScrollIndicator(); // fast scroll indicator
            }

            // Returns -1 when no item is visible.
            int pinnedPosition = findPinnedPosition(realFirstVisible, visibleItemCount);

            if (totalItemCount > 0 && lastPinnedPosition != pinnedPosition) {
                // The direction of the scroll is the difference between the current
                // pinned position and the last one.
                scrollDirection = pinnedPosition - lastPinnedPosition;

                // the header adapter is never set, so fetching the header fails
                throw new NullPointerException();
            }

            if (isPinnedHeader) {
                int pinnedChildTop = 0; // the translation of the current pinned view in the list
                // Child indexes count from the first visible row, hence the subtraction. If the
                // pinned row is not on screen, pinnedChildTop stays 0.
                if (pinnedPosition >= realFirstVisible)
                    pinnedChildTop = listView.getChildAt(pinnedPosition - realFirstVisible).getTop();

                if (!isHeaderVisible)
                    updateHeaderState(pinnedPosition, realFirstVisible);

                int containerScrolled; // how much should we scroll in the container
                if (!isHeaderVisible) {
                    containerScrolled = 0;
                } else {
                    // Integer arithmetic. With headerHeight 40, prevChildHeight 30,
                    // scrollDirection 1 and pinnedChildTop -15: 10 * 15 / 40 + 30 = 3 + 30 = 33.
                    containerScrolled = ((headerHeight - prevChildHeight) * scrollDirection) *
                            Math.abs(pinnedChildTop) / ((scrollDirection < 0) ? prevChildHeight: headerHeight)
                    + ((scrollDirection > 0) ? prevChildHeight : headerHeight);
                }

                //scroll the header to show animation
                headerContainer.scrollTo(0, -Math.min(0, pinnedChildTop - containerScrolled));

                if (isHeaderVisible) {
                    // The layout params are changed only when the height differs, so most scroll
                    // callbacks do not trigger requestLayout.
                    if (containerScrolled != headerContainer.getLayoutParams().height) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((scrollDirection < 0) ? nextHeaderView.getLayoutParams() : headerView.getLayoutParams());
                        // The margin puts the view's bottom on the container's bottom. A container
                        // of 33 with a view of 40 gives topMargin -7.
                        lp.topMargin = containerScrolled - lp.height;
                        headerContainer.getLayoutParams().height = containerScrolled;
                        headerContainer.requestLayout();
                    }
                }
            }

            if (isUpdateHeader) {

                if (this.pinnedPosition != lastFirstVisible) {
                    clearHeader(lastFirstVisible);
                    this.pinnedPosition = lastFirstVisible + 1;
                }

                // push up the header view
                int currentHeaderTop = headerContainer.getLayoutParams().height - (listView.getChildAt(0).getHeight() + listView.getChildAt(0).getTop());
                headerContainer.scrollTo(0, currentHeaderTop);
            }
        }

        /////////////////////////
        //// Helper methods
        /////////////////////////

        // clear the header at a certain position
        private void clearHeader(int pos) {
            if (headerContainer.getChildAt(0) != null)
                headerContainer.removeViewAt(0);

            // the header adapter is never set, so fetching the header fails
            throw new NullPointerException();
        }

        /**
         * Find the position of the header to be displayed at the top of the listview.
         *
         * @param firstVisible
         *            the real first visible item of the list (not taking into account header
         *            rows)
         * @param visibleCount
         *            the amount of visible items in the view as reported by onScroll()
         * @return
         *            the pinned position, or -1 when no item is visible
         */
        private int findPinnedPosition(int firstVisible, int visibleCount) {
            // here we're trying to guess the header position in the list with the first
            // (visible) child and its top
            if (visibleCount == 0)
                return -1;

            // Only this child's top is used here. visibleCount > 0 guarantees that child 0 exists.
            View firstChild = listView.getChildAt(0);
            int pos = 0;
            int firstChildTop = firstChild.getTop();

            // Adds row heights from the first row's top until they pass the container's bottom
            // edge. The row under that edge is the pinned one. With container 50, top -10 and rows
            // of 40: 30, then 70, so pos = 2 and the result is firstVisible + 1.
            while (pos < visibleCount && firstChildTop < headerContainer.getHeight()) {
                firstChild = listView.getChildAt(pos);
                firstChildTop += firstChild.getHeight();
                pos++;
            }

            // With an empty container (height 0) and a top of 0 or more, pos stays 0. The max()
            // then returns firstVisible instead of firstVisible - 1.
            return Math.max(firstVisible, pos + firstVisible - 1);
        }

        /**
         * Height of the row or header being replaced. It stays 0 when unknown, which keeps
         * isHeaderVisible false.
         */
        private int prevChildHeight;

        /**
         * Updates the current pinned header info
         */
        private void updateHeaderState(int pinnedPosition, int firstVisible) {
            // save the height of the current pinned row before updating the header view
            if (scrollDirection > 0)
                prevChildHeight = (pinnedPosition >= firstVisible) ? listView.getChildAt(pinnedPosition - firstVisible).getMeasuredHeight() : 0;

            // update header
            headerView = headerContainer.getChildAt(0);

            // Without a header view, the container's own height is used.
            headerHeight = (headerView != null) ? headerView.getMeasuredHeight() : headerContainer.getHeight();

            // when scrolling up, show the previous header and scroll the container
            // by the header height
            if (scrollDirection < 0) {
                // when pinnedPosition == lastFirstVisible-1 the "nextHeaderView" is already present
                if (this.pinnedPosition != lastFirstVisible - 1) {
                    clearHeader(Math.max(0, lastFirstVisible - 1));
                    nextHeaderView = headerContainer.getChildAt(0);
                }

                prevChildHeight = (headerContainer.getChildCount() > 0) ? headerContainer.getChildAt(0).getMeasuredHeight() : 0;

                // Scrolls the container up by the full header height, moving the current header
                // out of view.
                headerContainer.scrollTo(0, headerHeight);
            }

            // Both divisors in the containerScrolled formula (prevChildHeight and headerHeight)
            // are nonzero whenever this is true.
            isHeaderVisible = (headerView != null) && (headerHeight > 0) && (prevChildHeight > 0);
        }

        // Scroll indicator update
        private void updateScrollIndicator() {
            // Does nothing until all three views exist.
            if (headerContainer == null || listView == null || scrollIndicatorContainer == null)
                return;

            int scrollYbar = listView.computeVerticalScrollOffset(); // this is the y of the top of the scrollbar
            int scrollbarHeightOffset = listView.computeVerticalScrollRange();
            int scrollYbarHeight = listView.computeVerticalScrollExtent();

            // When the visible extent covers the whole range, nothing is scrollable, so the
            // indicator is hidden.
            if (scrollYbarHeight >= scrollbarHeightOffset) {
                scrollIndicatorContainer.setVisibility(View.INVISIBLE);
                return;
            } else {
                scrollIndicatorContainer.setVisibility(View.VISIBLE);
            }

            // Maps the scroll offset and extent onto the list height. For height 1000, offset 200,
            // range 2000 and extent 500: top 100, bottom padding 1000 - 350 = 650. Multiplying
            // before dividing keeps integer precision.
            int scrollIndicatorTop = (scrollbarHeightOffset == 0) ? (int)(listView.getHeight()) :
                    (int)(listView.getHeight() * scrollYbar / scrollbarHeightOffset);
            int scrollIndicatorBottom = (scrollbarHeightOffset == 0) ? 0 :
                    (int)(listView.getHeight() - listView.getHeight() * (scrollYbar + scrollYbarHeight)
                            / scrollbarHeightOffset);

            scrollIndicatorContainer.setPadding(0, scrollIndicatorTop, 0, scrollIndicatorBottom);

            // Restarts the fade on every callback. The indicator stays opaque for 1 s after the
            // last scroll, fades over 2 s, and fillAfter keeps it transparent afterwards.
            fadeAnimation.reset();
            fadeAnimation.setFillBefore(true);
            fadeAnimation.setFillAfter(true);
            fadeAnimation.setStartOffset(1000);
            fadeAnimation.setDuration(2000);
            scrollIndicatorContainer.clearAnimation();
            scrollIndicatorContainer.startAnimation(fadeAnimation);
        }

        private boolean isHeaderVisible = false;

        // whether the header is replaced while scrolling
        private boolean isUpdateHeader = false;

        // whether the header is pushed by the next one
        private boolean isPinnedHeader = false;

        protected Map<Integer, View> viewCache = new HashMap<Integer, View>();
    }


    public void setAdapter(ClickableBaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListView getListView(){
        return listView;
    }

    /**
     * These overrides are declared in this package, so the scroll listener can call View's
     * protected compute methods on this list.
     */
    protected class InternalListView extends ListView {
        public InternalListView(Context context) {
            super(context);
        }

        @Override
        protected int computeVerticalScrollExtent() {
            return super.computeVerticalScrollExtent();
        }

        @Override
        protected int computeVerticalScrollOffset() {
            return super.computeVerticalScrollOffset();
        }

        @Override
        protected int computeVerticalScrollRange() {
            return super.computeVerticalScrollRange();
        }
    }

    public HeaderListView(Context context) {
        super(context);
        setupViews(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private void setupViews(Context context) {
        // Setup the InternalListView
        listView = new InternalListView(getContext());
        LayoutParams lp = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listView.setLayoutParams(lp); // use the full width
        // The listener drives both the pinned header and the custom indicator.
        listView.setOnScrollListener(new StickyScrollListener()); // used for the size of the header to follow the list
        // The custom indicator replaces the default scrollbar.
        listView.setVerticalScrollBarEnabled(false); // hide the default scrollbar
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // the header adapter is never set, so there is nothing to notify
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the header adapter is never set, so there is nothing to notify
                return false;
            }
        });

        // fading edge not required
        listView.setFadingEdgeLength(0);
        // A transparent cache color hint lets the background show through while scrolling.
        listView.setCacheColorHint(0);
        listView.setSmoothScrollbarEnabled(true);
        listView.setAlwaysDrawnWithCacheEnabled(true);

        listView.setOverScrollMode(OVER_SCROLL_NEVER);

        // findPinnedPosition sums child heights only. Dividers would put its result off by the
        // divider sizes.
        listView.setDividerHeight(0);

        // The list is added first, so the header container and the indicator draw over it.
        addView(listView);

        // Setup the container in which we will put the (pinned) header view
        headerContainer = new RelativeLayout(getContext());
        LayoutParams lp1 = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerContainer.setLayoutParams(lp1);
        headerContainer.setGravity(Gravity.TOP);

        addView(headerContainer);

        // set the drawable used for the custom fast scroll view
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.media_seekbar);

        // setup the custom scroll indicator
        scrollIndicatorContainer = new FrameLayout(getContext());
        // The indicator is as wide as the drawable's intrinsic width and as tall as this view.
        RelativeLayout.LayoutParams indicatorLp = new RelativeLayout.LayoutParams(
                drawable.getIntrinsicWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        indicatorLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indicatorLp.rightMargin = (int) dpToPx(2);

        ImageView fastScrollBg = new ImageView(context);
        fastScrollBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        fastScrollBg.setImageDrawable(drawable);

        fastScrollBg.setScaleType(ImageView.ScaleType.FIT_XY);

        scrollIndicatorContainer.addView(fastScrollBg);
        addView(scrollIndicatorContainer, indicatorLp);

        // This view's own scrollbar is off too, leaving only the custom indicator.
        setVerticalScrollBarEnabled(false);
    }

    public void setSelection(int pos){
        listView.setSelection(pos);
    }
}
