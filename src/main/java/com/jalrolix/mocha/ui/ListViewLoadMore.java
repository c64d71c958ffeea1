/*
 * A ListView that registers itself as its own scroll listener and shows an end-of-list footer.
 * onScroll caches the latest window of visible positions. When scrolling comes to rest,
 * onScrollStateChanged checks whether the last row is on screen, and if so showLoadMoreEnd reveals
 * the footer once the item count passes the threshold set by setMaxItemToLoad. The footer is built
 * once in initFooter, which every constructor calls, and it starts hidden.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util3.LogHelper;
import com.jalrolix.mocha35.R;

public class ListViewLoadMore extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = ListViewLoadMore.class.getSimpleName();
    /**
     * Item-count threshold for the end footer. A value of 0 is replaced by 1000 on first use, and
     * a negative value keeps the footer hidden.
     */
    int maxItemToLoad = 0;
    boolean isLoading = false;
    private ListAdapter adapter;
    private LinearLayout loadMoreFooter;
    private ProgressLoading loadMoreProgress;
    private TextView loadMoreText;
    private View loadMoreLayout;
    private OnClickListener onLoginClickListener;
    private OnClickListener onLoadFailClickListener;
    /**
     * These hold the last values reported by onScroll, and they are only read when the scroll
     * state becomes idle.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    public ListViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    public ListViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public ListViewLoadMore(Context context) {
        super(context);
        initFooter(context);
    }

    public void initFooter(Context context) {
        LayoutInflater layoutinflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against this list with attachToRoot false gives the footer list layout params
        // without adding it as a child; addFooterView below attaches it.
        loadMoreFooter = (LinearLayout) layoutinflater.inflate(
                R.layout.item_onmedia_loading_footer, this, false);

        loadMoreProgress = (ProgressLoading) loadMoreFooter
                .findViewById(R.id.load_more_progres);
        loadMoreText = (TextView) loadMoreFooter
                .findViewById(R.id.load_more_text);
        loadMoreLayout = loadMoreFooter.findViewById(R.id.load_more_layout);
        addFooterView(loadMoreFooter);
        loadMoreFooter.setOnClickListener(null);
        // Both the footer and its inner layout start GONE, so nothing shows until showLoadMoreEnd
        // makes them visible.
        loadMoreFooter.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        // The superclass is called directly so that this view receives the scroll callbacks.
        super.setOnScrollListener(this);
    }

    public void showLoadMoreEnd() {
        if (maxItemToLoad == 0) {
            maxItemToLoad = 1000;
        }
        // Example: with a threshold of 20, a list of 23 items shows the end text, while 20 items
        // does not, because the test is strictly greater. Nothing in this class hides the footer
        // again once it is shown.
        if (maxItemToLoad > 0 && totalItemCount > maxItemToLoad) {
            loadMoreText.setText(R.string.pull_to_load_more_end);
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreFooter.setVisibility(View.VISIBLE);
            loadMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) { // scroll stop
            LogHelper.logVerbose(TAG, "currentFirstVisibleItem: " + firstVisibleItem
                    + " currentVisibleItemCount: " + visibleItemCount
                    + " currentTotalItemCount: " + totalItemCount);
            // True when the last position is inside the visible window and there are at least two
            // items. Example: first 18, visible 5, total 23 gives 23 >= 23, so the footer check
            // runs. First 10, visible 5, total 23 gives 15, so it does not.
            boolean needToLoad = (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount >= 2);
            if (needToLoad) {
                LogHelper.logVerbose(TAG, "needToLoad");
                showLoadMoreEnd();
            } else {
                LogHelper.logVerbose(TAG, "not needtoLoad");
            }
        } else {
            LogHelper.logVerbose(TAG, "onScrollStateChanged scrollState = " + scrollState);
        }
    }

    public void setMaxItemToLoad(int maxItem) {
        maxItemToLoad = maxItem;
    }

    public void setOnClickFooterLogin(OnClickListener listener) {
        onLoginClickListener = listener;
    }

    public void setOnClickFooterOnLoadFail(OnClickListener listener) {
        onLoadFailClickListener = listener;
    }

    public void setOnClickFooterOnLoadNoResult(OnClickListener listener) {
        onLoadFailClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onloadListener) {
    }

    @Override
    public void setAdapter(ListAdapter adp) {
        LogHelper.logVerbose(TAG, "set adapter ");
        // Skips re-attaching when the new adapter is the same instance as the current one.
        if (adapter != null && adapter == adp) {
            return;
        }
        adapter = adp;
        super.setAdapter(adp);
    }

    public interface OnLoadMoreListener {

    }
}
