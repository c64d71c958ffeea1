/*
 * Builds the home screen's tab pager and its bottom navigation bar, keeps the two in step, and
 * drives the red badges on the tabs. When the tab configuration is ready, onCreateView calls
 * setupViewPager at once; otherwise it shows a progress dialog and waits for execute, which runs
 * setupViewPager on the UI thread. setupViewPager calls initTabs to build the pages, bar items,
 * badges and the tabItems list in one shared order, then links the pager and the bar so that each
 * one moves the other. Page changes also clear per-tab badges and show ads. Unread-message counts
 * and day-based "new" badges arrive through listener callbacks that onCreateView registers and
 * onDestroyView removes.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.PageListener;
import app.callbacks.RefreshListener;
import app.callbacks.SimpleCallback;
import app.chat.room.ReportApi;
import app.contacts.HomeTabManager;
import app.helper.EventDispatcher;
import app.helper.TimeUtils;
import app.message.MessageEventHelper;
import app.message.AppSettings;
import app.hometab.FeedItem;
import app.pager.FragmentPagerItem;
import app.pager.FragmentPagerItemAdapter;
import app.pager.FragmentPagerItems;
import app.report.ErrorReporter;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationTab;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.home.HomeProfileFragment;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Acts as the bar's tab listener and as the listener for page requests, data loading and
 * unread-message changes; the host activity must be a HomeActivityV2.
 */
public class HomeTabsFragment extends Fragment implements BottomNavigationBar.OnTabSelectedListener, PageListener, AppSettings.ChatItemType, RefreshListener, SimpleCallback {

    private static final String TAG = "HomeTabsFragment";
    /**
     * Points at this fragment while it is resumed or visible to the user and is null otherwise, so
     * getInstance returns null for a paused fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeTabsFragment sCurrent;
    /**
     * Set in onAttach; used for all UI-thread posting, tab event logging and home notifications.
     */
    private HomeActivityV2 activity;
    private ApplicationController app;
    private ViewPager viewPager;
    private BottomNavigationBar mBottomNavigationBar;
    /**
     * Rebuilt by each initTabs call and bounds-checked by the page-request onPageSelected.
     */
    private PagerAdapter pagerAdapter;
    //badge
    private TextBadgeItem profileBadge;
    /**
     * Shows the unread-message count on bar item 0; the other badges show "N" and follow a
     * once-per-day rule kept in preferences.
     */
    private TextBadgeItem chatBadge;
    private TextBadgeItem hotBadge;
    private TextBadgeItem videoBadge;
    private TextBadgeItem musicBadge;
    private TextBadgeItem movieBadge;
    private TextBadgeItem newsBadge;
    private TextBadgeItem securityBadge;
    private TextBadgeItem tiinBadge;
    /**
     * Page the pager last settled on, set at setup and whenever a scroll ends with zero offset;
     * updateTabIcon uses it to draw a newly loaded icon in its selected state.
     */
    private int currentPosition = 0;
    private Resources resources;
    /**
     * One entry per pager page in the same order (chat first, then each wap tab, then home), so
     * tabItems.get(position) describes page position; the page-change fallback relies on this.
     */
    private ArrayList<FeedItem> tabItems;
    /**
     * True after a bar tap moves the pager; reset once a scroll settles on a page.
     */
    private boolean manualSelect = false;
    private final int initialPosition = -1;
    /**
     * Latest unread count, written by onResume, onDataReady, onChangeUnreadMessage and initTabs
     * before updateChatBadge reads it.
     */
    private int unreadMessages = 0;
    private boolean homeTabsShown = false;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; callers use
     * newInstance.
     */
    public HomeTabsFragment() {
    }

    /**
     * Posts to the UI thread so the data callbacks can call it. Counts above five are capped, so 3
     * shows "3" and 7 shows "+5". Zero or less resets the text to "0" and hides the badge. Does
     * nothing before initTabs has created the badge.
     */
    private void updateChatBadge() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatBadge != null) {
                    if (unreadMessages > 0) {
                        LogHelper.logVerbose(TAG, "showBadgeChat");
                        String strCount = unreadMessages > 5 ? "+5" : String.valueOf(unreadMessages);
                        chatBadge.setText(strCount);
                        chatBadge.show(false);
                    } else {
                        LogHelper.logVerbose(TAG, "hideBadgeChat");
                        chatBadge.setText("0");
                        chatBadge.hide(false);
                    }
                }
            }
        });

    }

    /**
     * The preference holds the last time the hot badge was cleared, or 0 if it never was. While
     * TimeUtils.isToday accepts that time, the badge stays hidden, so a badge cleared today
     * returns only once the stored time is no longer today. The update methods below apply the
     * same rule with their own keys.
     */
    private void updateHotBadge() {
        if (hotBadge != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lastShow = app.getPreferences().getLong("PREF_LAST_SHOW_ALERT_TAB_HOT", 0L);
                    if (TimeUtils.isToday(lastShow)) {
                        hotBadge.hide(false);
                    } else {
                        hotBadge.show(false);
                    }
                }
            });
        }
    }

    /**
     * Reads the key that markMovieTabSeen writes; both must use the same key string, or a cleared
     * badge would show again on the next refresh.
     */
    private void updateMovieBadge() {
        if (movieBadge != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lastShow = app.getPreferences().getLong("PREF_LAST_SHOW_ALERT_TAB_MOVIE", 0L);
                    if (TimeUtils.isToday(lastShow)) {
                        movieBadge.hide(false);
                    } else {
                        movieBadge.show(false);
                    }
                }
            });
        }
    }

    /**
     * Paired with markMusicTabSeen through the music key.
     */
    private void updateMusicBadge() {
        if (musicBadge != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lastShow = app.getPreferences().getLong("PREF_LAST_SHOW_ALERT_TAB_MUSIC", 0L);
                    if (TimeUtils.isToday(lastShow)) {
                        musicBadge.hide(false);
                    } else {
                        musicBadge.show(false);
                    }
                }
            });
        }
    }

    /**
     * Paired with markNewsTabSeen through the news key.
     */
    private void updateNewsBadge() {
        if (newsBadge != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lastShow = app.getPreferences().getLong("PREF_LAST_SHOW_ALERT_TAB_NEWS", 0L);
                    if (TimeUtils.isToday(lastShow)) {
                        newsBadge.hide(false);
                    } else {
                        newsBadge.show(false);
                    }
                }
            });
        }
    }

    /**
     * Paired with markSecurityTabSeen through the security key.
     */
    private void updateSecurityBadge() {
        if (securityBadge != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lastShow = app.getPreferences().getLong("PREF_LAST_SHOW_ALERT_TAB_SECURITY", 0L);
                    if (TimeUtils.isToday(lastShow)) {
                        securityBadge.hide(false);
                    } else {
                        securityBadge.show(false);
                    }
                }
            });
        }
    }

    /**
     * Paired with markVideoTabSeen through the video key.
     */
    private void updateVideoBadge() {
        if (videoBadge != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long lastShow = app.getPreferences().getLong("PREF_LAST_SHOW_ALERT_TAB_VIDEO", 0L);
                    if (TimeUtils.isToday(lastShow)) {
                        videoBadge.hide(false);
                    } else {
                        videoBadge.show(false);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds everything the pager and the bar show. clearAll and the tabItems reset let this run
     * again when setupViewPager is repeated without duplicating items. Every badge starts hidden
     * and is only shown by the update methods.
     */
    private void initTabs() {
        mBottomNavigationBar.setMode(1);
        mBottomNavigationBar.setBackgroundStyle(1);
        mBottomNavigationBar.clearAll();
        profileBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("0")
                .setHideOnSelect(false)
                .hide(false);
        chatBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("0")
                .setHideOnSelect(false)
                .hide(false);
        hotBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        videoBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        movieBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        musicBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        newsBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        securityBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        tiinBadge = new TextBadgeItem()
                .setBorderWidth(1)
                .setBackgroundColorResource(R.color.red)
                .setText("N")
                .setHideOnSelect(false)
                .hide(false);
        // Emptied first so that a rebuild starts again from page 0 and keeps its indexes aligned
        // with the pages added below.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
        } else {
            tabItems.clear();
        }
        FragmentPagerItems.PagerItemsBuilder tabBuilder = new FragmentPagerItems.PagerItemsBuilder(activity);
        // add tab mobile.
        tabBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_mobile), TabMobileFragment.class));
        // Page 0 is the mobile page, but its tabItems entry is typed tab_chat and its bar item
        // carries chatBadge, so the chat badge and the first page share position 0.
        tabItems.add(new FeedItem(HomeTabManager.TabType.tab_chat, 1));
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_chat_v5, 0)
                .setActiveColorResource(R.color.home_tab_chat).setBadgeItem(chatBadge));


        // Maps each bar position to the wap item whose icon must be downloaded. The key is i + 1
        // because the chat item occupies position 0, so the second wap item (i = 1) lands at bar
        // position 2.
        HashMap<Integer, FeedItem> mHashMapLoadIcon = new HashMap<>();
        BottomNavigationItem bottomItemMore;
        // Each configured wap tab adds a WapHomeFragment page opened at the item's URL, a tabItems
        // entry and a bar item with the default icon. A non-empty badge string is used as that
        // item's active color; otherwise a fixed resource color is used. Null or empty settings
        // add no wap tabs.
        ArrayList<FeedItem> feedItems = app.getSettingsManager().getWapTabs();
        if (feedItems != null && !feedItems.isEmpty()) {
            for (int i = 0; i < feedItems.size(); i++) {
                FeedItem hotItem = feedItems.get(i);
                tabBuilder.add(FragmentPagerItem.withArgs(hotItem.getTitle(),
                        WapHomeFragment.class,
                        WapHomeFragment.newArguments(hotItem.getUrl())
                ));

                tabItems.add(hotItem);
                bottomItemMore = new BottomNavigationItem(ContextCompat.getDrawable(app, R.drawable.ic_home_more_default), 0);
                if (!TextUtils.isEmpty(hotItem.getBadge())) {
                    bottomItemMore.setActiveColor(hotItem.getBadge());
                } else {
                    bottomItemMore.setActiveColorResource(R.color.home_tab_more);
                }
                mBottomNavigationBar.addItem(bottomItemMore);
                // save cấu hình để load icon
                mHashMapLoadIcon.put(i + 1, hotItem);
            }
        }

        //add tab home.
        tabBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_home), HomeProfileFragment.class));
        // Adds the last page and the last bar item, which carries profileBadge. With two wap tabs
        // the order is chat at 0, wap at 1 and 2, and home at 3.
        tabItems.add(new FeedItem(HomeTabManager.TabType.tab_home, 1));
        // add bottom tab profile
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_profile, 0).setActiveColorResource(R.color.v5_bg_text_narrative).setBadgeItem(profileBadge));

        pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), tabBuilder.build());


        pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), tabBuilder.build());

        // update badge
        if (app.isDataReady()) {
            // Badges are refreshed here only when app data is ready; otherwise onDataReady
            // refreshes them later.
            unreadMessages = app.getMessageManager().getUnreadMessageCount();
            LogHelper.logVerbose(TAG, "initItemHomeAdapter unreadMsg: " + unreadMessages);
            updateChatBadge();
            updateHotBadge();
            updateVideoBadge();
            updateMovieBadge();
            updateMusicBadge();
            updateNewsBadge();
            updateSecurityBadge();
        }

        // initialise lays out the items added above; icons that arrive later patch the built tabs
        // through updateTabIcon.
        mBottomNavigationBar.initialise();

        // load icon
        loadTabIcons(mHashMapLoadIcon);
    }

    /**
     * The arguments bundle is empty; the fragment reads its setup from the application and the
     * host activity.
     */
    public static HomeTabsFragment newInstance() {
        HomeTabsFragment fragment = new HomeTabsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts a sticky event so that the mobile page receives the shown flag even if it subscribes
     * after the post.
     */
    private void notifyTabMobileSelected() {
        TabMobileFragment.MessageEvent mEvent = new TabMobileFragment.MessageEvent();
        mEvent.setShown(true);
        EventBus.getDefault().postSticky(mEvent);
    }

    private void logHomeTabSelected() {
        LogHelper.logDebug(TAG, "onTabHomeSelected");
    }

    /**
     * Runs only while the badge is visible. It stores the current time under the hot key, which
     * makes updateHotBadge keep the badge hidden for the rest of that day, and then hides the
     * badge on the UI thread. An already hidden badge writes nothing, so the stored time is that
     * of the first clear.
     */
    private void markHotTabSeen() {
        if (hotBadge != null && !hotBadge.isHidden()) {
            LogHelper.logVerbose(TAG, "save time: " + System.currentTimeMillis());
            app.getPreferences().edit().putLong("PREF_LAST_SHOW_ALERT_TAB_HOT", System.currentTimeMillis()).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hotBadge.hide(false);
                }
            });
        }
    }

    /**
     * Same clear-and-store step as markHotTabSeen, under the movie key that updateMovieBadge
     * reads.
     */
    private void markMovieTabSeen() {
        if (movieBadge != null && !movieBadge.isHidden()) {
            LogHelper.logVerbose(TAG, "save time: " + System.currentTimeMillis());
            app.getPreferences().edit().putLong("PREF_LAST_SHOW_ALERT_TAB_MOVIE", System.currentTimeMillis()).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieBadge.hide(false);
                }
            });
        }
    }

    /**
     * Writes the music key that updateMusicBadge reads.
     */
    private void markMusicTabSeen() {
        if (musicBadge != null && !musicBadge.isHidden()) {
            LogHelper.logVerbose(TAG, "save time: " + System.currentTimeMillis());
            app.getPreferences().edit().putLong("PREF_LAST_SHOW_ALERT_TAB_MUSIC", System.currentTimeMillis()).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    musicBadge.hide(false);
                }
            });
        }
    }

    /**
     * Clears the news badge like the others, but logs the news tab event on every selection,
     * whether or not the badge was shown.
     */
    private void markNewsTabSeen() {
        if (newsBadge != null && !newsBadge.isHidden()) {
            LogHelper.logVerbose(TAG, "save time: " + System.currentTimeMillis());
            app.getPreferences().edit().putLong("PREF_LAST_SHOW_ALERT_TAB_NEWS", System.currentTimeMillis()).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newsBadge.hide(false);
                }
            });
        }
        activity.logTabEvent(R.string.click_tab_new, R.string.action_tab_new, "");
    }

    /**
     * Writes the security key that updateSecurityBadge reads; no ad or log follows for this tab.
     */
    private void markSecurityTabSeen() {
        if (securityBadge != null && !securityBadge.isHidden()) {
            LogHelper.logVerbose(TAG, "save time: " + System.currentTimeMillis());
            app.getPreferences().edit().putLong("PREF_LAST_SHOW_ALERT_TAB_SECURITY", System.currentTimeMillis()).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    securityBadge.hide(false);
                }
            });
        }
    }

    /**
     * Logs the tiin tab selection through the activity; it is called after the tiin ad is
     * requested.
     */
    private void logTiinTabClick() {
        activity.logTabEvent(R.string.click_tab_tiin, R.string.action_tab_tiin, "");
    }

    /**
     * Writes the video key that updateVideoBadge reads.
     */
    private void markVideoTabSeen() {
        if (videoBadge != null && !videoBadge.isHidden()) {
            LogHelper.logVerbose(TAG, "save time: " + System.currentTimeMillis());
            app.getPreferences().edit().putLong("PREF_LAST_SHOW_ALERT_TAB_VIDEO", System.currentTimeMillis()).apply();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoBadge.hide(false);
                }
            });
        }
    }

    /**
     * Starts one Glide bitmap load per wap tab into a 200 by 200 target, with the default more
     * icon as placeholder and on error. Loads finish asynchronously and in any order, and each
     * callback keeps its own position. A failed load only logs, so the default icon stays.
     */
    private void loadTabIcons(HashMap<Integer, FeedItem> mHashMapLoadIcon) {
        if (!mHashMapLoadIcon.isEmpty()) {
            for (HashMap.Entry<Integer, FeedItem> entry : mHashMapLoadIcon.entrySet()) {
                int position = entry.getKey();
                FeedItem itemData = entry.getValue();
                LogHelper.logVerbose(TAG, "load " + position + " data" + itemData.toString());
                Glide.with(app).asBitmap()
                        .load(itemData.getIconUrl())
                        .apply(new RequestOptions()
                                .error(R.drawable.ic_home_more_default)
                                .placeholder(R.drawable.ic_home_more_default)
                        ).into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The callback can run well after setup, so the bar's tab list is checked
                        // for content before updateTabIcon touches it.
                        LogHelper.logVerbose(TAG, "----------load done: " + position);
                        ArrayList<BottomNavigationTab> navigationTabs = mBottomNavigationBar.getBottomNavigationTabs();
                        if (resource != null && navigationTabs != null && !navigationTabs.isEmpty()) {
                            updateTabIcon(resource, position);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LogHelper.logInfo(TAG, "onLoadFailed: " + position);

                    }
                });
            }
        }
    }

    /**
     * Returns the fragment only between onResume and onPause or while it is marked visible;
     * callers must handle null.
     */
    public static HomeTabsFragment getInstance() {
        return sCurrent;
    }

    /**
     * Caches the activity, application and resources before any view is created; onCreateView and
     * every later method depend on them.
     */
    @Override
    public void onAttach(Activity activity) {
        // The host must be a HomeActivityV2; any other activity throws ClassCastException here.
        this.activity = (HomeActivityV2) activity;
        this.app = (ApplicationController) activity.getApplicationContext();
        this.resources = app.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hands the pager and the bar to the activity before they are filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        View rootView = inflater.inflate(R.layout.fragment_home_main, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_fragment_view_pager);
        mBottomNavigationBar = (BottomNavigationBar) rootView.findViewById(R.id.home_fragment_bottom_navigation_bar);
        activity.initHomeViews(viewPager, mBottomNavigationBar);
        // Without a ready tab config the pager stays empty. A progress dialog is shown, the
        // condition is reported to both reporters, and this fragment waits as a post-load listener
        // until execute builds the tabs.
        if (!app.getSettingsManager().isTabsConfigReady()) {
            activity.showProgressDialog("", R.string.loadding_data);
            EventDispatcher.getInstance().addPostLoadListener(this);
            ErrorReporter.getInstance().report("Draw item home pager init config bussiness not ready");
            ReportApi.reportError(app, "TAB_CONFIG", "Draw item home pager init config bussiness not ready");
        } else {
            // init tu data trong local.
            setupViewPager();
        }

        // Registered on both paths and removed in onDestroyView, so loads, unread changes and
        // config changes reach this fragment only while its view exists.
        EventDispatcher.getInstance().addLoadListener(this);
        app.setUiListener(this);
        EventDispatcher.getInstance().addConfigListener(this);
        LogHelper.logDebug(TAG, "[perform] onCreateView: " + (System.currentTimeMillis() - start));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.getInstance().removeLoadListener(this);
        EventDispatcher.getInstance().removePostLoadListener(this);
        EventDispatcher.getInstance().removeConfigListener(this);
        app.setUiListener(null);
    }

    /**
     * Builds the tabs, makes bar taps drive the pager, restores the starting tab from the
     * activity, and relays page changes back to the bar.
     */
    private void setupViewPager() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initTabs();
        mBottomNavigationBar.setTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(5);
        // The page-change listener is added only after this jump, so the bar selection and the
        // activity notification for the start page are done by hand here.
        currentPosition = activity.getInitialTabPosition();
        viewPager.setCurrentItem(currentPosition);
        LogHelper.logVerbose(TAG, "-----------mViewPager.setCurrentItem: " + currentPosition);
        mBottomNavigationBar.selectTab(currentPosition);
        activity.notifyHomeTabSelected(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float mDragPositionOffset;

            @Override
            public void onPageScrollStateChanged(int state) {
                LogHelper.logVerbose("Animation: state", "" + state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 means the pager rests on a page, so that page becomes
                // currentPosition; mid-swipe offsets such as 0.4 leave it unchanged.
                if (Float.compare(positionOffset, 0) == 0) {
                    manualSelect = false;
                    currentPosition = position;
                }
                mDragPositionOffset = position + positionOffset;
            }

            @Override
            public void onPageSelected(final int newPosition) {
                // Keeps the bar in step with swipes. The position is compared with the weight
                // HomeTabManager gives each tab type, in the order below, and only the first match
                // runs; the hot branch also needs the hot tab enabled in settings.
                mBottomNavigationBar.selectTab(newPosition);
                activity.notifyHomeTabSelected(newPosition);
                if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_home, null)) {
                    // click tab home
                    logHomeTabSelected();
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_chat, null)) {
                    // click tab chat
                    notifyTabMobileSelected();
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_hot, null)
                        && app.getSettingsManager().isHotTabEnabled()) {
                    // click tab hot
                    markHotTabSeen();
                    // The third argument names the ad category; these fixed tabs pass an empty
                    // URL, unlike the wap fallback.
                    AppUtils.showAdsMainTab(app, activity, "social", "");
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_video, null)) {
                    // click tab video
                    markVideoTabSeen();
                    AppUtils.showAdsMainTab(app, activity, "videos", "");
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_movie, null)) {
                    // click tab movie
                    markMovieTabSeen();
                    AppUtils.showAdsMainTab(app, activity, "movies", "");
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_music, null)) {
                    // click tab music
                    markMusicTabSeen();
                    AppUtils.showAdsMainTab(app, activity, "music", "");
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_news, null)) {
                    // click tab news
                    markNewsTabSeen();
                    AppUtils.showAdsMainTab(app, activity, "news", "");
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_security, null)) {
                    //click tab security
                    markSecurityTabSeen();
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_stranger, null)) {
                    // click tab stranger
                    AppUtils.showAdsMainTab(app, activity, "dating", "");
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_tiins, null)) {
                    // click tab tiin
                    AppUtils.showAdsMainTab(app, activity, "tiin", "");
                    logTiinTabClick();
                } else if (newPosition == HomeTabManager.getInstance(app).getTabWeight(HomeTabManager.TabType.tab_selfcare, null)) {
                    // click tab selfcare
                } else if (tabItems != null && tabItems.size() > newPosition && newPosition >= 0) {
                    // Reached only when no typed weight matched. The position then indexes
                    // tabItems directly, and a wap entry shows the wap ad with its own URL; for
                    // example, a second wap tab at position 2 passes that tab's URL.
                    FeedItem itemTab = tabItems.get(newPosition);
                    if (itemTab != null && itemTab.getType() == HomeTabManager.TabType.tab_wap) {
                        AppUtils.showAdsMainTab(app, activity, "wap", itemTab.getUrl());
                    }
                }
            }
        });
    }

    /**
     * On the UI thread, sets the bitmap as the item's inactive icon and refreshes that tab,
     * skipping any position at or past the tab count. If the tab is the current one, it is redrawn
     * in its selected state so the new icon shows at once.
     */
    private void updateTabIcon(final Bitmap bitmap, final int position) {
        final ArrayList<BottomNavigationTab> navigationTabs = mBottomNavigationBar.getBottomNavigationTabs();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position < navigationTabs.size()) {
                    BottomNavigationTab tab = navigationTabs.get(position);
                    BottomNavigationItem tabInititem = mBottomNavigationBar.getBottomNavigationItems().get(position);
                    tabInititem.setInactiveIcon(new BitmapDrawable(resources, bitmap));
                    mBottomNavigationBar.refreshTab(tab, tabInititem);
                    if (currentPosition == position) {
                        tab.setStateImage(true);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here makes getInstance report no active home fragment while it is paused.
        sCurrent = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        sCurrent = this;
        // Refreshes the chat count on each return, since the count is otherwise pushed only
        // through the listener callbacks.
        if (app.isDataReady()) {
            unreadMessages = app.getMessageManager().getUnreadMessageCount();
            LogHelper.logVerbose(TAG, "onResume unreadMsg: " + unreadMessages);
            updateChatBadge();
        }
    }

    public BottomNavigationBar getBottomNavigationBar() {
        return mBottomNavigationBar;
    }

    @Override
    public void onTabSelected(int position) {
        // Moving the pager makes it report onPageSelected, which selects the same tab in the bar
        // and runs the per-tab actions.
        viewPager.setCurrentItem(position);
        manualSelect = true;
    }

    @Override
    public void onTabsIdle() {
    }

    @Override
    public void onHomeReady() {
        // Hands this fragment to MessageEventHelper once the home reports ready.
        MessageEventHelper.onEvent(this);
    }

    @Override
    public void onTabUnselected(int position) {
        LogHelper.logDebug(TAG, "onTabUnselected: " + position);
    }

    @Override
    public void execute() {
        // Called once the tab config has loaded after onCreateView found it missing. Without an
        // activity nothing runs; otherwise the activity ends its loading state and the tabs are
        // built on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onHomeLoaded();
                    setupViewPager();
                }
            });
        }
    }

    @Override
    public void onTabReselected(int position) {
        LogHelper.logDebug(TAG, "onTabReselected: " + position);
        // A tap on the already selected tab is left to the activity to handle.
        activity.handleTabReselect(position);
    }

    @Override
    public void onUnreadCleared() {
    }

    @Override
    public void onChangeUnreadMessage(int unreadMessage) {
        // Unread count pushed through the UI listener that onCreateView set on the application.
        unreadMessages = unreadMessage;
        LogHelper.logVerbose(TAG, "onChangeUnreadMessage unreadMsg: " + unreadMessages);
        updateChatBadge();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogHelper.logDebug(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // Marks this fragment as current while it is shown in a parent pager, and tells the
        // activity which inner page is showing once the pager exists.
        sCurrent = isVisibleToUser ? this : null;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewPager != null) {
            activity.notifyHomeTabSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDataReady() {
        // Reads the unread count and applies every badge rule; each update posts its own UI-thread
        // work and skips badges that are not yet created.
        unreadMessages = app.getMessageManager().getUnreadMessageCount();
        LogHelper.logVerbose(TAG, "onDataReady unreadMsg: " + unreadMessages);
        updateChatBadge();
        updateHotBadge();
        updateVideoBadge();
        updateMovieBadge();
        updateMusicBadge();
        updateNewsBadge();
        updateSecurityBadge();
    }

    /** The stored data finished loading (EventDispatcher): the badges are filled in. */
    @Override
    public void onDataLoaded() {
        // Returns early when detached, since posting needs the activity.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDataReady();
                }
            });
        }
    }

    /** Another screen asks the home to show one of its pages. */
    @Override
    public void onPageSelected(int index) {
        // Ignores requests before setup or out of range; with four pages, an index of 4 or -1 is
        // dropped.
        if (viewPager != null && pagerAdapter != null && index >= 0 && index < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Flag kept for callers; this class only stores and returns it.
     */
    public boolean isHomeTabsShown() {
        return homeTabsShown;
    }

    public void setHomeTabsShown(boolean homeTabsShown) {
        this.homeTabsShown = homeTabsShown;
    }
}
