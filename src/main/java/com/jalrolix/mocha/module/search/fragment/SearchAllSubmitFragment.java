package com.jalrolix.mocha.module.search.fragment;

import android.os.Bundle;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.util3.LogHelper;
import app.util3.AppUtils;

import http.HttpRequest;

import app.search.adapter.SearchMessageAdapter;

/**
 * Màn hình kết quả tìm kiếm sau khi người dùng submit từ khóa.
 *
 * Chỉ hiện recent keywords khi không có kết quả.
 */
public class SearchAllSubmitFragment extends SearchFragment {

    private HttpRequest controller;
    private SearchMessageAdapter messageAdapter;
    /**
     * Page offset. doSearch resets it to 0 only when needReload is set, and handleSearchResult
     * treats 0 as a first page that replaces items.
     */
    int offset;
    /**
     * Becomes true only when a page returns more than 10 entries. An empty or null page leaves it
     * unchanged, and doSearch resets it to false.
     */
    private boolean hasMore = false;

    public static SearchAllSubmitFragment newInstance(final Bundle args) {
        final SearchAllSubmitFragment fragment = new SearchAllSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancelSearch() {
        if (controller != null) {
            controller.cancel();
        }

        /* hủy async task */
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }

        // Cleared so the next search starts as unfinished. The controller is cancelled but kept
        // for reuse.
        searchFinished = false;
    }

    @Override
    public void doSearch() {
        LogHelper.logDebug(TAG, "doSearch currentTabId: " + type + " - keySearch: " + keySearch);

        waitingVisible = false;

        // Reset hasMore khi bắt đầu search mới
        hasMore = false;

        if (activity != null && isAdded()) {
            activity.showKeyboard(false);
        }

        if (needReload) {
            showLoadingState();
            offset = 0;
        }
        // Only type 2 runs a search. Other types just reset state and, on reload, show the loading
        // view.
        if (type == 2) {
            executeSearch();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        items = new ArrayList<>();
        messageAdapter = new SearchMessageAdapter(activity);
        messageAdapter.setActionType(248);
        messageAdapter.setItems(items);
        messageAdapter.setListener(this);

        // Both branches attach messageAdapter the same way. Only type 2 also prepares comparators and
        // the fragment.
        if (type != 2) {
            BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, messageAdapter, false);
        } else {
            BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, messageAdapter, false);
            initComparators();
            initFragment();
        }
    }

    @Override
    protected void onEmptyKeySearch() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback khi tìm kiếm hoàn tất.
     *
     * @param keyword search keyword
     * @param list    search results
     */
    @Override
    public void onDataReady(String keyword, ArrayList<Object> list) {
        searchFinished = false;

        // Bỏ qua nếu Activity đang pause hoặc Fragment đã detached.
        if (activity == null || !isAdded() || activity.isPaused()) {
            return;
        }

        handleSearchResult(list);

        // A null list counts as zero results, so the count shows 0 and recent keywords appear.
        int totalMessages = (list != null) ? list.size() : 0;
        updateResultCount(totalMessages, 2);

        // Chỉ hiện recent keywords khi không có kết quả
        setRecentVisible(totalMessages == 0);
    }

    /**
     * Xử lý kết quả tìm kiếm: append data vào adapter, chuyển state UI
     * sang Empty hoặc Results.
     *
     * @param list kết quả tìm kiếm
     */
    protected void handleSearchResult(ArrayList list) {
        // Cần reload hoặc trang đầu (offset == 0): xóa dữ liệu cũ
        if (needReload || offset == 0) {
            needReload = false;
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
        }

        // Append kết quả mới
        if (AppUtils.isNotEmptyList(list)) {
            // For example, 11 entries give true and 10 give false.
            hasMore =  list.size() > 10;
            items.addAll(list);
        }

        if (messageAdapter != null) {
            messageAdapter.setKeyword(keySearch);
            messageAdapter.notifyDataSetChanged();
        }

        // The state depends on the whole accumulated list, so an empty later page still shows the
        // results of earlier pages.
        if (AppUtils.isListEmpty(items)) {
            showEmptyState();
        } else {
            showSuccessState(false);
        }
    }

    @Override
    public String getFragmentName() {
        return "SearchAllSubmitFragment";
    }
}
