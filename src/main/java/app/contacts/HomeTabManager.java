/*
 * Keeps the home screen's configurable tabs in four lists and persists them. allTabs holds every
 * known tab, enabledTabs the ones the settings allow, homeTabs the ordered ones shown (state 1),
 * and inactiveTabs the enabled ones hidden from home (state 0); disabled tabs carry state -1. The
 * constructor calls loadTabs, which rebuilds the lists from a JSON array in preferences or, when
 * nothing is saved, from built-in defaults reordered by the settings manager's home tab config.
 * saveTabs takes an edited list, rebuilds the derived lists, writes the JSON back and posts the
 * home tab ids to the backend. Static helpers map a TabType to its title, description, icon and
 * menu item.
 */
package app.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import app.chat.room.SecurityUtils;

import app.report.ErrorReporter;

import app.viettel.game.ContextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util3.LogHelper;

import app.helper.DomainConfig;
import app.helper.RequestQueueManager;

import app.promo.MoreHomeItem;

import app.hometab.FeedItem;
import app.hometab.TabConfigEntry;

public class HomeTabManager {
    private static final String TAG = "b";

    private CopyOnWriteArrayList<FeedItem> allTabs = new CopyOnWriteArrayList<>(); // tat cac tab duoc quyen, duoc config
    private CopyOnWriteArrayList<FeedItem> enabledTabs = new CopyOnWriteArrayList<>();  // tat ca tab dc enable
    /**
     * Tabs shown on home in display order, each with state 1; getTabByPosition and getTabsIdString
     * both depend on this order.
     */
    private CopyOnWriteArrayList<FeedItem> homeTabs = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<FeedItem> inactiveTabs = new CopyOnWriteArrayList<>();//cac tab tat home taf
    private final ApplicationController controller;
    /**
     * Created lazily by getInstance.
     */
    private static HomeTabManager instance;

    /**
     * Loading runs at once, so the controller's settings manager, account manager and preferences
     * must already be usable here.
     */
    public HomeTabManager(ApplicationController controller) {
        this.controller = controller;
        loadTabs();
    }

    /**
     * Builds the "data" value posted by sendTabSettings: one id per home tab, joined by "|" in
     * home order. Types with no case, such as tab_wap, add no text but still get a separator, so
     * [news, wap, video] gives "news||videos". An empty home gives "notab".
     */
    private String getTabsIdString() {
        if (homeTabs.isEmpty()) {
            return "notab";
        }

        StringBuilder tabsId = new StringBuilder();
        for (int i = 0; i < homeTabs.size(); i++) {
            FeedItem tab = homeTabs.get(i);
            switch (tab.getTabType()) {
                case tab_news:
                    tabsId.append("news");
                    break;
                case tab_video:
                    tabsId.append("videos");
                    break;
                case tab_stranger:
                    tabsId.append("dating");
                    break;
                case tab_hot:
                    tabsId.append("social");
                    break;
                case tab_music:
                    tabsId.append("music");
                    break;
                case tab_movie:
                    tabsId.append("movies");
                    break;
                case tab_security:
                    tabsId.append("security");
                    break;
                case tab_selfcare:
                    tabsId.append("selfcare");
                    break;
                case tab_tiins:
                    tabsId.append("tiin");
                    break;
                default:
                    break;
            }
            // Separator goes after every tab except the last, so one tab yields no "|".
            if (i != homeTabs.size() - 1) {
                tabsId.append("|");
            }
        }
        return tabsId.toString();
    }

    /**
     * Starts from app_name, so a type without a case such as tab_chat or tab_wap returns the app
     * name.
     */
    public static String getTabDescription(TabType tab, Context context) {
        Resources res = context.getResources();
        String txtTabDes = res.getString(R.string.app_name);
        switch (tab) {
            case tab_hot:
                txtTabDes = res.getString(R.string.tab_social_des);
                break;
            case tab_movie:
                txtTabDes = res.getString(R.string.tab_movie_des);
                break;
            case tab_music:
                txtTabDes = res.getString(R.string.tab_music_des);
                break;
            case tab_news:
                txtTabDes = res.getString(R.string.tab_news_des);
                break;
            case tab_security:
                txtTabDes = res.getString(R.string.tab_security_des);
                break;
            case tab_stranger:
                txtTabDes = res.getString(R.string.tab_stranger_des);
                break;
            case tab_video:
                txtTabDes = res.getString(R.string.tab_video_des);
                break;
            case tab_tiins:
                txtTabDes = res.getString(R.string.tab_tiin_des);
                break;
            case tab_selfcare:
                txtTabDes = res.getString(R.string.sc_selfcare_des);
                break;
            default:
                break;
        }
        return txtTabDes;
    }

    /**
     * Builds the menu entry from the tab's title and icon and tags it with the matching
     * FunctionType value. It returns null for tab_home, tab_chat, tab_call, tab_more, tab_wap and
     * tab_umoney, so callers must check for null.
     */
    public static MoreHomeItem createMenuItem(Context context, FeedItem tab) {
        MoreHomeItem menuItem = null;
        switch (tab.getTabType()) {
            case tab_video:
                menuItem = new MoreHomeItem(12, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_VIDEO.VALUE);
                break;
            case tab_stranger:
                menuItem = new MoreHomeItem(13, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_STRANGER.VALUE);
                break;
            case tab_hot:
                menuItem = new MoreHomeItem(14, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_SOCIAL.VALUE);
                break;
            case tab_music:
                menuItem = new MoreHomeItem(15, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_MUSIC.VALUE);
                break;
            case tab_movie:
                menuItem = new MoreHomeItem(16, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_MOVIE.VALUE);
                break;
            case tab_news:
                menuItem = new MoreHomeItem(17, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_NEWS.VALUE);
                break;
            case tab_security:
                menuItem = new MoreHomeItem(18, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_SECURITY.VALUE);
                break;
            case tab_selfcare:
                menuItem = new MoreHomeItem(26, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_SELFCARE.VALUE);
                break;
            // getTabTitle and getTabIcon have no tab_my_viettel case, so this item gets the app
            // name and the launcher icon.
            case tab_my_viettel:
                menuItem = new MoreHomeItem(25, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_MY_VIETTEL.VALUE);
                break;
            case tab_tiins:
                menuItem = new MoreHomeItem(24, getTabTitle(tab.getTabType(), context), getTabIcon(tab.getTabType()), null);
                menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_TIIN.VALUE);
                break;
            default:
                break;
        }
        return menuItem;
    }

    /**
     * Synchronized lazy singleton: the controller passed on the first call is the one kept, and
     * arguments on later calls are ignored.
     */
    public static synchronized HomeTabManager getInstance(ApplicationController controller) {
        if (instance == null) {
            instance = new HomeTabManager(controller);
        }
        return instance;
    }

    /**
     * Defaults to app_name so any type without a case, e.g. tab_wap, still gets a title.
     */
    public static String getTabTitle(TabType tab, Context context) {
        Resources res = context.getResources();
        String txtTabTitle = res.getString(R.string.app_name);
        switch (tab) {
            case tab_hot:
                txtTabTitle = res.getString(R.string.tab_onmedia);
                break;
            case tab_movie:
                // Reads the flag through the global ApplicationController instance rather than the
                // context, so the movie title follows the current account setting.
                if (!ApplicationController.getInstance().getAccountManager().isFiveDmaxEnabled()) {
                    txtTabTitle = res.getString(R.string.tab_movie);
                } else {
                    txtTabTitle = res.getString(R.string.tab_5dmax);
                }
                break;
            case tab_music:
                txtTabTitle = res.getString(R.string.tab_music_keeng);
                break;
            case tab_news:
                txtTabTitle = res.getString(R.string.tab_news);
                break;
            case tab_security:
                txtTabTitle = res.getString(R.string.tab_security);
                break;
            case tab_stranger:
                txtTabTitle = res.getString(R.string.tab_stranger);
                break;
            case tab_video:
                txtTabTitle = res.getString(R.string.tab_video);
                break;
            case tab_tiins:
                txtTabTitle = res.getString(R.string.tab_tiin);
                break;
            case tab_selfcare:
                txtTabTitle = res.getString(R.string.sc_tab_name);
                break;
            default:
                break;
        }
        return txtTabTitle;
    }

    /**
     * Types without a case fall through to the launcher icon.
     */
    public static int getTabIcon(TabType tab) {
        switch (tab) {
            case tab_hot:
                return R.drawable.ic_func_interactive;
            case tab_movie:
                if (!ApplicationController.getInstance().getAccountManager().isFiveDmaxEnabled()) {
                    return R.drawable.ic_func_movie;
                } else {
                    return R.drawable.ic_more_5dmax;
                }
            case tab_music:
                return R.drawable.ic_func_music;
            case tab_news:
                return R.drawable.ic_func_news;
            case tab_security:
                return R.drawable.ic_more_security;
            case tab_stranger:
                return R.drawable.ic_func_make_friend;
            case tab_video:
                return R.drawable.ic_func_video;
            case tab_selfcare:
                return R.drawable.ic_more_selfcare;
            case tab_tiins:
                return R.drawable.ic_func_tiin;
            default:
                return R.mipmap.ic_launcher;
        }
    }

    /**
     * Runs after loadTabs has read the saved list, to add tabs the saved JSON lacks. Each of the
     * nine built-in types not already in allTabs is added as inactive (state 0) when isTabEnabled
     * allows it; missing types that are disabled are not added at all. Settings wap items whose
     * idWap is not yet in allTabs are then appended to the inactive, enabled and all lists.
     */
    private void addMissingTabs() throws Exception {
        FeedItem tabVideo = new FeedItem(TabType.tab_video, 0);
        FeedItem tabStranger = new FeedItem(TabType.tab_stranger, 0);
        FeedItem tabHot = new FeedItem(TabType.tab_hot, 0);
        FeedItem tabMusic = new FeedItem(TabType.tab_music, 0);
        FeedItem tabMovie = new FeedItem(TabType.tab_movie, 0);
        FeedItem tabNews = new FeedItem(TabType.tab_news, 0);
        FeedItem tabTiin = new FeedItem(TabType.tab_tiins, 0);
        FeedItem tabSecurity = new FeedItem(TabType.tab_security, 0);
        FeedItem tabSelfcare = new FeedItem(TabType.tab_selfcare, 0);
        ArrayList<FeedItem> defaultList = new ArrayList<>();
        defaultList.add(tabVideo);
        defaultList.add(tabStranger);
        defaultList.add(tabHot);
        defaultList.add(tabMusic);
        defaultList.add(tabMovie);
        defaultList.add(tabNews);
        defaultList.add(tabSecurity);
        defaultList.add(tabTiin);
        defaultList.add(tabSelfcare);
        // Collects the defaults whose type already appears in allTabs; removeAll then leaves only
        // the missing ones.
        ArrayList<FeedItem> fakeListRemove = new ArrayList<>();
        for (FeedItem item : allTabs) {
            for (FeedItem itemOrg : defaultList) {
                if (item.getTabType() == itemOrg.getTabType()) {
                    LogHelper.logVerbose(TAG, "item.getHomeTab(): " + item.getTabType());
                    fakeListRemove.add(itemOrg);
                    break;
                }
            }
        }
        if (!fakeListRemove.isEmpty()) {
            defaultList.removeAll(fakeListRemove);
        }
        // New tabs are appended in defaultList order: video, stranger, hot, music, movie, news,
        // security, tiin, selfcare.
        for (FeedItem item : defaultList) {
            if (isTabEnabled(item.getTabType(), controller)) {
                inactiveTabs.add(item);
                enabledTabs.add(item);
                allTabs.add(item);
            }
        }
        ArrayList<FeedItem> listExtra = controller.getSettingsManager().getWapItems();
        // Only allTabs entries of type tab_wap are compared, and they are matched by idWap.
        for (FeedItem itemExtra : listExtra) {
            boolean isXMLAdded = false;
            for (FeedItem itemTabAdded : allTabs) {
                if (itemTabAdded.getTabType() == TabType.tab_wap && itemTabAdded.getIdWap().equals(itemExtra.getIdWap())) {
                    isXMLAdded = true;
                }
            }
            // The item keeps whatever state the settings list gave it, unlike addWapTabs, which
            // forces 0.
            if (!isXMLAdded) {
                inactiveTabs.add(itemExtra);
                enabledTabs.add(itemExtra);
                allTabs.add(itemExtra);
                LogHelper.logVerbose(TAG, "add item: " + itemExtra.toString());
            }
        }
    }

    /**
     * Persisted shape of one tab; loadTabs reads the same three keys. "tab" stores the enum
     * constant name, so renaming a TabType constant makes old saved entries fall back to tab_chat
     * in fromName, and loadTabs then drops them.
     */
    private JSONObject tabToJson(FeedItem item) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("tab", item.getTabType().name());
        object.put("state", item.getState());
        object.put("idwap", item.getIdWap());
        return object;
    }

    /**
     * Posts the current home tab ids to the onOffTab endpoint; the request is queued under TAG.
     */
    public void sendTabSettings() {
        String path = DomainConfig.getInstance(controller).getFileDomainV1() + "/ReengBackendBiz/v2/user/setting/onOffTab";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        TextRequest textRequest = new TextRequest(Request.Method.POST, path, listener, errorListener) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String data = getTabsIdString();
                LogHelper.logVerbose(TAG, "data: " + data);
                String myTime = String.valueOf(System.currentTimeMillis());
                String msisdn = controller.getAccountManager().getMsisdn();
                String token = controller.getAccountManager().getSecretKey();
                // The signed string is msisdn, data, secret key and timestamp concatenated in this
                // order, and the same timestamp is sent alongside, so the two must come from the
                // same myTime value.
                String stringEncode = msisdn + data + token + myTime;
                String signEncode = SecurityUtils.createSignature(controller, stringEncode, controller.getAccountManager().getSecretKey());

                params.put("msisdn", controller.getAccountManager().getMsisdn());
                params.put("data", data);
                params.put("security", signEncode);
                params.put("timestamp", myTime);
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).add(textRequest, TAG, false);
    }

    /**
     * Replaces allTabs with the caller's list itself, so later edits to listTab change allTabs. It
     * then rebuilds the other three lists by state: -1 goes nowhere else, 1 goes to home and
     * enabled, and 0 goes to inactive and enabled. Home order follows listTab order. Finally it
     * persists the list and posts the home ids.
     */
    public void saveTabs(CopyOnWriteArrayList<FeedItem> listTab) {
        allTabs = listTab;
        enabledTabs.clear();
        homeTabs.clear();
        inactiveTabs.clear();
        for (FeedItem item : allTabs) {
            // A state other than -1, 0 or 1 puts the tab in enabledTabs only.
            if (item.getState() != -1) {
                enabledTabs.add(item);
                if (item.getState() == 1) {
                    homeTabs.add(item);
                } else if (item.getState() == 0) {
                    inactiveTabs.add(item);
                }
            }
        }
        String dataSave = tabsToJsonString(allTabs);
        LogHelper.logVerbose(TAG, "dataSave: " + dataSave);
        // apply() writes asynchronously; loadTabs reads this same key on the next load.
        controller.getPreferences().edit().putString("PREF_SAVE_LIST_CONFIG_TAB_HOME_V1", dataSave).apply();
        sendTabSettings();
    }

    /**
     * Serialises visible tabs (state not -1) first in their order, then the -1 tabs at the end.
     * Example: [video(1), hot(-1), news(0)] becomes [video, news, hot]. If a visible tab fails to
     * serialise, the method returns "", which loadTabs treats as nothing saved and answers by
     * rebuilding the defaults; a failing hidden tab is just skipped.
     */
    public String tabsToJsonString(CopyOnWriteArrayList<FeedItem> allTabs) {
        String dataStringUpdate = "";
        JSONArray settingArr = new JSONArray();
        ArrayList<FeedItem> tabInvisible = new ArrayList<>();
        for (int i = 0; i < allTabs.size(); i++) {
            FeedItem item = allTabs.get(i);
            if (item.getState() != -1) {
                try {
                    settingArr.put(tabToJson(item));
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    return dataStringUpdate;
                }
            } else {
                tabInvisible.add(item);
            }
        }
        for (int i = 0; i < tabInvisible.size(); i++) {
            FeedItem item = tabInvisible.get(i);
            try {
                settingArr.put(tabToJson(item));
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
        dataStringUpdate = settingArr.toString();
        return dataStringUpdate;
    }

    /**
     * Fixed tabs always count as enabled, and the others follow their settings-manager flag.
     * Security also needs a verified mobile number, and tab_umoney or any unlisted type returns
     * false.
     */
    public static boolean isTabEnabled(TabType tab, ApplicationController controller) {
        switch (tab) {
            case tab_home:
            case tab_chat:
            case tab_more:
            case tab_call:
            case tab_wap:
                return true;
            case tab_hot:
                return controller.getSettingsManager().isHotTabEnabled();
            case tab_movie:
                boolean isSetting = controller.getSettingsManager().isMovieTabEnabled();
                return isSetting;
            case tab_music:
                return controller.getSettingsManager().isMusicTabEnabled();
            case tab_news:
                return controller.getSettingsManager().isNewsTabEnabled();
            case tab_security:
                return controller.getSettingsManager().isSecurityTabEnabled()
                        && controller.getAccountManager().isMobileVerified();
            case tab_stranger:
                return controller.getSettingsManager().isStrangerTabEnabled();
            case tab_video:
                return controller.getSettingsManager().isVideoTabEnabled();
            case tab_my_viettel:
                return controller.getSettingsManager().isMelroTorTabEnabled();
            case tab_tiins:
                return controller.getSettingsManager().isTiinTabEnabled();
            case tab_selfcare:
                return controller.getSettingsManager().isSelfcareTabEnabled();
            case tab_umoney:
                break;
        }
        return false;
    }

    /**
     * Reorders homeTabs to follow the config list: the tab for config index i is moved to index i,
     * or appended when i is past the end. Example: configs [news, video] with homeTabs [video,
     * movie, news]. News moves to 0, giving [news, video, movie]; video is then removed and
     * reinserted at 1, leaving the same list. Type 8 entries with an idWap instead pull the
     * matching settings wap item onto home with state 1.
     */
    private void syncWithConfig() {
        ArrayList<TabConfigEntry> configs = controller.getSettingsManager().getHomeTabConfigs();
        if (configs != null && !configs.isEmpty()) {
            for (int i = 0; i < configs.size(); i++) {
                int type = configs.get(i).getType();
                if (type == 8 && !TextUtils.isEmpty(configs.get(i).getIdWap())) {
                    ArrayList<FeedItem> listWap = controller.getSettingsManager().getWapItems();
                    for (FeedItem itemTab : listWap) {
                        if (configs.get(i).getIdWap().equals(itemTab.getIdWap())) {
                            itemTab.setState(1);
                            homeTabs.remove(itemTab);
                            // i counts config entries, not home tabs, so after the remove it can
                            // exceed the list size; appending then avoids
                            // IndexOutOfBoundsException from add(i, ...).
                            if (i > homeTabs.size()) {
                                homeTabs.add(itemTab);
                            } else {
                                homeTabs.add(i, itemTab);
                            }
                            enabledTabs.add(itemTab);
                            allTabs.add(itemTab);
                            // khong can add inactiveTabs , ko thay doi state
                        }
                    }
                } else {
                    FeedItem tabItem = findTabByType(type);
                    // findTabByType only finds tabs already on home, so this branch reorders but
                    // never promotes a tab.
                    if (tabItem != null && isTabActive(tabItem.getTabType(), tabItem.getIdWap())) {
                        homeTabs.remove(tabItem);
                        if (i > homeTabs.size()) {
                            homeTabs.add(tabItem);
                        } else {
                            homeTabs.add(i, tabItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps config type numbers to tab types (0 hot, 1 stranger, 2 video, 3 movie, 4 music, 5 news,
     * 6 security, 7 selfcare, 9 tiins) and searches homeTabs only. It returns null for 8, for
     * unknown numbers, or when the tab is not on home.
     */
    private FeedItem findTabByType(int type) {
        for (FeedItem tab : homeTabs) {
            switch (type) {
                case 0:
                    if (tab.getTabType() == TabType.tab_hot) {
                        return tab;
                    }
                    break;
                case 1:
                    if (tab.getTabType() == TabType.tab_stranger) {
                        return tab;
                    }
                    break;
                case 2:
                    if (tab.getTabType() == TabType.tab_video) {
                        return tab;
                    }
                    break;
                case 3:
                    if (tab.getTabType() == TabType.tab_movie) {
                        return tab;
                    }
                    break;
                case 4:
                    if (tab.getTabType() == TabType.tab_music) {
                        return tab;
                    }
                    break;
                case 5:
                    if (tab.getTabType() == TabType.tab_news) {
                        return tab;
                    }
                    break;
                case 6:
                    if (tab.getTabType() == TabType.tab_security) {
                        return tab;
                    }
                    break;
                case 7:
                    if (tab.getTabType() == TabType.tab_selfcare) {
                        return tab;
                    }
                    break;
                case 9:
                    if (tab.getTabType() == TabType.tab_tiins) {
                        return tab;
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Sets a default tab's state from the config: 1 when an entry of its config type exists (for
     * wap, also with an equal idWap), otherwise 0. With no config at all, the state passed in is
     * left alone.
     */
    private void applyTabState(FeedItem tab) {
        ArrayList<TabConfigEntry> configs = controller.getSettingsManager().getHomeTabConfigs();
        if (configs != null && !configs.isEmpty()) {
            // map the tab type's ordinal to the config type number
            int typeTab = tab.getTabType().ordinal();
            int type = -1;
            // The case numbers are TabType ordinals, so they depend on the declaration order of
            // TabType; inserting or moving a constant changes which tab each case matches.
            switch (typeTab) {
                case 3: // tab_hot
                    type = 0;
                    break;
                case 12: // tab_wap
                    type = 8;
                    break;
                case 6: // tab_video
                    type = 2;
                    break;
                case 7: // tab_movie
                    type = 3;
                    break;
                case 4: // tab_stranger
                    type = 1;
                    break;
                case 8: // tab_music
                    type = 4;
                    break;
                case 14: // tab_selfcare
                    type = 7;
                    break;
                case 9: // tab_news
                    type = 5;
                    break;
                case 11: // tab_tiins
                    type = 9;
                    break;
                case 10: // tab_security
                    type = 6;
                    break;
            }
            // My_viettel has no case above, so type stays -1 and the tab falls
            // through to state 0 whenever any config exists. With no config at all, the state
            // given to the constructor is kept.
            if (type != -1) {
                for (int i = 0; i < configs.size(); i++) {
                    TabConfigEntry entry = configs.get(i);
                    if (entry.getType() == type) {
                        if (type != 8) {
                            tab.setState(1);
                            return;
                        } else {
                            if (tab.getIdWap().equals(entry.getIdWap())) {
                                tab.setState(1);
                                return;
                            }
                        }
                    }
                }
            }
            tab.setState(0);
        }
    }

    /**
     * Builds the first-run tab set. The starting states turn video, movie, news and selfcare on
     * and the rest off, except that when isFiveDmaxEnabled is true music is on and movie and news
     * are off. applyTabState overrides these starting states whenever a config exists. Tabs
     * disabled in settings get -1 but stay in allTabs, in the order video, news, movie, stranger,
     * hot, music, security, tiin, selfcare. Example: with the flag on, no config and everything
     * enabled, home is video, music, selfcare.
     */
    private void initDefaultTabs() {
        FeedItem tabVideo = new FeedItem(TabType.tab_video, 1);
        applyTabState(tabVideo);
        FeedItem tabStranger = new FeedItem(TabType.tab_stranger, 0);
        applyTabState(tabStranger);
        FeedItem tabHot = new FeedItem(TabType.tab_hot, 0);
        applyTabState(tabHot);
        FeedItem tabMusic = new FeedItem(TabType.tab_music, 0);
        if (controller.getAccountManager().isFiveDmaxEnabled()) {
            tabMusic.setState(1);
        }
        applyTabState(tabMusic);
        FeedItem tabMovie = new FeedItem(TabType.tab_movie, 1);
        if (controller.getAccountManager().isFiveDmaxEnabled()) {
            tabMovie.setState(0);
        }
        applyTabState(tabMovie);
        FeedItem tabNews = new FeedItem(TabType.tab_news, 1);
        if (controller.getAccountManager().isFiveDmaxEnabled()) {
            tabNews.setState(0);
        }
        applyTabState(tabNews);
        FeedItem tabSecurity = new FeedItem(TabType.tab_security, 0);
        applyTabState(tabSecurity);
        FeedItem tabTiin = new FeedItem(TabType.tab_tiins, 0);
        applyTabState(tabTiin);
        FeedItem tabSelfcare = new FeedItem(TabType.tab_selfcare, 1);
        applyTabState(tabSelfcare);

        if (controller.getSettingsManager().isVideoTabEnabled()) {
            enabledTabs.add(tabVideo);
        } else {
            tabVideo.setState(-1);
        }
        allTabs.add(tabVideo);

        if (controller.getSettingsManager().isNewsTabEnabled()) {
            enabledTabs.add(tabNews);
        } else {
            tabNews.setState(-1);
        }
        allTabs.add(tabNews);

        if (controller.getSettingsManager().isMovieTabEnabled()) {
            enabledTabs.add(tabMovie);
        } else {
            tabMovie.setState(-1);
        }
        allTabs.add(tabMovie);

        if (controller.getSettingsManager().isStrangerTabEnabled()) {
            enabledTabs.add(tabStranger);
        } else {
            tabStranger.setState(-1);
        }
        allTabs.add(tabStranger);
        if (controller.getSettingsManager().isHotTabEnabled()) {
            enabledTabs.add(tabHot);
        } else {
            tabHot.setState(-1);
        }
        allTabs.add(tabHot);
        if (controller.getSettingsManager().isMusicTabEnabled()) {
            enabledTabs.add(tabMusic);
        } else {
            tabMusic.setState(-1);
        }
        allTabs.add(tabMusic);

        if (controller.getSettingsManager().isSecurityTabEnabled()
                && ApplicationController.getInstance().getAccountManager().isMobileVerified()) {
            enabledTabs.add(tabSecurity);
        } else {
            tabSecurity.setState(-1);
        }
        allTabs.add(tabSecurity);
        if (controller.getSettingsManager().isTiinTabEnabled()) {
            enabledTabs.add(tabTiin);
        } else {
            tabTiin.setState(-1);
        }
        allTabs.add(tabTiin);
        if (controller.getSettingsManager().isSelfcareTabEnabled()) {
            enabledTabs.add(tabSelfcare);
        } else {
            tabSelfcare.setState(-1);
        }
        allTabs.add(tabSelfcare);

        // Only enabledTabs is split, so -1 tabs remain only in allTabs.
        for (FeedItem itemTab : enabledTabs) {
            if (itemTab.getState() == 1) {
                homeTabs.add(itemTab);
            } else if (itemTab.getState() == 0) {
                inactiveTabs.add(itemTab);
            }
        }
        // Must run after homeTabs is filled, because findTabByType searches it. addWapTabs comes
        // last so that wap items the config put on home are not added again as inactive.
        syncWithConfig();
        addWapTabs();
    }

    /**
     * chat, call, more and home always count as active. Other types are active only while they are
     * in homeTabs, and a wap tab also needs a non-empty idWap equal to the home item's.
     */
    public boolean isTabActive(TabType tab, String idWap) {
        if (tab == TabType.tab_chat || tab == TabType.tab_call || tab == TabType.tab_more || tab == TabType.tab_home) {
            return true;
        }
        for (FeedItem item : homeTabs) {
            if (item.getTabType() == tab) {
                if (tab != TabType.tab_wap) {
                    return true;
                } else {
                    if (!TextUtils.isEmpty(idWap) && idWap.equals(item.getIdWap())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * News weighs 1; every other type weighs 0.
     */
    public int getTabWeight(TabType tab, String idWap) {
        if (tab == TabType.tab_chat) {
            return 0;
        }
        if (tab == TabType.tab_more) {
            return 0;
        }
        if (tab == TabType.tab_call) {
            return 0;
        }
        if (tab == TabType.tab_news) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps a pager position to a tab: 0 and negatives are chat, 1 is news, 2 through
     * 1+homeTabs.size() index homeTabs from 0, and anything further is tab_home. Example with
     * three home tabs: position 4 gives homeTabs[2], and position 5 gives tab_home.
     */
    public TabType getTabByPosition(int position) {
        if (position <= 0) {
            return TabType.tab_chat;
        } else if (position == 1) {
            return TabType.tab_news;
        } else if (position <= 1 + homeTabs.size()) {
            // da tru vi tri chat va them uu tien cho tab news o day
            return homeTabs.get(position - 2).getTabType();
        }
        return TabType.tab_home;
    }

    /**
     * Returns the live list, not a copy; loadTabs replaces it on the default path, so a reference
     * held across a reload can go stale.
     */
    public CopyOnWriteArrayList<FeedItem> getHomeTabs() {
        return homeTabs;
    }

    /**
     * saveTabs replaces this list with its argument, so the returned object can change between
     * calls.
     */
    public CopyOnWriteArrayList<FeedItem> getAllTabs() {
        return allTabs;
    }

    public CopyOnWriteArrayList<FeedItem> getInactiveTabs() {
        return inactiveTabs;
    }

    /**
     * Rebuilds all four lists. With nothing saved, it creates new list objects and builds the
     * defaults. Otherwise it parses the saved array in order, so homeTabs follows the saved order,
     * and then adds missing tabs.
     */
    public void loadTabs() {
        allTabs.clear();
        enabledTabs.clear();
        homeTabs.clear();
        inactiveTabs.clear();
        String strSettings = controller.getPreferences().getString("PREF_SAVE_LIST_CONFIG_TAB_HOME_V1", "");
        if (TextUtils.isEmpty(strSettings)) {
            //init default
            allTabs = new CopyOnWriteArrayList<>();
            enabledTabs = new CopyOnWriteArrayList<>();
            homeTabs = new CopyOnWriteArrayList<>();
            inactiveTabs = new CopyOnWriteArrayList<>();
            initDefaultTabs();
        } else {
            try {
                JSONArray settingArr = new JSONArray(strSettings);
                for (int i = 0; i < settingArr.length(); i++) {
                    JSONObject object = settingArr.getJSONObject(i);
                    if (object != null) {
                        String strTab = object.optString("tab");
                        TabType tabType = TabType.fromName(strTab);
                        // fromName turns unknown names into tab_chat, so they are dropped here
                        // along with chat and more.
                        if (tabType != TabType.tab_chat && tabType != TabType.tab_more) {
                            int state = object.optInt("state");
                            String idWap = object.optString("idwap");
                            FeedItem tab = new FeedItem(tabType, state);
                            // A wap entry is replaced by the settings item with that idWap and
                            // takes the saved state; it is skipped if settings no longer has that
                            // item.
                            if (tabType == TabType.tab_wap) {
                                tab = controller.getSettingsManager().getWapItemById(idWap);
                                if (tab == null) {
                                    continue;
                                } else {
                                    tab.setState(state);
                                    LogHelper.logVerbose(TAG, "tab wap: " + tab.toString());
                                }
                            }

                            // Enablement is checked again on every load. A tab saved at -1 that is
                            // now enabled comes back as inactive (state 0), and an enabled tab
                            // saved at 1 returns to home.
                            if (isTabEnabled(tabType, controller)) {
                                if (state == 1) {
                                    homeTabs.add(tab);
                                } else {
                                    tab.setState(0);
                                    inactiveTabs.add(tab);
                                }
                                enabledTabs.add(tab);
                            } else {
                                tab.setState(-1);
                            }
                            allTabs.add(tab);
                        }
                    }
                }
                addMissingTabs();
            } catch (Exception e) {
                LogHelper.logError(TAG, "init item Tab Home exception:", e);
                ErrorReporter.getInstance().reportError("init item Tab Home exception: " + e.toString());
            }
        }
    }

    /**
     * Appends each settings wap item that is not already on home as inactive, forcing its state to
     * 0. Items with an empty idWap never match, so they are always appended.
     */
    private void addWapTabs() {
        ArrayList<FeedItem> listWap = controller.getSettingsManager().getWapItems();
        if (listWap == null || listWap.isEmpty()) {
            return;
        }
        LogHelper.logVerbose(TAG, "add all listwap: " + listWap.size());
        ArrayList<FeedItem> extraList = new ArrayList<>();
        for (int i = 0; i < listWap.size(); i++) {
            FeedItem tab = listWap.get(i);
            boolean isFeedAdded = false;
            for (int j = 0; j < homeTabs.size(); j++) {
                if (homeTabs.get(j).getTabType() == TabType.tab_wap && !TextUtils.isEmpty(tab.getIdWap()) && tab.getIdWap().equals(homeTabs.get(j).getIdWap())) {
                    isFeedAdded = true;
                }
            }
            if (!isFeedAdded) {
                tab.setState(0);
                LogHelper.logVerbose(TAG, "wap not active: " + tab.toString());
                extraList.add(tab);
            }
        }
        if (!extraList.isEmpty()) {
            enabledTabs.addAll(extraList);
            inactiveTabs.addAll(extraList);
            allTabs.addAll(extraList);
        }
    }

    /**
     * Constant order matters: applyTabState switches on ordinals, and loadTabs and tabToJson
     * persist the constant names.
     */
    public enum TabType {
        tab_home,
        tab_chat,
        tab_call,
        tab_hot,
        tab_stranger,
        tab_more,
        tab_video,
        tab_movie,
        tab_music,
        tab_news,
        tab_security,
        tab_tiins,
        tab_wap,
        tab_my_viettel,
        tab_selfcare,
        tab_umoney;

        /**
         * Parses a persisted name. A missing or unknown name makes valueOf throw and yields
         * tab_chat, which loadTabs ignores.
         */
        public static TabType fromName(String name) {
            try {
                return valueOf(name);
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
                return TabType.tab_chat;
            }
        }
    }
}
