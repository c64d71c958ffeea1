package com.jalrolix.mocha.module.search.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.message.ContactBusiness;

import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha35.R;

import searchmodel.SearchBoxItem;
import searchmodel.ChatHeaderItem;

import java.io.Serializable;
import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.NetworkUtils;

import app.search.adapter.SearchAllAdapter;

/**
 * Màn hình gợi ý tìm kiếm theo từ khóa người dùng đang gõ.
 * <p>
 * Dữ liệu được hiển thị qua {@link SearchAllAdapter}.
 * <p>
 * - {@link #searchOther()}: được gọi sau 500ms kể từ doSearch(), hiện Empty
 *   hoặc Error nếu list vẫn rỗng.
 */
public class SearchAllSuggestFragment extends SearchFragment {

    private SearchAllAdapter searchAllAdapter;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    private SearchBoxItem suggestResult;
    private boolean searchCompleted = false;
    private boolean shouldSearch = true;
    private ChatHeaderItem chatHeaderItem;

    /**
     * Tìm vị trí chèn item mới trong list.
     *
     * Nếu newItem là SearchBoxItem → index 0.
     * Các loại item khác → -1.
     * Nếu index vượt quá list size → trả về list.size().
     *
     * @param items    danh sách adapter hiện tại
     * @param oldItem  SearchBoxItem cũ (chưa dùng)
     * @param newItem  item sắp được insert vào list (có thể là null)
     *
     * @return vị trí index để insert
     */
    private int findInsertPosition(final ArrayList<Object> items,
                                    final Serializable oldItem,
                                    final Serializable newItem) {
        // Only a SearchBoxItem gets a position. Anything else, including null, gives -1.
        int newIndex = -1;

        if (newItem instanceof SearchBoxItem) {
            newIndex = 0;
        }

        // nếu insert quá size thì set size
        if (items != null && newIndex > items.size()) {
            newIndex = items.size();
        }

        return newIndex;
    }

    /**
     * Runnable gọi {@link #searchOther()}, được doSearch() hẹn 500ms qua {@link #handler}.
     */
    private final Runnable searchRunnable = this::runDelayedSearch;

    private void runDelayedSearch() {
        LogHelper.logVerbose(TAG, "doSearchRunnable");
        searchOther();
    }

    /**
     * Hiển thị state Results kèm loading.
     */
    private void searchWithLoading() {
        showSuccessState(true);
    }

    /**
     * Factory method tạo instance mới với arguments do caller cung cấp.
     *
     * @param bundle Arguments
     * @return SearchAllSuggestFragment instance đã setArguments
     */
    public static SearchAllSuggestFragment newInstance(final Bundle bundle) {
        SearchAllSuggestFragment searchAllSuggestFragment = new SearchAllSuggestFragment();
        searchAllSuggestFragment.setArguments(bundle);
        return searchAllSuggestFragment;
    }

    /**
     * Xử lý kết quả tìm kiếm, kể cả khi không có data (serializable == null).
     *
     * @param serializable kết quả (SearchBoxItem) hoặc null nếu không có kết quả.
     */
    private void onSearchCompleted(final Serializable serializable) {
        if (serializable != null)
            LogHelper.logVerbose(TAG, "onSearchCompleted " + serializable.getClass().getCanonicalName());
        else
            LogHelper.logVerbose(TAG, "onSearchCompleted serializable is null");

        // Xóa dữ liệu cũ ở lần kết quả đầu tiên hoặc khi activity đang pause
        final boolean isLocalResult = !this.searchCompleted || activity.isPaused();
        this.searchCompleted = true;

        if (searchAllAdapter != null) {
            searchAllAdapter.setKeyword(keySearch);
        }
        onLoadDataSuccess(searchAllAdapter, items, serializable, isLocalResult, true);

        if (!activity.isPaused()) {
            final int pending = !this.searchFinished ? 1 : 0;

            // Empty or Error is shown only when nothing arrived, the search is not finished and
            // searchOther has already enabled shouldSearch. During the 500ms window shouldSearch
            // is false, so the loading view stays.
            if (AppUtils.isListEmpty(this.items)
                    && !this.isSearchFinished()
                    && this.shouldSearch) {
                if (NetworkUtils.isNetworkAvailable(this.activity)) {
                    showEmptyState();
                } else {
                    showErrorState();
                }

            } else if (pending > 3 && AppUtils.isNotEmptyList(this.items)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchAllSuggestFragment.this.searchWithLoading();
                    }
                }, 250L);
            }
        }
    }

    /**
     * Bật shouldSearch; nếu list rỗng thì hiện Empty (có mạng) hoặc Error (mất mạng).
     */
    private void searchOther() {
        LogHelper.logVerbose(TAG, "searchOther source: " + position);

        // This is set before the check, so the condition always sees true here. From this point
        // insertChatHeader may add the header.
        this.shouldSearch = true;
        if (AppUtils.isListEmpty(this.items)
                && !this.isSearchFinished()
                && this.shouldSearch) {
            if (NetworkUtils.isNetworkAvailable(this.activity)) {
                showEmptyState();
            } else {
                showErrorState();
            }
        }
    }

    @Override
    public void cancelSearch() {
        // Dropping chatHeaderItem means the contains check in insertChatHeader no longer finds an
        // old header, so one can be added for the new keyword.
        suggestResult = null;
        chatHeaderItem = null;

        /* hủy async task */
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }

        searchCompleted = false;
        searchFinished = false;
    }

    @Override
    public void doSearch() {
        waitingVisible = false;
        LogHelper.logDebug(TAG, "doSearch keySearch: " + keySearch);

        if (activity != null && isAdded()) {
            activity.showKeyboard(false);
        }

        // Cancelling first resets searchCompleted, so the first result of this search clears the
        // list.
        cancelSearch();

        showLoadingState();
        // This stays false until the delayed searchOther runs, which holds back the empty and
        // error states and the chat header.
        this.shouldSearch = false;
        executeSearch();
        // Mỗi lần doSearch: hủy runnable cũ + hẹn searchOther() sau 500ms.
        // Chưa có handler (trước onActivityCreated) thì gọi searchOther ngay.
        if (handler != null) {
            // Removing the pending runnable reschedules on fast typing, so only the last doSearch
            // within 500ms reaches searchOther.
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 500L);
        } else {
            // Without a handler the empty or error check happens at once, with shouldSearch
            // already true.
            searchOther();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.items = new ArrayList();
        searchAllAdapter = new SearchAllAdapter(activity);
        searchAllAdapter.setItems(items);
        searchAllAdapter.setListener(this);

        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView,
                layoutManager, searchAllAdapter, false);

        // Contacts and phone numbers load only if they are not ready yet. Comparators are set up
        // only when app exists.
        if (app != null) {
            final ContactBusiness mb = app.getContactManager();
            if (!mb.isDataLoaded()) {
                mb.loadAllContacts();
            }
            if (!mb.isPhoneNumbersReady()) {
                mb.initPhoneNumberList();
            }
            initComparators();
        }
    }

    @Override
    protected void onEmptyKeySearch() {
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }
        if (searchAllAdapter != null) searchAllAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataReady(String keyword, ArrayList<Object> list) {
        searchFinished = false;

        // Bỏ qua nếu Activity đang pause hoặc Fragment đã detached
        if (activity == null || !isAdded() || activity.isPaused()) {
            return;
        }

        // This is reset on every call so an earlier result never carries into an empty one.
        // insertChatHeader adds a header only while it is null.
        suggestResult = null;

        // Gom list kết quả vào một SearchBoxItem
        if (AppUtils.isNotEmptyList(list)) {
            suggestResult = new SearchBoxItem();
            suggestResult.setList(list);
        }

        // Gọi cả khi suggestResult null (không có kết quả)
        onSearchCompleted(suggestResult);

        // This counts the entries inside the SearchBoxItem, not the adapter rows, so a chat header
        // is not counted.
        int totalResults = 0;
        if (suggestResult != null && suggestResult.getList() != null) {
            totalResults = suggestResult.getList().size();
        }
        updateResultCount(totalResults, 2);
    }

    /**
     * Đưa kết quả vào list của adapter.
     *
     *  1. needReload=true → xóa list rồi notifyDataSetChanged.
     *  2. Xóa các SearchBoxItem cũ nếu item mới là SearchBoxItem.
     *  3. Chèn item mới (không chèn trùng) vào vị trí từ findInsertPosition.
     *  4. insertChatHeader().
     *  5. notifyItemInserted nếu vị trí hợp lệ, ngược lại notifyDataSetChanged.
     *  6. Cuộn về đầu list.
     */
    protected void onLoadDataSuccess(final SearchAllAdapter adapter,
                                     final ArrayList<Object> list,
                                     final Serializable serializable,
                                     final boolean needReload,
                                     final boolean isLocalResult) {
        LogHelper.logVerbose(TAG, "onLoadDataSuccess isClearData: " + needReload);

        ArrayList<Object> srcitems = list != null ? list : new ArrayList<>();

        // This is computed before any clearing and depends only on the type of the new item.
        int newIndex = findInsertPosition(srcitems, this.suggestResult, serializable);

        if (needReload) {
            srcitems.clear();
            if (adapter != null) {
                adapter.setKeyword(keySearch);
                adapter.notifyDataSetChanged();
            }
        }

        // Xóa SearchBoxItem cũ trước khi insert
        boolean isInsert = false;

        if (AppUtils.isNotEmptyList(srcitems)) {
            // Walking backwards keeps the remaining indices valid as items are removed, and each
            // notifyItemRemoved gets the index at that moment.
            for (int i = srcitems.size() - 1; i >= 0; i--) {
                Object item = srcitems.get(i);

                boolean isTypeMatch = false;

                if (!isTypeMatch && serializable instanceof SearchBoxItem) {
                    isTypeMatch = item instanceof SearchBoxItem;
                }
                if (isTypeMatch) {
                    srcitems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                }
            }
        }

        // Vị trí hợp lệ (0 <= newIndex < size) → notifyItemInserted
        if (newIndex != -1) {
            // For example, with 3 remaining rows and newIndex 0, isInsert is true. With an empty
            // list it is false and a full refresh is sent instead.
            isInsert = newIndex < srcitems.size();
        }

        // clamp newIndex > size → append cuối
        if (newIndex > srcitems.size()) {
            newIndex = srcitems.size();
        }

        // contains relies on equals, so an item equal to one already in the list is not added
        // twice.
        if (serializable != null && (!srcitems.contains(serializable))) {
            srcitems.add(newIndex, serializable);
        }

        // The header goes in after the result, at index 0, and only when no suggestResult exists.
        insertChatHeader();

        if (adapter != null) {
            adapter.setKeyword(keySearch);
            if (isInsert) {
                LogHelper.logVerbose(TAG, "onLoadDataSuccess notifyItemInserted " + newIndex);
                adapter.notifyItemInserted(newIndex);
            } else {
                LogHelper.logVerbose(TAG, "onLoadDataSuccess notifyDataSetChanged " + newIndex);
                adapter.notifyDataSetChanged();
            }
        }

        // cuộn về đầu list
        if (layoutManager != null) {
            // This scrolls to the top after every update so the new first rows are visible.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Chèn header tab chat vào đầu list nếu:
     *  - app khác null
     *  - list có item
     *  - shouldSearch đã bật và chưa có header trong list
     *  - position == 247
     *  - chưa có suggestResult
     */
    private void insertChatHeader() {
        if (app == null || !AppUtils.isNotEmptyList(items) || isSearchFinished())
            return;
        if (!shouldSearch || items.contains(chatHeaderItem)) {
            return;
        }
        if (position != 247)
            return;
        if (suggestResult != null)
            return;

        chatHeaderItem =
                new ChatHeaderItem(app.getString(R.string.search_tab_chat),
                        app.getString(R.string.no_results_found_contact, keySearch),
                        1);

        // No notify call is made here; the notify that follows in onLoadDataSuccess covers this
        // insertion.
        items.add(0, chatHeaderItem);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is created here, so a doSearch before this point runs searchOther directly
        // instead of delaying it.
        handler = new Handler();
    }

    @Override
    public String getFragmentName() {
        return "SearchAllSuggestFragment";
    }
}
