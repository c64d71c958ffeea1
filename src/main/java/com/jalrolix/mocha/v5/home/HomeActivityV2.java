package com.jalrolix.mocha.v5.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.listener.CommonDialogListener;

import app.chat.room.ReportApi;

import app.contacts.HomeTabManager;

import app.util3.LogHelper;

import app.dialog2.CommonDialog;
import toast.ToastUtil;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.BottomNavigationTab;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.bumptech.glide.Glide;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.report.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import app.hometab.FeedItem;

import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.module.melrotor.fragment.MelroTorFragment;
import com.jalrolix.mocha.v5.home.fragment.TabHomeFragmentV2;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;

/**
 * Home screen that shows one fragment per bottom tab, hiding the previous one rather than removing
 * it, so each tab keeps its state while the activity lives.
 */
public class HomeActivityV2 extends BaseSlidingFragmentActivity implements BottomNavigationBar.OnTabSelectedListener,
        app.callbacks.MemberListener {

    private static final String TAG = "HomeActivityV2";
    HomeTabViewModel viewModel;
    private int currentTabIndex = 0;
    private BottomNavigationBar bottomNavigationBar;
    private final boolean initialized = false;
    private int unreadMsgCount = 0;
    /** The Chats tab's count of unread messages, hidden at none. */
    private final TextBadgeItem chatBadge = new TextBadgeItem().setBorderWidth(1)
            .setBackgroundColorResource(R.color.red).setHideOnSelect(false).hide(false);
    private Resources resources;

    private final boolean pendingFlag = false;
    private ApplicationController applicationController;
    private ArrayList<FeedItem> tabs;
    /**
     * Set only between onResume and onPause, so it is null whenever this screen is not in the
     * foreground.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeActivityV2 instance;

    /**
     * Rebuilds the bar from scratch. Items are appended in the same order as tabs, so an index
     * into tabs is also an index into the bar's items.
     */
    private void initBottomTabs() {
        bottomNavigationBar.setMode(2);
        bottomNavigationBar.setBackgroundStyle(1);

        bottomNavigationBar.clearAll();
        // Reused on a rebuild so that no stale entries survive the previous call.
        if (tabs == null) tabs = new ArrayList<>();
        else tabs.clear();
        CopyOnWriteArrayList<FeedItem> allTabs = HomeTabManager.getInstance(applicationController).getHomeTabs();
        // Home and chat are always the first two entries, whatever HomeTabManager returns.
        // Position 0 is home and position 1 is chat.
        tabs.add(new FeedItem(HomeTabManager.TabType.tab_home, 1));
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_home, R.string.tab_home).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_home)).setActiveColorResource(R.color.home_tab_home));
        tabs.add(new FeedItem(HomeTabManager.TabType.tab_chat, 1));
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_chat, R.string.tab_mobile).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_chat)).setActiveColorResource(R.color.home_tab_chat)
                .setBadgeItem(chatBadge));
        FeedItem feedItem;
        // Nothing is ever put into this map, so loadTabIcons receives it empty and loads no remote
        // icons.
        HashMap<Integer, FeedItem> tabIcons = new HashMap<>();
        // A tab type whose feature setting is off is skipped entirely. Tabs after it shift left,
        // so bar positions depend on the current settings.
        for (int i = 0; i < allTabs.size(); i++) {
            feedItem = allTabs.get(i);
            HomeTabManager.TabType tabType = feedItem.getTabType();
            switch (tabType) {
                case tab_hot:
                    if (applicationController.getSettingsManager().isOnMediaEnabled()) {
                        tabs.add(feedItem);
                        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_hot, R.string.tab_onmedia).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_hot))
                                .setActiveColorResource(R.color.home_tab_onmedia));
                    }
                    break;
                case tab_movie:
                    if (applicationController.getSettingsManager().isMovieEnabled()) {
                        tabs.add(feedItem);
                        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_movie, R.string.tab_movie).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_movie))
                                .setActiveColorResource(R.color.home_tab_movie));
                    }
                    break;
                case tab_music:
                    if (applicationController.getSettingsManager().isMusicEnabled()) {
                        tabs.add(feedItem);
                        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_music, R.string.tab_music_keeng).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_music))
                                .setActiveColorResource(R.color.home_tab_music));
                    }
                    break;
                case tab_news:
                    if (applicationController.getSettingsManager().isNewsEnabled()) {
                        tabs.add(feedItem);
                        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_news, R.string.tab_news).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_news))
                                .setActiveColorResource(R.color.home_tab_news));
                    }
                    break;
                case tab_video:
                    if (applicationController.getSettingsManager().isVideoEnabled()) {
                        tabs.add(feedItem);
                        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_video, R.string.tab_video).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_video))
                                .setActiveColorResource(R.color.home_tab_video));
                    }
                    break;
                case tab_stranger:
                    if (applicationController.getSettingsManager().isStrangerEnabled()) {
                        tabs.add(feedItem);
                        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_stranger, R.string.tab_stranger).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.ic_tab_stranger))
                                .setActiveColorResource(R.color.home_tab_strangers));
                    }
                    break;

                case tab_tiins:
                    if (!applicationController.getSettingsManager().isTiinEnabled()) {
                        // Skipping with continue here has the same effect as the break used by the
                        // other cases.
                        continue;
                    }
                    tabs.add(feedItem);
                    bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.icon_tab_tin, R.string.tab_tiin).setInactiveIcon(ContextCompat.getDrawable(this, R.drawable.icon_tab_tin))
                            .setActiveColorResource(R.color.home_tab_tiin));
                    break;
                default:
                    break;
            }
        }

        // The unread count is read only when application data is ready. Otherwise it keeps its
        // earlier value, which starts at 0.
        if (applicationController.isDataReady()) {
            unreadMsgCount = applicationController.getMessageManager().getUnreadMessageCount();
            LogHelper.logVerbose(TAG, "initItemHomeAdapter unreadMsg: " + unreadMsgCount);
        }
        updateChatBadge();

        // Runs only after every item has been added, so the bar is drawn with the full list.
        bottomNavigationBar.initialise();
        loadTabIcons(tabIcons);
    }

    /**
     * Keys are bar positions. Each image is loaded as a 200 by 200 bitmap, with the default icon
     * used as the placeholder and on error.
     */
    private void loadTabIcons(HashMap<Integer, FeedItem> tabIcons) {
        if (!tabIcons.isEmpty()) {
            for (Map.Entry<Integer, FeedItem> entry : tabIcons.entrySet()) {
                int tabPosition = entry.getKey();
                FeedItem feedItem = entry.getValue();
                LogHelper.logVerbose(TAG, "load " + tabPosition + " data" + feedItem.toString());
                Glide.with(applicationController).asBitmap()
                        .load(feedItem.getImageUrl())
                        .apply(new RequestOptions()
                                .error(R.drawable.ic_home_more_default)
                                .placeholder(R.drawable.ic_home_more_default))
                        .into(new SimpleTarget<Bitmap>(200, 200) {

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                LogHelper.logVerbose(TAG, "load done: " + tabPosition);

                                final ArrayList<BottomNavigationTab> navTabs =
                                        bottomNavigationBar.getBottomNavigationTabs();
                                // The load can finish after the bar has been cleared, or before
                                // any tabs exist. In that case the icon is dropped.
                                if (bitmap == null || navTabs == null || navTabs.isEmpty()) {
                                    return;
                                }
                                setTabIcon(bitmap, tabPosition);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                LogHelper.logInfo(TAG, "onLoadFailed: " + tabPosition);
                            }
                        });
            }
        }
    }

    /**
     * Selects tab 0 both in the fragment container and in the bar. The listener is set before the
     * bar selection, so that selection may call I0 and show the tab again.
     */
    private void setupHomeBar() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //tao static tab bottom bar
        initBottomTabs();
        bottomNavigationBar.setTabSelectedListener(this);
        currentTabIndex = 0;
        showTabFragment(currentTabIndex, "");
        // the first tab is in place before a link's tab (handleIntent) hides it
        getSupportFragmentManager().executePendingTransactions();
        bottomNavigationBar.selectTab(currentTabIndex);
    }

    /**
     * The tab list is captured on the calling thread. The bounds check runs on the UI thread
     * against that captured list, so a position beyond it is ignored.
     */
    private void setTabIcon(Bitmap bitmap, int tabPosition) {
        final ArrayList<BottomNavigationTab> navTabs =
                bottomNavigationBar.getBottomNavigationTabs();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabPosition >= navTabs.size()) return;
                BottomNavigationTab navTab = navTabs.get(tabPosition);
                BottomNavigationItem bottomNavigationItem =
                        bottomNavigationBar.getBottomNavigationItems().get(tabPosition);
                bottomNavigationItem.setInactiveIcon(new BitmapDrawable(resources, bitmap));
                bottomNavigationBar.refreshTab(navTab, bottomNavigationItem);
            }
        });
    }

    @Override
    public void onTabReselected(int position) {
    }

    /**
     * The tapped position's tab is shown.
     */
    @Override
    public void onTabSelected(int position) {
        showTabFragment(position, "");
    }

    @Override
    public void onTabUnselected(int position) {
    }

    /**
     * The tag is the tab type name plus tabListener, so the same type with different listener
     * strings gets separate fragments. The position is the bar's, so its type is read from tabs.
     * Nothing happens when the position has no tab type, or when no fragment is made for that
     * type, such as tab_hot.
     */
    public void showTabFragment(int pos, String tabListener) {
        HomeTabManager.TabType tabType = pos >= 0 && pos < tabs.size() ? tabs.get(pos).getTabType() : null;
        if (tabType == null) {
            return;
        }

        // Generate unique tag suffix based on tab type and listener
        String baseTag = tabType.name();
        final String tabTag = baseTag + tabListener;

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment targetFragment = fragmentManager.findFragmentByTag(tabTag);

        // Create fragment if not exists
        if (targetFragment == null) {
            switch (tabType) {
                case tab_home:
                    targetFragment = new TabHomeFragmentV2();
                    break;

                case tab_chat:
                    targetFragment = TabMobileFragment.newInstance();
                    break;

                case tab_wap:
                    targetFragment = WapHomeFragment.newInstance();
                    break;

                case tab_hot:
                    break;

                case tab_my_viettel:
                    targetFragment = MelroTorFragment.newInstance();
                    break;
            }
        }

        if (targetFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Ẩn fragment cũ nếu có
            Fragment currentFragment = null;
            // The current tag lives in the ViewModel so it survives recreation, and the fragment
            // left visible by the last call can still be hidden.
            if (viewModel.currentFragmentTag != null) {
                currentFragment = fragmentManager.findFragmentByTag(viewModel.currentFragmentTag);
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment);
                }
            }
            // Add fragment mới nếu chưa tồn tại, hoặc show nếu đã tồn tại
            if (!targetFragment.isAdded()) {
                fragmentTransaction.add(R.id.fragmentContainer, targetFragment, tabTag);
            } else {
                fragmentTransaction.show(targetFragment);
            }
            fragmentTransaction.commit();
            // Updated only after a commit, so a position that shows nothing leaves the previous
            // tab recorded as current.
            viewModel.currentFragmentTag = tabTag;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long timeCreate = System.currentTimeMillis();
        // Both branches set a light status bar. Below M, the bar background and colour are also
        // set explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_mocha));
        }
        setContentView(R.layout.home_activity_v2);
        applicationController = (ApplicationController) getApplication();
        resources = getResources();
        // Must come before setupHomeBar, because showTabFragment reads viewModel.
        viewModel = ViewModelProviders.of(this).get(HomeTabViewModel.class);
        bottomNavigationBar = findViewById(R.id.home_fragment_bottom_navigation_bar);
        //khong do danh sach tab
        if (!applicationController.getSettingsManager().isConfigReady()) {
            showProgress("", R.string.loadding_data);
            app.helper.EventDispatcher.getInstance().addPostLoadListener(homeLoadedCallback);
            ErrorReporter.getInstance().report("Draw item home pager init config bussiness not ready");
            ReportApi.reportError(applicationController, "TAB_CONFIG", "Draw item home pager init config bussiness not ready");
        } else {
            setupHomeBar();
            app.helper.DeepLinkHandler.getInstance().handleIntent(this, getIntent());
        }
        openSharedContent(getIntent());
    }

    /**
     * Another app shared text, images or a contact card (SEND, SEND_MULTIPLE): the messages
     * MessageHelper reads from it open in the thread picked in the system's direct-share row
     * (MochaChooserTargetService), else in the contact picker.
     */
    private void openSharedContent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            return;
        }
        String type = intent.getType() == null ? "" : intent.getType().toLowerCase();
        ArrayList<com.jalrolix.mocha.database.model.ChatMessage2> messages;
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            messages = app.helper.MessageHelper.getImagesFromIntent(intent, this);
        } else if (type.contains("vcard")) {
            messages = app.helper.MessageHelper.parseVcardContacts(intent, this);
        } else if (type.startsWith("image/")) {
            messages = app.helper.MessageHelper.getImageFromIntent(intent, this);
        } else {
            messages = app.helper.MessageHelper.getTextFromIntent(intent, this);
        }
        if (messages == null || messages.isEmpty()) {
            return;
        }
        com.jalrolix.mocha.database.model.ThreadModel thread = intent.getBooleanExtra("from_chooser_target", false)
                ? applicationController.getMessageManager().getThreadById(intent.getIntExtra("chooser_target_thread_id", -1))
                : null;
        if (thread != null) {
            app.helper.ActivityNavigator.openChatWithMessages(this, thread, messages);
        } else {
            app.helper.ActivityNavigator.openChooseContact(this, 29, null, null, messages,
                    !type.startsWith("text/plain"), true, -1, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (tabs != null) app.helper.DeepLinkHandler.getInstance().handleIntent(this, intent);
        openSharedContent(intent);
    }

    /** Switches to the tab when the bar shows it; false when it does not. */
    public boolean selectTab(HomeTabManager.TabType tabType) {
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            if (tabs.get(i).getTabType() == tabType) {
                bottomNavigationBar.selectTab(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        instance = null;
        applicationController.getMessageManager().removeThreadListener(this);
    }

    // ------------------------------------------------------------------ home pager host
    // HomeTabsFragment (the paged home) is hosted here too: it hands over its pager and bar and
    // reports tab changes through these methods.

    private ViewPager homePager;

    public void initHomeViews(ViewPager pager, BottomNavigationBar bar) {
        this.homePager = pager;
        this.bottomNavigationBar = bar;
    }

    /** The tab to open first: the one named by the launching intent, else the first. */
    public int getInitialTabPosition() {
        Intent intent = getIntent();
        return intent == null ? 0 : intent.getIntExtra("home_tab_position", 0);
    }

    public void notifyHomeTabSelected(int position) {
        currentTabIndex = position;
    }

    /** Told by the application once its data (and configuration) is loaded. */
    private final app.callbacks.SimpleCallback homeLoadedCallback = new app.callbacks.SimpleCallback() {
        @Override
        public void execute() {
            app.helper.EventDispatcher.getInstance().removePostLoadListener(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onHomeLoaded();
                }
            });
        }
    };

    /** The data the home waited for is loaded: the progress goes and the tabs are drawn. */
    public void onHomeLoaded() {
        dismissProgress();
        if (homePager == null && bottomNavigationBar != null && tabs == null) {
            setupHomeBar();
            app.helper.DeepLinkHandler.getInstance().handleIntent(this, getIntent());
        }
    }

    /** A tab tapped again brings its page back to the start. */
    public void handleTabReselect(int position) {
        if (homePager != null) {
            homePager.setCurrentItem(position, false);
        } else {
            showTabFragment(position, "");
        }
    }

    /** Opens the "more" (menu) tab. */
    public void openMenuTab() {
        int position = HomeTabManager.getInstance(applicationController).getTabWeight(HomeTabManager.TabType.tab_more, null);
        if (position < 0) {
            return;
        }
        if (homePager != null) {
            homePager.setCurrentItem(position);
        } else if (bottomNavigationBar != null) {
            bottomNavigationBar.selectTab(position);
        }
    }

    public void showProgressDialog(String title, int messageRes) {
        showProgress(title, messageRes);
    }

    public void logTabEvent(int categoryRes, int actionRes, String label) {
        applicationController.logSelectContent(getString(categoryRes), getString(actionRes), label);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        applicationController.getMessageManager().addThreadListener(this);
        onGroupChanged(null, false);
    }

    /** A thread changed (a message came in, or threads were read): the Chats tab's count is taken again. */
    @Override
    public void onGroupChanged(String name, boolean isGroup) {
        runOnUiThread(() -> {
            unreadMsgCount = applicationController.getMessageManager().getUnreadMessageCount();
            updateChatBadge();
        });
    }

    @Override
    public void onSelectMember(com.jalrolix.mocha.database.model.ThreadModel thread, int position) {
    }

    private void updateChatBadge() {
        // as the paged home's chat badge (HomeTabsFragment): above five it shows "+5"
        chatBadge.setText(unreadMsgCount > 5 ? "+5" : String.valueOf(unreadMsgCount));
        if (unreadMsgCount > 0) {
            chatBadge.show(false);
        } else {
            chatBadge.hide(false);
        }
    }

    CommonDialogListener dialogListener = new CommonDialogListener() {
        @Override
        public void onUrlClick(String link) {
            LogHelper.logVerbose(TAG, "onClickHyperLink: " + link);
        }

        @Override
        public void onSubClick() {
            ToastUtil.showCustomToast(HomeActivityV2.this, "this is second toast", 0, R.drawable.ic_budget_gold, ToastUtil.ToastStyle.customImage);
        }

        @Override
        public void onMainClick() {
            ToastUtil.showToast(HomeActivityV2.this, "This is first toast");
        }

        @Override
        public void onThirdClick() {
            ToastUtil.showToast(HomeActivityV2.this, "This is long toast\nThis is long toast\nThis is long toast\nThis is long toast\nThis is long toast\nThis is long toast\nThis is long toast\nThis is long toast\nThis is long toast\n");
        }
    };
}
