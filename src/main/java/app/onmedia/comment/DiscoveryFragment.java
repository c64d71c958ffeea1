/*
 * Shows a paged grid of discovery videos and opens a chosen one in a detail pane. Pages come from
 * OnMediaApi.getContentDiscovery as JSON. handleResponse parses each page into ContentDiscovery
 * items, puts them in the items list behind ContentDiscoveryAdapter, and mirrors them into the
 * invite manager's discovery list, which it then saves. The page field drives the requests:
 * onCreateView asks for page 1, the scroll listener asks for each next page, and
 * setUserVisibleHint asks for page 1 again, which replaces the list. onActivityCreated installs a
 * DetailFragment; a click hides the chosen cell and hands it to that fragment, after first dealing
 * with any active music session.
 */
package app.onmedia.comment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.base.EmptyStateFragment;
import app.callbacks.ViewItemListener;
import app.helper.PopupManager;
import app.message.MessageManager;
import app.message.MusicSessionManager;

import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.ItemSpacingDecoration;
import com.jalrolix.mocha.ui.SpannedGridLayoutManager;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.ContentDiscoveryAdapter;

import listener.ItemClickListener;

import adapter.HeaderFooterAdapter;

import recycler.RecyclerUtils;

import app.util3.LogHelper;

/**
 * Serves as the empty-state retry listener and as the adapter's click listener.
 */
public class DiscoveryFragment extends
        EmptyStateFragment
        implements
        EmptyStateFragment.EmptyRetryListener,
        ItemClickListener {

    private static final String TAG = "DiscoveryFragment";
    private OnMediaActivityNew activity;
    private OnMediaApi restClient;
    private RecyclerView recyclerView;
    private SpannedGridLayoutManager layoutManager;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Number of the last page requested. loadMore increments it before sending, so onCreateView
     * sets it to 0 to make the first request page 1.
     */
    private int page = 1;

    /**
     * The scroll listener sets this before calling loadMore, and handleResponse clears it. While
     * it is true, no further scroll-triggered load starts.
     */
    private boolean loadingMore;
    /**
     * Once true, the scroll listener stops loading. It is set by an empty later page, a non-200
     * error_code, a parse failure or a request error, and no code in this class resets it.
     */
    private boolean reachedEnd;

    /**
     * String resource id passed to the activity as the analytics category for open events.
     */
    private int gaCategory;
    /**
     * Adapter position of the cell hidden while its detail is shown.
     */
    private int currentItemIndex;
    /**
     * True between showDetail and hideViewDetail; read through isDetailShowing.
     */
    private boolean detailShowing = false;
    private DetailFragment detailFragment;
    private ContentDiscoveryAdapter discoveryAdapter;
    /**
     * Backing list shared with discoveryAdapter. Adapter positions index straight into it in
     * openDetail and onItemClickWithMusicCheck.
     */
    private final ArrayList<ContentDiscovery> items = new ArrayList<>();
    private HeaderFooterAdapter wrapperAdapter;
    private MusicSessionManager musicManager;
    private View loadMoreFooter, loadMoreLayout;
    private ApplicationController app;
    private Resources resources;

    /**
     * onScrolled writes these and onScrollStateChanged reads them to decide whether the grid has
     * scrolled far enough to load another page.
     */
    private int firstVisibleItem, visibleItemCount, lastVisibleItem;

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an OnMediaActivityNew; any other activity fails this cast.
        this.activity = (OnMediaActivityNew) activity;
        app = (ApplicationController) this.activity.getApplication();
        musicManager = app.getMediaManager(); // Initialize the music manager
        restClient = new OnMediaApi(app);
        resources = app.getResources();
        gaCategory = R.string.ga_category_discover;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_discovery_new, container, false);
        recyclerView = mRootView.findViewById(R.id.list);
        int spacing = 1;
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spacing));

        // Declares that adapter changes never change the RecyclerView's own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setNestedScrollingEnabled(false);

        SpannedGridLayoutManager.SpanSizeLookup spanSizeLookup = new SpannedGridLayoutManager.SpanSizeLookup() {
            @Override
            public SpannedGridLayoutManager.SpanSize getSpanSize(int position) {
                // Positions at every ninth step from 0 and from 7 take a 2x2 block, so 0, 7, 9, 16
                // and 18 are large and the rest are 1x1. Below 7, (position - 7) % 9 is negative
                // in Java, so only position 0 is large in that range.
                if ((position - 7) % 9 == 0 || position % 9 == 0) {
                    return new SpannedGridLayoutManager.SpanSize(2, 2);
                } else {
                    return new SpannedGridLayoutManager.SpanSize(1, 1);
                }
            }
        };
        // Three columns, sized by the span lookup above.
        layoutManager = new SpannedGridLayoutManager(
                spanSizeLookup, 3, .55f);
        recyclerView.setLayoutManager(layoutManager);

        loadMoreFooter = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = loadMoreFooter.findViewById(R.id.layout_loadmore);
        // The loading footer stays hidden until loadMore shows it.
        loadMoreLayout.setVisibility(View.GONE);
        RecyclerUtils.attachFooter(recyclerView, loadMoreFooter);

        attachEmptyView(inflater, recyclerView, this);
        setupActionBar(mRootView);

        // Set to 0 because loadMore increments first. This makes the first request page 1, which
        // handleResponse treats as a fresh list.
        this.page = 0;
        loadMore();

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onItemClick ignores clicks until showDetailFragment has created detailFragment.
        setupAdapter();
        showDetailFragment();
        setupScrollListener();
    }

    private void setupAdapter() {
        discoveryAdapter = new ContentDiscoveryAdapter(app, items, this);
        wrapperAdapter = new HeaderFooterAdapter(discoveryAdapter);
        recyclerView.setAdapter(wrapperAdapter);
    }

    private void setupScrollListener() {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LogHelper.logDebug(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);

                // After reachedEnd, no page is requested, even on later idle states.
                if (reachedEnd) return;

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads once scrolling settles with the last visible position at or past the
                    // number of laid-out children and the first position scrolled off. For
                    // example, 12 children with first 8 and last 20 gives 20 >= 12 and 8 > 0, so
                    // the next page is requested.
                    boolean needToLoad = lastVisibleItem >= visibleItemCount && firstVisibleItem > 0;

                    if (!loadingMore && needToLoad) {
                        loadingMore = true;
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                SpannedGridLayoutManager layoutManager = (SpannedGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                firstVisibleItem = layoutManager.getFirstVisiblePosition();
                lastVisibleItem = layoutManager.getLastVisiblePosition();
                // Child count of the RecyclerView, used as the threshold in onScrollStateChanged.
                visibleItemCount = DiscoveryFragment.this.recyclerView.getChildCount();
            }
        };

        // The listener is registered through the application's createRecyclerScroll wrapper rather
        // than added directly.
        recyclerView.addOnScrollListener(app.createRecyclerScroll(scrollListener));
    }

    private void loadMore() {
        LogHelper.logVerbose(TAG, "onLoadMore");
        // Incremented before the request; the response handler uses the value at send time.
        page++;
        final int requestPage = page;
        // Both the success and the error handler hide the footer spinner again.
        loadMoreLayout.setVisibility(View.VISIBLE);
        restClient.getContentDiscovery(
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Passes the page this request asked for, even if setUserVisibleHint reset
                        // the field meanwhile.
                        handleResponse(requestPage, response);
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogHelper.logInfo(TAG, "error: " + error.toString());
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                        loadMoreLayout.setVisibility(View.GONE);
                        // An error stops scroll-triggered loading from here on.
                        reachedEnd = true;
                    }
                },
                page);
    }

    /**
     * The page argument, not the field, decides whether the reply replaces the list (page 1) or
     * extends it.
     */
    private void handleResponse(int page, String response) {
        LogHelper.logVerbose(TAG, "response: " + response);
        LogHelper.logVerbose(TAG, "page: " + page);
        loadingMore = false;
        try {
            ArrayList<ContentDiscovery> data = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when error_code is absent. That case falls into the non-200 branch
            // and sets reachedEnd.
            int errorCode = jsonObject.optInt("error_code");
            if (errorCode == 200) {
                if (jsonObject.has("data")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    data.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        String title = item.optString("title");
                        String imgUrl = item.optString("thumb");
                        String videoUrl = item.optString("android_path");
                        // Missing video_type and netnews_link become empty strings. The
                        // one-argument optString calls above also give empty strings for missing
                        // fields.
                        String videoType = item.optString("video_type", "");
                        String urlToShare = item.optString("netnews_link", "");
                        ContentDiscovery content = new ContentDiscovery(imgUrl, videoUrl, title, videoType, urlToShare);
                        data.add(content);
                    }

                    if (data.isEmpty()) {
                        // An empty first page clears the cached list; on later pages items and
                        // the cache keep what is already shown.
                        if (page == 1) {
                            app.getInviteManager().getDiscoveryList().clear();
                            activity.showToastOnUi(R.string.e601_error_but_undefined);
                        } else {
                            // if load more all items loaded, keep old values
                            reachedEnd = true;
                        }
                    } else {
                        // A non-empty first page replaces both the shown items and the cached
                        // discovery list.
                        if (page == 1) {
                            items.clear();
                            app.getInviteManager().getDiscoveryList().clear();
                        }

                        // The insertion start is captured before addAll, and the whole range of
                        // new items is signalled.
                        int index = items.size();
                        items.addAll(data);
                        if (page != 1) {
                            wrapperAdapter.notifyItemRangeInserted(index, data.size());
                        } else {
                            // Page 1 gets a full refresh. The scroll to the top is posted so that
                            // it runs after the new layout pass.
                            wrapperAdapter.notifyDataSetChanged();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    layoutManager.scrollToPosition(0);
                                }
                            });
                        }
                        // The cache mirrors the shown list: it is cleared with the list on page 1
                        // and appended to otherwise.
                        app.getInviteManager().getDiscoveryList().addAll(data);
                    }

                    // Saved whenever the reply had a data array, including the empty cases above.
                    app.getInviteManager().saveDiscoveryList();
                }
            } else {
                reachedEnd = true;
            }
        } catch (Exception ex) {
            LogHelper.logException(TAG, "Exception", ex);
            hideEmptyView();
            this.reachedEnd = true;
        }

        // Runs on every path, including after a parse failure.
        hideEmptyView();
    }

    private void setupActionBar(View root) {
        View actionBar = root.findViewById(R.id.ab_detail);
        backButton = actionBar.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is delegated to the activity.
                activity.onBackPressed();
            }
        });

        titleView = actionBar.findViewById(R.id.ab_title);
        titleView.setText(R.string.title_discovery);
    }

    private void showDetailFragment() {
        // A new DetailFragment replaces whatever occupies layout_detail. commitAllowingStateLoss
        // lets this run after state is saved, but the transaction may then be lost on restore.
        detailFragment = new DetailFragment();

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_detail, detailFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onItemClick(@NonNull View view, int position, @Nullable Object item) {
        // Clicks are ignored until onActivityCreated has created detailFragment.
        if (detailFragment != null) {
            // When a music session is active, the user may be asked before the music stops.
            if (musicManager.hasActiveSession()) {
                onItemClickWithMusicCheck(view, position, item);
            } else {
                openDetail(view, position, item);
            }
        }
    }

    @Override
    public void onItemLongClick(@NonNull View view, int position, @Nullable Object item) {

    }

    // Handles a click while a music session is active
    private void onItemClickWithMusicCheck(@NonNull View view, int position, @Nullable Object item) {
        // Fetched only to hand to the dialog as its data object.
        ContentDiscovery contentDiscovery = items.get(position); // Fetch content from the list

        String roomJid = musicManager.getRoomJid();
        MessageManager messageManager = app.getMessageManager();

        // Define the callback for user decision
        ViewItemListener callback = new ViewItemListener() {
            @Override
            public void onViewClick(@NonNull View clickedView, @Nullable Object data, int index) {
                musicManager.onCloseMusicFromNotify();
                app.getMediaCache().stopAutoMusic();
                openDetail(view, position, item);
            }
        };

        // A session tied to a room names that contact in the warning, and a stranger session uses
        // the stranger label. Otherwise the music is stopped without asking.
        if (!TextUtils.isEmpty(roomJid)) {
            String roomName = messageManager.getContactName(roomJid);
            String alertMessage = String.format(resources.getString(R.string.warning_quit_music_and_play_onmedia), roomName);
            String ok = resources.getString(R.string.ok);
            String cancel = resources.getString(R.string.cancel);
            PopupManager.getInstance().showAlertDialog(activity, "", alertMessage, ok, cancel, callback, contentDiscovery, 135);
        } else if (musicManager.isStranger()) {
            String alertMessage = String.format(resources.getString(R.string.warning_quit_music_and_play_onmedia), resources.getString(R.string.stranger));
            String ok = resources.getString(R.string.ok);
            String cancel = resources.getString(R.string.cancel);
            PopupManager.getInstance().showAlertDialog(activity, "", alertMessage, ok, cancel, callback, contentDiscovery, 135);
        } else {
            musicManager.onCloseMusicFromNotify();
            app.getMediaCache().stopAutoMusic();
            openDetail(view, position, item);
        }
    }

    @Override
    public void onRetry() {

    }

    /**
     * Moves the hidden cell from currentItemIndex to position: the old cell is shown again, and
     * the new one is hidden and handed to the detail fragment.
     */
    public void updateCurrentItem(int position) {
        try {
            // Views are looked up by adapter position. Positions not laid out give null and are
            // skipped.
            View itemOld = layoutManager.findViewByPosition(currentItemIndex);
            View itemNew = layoutManager.findViewByPosition(position);

            if (itemOld != null) {
                itemOld.setVisibility(View.VISIBLE);
            }

            if (itemNew != null) {
                itemNew.setVisibility(View.GONE);
                if (detailFragment != null) {
                    detailFragment.setItemView(itemNew);
                }
            }
            // Updated even when the new child was missing, so the next call restores whichever
            // view sits at this position.
            currentItemIndex = position;
        } catch (NullPointerException ex) {
            LogHelper.logException(TAG, "NullPointerException", ex);
            LogHelper.logInfo(TAG, "Error UpdateCurrentItemClick null: currentItemIndex-" + currentItemIndex);
        } catch (IndexOutOfBoundsException ex) {
            LogHelper.logException(TAG, "IndexOutOfBoundsException", ex);
        }
    }

    public void openDetail(View view, int position, Object item) {
        // Recorded so that updateCurrentItem can later make this cell visible again.
        currentItemIndex = position;
        // The grid cell stays hidden while the detail fragment shows its item.
        view.setVisibility(View.GONE);

        detailFragment.setItemView(view);
        detailFragment.setCurrentPosition(position);
        detailFragment.setDiscoveryFragment(this);

        showDetail();

        // position indexes items directly, as the adapter's click delivered it.
        ContentDiscovery toShowDetail = items.get(position);
        if (toShowDetail != null) {
            String videoName = toShowDetail.getTitle();
            LogHelper.logVerbose(TAG, "contentDiscovery: " + toShowDetail.toString());
            // Passes the discovery category, the open-video action and the item title to the
            // activity.
            activity.showAlertWithResources(gaCategory, R.string.ga_action_open_video_discover, videoName);
        }
    }

    public void showDetail() {
        LogHelper.logVerbose(TAG, "showViewDetail");
        detailShowing = true;
        // The activity's loading indicator is switched off while the detail shows; hideViewDetail
        // switches it back on.
        activity.setLoadingVisible(false);
    }

    public boolean isDetailShowing() {
        return detailShowing;
    }

    public void hideViewDetail() {
        LogHelper.logVerbose(TAG, "hideViewDetail");
        detailShowing = false;
        activity.setLoadingVisible(true);
        if (detailFragment != null) {
            // Also tells the detail fragment to hide itself.
            detailFragment.hideDetail();
        }
    }

    /**
     * reload tu trang 1
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogHelper.logVerbose(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // The guard skips calls that arrive before onAttach has set activity.
        if (isVisibleToUser && activity != null) {
            activity.setLocalConfig(gaCategory, R.string.ga_action_open_discover, R.string.ga_action_open_discover);
            // The reply below is handled as page 1, replacing the list.
            this.page = 1;
            // The loading view appears only when nothing is shown yet. Otherwise the old items
            // stay visible until the reply replaces them.
            if (items == null || items.isEmpty()) {
                showLoading();
            }
            // This request goes around loadMore: it neither sets loadingMore nor shows the footer,
            // and handleResponse gets 1 whatever page later becomes.
            restClient.getContentDiscovery(
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleResponse(1, response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogHelper.logInfo(TAG, "error: " + error.toString());
                            // Unlike loadMore's handler, this one shows an empty message and
                            // leaves reachedEnd unchanged.
                            showEmptyMessage(resources.getString(R.string.e601_error_but_undefined));
                        }
                    },
                    page);
        }
    }
}
