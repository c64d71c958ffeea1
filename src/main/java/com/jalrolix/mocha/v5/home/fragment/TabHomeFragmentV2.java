/*
 * Builds and maintains the home tab: a vertical list of sections fed to TabHomeAdapter, made of
 * locally built quick-contact and featured sections plus a banner section and server-defined
 * section groups from HomeDataRequest. The shared items list is rebuilt in a fixed order (quick
 * contacts, banner, featured, then groups) by homeDataCallback, while loadContactsData and
 * loadFeaturesData swap their own sections in place. Lifecycle callbacks register listeners,
 * replay a cached home response, and then trigger network loads. Handler posts, EventBus events
 * and listener callbacks rerun those loaders, and a loading flag keeps one home request in flight
 * at a time. The header also shows a force-update dialog, a notification icon, the profile avatar
 * and a search hint from settings.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import request.HomeDataRequest;

import adapter.BaseRecyclerAdapter;

import app.adapter.TabHomeAdapter;
import app.callbacks.DebouncedClickListener;
import app.callbacks.FileListener;
import app.callbacks.MessageActions;
import app.callbacks.RefreshListener;
import app.callbacks.ThreadEventListener;
import app.callbacks.VisibilityListener;
import app.dialog.ForceUpdateDialog;
import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;
import app.helper.EventDispatcher;
import app.home.HomeContentJson;
import app.home.TabHomeUtils;
import app.message.AppSettings;
import app.message.FeedManager;
import app.promo.MoreHomeItem;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.viettel.game.ApiCallback;
import app.viettel.game.ContextAdapter;
import app.xmpp.PacketInfo;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.LoadingView;
import com.jalrolix.mocha35.R;

import data.packages.NotifyConfig;

import prefs.PrefManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.event.SavingUpdateEvent;

import homelistener.HomeListener;

import homemodel.BannerItem;
import homemodel.FeatureItem;
import model.HomeItem;
import items.HomeSectionGroup;

/**
 * Implements many listener interfaces, several of them with empty bodies. Only the callbacks that
 * have code here change the list, the header icons or the dialog.
 */
public class TabHomeFragmentV2 extends BaseTabFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        HomeListener,
        RefreshListener,
        FeedManager.UnreadListener,
        FileListener,
        ThreadEventListener,
        AppSettings.ChatItemType,
        VisibilityListener {

    /**
     * Created in initViews and given the same items list instance, so edits made to items become
     * visible after notifyDataSetChanged.
     */
    private TabHomeAdapter adapter;
    /**
     * Shared section list. Section types used here are 2 for the banner section, 3 for featured, 4
     * for quick contacts, and 5 to 10 for server groups.
     */
    private ArrayList<HomeItem> items;
    /**
     * Cached references to the three top sections. They let each loader put its section back at
     * the right place without scanning items, and they are null when that section has no content.
     */
    private HomeItem bannerSection;
    private HomeItem featureSection;
    private HomeItem quickContactSection;
    private Handler handler;
    private LinearLayoutManager layoutManager;
    /**
     * True from the start of a HomeDataRequest until onSuccess or onError clears it. While it is
     * set, loadData ignores new calls.
     */
    private boolean loading;
    /**
     * Kept so that later config changes can refresh or dismiss the dialog that is already showing.
     */
    private ForceUpdateDialog forceUpdateDialog;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.iv_notify)
    @Nullable
    AppCompatImageView ivNotify;
    @BindView(R.id.iv_profile_avatar)
    AppCompatImageView ivProfileAvatar;
    @BindView(R.id.tv_contact_avatar)
    TextView tvContactAvatar;
    @BindView(R.id.iv_menu)
    @Nullable
    AppCompatImageView btnMenu;
    @BindView(R.id.layout_search_view)
    @Nullable
    View viewSearch;
    @BindView(R.id.tv_hint_search)
    @Nullable
    TextView tvHintSearch;

    @Override
    public void onConfigBackgroundHeaderHomeChange() {
        // Only logs, and leaves the header unchanged.
        LogHelper.logVerbose(logTag, "onConfigBackgroundHeaderHomeChange");
    }

    /**
     * Reloads home data only when the last load is more than five minutes old. The check uses 5 *
     * 60 * 1000 = 300000 ms. For example, with a stored time of 1000000 and a current time of
     * 1200000, the gap is 200000, so nothing is loaded. Math.abs also treats a stored time in the
     * future as elapsed time. This method only reads the timestamp.
     */
    private void autoLoadData() {
        LogHelper.logDebug(logTag, "autoLoadData");
        if (application != null && application.isDataReady()) {
            long timeLoadFeatures = PrefManager.getInstance().getValue("PREF_LAST_TIME_DATA_TAB_HOME", Long.class);
            if (Math.abs(System.currentTimeMillis() - timeLoadFeatures) > 5 * 60 * 1000) {
                LogHelper.logDebug(logTag, "autoLoadData start");
                loadData(false);

                // Notification counts and quick contacts are skipped for anonymous accounts. Those
                // two steps are posted rather than run inline, so they run after the current work
                // on the handler's thread.
                if (!application.getAccountManager().isAnonymous()) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadNumberNotify();
                                loadContactsData();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads the saved update config as JSON. When the stored string gives no object, a default
     * NotifyConfig is used, so the getters below still have an object to read.
     */
    private void updateForceUpdate() {
        String notifyConfigStr = application.getPreferences().getString(
                "updateConfigKey", "");
        NotifyConfig notifyConfig = new Gson().fromJson(notifyConfigStr,
                NotifyConfig.class);
        if (notifyConfig == null) {
            notifyConfig = new NotifyConfig();
        }

        // The dialog appears only while the settings manager enables force update. Disabling it
        // dismisses the dialog and drops the reference, so a later enable creates a fresh one.
        if (application.getSettingsManager().isForceUpdateEnabled()) {
            int forceTmp = 0;
            // A missing or non-numeric force flag leaves forceTmp at 0, because the parse
            // exception is swallowed.
            try {
                forceTmp = Integer
                        .parseInt(notifyConfig.getIsForceUpdate());
            } catch (Exception e) {
            }
            String linkDetail = notifyConfig.getLinkDetail();
            String description = notifyConfig.getDescription();
            String title = notifyConfig.getTitle();
            // The dialog is created once and reused while it is shown, so a config change updates
            // the visible dialog instead of stacking another one.
            if (forceUpdateDialog == null) {
                forceUpdateDialog = ForceUpdateDialog.newInstance(activity, title, description, linkDetail, forceTmp);
                // The dialog cannot be cancelled, so back presses and outside touches do not close
                // it. It goes away only through the else branch below.
                forceUpdateDialog.setCancelable(false);
                forceUpdateDialog.show(getChildFragmentManager(), forceUpdateDialog.getTag());
            } else {
                forceUpdateDialog.refreshContent(title, description, linkDetail, forceTmp);
            }
        } else {
            if (forceUpdateDialog != null) {
                forceUpdateDialog.dismiss();
                forceUpdateDialog = null;
            }
        }
    }

    /**
     * Hides the icon for anonymous accounts and picks the icon from the invite manager's unread
     * count: zero gives the plain icon, any other value gives the "new" icon.
     */
    private void updateNotifyIcon() {
        if (application == null) return;
        if (ivNotify != null) {
            ivNotify.setVisibility(application.getAccountManager().isAnonymous() ? View.GONE : View.VISIBLE);

            // check new notify
            int unreadNotify = application.getInviteManager().getUnreadCount();
            if (unreadNotify == 0) {
                ivNotify.setImageResource(R.drawable.ic_noti_home);
            } else {
                ivNotify.setImageResource(R.drawable.ic_noti_home_new);
            }
        }
    }

    /**
     * Anonymous accounts, and signed-in users without an avatar path, get the default image with
     * the text avatar hidden. Other users are rendered by the call manager. When there is no
     * current user, the avatar views are left as they are.
     */
    private void updateProfileAvatar() {
        if (application == null) return;
        if (application.getAccountManager().isAnonymous()) {
            if (ivProfileAvatar != null) {
                ivProfileAvatar.setVisibility(View.VISIBLE);
                ivProfileAvatar.setImageResource(R.drawable.ic_avatar_default);
            }

            if (tvContactAvatar != null) {
                tvContactAvatar.setVisibility(View.GONE);
            }
        } else {
            UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
            if (userInfo != null) {
                String avatarPath = userInfo.getAvatar();
                if (TextUtils.isEmpty(avatarPath)) {
                    if (ivProfileAvatar != null) {
                        ivProfileAvatar.setVisibility(View.VISIBLE);
                        ivProfileAvatar.setImageResource(R.drawable.ic_avatar_default);
                    }

                    if (tvContactAvatar != null) {
                        tvContactAvatar.setVisibility(View.GONE);
                    }
                } else {
                    application.getCallManager().setMyAvatar(ivProfileAvatar, tvContactAvatar, null, userInfo, null);
                }
            }
        }

        if (tvHintSearch != null) {
            // A config value that is empty or exactly "-" falls back to the built-in hint string.
            String hint = application.getSettingsManager().getConfig("home.search.hint");
            if (TextUtils.isEmpty(hint) || hint.equals("-")) {
                tvHintSearch.setText(R.string.home_hint_search);
            } else {
                tvHintSearch.setText(hint);
            }
        }
    }

    /**
     * The menu icon switches to its "new" variant while the settings manager reports unseen
     * settings.
     */
    private void updateMenuIcon() {
        if (application != null && btnMenu != null) {
            if (application.getSettingsManager().hasNewSettings()) {
                btnMenu.setImageResource(R.drawable.ic_setting_home_new);
            } else {
                btnMenu.setImageResource(R.drawable.ic_setting_home);
            }
        }
    }

    /**
     * A single Runnable instance, so onShow and onChange can remove a pending copy before posting.
     * Several quick triggers then collapse into one features reload.
     */
    private final Runnable loadFeaturesRunnable = () -> runLoadFeatures();

    private void runLoadFeatures() {
        LogHelper.logDebug(logTag, "runnableLoadFeatures");
        loadFeaturesData();
    }

    /**
     * Shows the full loading view only when nothing is displayed yet. With cached content already
     * listed, the reload runs quietly.
     */
    private void loadInitialData() {
        loadData(AppUtils.isListEmpty(items));
    }

    /**
     * Both section loaders lock the fragment while editing items, so they do not interleave with
     * each other.
     */
    private synchronized void loadContactsData() {
        LogHelper.logVerbose(logTag, "loadContactsData");
        if (AppUtils.isNotEmptyList(items)) {
            // Scans backwards so that removing an element does not shift later indices past the
            // loop. Every type-4 section is removed, not just the first.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) != null && items.get(i).getType() == 4) {
                    items.remove(i);
                }
            }
        }

        ArrayList<FeatureItem> quickContacts = TabHomeUtils.getQuickContacts();
        if (AppUtils.isNotEmptyList(quickContacts)) {
            quickContactSection = new HomeItem();
            if (resources != null) {
                quickContactSection.setTitle(resources.getString(R.string.tab_home_quick_contact));
            }
            quickContactSection.setType(4);
            quickContactSection.getItems().addAll(quickContacts);
            if (items != null) {
                // Quick contacts always go to index 0. loadFeaturesData and homeDataCallback rely
                // on this when they place the sections that follow.
                items.add(0, quickContactSection);
            }
        } else {
            // Clearing the reference keeps the featured-section index and the rebuild in onSuccess
            // from counting a section that is no longer listed.
            quickContactSection = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // With an empty list nothing is shown here. The empty and retry views are chosen only by
        // homeDataCallback.
        if (AppUtils.isNotEmptyList(items)) {
            showContentView();
        }
    }

    /**
     * Returns at once while a request is running, which also covers onRefresh and
     * setUserVisibleHint calling this repeatedly. The result arrives in homeDataCallback, which
     * resets loading.
     */
    private void loadData(boolean forceShowLoading) {
        LogHelper.logVerbose(logTag, "loadData isLoading: " + loading + ", showLoading: " + forceShowLoading);
        if (loading) return;
        loading = true;
        if (forceShowLoading) {
            showLoadingView();
        }
        HomeDataRequest dataRequest = new HomeDataRequest();
        dataRequest.load(homeDataCallback);
    }

    private synchronized void loadFeaturesData() {
        LogHelper.logVerbose(logTag, "loadFeaturesData");
        if (AppUtils.isNotEmptyList(items)) {
            // Same backward removal as in loadContactsData, here for type-3 sections.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) != null && items.get(i).getType() == 3) {
                    items.remove(i);
                }
            }
        }

        // Merges wap tab items and function menu items into one featured section. If both are
        // empty, the section is dropped.
        ArrayList datas = new ArrayList<>();
        datas.addAll(TabHomeUtils.getWapTabItems(application));
        datas.addAll(TabHomeUtils.getFunctionMenuItems());

        if (AppUtils.isNotEmptyList(datas)) {
            featureSection = new HomeItem();
            if (resources != null) {
                featureSection.setTitle(resources.getString(R.string.featured));
            }
            featureSection.setType(3);
            featureSection.getItems().addAll(datas);
            // placed after the quick contacts and the banner sections
            int index = quickContactSection != null ? 1 : 0;
            index = bannerSection != null ? index + 1 : index;
            if (items != null) {
                items.add(index, featureSection);
            }
        } else {
            featureSection = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (AppUtils.isNotEmptyList(items)) {
            showContentView();
        }
    }

    /**
     * Fetches the notification count from the server. Anonymous accounts are skipped before any
     * request is made.
     */
    private void loadNumberNotify() {
        if (application.getAccountManager().isAnonymous()) return;
        LogHelper.logVerbose(logTag, "loadNumberNotify");
        new OnMediaApi(application).getNumberNotifies(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(logTag, "loadNumberNotify: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The count is used only when the response has "code" equal to 200. For
                    // example, {"code":200,"number":3} with a local count of 0 sets it to 3. Equal
                    // values are not written again. Parse failures and Volley errors are only
                    // logged.
                    if (obj.has("code")) {
                        int code = obj.optInt("code");
                        if (code == 200) {
                            int number = obj.optInt("number");
                            if (application != null && number != application.getInviteManager().getUnreadCount()) {
                                application.getInviteManager().setUnreadCount(number);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logError(logTag, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logError(logTag, error);
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner, then replaces the list with the empty state.
     */
    private void showEmptyView() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.showEmpty();
        }
    }

    /**
     * Does not touch the swipe indicator. Its caller, onError, has already called
     * hideRefreshIndicator.
     */
    private void showRetryView() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.showRetry();
        }
    }

    /**
     * Stops the refresh spinner, shows the list and hides the loading overlay.
     */
    private void showContentView() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Clears the pull-to-refresh spinner so it does not run alongside the full loading view.
     */
    private void showLoadingView() {
        hideRefreshIndicator();
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    @Override
    public int getSelectedColor() {
        return ContextCompat.getColor(activity, R.color.bg_mocha);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_home_v2;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public void onFileDownload(String urlImage, String fileExtension, int positionFastReply) {

    }

    /**
     * Type 4 (quick contacts) opens the menu tab when hosted in HomeActivityV2. Type 9 (the news
     * group type set in homeDataCallback) opens a wap tab from the item's deep link. Other types
     * do nothing.
     */
    @Override
    public void onSectionItemClick(HomeItem homeItem, int position) {
        if (activity == null || homeItem == null) {
            return;
        }
        switch (homeItem.getType()) {
            case 4:
                if (activity instanceof HomeActivityV2) {
                    ((HomeActivityV2) activity).openMenuTab();
                }
                break;
            case 9:
                TabHomeUtils.openWapTab(activity, homeItem.getDeepLink());
                break;
        }
    }

    @Override
    public void onFileOpen(String filePath) {

    }

    @Override
    public void onThreadSelected(ThreadModel thread) {

    }

    /**
     * Clears items and all three section references, so a recreated view starts empty instead of
     * showing sections built for the old view. The adapter is then rebuilt around the same list.
     */
    @Override
    public void initViews() {
        swipeRefreshLayout.setColorSchemeColors(getSelectedColor());
        swipeRefreshLayout.setOnRefreshListener(this);
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        bannerSection = null;
        featureSection = null;
        quickContactSection = null;
        adapter = new TabHomeAdapter(activity);
        adapter.setItems(items);
        adapter.setListener(this);
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Uses the custom layout manager with prefetch enabled, using a prefetch value of 5.
        BaseRecyclerAdapter.setupRecyclerWithPrefetch(activity, recyclerView, layoutManager, adapter, true, 5);

        if (btnMenu != null) {
            btnMenu.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (activity == null) {
                        return;
                    }
                    ActivityNavigator.openSettings(activity, -1);
                }
            });
        }

        if (viewSearch != null) {
            viewSearch.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (activity == null) {
                        return;
                    }
                    AppUtils.openSearch(activity, 246);
                }
            });
        }

        if (ivNotify != null) {
            // Opening notifications resets the unread count to zero and redraws the icon before
            // launching the notification screen. A zero count skips the reset.
            ivNotify.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (application == null || activity == null) {
                        return;
                    }
                    if (application.getInviteManager().getUnreadCount() != 0) {
                        application.getInviteManager().setUnreadCount(0);
                        application.getInviteManager().onSearchQuery("");
                        updateNotifyIcon();
                    }
                    application.logSelectContentByResId(R.string.ga_category_onmedia,
                            R.string.ga_onmedia_action_notify,
                            R.string.ga_onmedia_label_open_notify);
                    // Cancels a system notification by a fixed id before opening the notification
                    // screen.
                    application.cancelNotification(2147483644);
                    Intent intent = new Intent(activity, OnMediaActivityNew.class);
                    intent.putExtra("type_fragment", 14);
                    startActivity(intent);
                }
            });
        }

        if (ivProfileAvatar != null) {
            // Anonymous users are asked to log in instead of opening a profile.
            ivProfileAvatar.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (application == null || activity == null) {
                        return;
                    }
                    if (application.getAccountManager().isAnonymous()) {
                        activity.showLoginRequired();
                    } else {
                        ActivityNavigator.openProfile(activity);
                    }
                }
            });
        }

        // Runs at view setup, so the dialog state matches saved config even before any change
        // callback arrives.
        updateForceUpdate();
    }

    @Override
    public void onMessageMoved(ChatMessage2 message, ThreadModel thread) {

    }

    @Override
    public void onMessageTap(ChatMessage2 message) {
        // Replies to the tapped message through MessageActions, passing this fragment.
        MessageActions.replyMessage(TabHomeFragmentV2.this, message);
    }

    /**
     * Reloads the featured section only once the account is ready. The remove-then-post pattern
     * avoids queueing duplicate reloads.
     */
    @Override
    public void onShow() {
        LogHelper.logVerbose(logTag, "onMoreConfigChange LoadFeatures");
        if (application != null && application.getAccountManager().isAccountReady()) {
            if (handler != null) {
                handler.removeCallbacks(loadFeaturesRunnable);
                handler.post(loadFeaturesRunnable);
            }
        }
    }

    @Override
    public void onSettingsLoaded() {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onMessageCopyTo(ChatMessage2 message, ThreadModel thread) {
        // Posts a rebuild of quick contacts. Copying a message can change the threads that
        // getQuickContacts returns.
        LogHelper.logVerbose(logTag, "notifyNewIncomingMessage");
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadContactsData();
                }
            });
        }
    }

    @Override
    public void onUpdateConfigChanged() {
        // the server's config arrives on the connection's thread
        if (handler != null) {
            // Posting runs updateForceUpdate on the handler's thread, which is the thread that
            // created the handler in onActivityCreated.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateForceUpdate();
                }
            });
        }
    }

    @Override
    public void onUnreadChanged(int count) {
        // Only redraws the icon. The count itself is read again from the invite manager.
        LogHelper.logVerbose(logTag, "onUpdateNotifyFeed totalNotify: " + count);
        updateNotifyIcon();
    }

    @Override
    public void onMessageForwardTo(ChatMessage2 message, ThreadModel thread) {

    }

    @Override
    public void onMessageUpdated(int status, ChatMessage2 message, boolean checkInsertDb, String chatLog) {

    }

    @Override
    public void onCountChanged(int totalMessage) {

    }

    /**
     * Retrying rebuilds the quick-contact section. The position argument is not used.
     */
    @Override
    public void onRetryAt(int position) {
        LogHelper.logVerbose(logTag, "onRefreshMessage");
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadContactsData();
                }
            });
        }
    }

    @Override
    public void onMessageMenu(ChatMessage2 message, PacketInfo packetInfo) {

    }

    /**
     * Public, so it can be called from outside the fragment. It stops the spinner and also clears
     * the layout's drawing cache and animation.
     */
    public void hideRefreshIndicator() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Registers this fragment as a message listener once the application reports that its data is
     * ready.
     */
    @Override
    public void onDataLoaded() {
        LogHelper.logVerbose(logTag, "onDataReady");
        if (application != null) {
            application.getMessageManager().addMessageListener(this);
        }
    }

    @Override
    public void onNotificationChanged(int totalNotifies) {

    }

    @Override
    public void onHideView() {

    }

    @Override
    public void onThreadRenamed(String newName, ThreadModel thread) {

    }

    /**
     * Creates the handler here. Every posting method checks it for null because calls that arrive
     * before this point have no handler yet.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateProfileAvatar();
        updateNotifyIcon();
        updateMenuIcon();

        handler = new Handler();

        // Each listener added here is removed again in onDestroyView.
        EventDispatcher.getInstance().addConfigListener(this);
        EventDispatcher.getInstance().addProfileListener(this);

        application.getInviteManager().setListener(this);

        application.getMessageManager().addMessageListener(this);

        application.getAccountManager().addListener(this);

        // Feeds the saved home response straight into the success callback with an empty msisdn.
        // Cached sections are therefore shown before any network result arrives, and any exception
        // from that replay is only printed.
        HomeDataRequest.HomeDataResponse dataOld = PrefManager.getInstance().getValue("PREF_DATA_TAB_HOME_NEW", HomeDataRequest.HomeDataResponse.class);
        if (dataOld != null && homeDataCallback != null) {
            try {
                homeDataCallback.onSuccess("", dataOld);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Featured items and notification counts load immediately when the account is ready.
        // Otherwise onShow, onChange or the SavingUpdateEvent handler load them later.
        if (application.getAccountManager().isAccountReady()) {
            loadFeaturesData();
            if (!application.getAccountManager().isAnonymous()) {
                loadNumberNotify();
            }
        }

        // The network load starts 300 ms later. It runs on a separate Handler, so removing
        // callbacks from the handler field would not cancel it.
        new Handler().postDelayed(this::loadInitialData, 300);
    }

    /**
     * Same debounced featured reload as onShow, gated on account readiness.
     */
    @Override
    public void onChange() {
        LogHelper.logVerbose(logTag, "onChange LoadFeatures");
        if (application != null && application.getAccountManager().isAccountReady()) {
            if (handler != null) {
                handler.removeCallbacks(loadFeaturesRunnable);
                handler.post(loadFeaturesRunnable);
            }
        }
    }

    /**
     * Detaches the adapter listener and every registration made in onActivityCreated before the
     * view is torn down. The application is read once into a local variable for these calls.
     */
    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.setListener(null);
        }
        EventDispatcher.getInstance().removeConfigListener(this);
        EventDispatcher.getInstance().removeProfileListener(this);
        ApplicationController app = application;
        if (app != null) {
            app.getInviteManager().setListener(null);
            app.getMessageManager().removeMessageListener(this);
            app.getAccountManager().removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Sticky events are delivered on registration even if they were posted while the fragment was
     * stopped. Removing the event after handling stops it from being delivered again at the next
     * onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SavingUpdateEvent event) {
        LogHelper.logVerbose(logTag, "onEvent event: " + event);
        if (event.isUpdateFeature() && application != null && application.getAccountManager().isAccountReady()) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFeaturesData();
                    }
                });
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Handles the non-sticky form of the same event. Reselecting the tab stops any scroll in
     * progress and smooth-scrolls to the top. An updateNotify flag refreshes the server count for
     * signed-in users.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SavingUpdateEvent event) {
        LogHelper.logVerbose(logTag, "onMessageEvent event: " + event);
        if (event.isReselected() && layoutManager != null && recyclerView != null) {
            recyclerView.stopScroll();
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }

        if (event.isUpdateNotify() && application != null && !application.getAccountManager().isAnonymous()) {
            loadNumberNotify();
        }
    }

    /**
     * During a running load, this only stops the spinner. Otherwise it posts a rebuild of both
     * local sections. loadData(false) and loadNumberNotify run in either case, and loadData
     * ignores the call while a request is still in flight.
     */
    @Override
    public void onRefresh() {
        if (loading) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFeaturesData();
                        loadContactsData();
                    }
                });
            }
        }
        loadData(false);
        loadNumberNotify();
    }

    /**
     * Runs on every resume once the application data is ready. Signed-in users get their avatar
     * and quick contacts refreshed, while the menu icon is refreshed for everyone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (application != null && application.isDataReady()) {
            updateMenuIcon();
            if (!application.getAccountManager().isAnonymous()) {
                updateProfileAvatar();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadContactsData();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {
        // EventBus throws when the same subscriber registers twice, so the registration is checked
        // first. It is paired with unregister in onStop.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Receives home data from both the network request and the cached replay in onActivityCreated.
     * Both paths end the loading state and update the view.
     */
    private final ApiCallback<HomeDataRequest.HomeDataResponse> homeDataCallback = new ApiCallback<HomeDataRequest.HomeDataResponse>() {
        @Override
        public void onSuccess(String msisdn, HomeDataRequest.HomeDataResponse result) throws JSONException {
            locked = true;
            loading = false;
            if (items == null) {
                items = new ArrayList<>();
            }
            // The list is rebuilt from scratch in a fixed order: quick contacts, then banner, then
            // featured, then the server groups. Cached section references keep the local sections
            // without rebuilding them.
            items.clear();
            if (quickContactSection != null) {
                items.add(quickContactSection);
            }

            ArrayList<BannerItem> banners = result.getBanners();
            if (AppUtils.isNotEmptyList(banners)) {
                // Nulls are removed backwards so indices stay valid. If only nulls were present,
                // the list ends up empty and the banner section is dropped.
                for (int i = banners.size() - 1; i >= 0; i--) {
                    if (banners.get(i) == null) {
                        banners.remove(i);
                    }
                }
            }

            if (AppUtils.isNotEmptyList(banners)) {
                bannerSection = new HomeItem();
                bannerSection.setType(2);
                bannerSection.getItems().addAll(banners);
                items.add(bannerSection);
            } else {
                bannerSection = null;
            }

            if (featureSection != null) {
                items.add(featureSection);
            }

            // A failure partway through stops processing of the remaining groups. Groups added
            // before the failure stay in the list, and the error is only logged.
            try {
                ArrayList<HomeSectionGroup> groups = result.getSections();
                if (AppUtils.isNotEmptyList(groups)) {
                    for (HomeSectionGroup group : groups) {
                        if (group != null) {
                            // Items are sorted before the hidden check, so hidden groups are
                            // sorted too, then skipped.
                            group.sortItems();
                            if (!group.isHidden()) {
                                HomeItem homeItem = new HomeItem();
                                // Each group kind gets a parent type and two child types, one for
                                // banner children and one for the features child: banner 5/11/12,
                                // promo 6/17/18, game 7/14/15, video 8/20/21, news 9/26/27, shop
                                // 10/23/24.
                                if (group.isBannerGroup()) {
                                    homeItem.setType(5);
                                    // each group shows at most two banners
                                    if (AppUtils.isNotEmptyList(group.getBanners())) {
                                        // The counter counts only non-null banners. For example,
                                        // [null, A, B, C] yields children A and B.
                                        int temp = 0;
                                        for (BannerItem bannerItem : group.getBanners()) {
                                            if (bannerItem != null) {
                                                HomeItem child = new HomeItem();
                                                child.setType(11);
                                                child.setBannerItem(bannerItem);
                                                homeItem.getItems().add(child);
                                                temp++;
                                                if (temp == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (AppUtils.isNotEmptyList(group.getFeatures())) {
                                        HomeItem child = new HomeItem();
                                        child.setType(12);
                                        // All of the group's features go into one child item
                                        // rather than one child per feature.
                                        child.getItems().addAll(group.getFeatures());
                                        homeItem.getItems().add(child);
                                    }
                                } else if (group.isPromoGroup()) {
                                    homeItem.setType(6);
                                    if (AppUtils.isNotEmptyList(group.getBanners())) {
                                        int temp = 0;
                                        for (BannerItem bannerItem : group.getBanners()) {
                                            if (bannerItem != null) {
                                                HomeItem child = new HomeItem();
                                                child.setType(17);
                                                child.setBannerItem(bannerItem);
                                                homeItem.getItems().add(child);
                                                temp++;
                                                if (temp == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (AppUtils.isNotEmptyList(group.getFeatures())) {
                                        HomeItem child = new HomeItem();
                                        child.setType(18);
                                        child.getItems().addAll(group.getFeatures());
                                        homeItem.getItems().add(child);
                                    }
                                } else if (group.isGameGroup()) {
                                    homeItem.setType(7);
                                    if (AppUtils.isNotEmptyList(group.getBanners())) {
                                        int temp = 0;
                                        for (BannerItem bannerItem : group.getBanners()) {
                                            if (bannerItem != null) {
                                                HomeItem child = new HomeItem();
                                                child.setType(14);
                                                child.setBannerItem(bannerItem);
                                                homeItem.getItems().add(child);
                                                temp++;
                                                if (temp == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (AppUtils.isNotEmptyList(group.getFeatures())) {
                                        HomeItem child = new HomeItem();
                                        child.setType(15);
                                        child.getItems().addAll(group.getFeatures());
                                        homeItem.getItems().add(child);
                                    }
                                } else if (group.isVideoGroup()) {
                                    homeItem.setType(8);
                                    if (AppUtils.isNotEmptyList(group.getBanners())) {
                                        int temp = 0;
                                        for (BannerItem bannerItem : group.getBanners()) {
                                            if (bannerItem != null) {
                                                HomeItem child = new HomeItem();
                                                child.setType(20);
                                                child.setBannerItem(bannerItem);
                                                homeItem.getItems().add(child);
                                                temp++;
                                                if (temp == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (AppUtils.isNotEmptyList(group.getFeatures())) {
                                        HomeItem child = new HomeItem();
                                        child.setType(21);
                                        child.getItems().addAll(group.getFeatures());
                                        homeItem.getItems().add(child);
                                    }
                                } else if (group.isNewsGroup()) {
                                    homeItem.setType(9);
                                    if (AppUtils.isNotEmptyList(group.getBanners())) {
                                        int temp = 0;
                                        for (BannerItem bannerItem : group.getBanners()) {
                                            if (bannerItem != null) {
                                                HomeItem child = new HomeItem();
                                                child.setType(26);
                                                child.setBannerItem(bannerItem);
                                                homeItem.getItems().add(child);
                                                temp++;
                                                if (temp == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (AppUtils.isNotEmptyList(group.getFeatures())) {
                                        HomeItem child = new HomeItem();
                                        child.setType(27);
                                        child.getItems().addAll(group.getFeatures());
                                        homeItem.getItems().add(child);
                                    }
                                } else if (group.isShopGroup()) {
                                    homeItem.setType(10);
                                    if (AppUtils.isNotEmptyList(group.getBanners())) {
                                        int temp = 0;
                                        for (BannerItem bannerItem : group.getBanners()) {
                                            if (bannerItem != null) {
                                                HomeItem child = new HomeItem();
                                                child.setType(23);
                                                child.setBannerItem(bannerItem);
                                                homeItem.getItems().add(child);
                                                temp++;
                                                if (temp == 2) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (AppUtils.isNotEmptyList(group.getFeatures())) {
                                        HomeItem child = new HomeItem();
                                        child.setType(24);
                                        child.getItems().addAll(group.getFeatures());
                                        homeItem.getItems().add(child);
                                    }
                                }
                                // A group that matches none of the kinds gets no type set here,
                                // but it is still added with its title and link.
                                homeItem.setTitle(group.getTitle());
                                homeItem.setLink(group.getLink());
                                items.add(homeItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogHelper.logError(logTag, e);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The spinner is stopped before choosing the view. An empty rebuilt list shows the
            // empty state, not the retry view.
            hideRefreshIndicator();

            if (AppUtils.isListEmpty(items)) {
                showEmptyView();
            } else {
                showContentView();
            }
        }

        // Already displayed content is left unchanged on failure. Only an empty list is rebuilt,
        // and it gets just the local sections, with the banner dropped.
        @Override
        public void onError(String s) {
            loading = false;
            hideRefreshIndicator();

            if (AppUtils.isListEmpty(items)) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.clear();
                bannerSection = null;
                if (quickContactSection != null) {
                    items.add(quickContactSection);
                }
                if (featureSection != null) {
                    items.add(featureSection);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The retry view appears only when neither quick contacts nor featured items
                // exist, so there is nothing to show at all.
                if (AppUtils.isListEmpty(items)) {
                    showRetryView();
                } else {
                    showContentView();
                }
            }
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Accepts either a BannerItem directly or a HomeItem whose content is a BannerItem. Both paths
     * log a click with the banner's content JSON and then open its link through the deep link
     * handler. Anything else is ignored.
     */
    @Override
    public void onBannerClick(Object item, int position) {
        if (item instanceof BannerItem) {
            BannerItem bannerItem = (BannerItem) item;
            String content = HomeContentJson.buildContentJson(bannerItem, ContextAdapter.ContentType.BANNER);
            application.logEventClickContent(ContextAdapter.Action.CLICK_CONTENT, ContextAdapter.Screen.TAB_HOME, content);
            DeepLinkHandler.getInstance().tryOpenLink(activity, bannerItem.getLink());
        } else if (item instanceof HomeItem) {
            HomeItem bannerItem = (HomeItem) item;
            if (bannerItem.getContent() instanceof BannerItem) {
                BannerItem bannerItemChild = (BannerItem) bannerItem.getContent();
                String content = HomeContentJson.buildContentJson(bannerItemChild, ContextAdapter.ContentType.BANNER);
                application.logEventClickContent(ContextAdapter.Action.CLICK_CONTENT, ContextAdapter.Screen.TAB_HOME, content);
                DeepLinkHandler.getInstance().tryOpenLink(activity, bannerItemChild.getLink());
            }
        }
    }

    @Override
    public void onOpenHome() {
        if (activity instanceof HomeActivityV2) {
            ((HomeActivityV2) activity).openMenuTab();
        }
    }

    /**
     * Any file-delete callback redraws the header avatar from the current user.
     */
    @Override
    public void onFileDelete(String path) {
        LogHelper.logVerbose(logTag, "onAvatarChange avatarPath: " + path);
        updateProfileAvatar();
    }

    /**
     * The loading view is forced only when the list is empty. Becoming visible while the fragment
     * is attached also runs the five-minute staleness check in autoLoadData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isReadyToLoad()) {
            loadData(AppUtils.isListEmpty(items));
        }
        if (isVisibleToUser && isAdded() && application != null) {
            autoLoadData();
        }
    }

    @Override
    public void onMoreItemClick(MoreHomeItem menu, int position) {
        // Menu item clicks are handed to TabHomeUtils together with the activity.
        TabHomeUtils.onMenuItemClick(activity, menu);
    }

    @Override
    public void onQuickContactClick(FeatureItem item, int position) {
        // Opens the chat thread attached to the quick-contact item.
        ActivityNavigator.openThread(activity, item.getThread());
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onSearchText(String s) {

    }
}
