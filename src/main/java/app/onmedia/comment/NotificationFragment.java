/*
 * Shows the user's notifications, pages them from the server with a row-id cursor, and opens the
 * feed a notification refers to. onCreateView shows the list cached in FeedManager at once, then
 * requests the first page with an empty cursor. Pull-to-refresh does the same, and scrolling near
 * the end requests the page after the last item's row id. handleLoadedList replaces or extends the
 * manager's list, depending on whether the cursor was empty, then rebinds NotificationAdapter and
 * saves; onPause saves too. The loading flag keeps requests from overlapping, and noMoreData stops
 * paging once a page comes back empty.
 */
package app.onmedia.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FeedCallback;
import app.callbacks.RefreshListener;
import app.feed.NotificationAdapter;
import app.helper.EventDispatcher;
import app.helper.FeedTypeChecker;
import app.helper.NetworkUtils;
import app.message.FeedManager;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.database.model.onmedia.RestAllNotifyModel;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import listener.ItemClickListener;

import adapter.HeaderFooterAdapter;

import refresh.RefreshEvent;

import app.util3.LogHelper;

public class NotificationFragment extends Fragment implements
        RefreshListener,
        ItemClickListener {

    private static final String TAG = "NotificationFragment";

    private RecyclerView recyclerView = null;
    private NotificationAdapter notifyAdapter;
    private FeedManager notifyDataManager;
    private LinearLayout emptyView;
    private View footerView;
    private HeaderFooterAdapter wrapperAdapter;
    private View loadMoreLayout;
    private OnMediaActivityNew activity;
    private ApplicationController app;
    private OnMediaApi restClient;
    /**
     * Scroll metrics, written and read only inside onScrolled.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private SwipyRefreshLayout refreshLayout;
    /**
     * loading is true while a request is in flight. noMoreData is set by an empty page and cleared
     * by each new request. needReload makes onDataLoaded reload.
     */
    private boolean loading = false, noMoreData = false, needReload;
    private int gaCategory;
    private int gaAction;

    /**
     * Cursor for the next page: the row id of the last cached notification. It is an empty string
     * when the list is empty, which loadNotifications and handleLoadedList treat as a first-page
     * request.
     */
    private String getLastRowId() {
        ArrayList<NotificationModel> arrStatus = notifyDataManager.getNotifications();
        if (arrStatus != null && !arrStatus.isEmpty()) {
            NotificationModel notifyModel = arrStatus.get(arrStatus.size() - 1);
            return notifyModel.getBase64RowId();
        }
        return "";
    }

    private void handleNotificationClick(NotificationModel model) {
        if (model == null) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }

        // Sets the item active and redraws the whole list, before any check below can return.
        model.setActive(1);
        notifyAdapter.notifyDataSetChanged();

        // Without content or a content URL nothing opens, though the item stays marked active.
        if (model.getContent() == null || TextUtils.isEmpty(model.getContent().getUrl())) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            LogHelper.logInfo(TAG, "content error");
            return;
        }

        //find in cache
        FeedModelOnMedia feed = notifyDataManager.findByRowId(model.getFeedId());
        if (feed == null) {
            LogHelper.logVerbose(TAG, "create new feed");
            feed = new FeedModelOnMedia();
            feed.setBase64RowId(model.getFeedId());
            feed.setFeedContent(model.getContent());
            feed.setActionType(model.getActionType());
            UserInfo userInfo = model.getUserInfo();
            if (userInfo == null) {
                // Without user info, one is made from the msisdn and an empty second field.
                userInfo = new UserInfo(model.getMsisdn(), "");
            }
            feed.setUserInfo(userInfo);
            // The server time is taken from the local clock, and the notification's time becomes
            // the timestamp.
            feed.setTimeServer(System.currentTimeMillis());
            feed.setTimeStamp(model.getTime());
            feed.setUserStatus(model.getStatus());
            feed.setListTag(model.getListTag());
            notifyDataManager.resolveTagsInMedia(feed);
        }

        // Replies open the sub-comment screen. Inline or embedded feeds whose action is POST or
        // SHARE open nothing. Every other feed opens the preview.
        if (model.isReply()) {
            activity.openSubCommentActivity(feed, model.getUrlSubComment(), model.getFeedId());
        } else if ((FeedTypeChecker.isInlineFeed(feed) || FeedTypeChecker.isEmbeddedFeed(feed)) &&
                (feed.getActionType() == FeedModelOnMedia.ActionLogApp.POST
                        || feed.getActionType() == FeedModelOnMedia.ActionLogApp.SHARE)) {
            // posts and shares of these feed types open no preview
        } else {
            activity.openFeedPreview(feed, model.getBase64RowId());
        }
        // Runs after whichever branch above ran, including the one that opens nothing.
        notifyDataManager.onSearchQuery(model.getBase64RowId());
        notifyDataManager.setRefreshing(true);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshEvent direction) {
                // A refresh during a request is only logged; that request's handlers stop the
                // spinner.
                if (loading) {
                    LogHelper.logVerbose(TAG, "isloading....");
                } else {
                    LogHelper.logVerbose(TAG, "loaddata onRefresh");
                    // An empty cursor reloads from the first page and replaces the list.
                    loadNotifications("");
                }
            }
        });
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) NotificationFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        LogHelper.logInfo(TAG, "null layoutManager");
                        return;
                    }
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // True when the last visible row reaches the adapter's end. For example, 6
                    // children from position 14 against 20 items gives 20 >= 20.
                    boolean needToload = visibleItemCount + firstVisibleItem >= totalItemCount;
                    // Paging also needs a non-empty list, so the first page always comes through
                    // the empty-cursor path.
                    if (needToload && !noMoreData && !loading && !NotificationFragment.this.notifyDataManager.getNotifications().isEmpty()) {
                        LogHelper.logVerbose(TAG, "needToLoad");
                        loadMore();
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(app.createRecyclerScroll(scrollListener));
    }

    private void handleLoadedList(ArrayList<NotificationModel> notifications, String lastRowId) {
        loadMoreLayout.setVisibility(View.GONE);
        // An empty page ends paging. If it was the first page, the list is emptied, the empty view
        // shown and the empty list saved; an empty later page keeps what is shown.
        if (notifications == null || notifications.isEmpty()) {
            LogHelper.logVerbose(TAG, "nomore feed");
            noMoreData = true;
            if (TextUtils.isEmpty(lastRowId)) {
                emptyView.setVisibility(View.VISIBLE);
                notifyDataManager.setNotifications(new ArrayList<NotificationModel>());
                notifyAdapter.setItems(notifyDataManager.getNotifications());
                notifyAdapter.notifyDataSetChanged();
                notifyDataManager.saveNotifications();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            // The first page replaces the manager's list; later pages are appended to it.
            if (TextUtils.isEmpty(lastRowId)) {
                notifyDataManager.setNotifications(notifications);
            } else {
                notifyDataManager.getNotifications().addAll(notifications);
            }
            // The adapter is pointed at the manager's list again, since setNotifications may have
            // swapped it.
            notifyAdapter.setItems(notifyDataManager.getNotifications());
            notifyAdapter.notifyDataSetChanged();
            notifyDataManager.saveNotifications();
            LogHelper.logVerbose(TAG, "load data done: " + notifyDataManager.getNotifications().size());
        }
    }

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    private void loadMore() {
        // Returns while another request runs, so no page is requested twice.
        if (loading) {
            return;
        }
        // Without a network, a toast is shown and the footer hidden. noMoreData is untouched, so a
        // later scroll can try again.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            loadMoreLayout.setVisibility(View.GONE);
            return;
        }
        LogHelper.logVerbose(TAG, "loaddata onLoadMore " + getLastRowId());
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadNotifications(getLastRowId());
    }

    @Override
    public void onDataLoaded() {
        // Reloads from the first page on the UI thread, only when needReload is set;
        // loadNotifications clears it.
        if (needReload) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNotifications("");
                }
            });
        }
    }

    @Override
    public void onItemClick(@NonNull View view, int position, @Nullable Object item) {
        // Clicks are ignored while the manager's list is empty.
        if (notifyDataManager.getNotifications().isEmpty()) {
            return;
        }
        // handleNotificationClick answers a null item with a toast.
        NotificationModel notifyModel = (NotificationModel) notifyAdapter.getItem(position);
        handleNotificationClick(notifyModel);
        // Records the click under the category and action set in onCreate.
        activity.setLocalConfig(gaCategory, gaAction, R.string.ga_onmedia_label_click_notify);
    }

    @Override
    public void onItemLongClick(@NonNull View view, int position, @Nullable Object item) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an OnMediaActivityNew.
        this.activity = (OnMediaActivityNew) context;
        app = (ApplicationController) this.activity.getApplication();
        restClient = new OnMediaApi(app);
        // The FeedManager from getInviteManager holds the notification list and saves it.
        notifyDataManager = app.getInviteManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_notify;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_onmedia_notification, container, false);
        setupToolbar(inflater);
        recyclerView = rootView.findViewById(R.id.recycler_view_notify_om);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));

        //footer
        footerView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = footerView.findViewById(R.id.layout_loadmore);
        emptyView = (LinearLayout) rootView.findViewById(R.id.layout_no_notify);
        emptyView.setVisibility(View.GONE);

        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.onmedia_swipy_layout);

        // The cached list is shown before any network reply arrives.
        ArrayList<NotificationModel> notifyList = notifyDataManager.loadCachedNotifications();
        notifyAdapter = new NotificationAdapter(app, notifyList, this);
        wrapperAdapter = new HeaderFooterAdapter(notifyAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        // The footer carries loadMoreLayout, which loadMore shows and each reply hides.
        wrapperAdapter.addFooter(footerView);
        // init listener
        setupListeners();

        // The first request uses an empty cursor, so its reply replaces the cached list.
        loadNotifications("");
        return rootView;
    }

    private void setupToolbar(LayoutInflater inflater) {
        // Inflated without a parent and handed to the activity as its toolbar's custom view. The
        // back button and title are then looked up on the activity's toolbar.
        View customToolBar = inflater.inflate(R.layout.app_bar_home_notification, null);
        activity.setCustomViewToolBar(customToolBar);
        activity.getToolBar().setVisibility(View.VISIBLE);
        View view = activity.getToolBar();
        ImageView backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.notify_title);
        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
    }

    public void loadNotifications(final String nextRowId) {
        LogHelper.logVerbose(TAG, "load list notify");
        // Each request clears needReload and noMoreData, so a refresh turns paging back on after
        // an empty page.
        this.needReload = false;
        this.noMoreData = false;
        // Without an attached activity, nothing is requested and loading is not changed.
        if (activity != null) {
            loading = true;
            restClient.getNotifies(nextRowId, new FeedCallback.NotifyLoadCallback() {
                @Override
                public void onNotifyLoaded(RestAllNotifyModel response) {
                    LogHelper.logVerbose(TAG, "loaddata success code: " + response.getCode());
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    // A non-200 code leaves the list as it is.
                    if (response.getCode() == 200) {
                        // Offset of the local clock from the server's. For example, local 1000500
                        // ms against server 1000000 ms stores 500.
                        notifyDataManager.setDeltaTime(System.currentTimeMillis() - response.getCurrentTimeServer());
                        handleLoadedList(response.getData(), nextRowId);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    loadMoreLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    // On error, the empty view appears only when nothing is shown.
                    if (notifyDataManager.getNotifications().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Only a missing connection gets a toast; other errors are just logged.
                    if (error instanceof NoConnectionError) {
                        activity.showToastOnUi(R.string.no_connectivity_check_again);
                    }
                    LogHelper.logVerbose(TAG, "error");
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logVerbose(TAG, "onpause");
        // The load listener is registered only while the fragment is resumed, paired with
        // onResume. The list is saved on every pause.
        EventDispatcher.getInstance().removeLoadListener(this);
        notifyDataManager.saveNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logVerbose(TAG, "onresume");
        EventDispatcher.getInstance().addLoadListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
