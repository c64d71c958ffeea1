/*
 * Shows an auto-playing video list that starts with the feed passed in and grows with related
 * videos, fetched page by page by keyword. onCreateView binds the views, reads the feed from saved
 * state or arguments, sets up the RecyclerView, seeds the list with that feed and requests page 1.
 * searchCallback appends the results, and updateAdapter pushes the same list into both the adapter
 * and videoHelper. Scroll listeners track the visible positions to drive playback and call
 * loadMore when an idle scroll rests at the end of the list. The host must be an
 * AutoPlayVideoActivity that implements FragmentHost, which handles fullscreen.
 */
package app.onmedia.comment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.SieuHaiVideoApi;
import app.feed.VideoListAdapter;
import app.helper.MoneyFormatter;
import app.message.FeedManager;
import ui.layout.ChildLayoutHost;
import ui.layout.InfiniteScrollHandler;
import app.util3.LogHelper;
import app.video.CenteringSmoothScroller;
import app.videolist.VideoListHelper;

import com.jalrolix.mocha.activity.AutoPlayVideoActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.SieuHaiModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class AutoPlayListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AutoPlayListFragment";

    private ApplicationController app;
    private Resources resources;

    private VideoListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AutoPlayVideoActivity activity;

    // View elements
    private ImageView closeButton;
    private RecyclerView recyclerView;

    // State variables
    private int scrollState;
    /**
     * loaded turns true after the first successful response. loading blocks overlapping requests.
     * noMoreVideos stops paging after an empty page. page is the last page number requested.
     */
    private boolean loaded = false;
    private boolean loading = false;
    private boolean noMoreVideos = false;
    private int page = 1;

    // Adapter
    private ArrayList<AutoPlayVideoModel> videos = new ArrayList<>();
    /**
     * A snapshot of the layout's first and last visible positions and its item count. onScrolled
     * writes it, and the load-more check reads it when scrolling goes idle.
     */
    private int totalItems, lastVisible, firstVisible;

    private String keyword;
    private long feedId;

    private FeedModelOnMedia feed;
    private FragmentHost listener;
    /**
     * Built around the initial list. Because startSearch replaces videos, updateAdapter calls
     * setVideos on this helper each time to re-point it.
     */
    private final VideoListHelper videoHelper = new VideoListHelper(videos);
    private FeedManager feedManager;
    private ChildLayoutHost scrollHandler;

    /**
     * Replaces the list with a fresh one holding only the opening feed, so position 0 holds that
     * feed. feedId is kept so the same item can be skipped when it appears in search results; -1
     * is passed as the fallback id. The normalized item name becomes the keyword for every page
     * request.
     */
    private void startSearch() {
        if (feed == null) {
            return;
        }
        videos = new ArrayList<>();
        feedId = MoneyFormatter.parseIdOrDefault(feed.getFeedContent().getItemId(), -1L);
        videos.add(new AutoPlayVideoModel(feed));
        updateAdapter();
        keyword = MoneyFormatter.normalizeKeyword(feed.getFeedContent().getItemName());
        LogHelper.logDebug(TAG, "keyword: " + keyword);
        SieuHaiVideoApi.getInstance(app).getListVideoPage(keyword, searchCallback, page);
    }

    private void bindViews(View view, LayoutInflater inflater, ViewGroup container) {
        recyclerView = view.findViewById(R.id.auto_play_list_recycler);
        closeButton = view.findViewById(R.id.auto_play_list_ab_close);
    }

    /**
     * Resets the paging state on each view creation. Saved state is preferred over the arguments,
     * so a recreated fragment restores the feed it was showing.
     */
    private void readArguments(Bundle savedInstanceState) {
        page = 1;
        noMoreVideos = false;
        loaded = false;

        // Read feed data from arguments or saved state
        if (savedInstanceState != null) {
            feed = (FeedModelOnMedia) savedInstanceState.getSerializable("feeds_data");
        } else if (getArguments() != null) {
            feed = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
        }

        // Close if no feed data
        if (feed == null) {
            // finish does not stop onCreateView, so startSearch still runs and skips the
            // null feed.
            activity.finish();
        }
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The handler wraps the same layout manager and RecyclerView and is passed to videoHelper
        // on every visible-range update.
        scrollHandler = new InfiniteScrollHandler(layoutManager, recyclerView);
    }

    public static AutoPlayListFragment newInstance(FeedModelOnMedia feed) {
        AutoPlayListFragment fragment = new AutoPlayListFragment();
        Bundle args = new Bundle();
        // Uses the same key that readArguments reads and onSaveInstanceState writes.
        args.putSerializable("feeds_data", feed);
        fragment.setArguments(args);
        return fragment;
    }

    private final SieuHaiVideoApi.SieuHaiListListener searchCallback = new SieuHaiVideoApi.SieuHaiListListener() {
        @Override
        public void onError(int errorCode) {
            LogHelper.logDebug(TAG, "onErrorGetListIdVideo: " + errorCode);
            loading = false;
        }

        @Override
        public void onSuccess(ArrayList<String> ids, ArrayList<SieuHaiModel> items) {
            LogHelper.logDebug(TAG, "GetListIdVideo: ");
            loaded = true;
            // An empty page ends paging, so later idle scrolls skip loadMore. loaded is still set
            // to true in this case.
            if (items.isEmpty()) {
                noMoreVideos = true;
            } else {
                for (SieuHaiModel item : items) {
                    // Skips the result whose id matches the opening feed, which already sits at
                    // position 0.
                    if (item.getId() != feedId) {
                        FeedModelOnMedia media = feedManager.toFeedMedia(item);
                        videos.add(new AutoPlayVideoModel(media));
                    }
                }
                updateAdapter();
                notifyVisibleItems();
            }
            loading = false;
        }
    };

    /**
     * loading is set before the request so that repeated idle events do not issue a second call.
     * page is incremented first, so right after page 1 the request asks for page 2.
     */
    private void loadMore() {
        LogHelper.logDebug(TAG, "onLoadMore: ");
        loading = true;
        page++;
        SieuHaiVideoApi.getInstance(app).getListVideoPage(keyword, searchCallback, page);
    }

    private void notifyVisibleItems() {
        if (videos != null && !videos.isEmpty()) {
            // The 100 ms delay lets the RecyclerView lay out new items before the first and last
            // visible positions are read. Nothing is posted for an empty list.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoHelper.updateVisibleRange(
                            scrollHandler,
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition()
                    );
                }
            }, 100);
        }
    }

    private void smoothScrollTo(int position) {
        RecyclerView.SmoothScroller sms = new CenteringSmoothScroller(activity.getApplicationContext());
        sms.setTargetPosition(position);
        layoutManager.startSmoothScroll(sms);
    }

    @Override
    public void onAttach(Activity activity) {
        // This cast throws ClassCastException when the host is not an AutoPlayVideoActivity,
        // before the FragmentHost check runs.
        this.activity = (AutoPlayVideoActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
        resources = app.getResources();

        // searchCallback uses this to turn each search result into a FeedModelOnMedia.
        feedManager = app.getInviteManager();

        try {
            listener = (FragmentHost) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            // Rethrown so a host without FragmentHost fails at attach time rather than at the
            // first fullscreen or auto-advance call.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_play_list_ab_close:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_play_list, container, false);

        // The order matters. setupRecycler needs the bound RecyclerView. startSearch needs the
        // feed from readArguments and the layout manager from setupRecycler, because its
        // updateAdapter call sets the adapter on that RecyclerView.
        bindViews(view, inflater, container);
        readArguments(savedInstanceState);
        setupRecycler();
        startSearch();
        setListeners();

        return view;
    }

    private void updateAdapter() {
        videoHelper.setVideos(videos);

        // The adapter and scroll listeners are created once per view. Later calls only swap the
        // list and refresh.
        if (adapter == null) {
            adapter = new VideoListAdapter(app, videos);
            adapter.setVideos(videos);
            recyclerView.setAdapter(adapter);
            setupScrollListeners();
        } else {
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
        }
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next updateAdapter on a recreated view build a new
        // adapter and register listeners on the new RecyclerView.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives videoHelper the current visible range again when the fragment returns to the
        // foreground.
        notifyVisibleItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the feed under the key readArguments checks first, so startSearch can rebuild the
        // list after recreation.
        outState.putSerializable("feeds_data", feed);
        super.onSaveInstanceState(outState);
    }

    private void setupScrollListeners() {
        adapter.setAutoPlayListener(new VideoListAdapter.AutoPlayListener() {
            @Override
            public void onFullScreen() {
                LogHelper.logDebug(TAG, "onFullScreen");
                listener.openFullscreen();
            }

            @Override
            public boolean onAutoPlayNext(final int position) {

                if (listener.isFullscreenActive()) {
                    return true; // Do not scroll next video
                }

                // Otherwise waits one second, then animates to the next item, and tells the
                // adapter false.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(position + 1);
                    }
                }, 1000);

                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Stored so onScrolled can pass the latest scroll state to updateScrollRange.
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !videos.isEmpty()) {
                    videoHelper.updateVisibleRange(
                            scrollHandler,
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition()
                    );
                }

                LogHelper.logDebug(TAG, "onScrollStateChanged" + noMoreVideos + " - " + loaded + " state " + newState + " last " + lastVisible + " first " + firstVisible + " total " + totalItems);
                if (noMoreVideos || !loaded || newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return; // no more or not loaded
                }

                boolean mayLoad;
                // Loads only when the last item is visible and the list has moved past its first
                // item. Example: with 10 items, first visible 7 and last visible 9, 9 is not below
                // 9 and 7 is above 0, so a page loads. If every item fits on screen with first
                // visible 0, nothing loads.
                if (lastVisible < totalItems - 1) {
                    mayLoad = false;
                } else {
                    mayLoad = firstVisible > 0;
                }
                if (!loading && mayLoad) {
                    loadMore();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                totalItems = layoutManager.getItemCount();

                if (!videos.isEmpty()) {
                    // Passes the first visible position and the count of visible items. For
                    // example, first 2 and last 4 give a count of 3.
                    videoHelper.updateScrollRange(
                            scrollHandler,
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1,
                            scrollState
                    );
                }
            }
        });
    }

    /**
     * Implemented by the hosting activity. isFullscreenActive decides whether auto-advance
     * scrolls, and openFullscreen runs when the adapter requests fullscreen.
     */
    public interface FragmentHost {
        void openFullscreen();

        boolean isFullscreenActive();
    }
}
