/*
 * Shows one tab of guest book vote summaries as a paged, endlessly scrolling list and opens a
 * chosen book. initData takes the tab type from saved state or arguments, shows the manager's
 * cached list if there is one, and requests page 1 after a fresh attach or when nothing is cached.
 * firstPageCallback replaces the list and resets paging, while moreCallback appends later pages
 * that loadMore requests once scrolling reaches the end. isLoading, hasNoMore and page are shared
 * by these paths so that only one later-page request is in flight. Opening a vote stores its
 * detail as the manager's current book and asks the host, which must implement Refreshable, to
 * refresh.
 */
package app.guestbook;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.EmptyStateFragment;
import app.chat.room.GuestBookManager;
import app.guestbook2.GuestBookVoteAdapter;
import app.util3.LogHelper;
import listener.ItemClickListener;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import adapter.HeaderFooterAdapter;
import guestbook.VoteViewHolder;

import model.memory.Memory;
import model.memory.MemorySummary;

import java.util.ArrayList;

public class GuestBookVoteListFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyRetryListener,
        VoteViewHolder.VoteListener, View.OnClickListener {
    private static final String TAG = "GuestBookVoteListFragment";
    private ApplicationController application;
    private Resources resources;
    private GuestBookActivity activity;
    private EllipsisTextView titleView;
    private GuestBookManager dataManager;
    private RecyclerView recyclerView;
    private GuestBookVoteAdapter voteAdapter;
    private HeaderFooterAdapter wrapperAdapter;
    /**
     * Host activity seen as Refreshable; set in onAttach and cleared in onDetach, which is why
     * openVote checks for null.
     */
    private Refreshable parentListener;
    private View footerView;
    private LinearLayout loadMoreView;

    /**
     * Written only by the scroll listener, which recomputes all three on each downward scroll.
     */
    private int firstVisiblePosition;
    private int totalCount;
    private int visibleCount;

    /**
     * Set only by loadMore and cleared only by moreCallback; first-page loads never set it.
     */
    private boolean isLoading = false;
    private boolean hasNoMore;
    /**
     * Set in onAttach so that the first view creation after attaching requests page 1 even when a
     * cached list is shown; cleared as soon as that request is made.
     */
    private boolean needReload = false;
    /**
     * Number of the last page requested, starting at 1; it is reset only when a first page
     * succeeds.
     */
    private int page = 1;
    /**
     * Null means nothing has been loaded for this tab yet, which selects the loading state and
     * forces a page 1 request.
     */
    private ArrayList<MemorySummary> votes;
    private int voteTabType;
    private final GuestBookManager.VoteListCallback firstPageCallback = new GuestBookManager.VoteListCallback() {
        @Override
        public void onError(int errorCode) {
            // If nothing has been shown yet, the error replaces the loading state. If a cached
            // list is already visible, the list stays and no error is shown.
            if (votes == null) {
                showEmptyMessage(resources.getString(R.string.request_send_error));
            } else {
                hideEmptyView();
            }
        }

        @Override
        public void onSuccess(ArrayList<MemorySummary> voteList) {
            // Replaces the whole list and resets paging, so any pages appended earlier are
            // dropped.
            page = 1;
            hasNoMore = false;
            votes = voteList;
            refreshList();
        }
    };

    private final GuestBookManager.VoteListCallback moreCallback = new GuestBookManager.VoteListCallback() {
        @Override
        public void onError(int errorCode) {
            // A failed page sets hasNoMore, which stops further paging until a later first-page
            // success clears it.
            isLoading = false;
            loadMoreView.setVisibility(View.GONE);
            hasNoMore = true;
        }

        @Override
        public void onSuccess(ArrayList<MemorySummary> voteList) {
            isLoading = false;
            loadMoreView.setVisibility(View.GONE);
            // An empty page marks the end; items are appended to the same list object the adapter
            // was given before the list is refreshed.
            if(voteList.isEmpty()) hasNoMore = true;
            votes.addAll(voteList);
            refreshList();
        }
    };

    private void refreshList() {
        hideEmptyView();
        updateAdapter();
    }

    /**
     * The footer is inflated once per view creation and stays hidden until loadMore shows it. The
     * empty view is attached over the recycler with this fragment as its retry listener and starts
     * hidden.
     */
    private void initViews(View view, ViewGroup container, LayoutInflater inflater) {
        footerView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreView = footerView.findViewById(R.id.layout_loadmore);
        loadMoreView.setVisibility(View.GONE);
        recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, this);
        hideEmptyView();
    }

    /**
     * On success the book becomes the manager's current book before the host is asked to refresh,
     * and the progress is dismissed only afterwards. On failure only a toast is shown.
     */
    private void openVote(String voteId) {
        activity.showProgress(null, R.string.waiting);
        dataManager.loadBookDetail(voteId, new GuestBookManager.BookDetailCallback() {
            @Override
            public void onError(int errorCode) {
                activity.dismissProgress();
                activity.showToastOnUi(R.string.request_send_error);
            }

            @Override
            public void onSuccess(Memory book) {
                dataManager.setCurrentBook(book);
                if (parentListener != null) {
                    parentListener.refresh();
                }
                activity.dismissProgress();
            }
        });
    }

    /**
     * Saved state wins over arguments, so a restored fragment keeps its tab. A votes list that
     * survives while only the view is rebuilt is reused without asking the manager. Example: after
     * onAttach with a cached list, the list appears at once and page 1 is still requested because
     * needReload is true.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            voteTabType = savedInstanceState.getInt("vote_tab_type");
        } else if (getArguments() != null) {
            voteTabType = getArguments().getInt("vote_tab_type");
        }
        dataManager = GuestBookManager.getInstance(application);
        if(votes == null) {
            votes = dataManager.getVoteList(voteTabType);
        }
        if(votes == null) {
            // first loading
            showLoading();
        } else {
            refreshList();
        }
        if (needReload || votes == null) {
            page = 1;
            needReload = false;
            dataManager.loadVotes(voteTabType, page, firstPageCallback);
        }
    }

    /**
     * Stores the tab type under the same key that onSaveInstanceState uses, so initData reads both
     * sources alike.
     */
    public static GuestBookVoteListFragment newInstance(int tabType) {
        GuestBookVoteListFragment myFragment = new GuestBookVoteListFragment();
        Bundle args = new Bundle();
        args.putInt("vote_tab_type", tabType);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Skips the call while a request is running or after the end was reached. page is advanced
     * before the request, so with page 1 it asks for page 2, and page keeps 2 whether that request
     * succeeds or fails.
     */
    private void loadMore() {
        if (!isLoading) {
            if (!hasNoMore) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                });
                LogHelper.logVerbose(TAG, "onLoadMore " + page);
                int nextPage = ++page;
                isLoading = true;
                dataManager.loadVotes(voteTabType, nextPage, moreCallback);
            } else {
                LogHelper.logVerbose(TAG, "onLoadMore nomorefeed");
            }
        } else {
            LogHelper.logVerbose(TAG, "onLoadMore isLoading");
        }
    }

    /**
     * Builds the adapter chain once: the vote adapter is wrapped in HeaderFooterAdapter so the
     * loading footer follows the last vote, and the item and scroll listeners are attached only at
     * that point. A rebuild also happens when the RecyclerView has no adapter, as with a new view
     * while the old adapters are still held. Other calls only swap the items and notify the
     * wrapper.
     */
    private void updateAdapter() {
        if (voteAdapter == null || wrapperAdapter == null || recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(application));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            voteAdapter = new GuestBookVoteAdapter(application, votes, this);
            wrapperAdapter = new HeaderFooterAdapter(voteAdapter);
            recyclerView.setAdapter(wrapperAdapter);
            wrapperAdapter.addFooter(footerView);
            setListeners();
        } else {
            voteAdapter.setItems(votes);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        voteAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object model) {
                if (model instanceof MemorySummary) {
                    openVote(((MemorySummary) model).getIdMemory());
                }
            }

            @Override
            public void onItemLongClick(View view, int position, Object model) {

            }
        });

        // Only downward scrolls are checked. Loading starts when the first visible position plus
        // the number of laid-out children reaches the item count; for example, with 21 items, a
        // first visible position of 15 and 6 children give 21 >= 21.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogHelper.logDebug(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) GuestBookVoteListFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    boolean needToLoad = (visibleCount + firstVisiblePosition) >= totalCount;
                    if (!isLoading) {
                        if (needToLoad) {
                            // An empty list is never paged, so an empty first page never leads to
                            // a loadMore call.
                            if(!votes.isEmpty()) {
                                if(hasNoMore) return;
                                LogHelper.logVerbose(TAG, "needToLoad");
                                loadMore();
                            }
                        }
                    }
                }
            }
        };

        RecyclerView.OnScrollListener scroll = application.createRecyclerScroll(scrollListener);
        this.recyclerView.addOnScrollListener(scroll);
    }


    private void setupToolbar(LayoutInflater inflater) {
        View abView = inflater.inflate(R.layout.ab_detail_no_action, null);
        activity.setCustomViewToolBar(abView);
        View customView = activity.getToolBar();
        // Set title
        titleView = customView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_vote_title));
        // on click
        ImageView backBtn = customView.findViewById(R.id.ab_back_btn);
        backBtn.setOnClickListener(this);
    }

    private void setupEmpty() {

    }

    /**
     * Takes the same path as a tap handled by the item click listener.
     */
    @Override
    public void onVoteClick(MemorySummary vote) {
        this.openVote(vote.getIdMemory());
    }

    @Override
    public void onRetry() {

    }

    /**
     * needReload is set on every attach, so the next view creation refreshes page 1. The host must
     * implement Refreshable; otherwise the failure is logged and attaching throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.logDebug(TAG, "onAttach");
        this.activity = (GuestBookActivity) activity;
        application = (ApplicationController) activity.getApplicationContext();
        resources = application.getResources();
        needReload = true;
        try {
            parentListener = (Refreshable) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_recycle_view, container, false);
        setupToolbar(inflater);
        initViews(rootView, container, inflater);
        initData(savedInstanceState);
        setupEmpty();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the tab type is saved; the list and page are not, so a restored fragment starts from
     * the manager's cache or from page 1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("vote_tab_type", voteTabType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Implemented by the host activity; openVote calls refresh after storing a new current book.
     */
    public interface Refreshable {
        void refresh();
    }
}
