/*
 * Shows a horizontal row of banners that scrolls itself one step at a time and turns back at
 * either end. The constructor connects the adapter, layout manager and indicator to the bound
 * RecyclerView, then posts slideRunnable, which reposts itself after each step. Touches pause the
 * sliding and restart its delay. bindItem swaps in banners taken from a section or item and
 * returns to the first one.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.ui.view.indicator.OverflowPagerIndicator;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import widget.AvnoService;

import adapter.BaseRecyclerAdapter;

import app.util3.AppUtils;

import homelistener.HomeListener;

import app.adapter.SlideBannerDetailAdapter;

import items.HomeSectionGroup;

import model.HomeItem;

public class SlideBannerHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @BindView(R.id.indicator)
    OverflowPagerIndicator indicator;
    @BindView(com.jalrolix.mocha35.R.id.recycler_view)
    RecyclerView recyclerView;
    private SlideBannerDetailAdapter adapter;
    private ArrayList<Object> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private final boolean fastSlide;
    /**
     * Sign of the next step: 0 before the first slide, then 1 for forward or -1 for back.
     */
    private int direction;
    /**
     * Base delay in milliseconds, so a slide comes every 3 seconds when fastSlide is true and
     * every 6 seconds otherwise.
     */
    private final int interval = 3000;

    /**
     * Steps from the first visible banner. It reschedules itself while the RecyclerView and layout
     * manager exist, so it keeps polling even when fewer than two banners are bound. With three
     * banners, the first visible position runs 0, 1, 2, 1, 0, 1: at 2 going forward the direction
     * turns to -1, and at 0 going back it turns to 1.
     */
    private final Runnable slideRunnable = new Runnable() {
        public void run() {
            if (recyclerView != null && layoutManager != null) {
                if (AppUtils.isNotEmptyList(items) && items.size() > 1) {
                    try {
                        // Scroll back and forth, reversing at the first and last banner
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        if (direction == 0) {
                            direction = 1;
                        } else if (firstVisibleItemPosition == 0 && direction == -1) {
                            direction = 1;
                        } else if (firstVisibleItemPosition == items.size() - 1 && direction == 1) {
                            direction = -1;
                        }
                        int scrollToPosition = firstVisibleItemPosition + direction;
                        layoutManager.smoothScrollToPosition(recyclerView, null, scrollToPosition);
                        indicator.onPageSelected(scrollToPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                recyclerView.postDelayed(this, fastSlide ? interval : 2 * interval);
            }
        }
    };


    @SuppressLint("ClickableViewAccessibility")
    public SlideBannerHolder(View view, Activity activity, HomeListener callback, boolean fastSlide) {
        // recyclerView and indicator are used right after this call, so super(view) must already
        // have bound them.
        super(view);
        this.fastSlide = fastSlide;
        if (items == null) items = new ArrayList<>();
        adapter = new SlideBannerDetailAdapter(activity, callback);
        adapter.setItems(items);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        BaseRecyclerAdapter.setupLinearRecyclerDefaultDivider(activity, recyclerView, layoutManager, adapter, false);
        indicator.attachToRecyclerView(recyclerView);
        new AvnoService(indicator).attachToRecyclerView(recyclerView);
        recyclerView.postDelayed(slideRunnable, fastSlide ? interval : 2 * interval);
        recyclerView.setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    /**
     * ACTION_DOWN cancels the pending slide so it can't fight a drag. Lifting or cancelling the
     * touch restarts the full delay, and removing first leaves a single pending copy. Returning
     * false leaves the event to the RecyclerView, so manual scrolling still works.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            recyclerView.removeCallbacks(slideRunnable);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            recyclerView.removeCallbacks(slideRunnable);
            recyclerView.postDelayed(slideRunnable, fastSlide ? interval : 2 * interval);
        }
        return false;
    }

    @Override
    public void bindItem(Object item, int position) {
        // Refills the list given to the adapter in the constructor. An item of any other type
        // leaves that list empty.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (item instanceof HomeSectionGroup) {
            items.addAll(((HomeSectionGroup) item).getItems());
        } else if (item instanceof HomeItem) {
            items.addAll(((HomeItem) item).getItems());
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (layoutManager != null && recyclerView != null) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }
        if (indicator != null) indicator.onPageSelected(0);
    }
}
