/*
 * Shows a paged list of social friends in a RecyclerView that sits inside an empty-state
 * container. onAttach keeps the host activity and application, which everything else uses.
 * onCreateView then builds the views and adapters, shows loading and asks the push manager for the
 * first page. The SocialListener callbacks store the returned list, clear the loading flag and
 * push the items into the feed adapter. Scrolling down to the end asks for more pages until a
 * callback reports there are none left.
 */
package app.profile;

import app.base.EmptyStateFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HeaderFooterAdapter;
import app.callbacks.MessageEventAdapter;
import app.contacts.ContactController;
import app.message.StrangerManager;
import social.ContactItem;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import ui.feedadapter.FeedAdapter;

public class FriendFragment extends EmptyStateFragment
        implements EmptyStateFragment.EmptyRetryListener, StrangerManager.SocialListener {

    private static final String TAG = "FriendFragment";

    private RecyclerView recyclerView;
    private BaseSlidingFragmentActivity activity;

    private FeedAdapter adapter;
    private HeaderFooterAdapter footerAdapter;

    private ArrayList<ContactItem> friends;
    private ApplicationController app;

    /**
     * Set before each request and cleared by every callback, so scrolling cannot start a second
     * request while one is running.
     */
    private boolean loading;
    private boolean noMore;

    /**
     * Becomes true after the first page or an error, and decides whether a null list shows retry
     * or loading.
     */
    private boolean loaded;

    private View loadMoreFooter;
    private LinearLayout loadMoreLayout;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    private void initViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        // Inflated against the container without attaching it, so it gets the right layout params.
        // setupAdapter later adds it as the adapter footer; both the footer and its inner layout
        // start hidden.
        loadMoreFooter = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = loadMoreFooter.findViewById(R.id.layout_loadmore);

        recyclerView = rootView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, this);
        loadMoreFooter.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        // At this point friends is null and loaded is false, so this shows the loading state.
        updateView();
        setupAdapter();

        // add title for view
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View rootAb = activity.getToolBar();
        ImageView back = rootAb.findViewById(R.id.ab_back_btn);
        EllipsisTextView tvTitle = (EllipsisTextView) rootAb.findViewById(R.id.ab_title);
        tvTitle.setText(activity.getResources().getString(R.string.social_tab_friend));
        back.setOnClickListener((v)->onBackClick(v));
    }

    private void setupAdapter() {
        // Rebuilds when the RecyclerView has no adapter, as happens with a newly inflated view.
        // Every rebuild adds the footer again and attaches new callbacks and a new scroll listener
        // to the current RecyclerView.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new FeedAdapter(app, new ArrayList<>());
            footerAdapter = new HeaderFooterAdapter(adapter);
            recyclerView.setAdapter(footerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            footerAdapter.addFooterView(loadMoreFooter);

            bindAdapterCallbacks();
            setupScrollListener();
        }
    }

    private void refreshData() {
        // A null list becomes empty here, so updateView then hides the empty view even when no
        // friends came back.
        ArrayList<Object> items = new ArrayList<>();
        if (friends==null)
            friends = new ArrayList<>();
        items.addAll(friends);

        updateView();
        showList(items);

    }


    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    private void loadFirstPage() {
        loading = true;
        // Asks for type 1, the same type later read back with getSocialList; the false flag marks
        // a first page, while loadMore passes true.
        app.getPushManager().requestSocialFriends(1,false, this);
    }

    private void showList(ArrayList<Object> result) {
        if (adapter == null) setupAdapter();
        // Replaces every item and redraws the whole list rather than appending.
        adapter.replaceItems(result);
        adapter.notifyDataSetChanged();
    }

    private void loadMore() {
        if (!noMore) {
            LogHelper.logVerbose(TAG,"loaddata onLoadMore ");
            loading = true;
            app.getPushManager().requestSocialFriends(1,true, this);
        }
        else{
            LogHelper.logVerbose(TAG,"loaddata onLoadMore nomore");

        }
    }


    private void bindAdapterCallbacks() {
        adapter.setListener(new MessageEventAdapter() {
            @Override
            public void onMessageRead(Object item) {
                super.onMessageRead(item);
                // Reading an item and receiving a new one both open that item's detail; the other
                // events only run the base behaviour.
                ContactController.getInstance(app).openItemDetail(activity,item);

            }

            @Override
            public void onMessageRemoved(Object item) {
                super.onMessageRemoved(item);
            }

            @Override
            public void onNewMessage(Object item) {
                super.onNewMessage(item);
                ContactController.getInstance(app).openItemDetail(activity,item);
            }

            @Override
            public void onMessageSent(Object item) {
                super.onMessageSent(item);

            }

            @Override
            public void onMessageSeen(Object item) {
                super.onMessageSeen(item);

            }

        });
    }

    private void setupScrollListener() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogHelper.logDebug(TAG,"onScrollStateChanged "+newState);
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) FriendFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager == null) return;
                    int totalItemCount = layoutManager.getItemCount();
                    // The layout manager counts the footer as well. For example, first visible 10
                    // plus 6 children gives 16, and with 16 items in total the bottom has been
                    // reached.
                    int lastVisibleItem = layoutManager.findFirstVisibleItemPosition() + layoutManager.getChildCount();
                    boolean needToLoad = lastVisibleItem >= totalItemCount;

                    // A load only starts when the list is non-empty and no request is running, so
                    // an empty result never starts paging.
                    if (needToLoad && !loading && friends != null && !friends.isEmpty()) {
                        LogHelper.logVerbose(TAG,"needToLoad");

                        loadMore();
                    }
                }
            }
        };

        // The listener is registered through the application's wrapper, not directly.
        recyclerView.addOnScrollListener(app.createRecyclerScroll(listener));
    }

    private void updateView() {
        // A null list shows retry once a load has finished or failed, and shows loading before
        // that.
        if (friends == null) {
            if (loaded)
                showRetry();
            else
                showLoading();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void onSocialMoreLoaded(int type,ArrayList<ContactItem> friends, boolean noMore) {
        loading = false;
        this.noMore = noMore;
        // Ignores the page passed in and reads the whole list for type 1 back from the push
        // manager.
        this.friends = app.getPushManager().getSocialList(1);
        refreshData();

    }

    @Override
    public void onSocialError(int stranger, int code, boolean hasNext) {
        loading = false;
        // Keeps any friends already loaded, so an error only shows retry when the list is still
        // null.
        loaded = true;
        updateView();
    }

    @Override
    public void onSocialLoaded(int type,ArrayList<ContactItem> friends) {
        loading = false;
        loaded = true;
        // Replaces the list with the first page; a null page becomes an empty list in refreshData.
        this.friends = friends;
        refreshData();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Reads getActivity() instead of the context argument and casts it to the sliding activity
        // type. If no activity is found, app stays null.
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        if (this.activity != null)
            app = (ApplicationController) this.activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initViews(rootView, container, inflater);
        // Calls showLoading again after initViews has already set the loading state, then starts
        // the first request.
        showLoading();
        loadFirstPage();
        return rootView;
    }
}
