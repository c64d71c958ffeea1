/*
 * Keeps the server's configuration in memory and derives feature switches, the phone-prefix
 * conversion table and several JSON-defined lists from it. loadSettings fills an in-memory map
 * from the config_user table, and updateConfig writes new values to both the table and the map.
 * Both then rebuild the prefix maps and mark the config ready. updateConfig also raises a counter
 * in SharedPreferences, which hasNewSettings compares with the last value recorded by
 * setSettingsSeen. Every getter reads the in-memory map, so values are null or defaults until a
 * load or update has run. The JSON lists are parsed again on each call instead of being cached.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.MoreItem;
import com.jalrolix.mocha.database.model.NamedPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.database.KeyValueDao;
import app.helper.EventDispatcher;
import app.hometab.FeedItem;
import app.hometab.TabConfigEntry;
import app.util3.LogHelper;

/**
 * The configuration the server sends (key/value pairs, kept in the config_user table) and the
 * switches derived from it: which tabs and functions are on, the prefix conversion table, the wap
 * tabs and the extra home menu items. Values are held in memory once loadSettings has run.
 */
public class AppSettings {

    private static final String TAG = "AppSettings";
    /**
     * Raised by one on every updateConfig; hasNewSettings compares it with
     * PREF_CONFIG_SEEN_VERSION.
     */
    private static final String PREF_CONFIG_VERSION = "PREF_CONFIG_VERSION";
    private static final String PREF_CONFIG_SEEN_VERSION = "PREF_CONFIG_SEEN_VERSION";
    /**
     * Fallback for getBackgroundPath when the config carries no "background.default" value.
     */
    private static final String PREF_BACKGROUND = "PREF_THREAD_BACKGROUND_DEFAULT";
    private static final String PREF_PLAY_ALLOWED = "PREF_GUESTBOOK_PLAY_ALLOWED";

    private final ApplicationController app;
    private final SharedPreferences prefs;
    /**
     * ConcurrentHashMap rejects null keys and values, so loadSettings and updateConfig skip null
     * values and getConfigValue guards against a null key.
     */
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
    /**
     * Volatile, so threads that read it without taking the lock still see the true that
     * loadSettings or updateConfig sets at the end.
     */
    private volatile boolean configReady = false;
    /**
     * Rebuilt by parsePrefixes while the class lock is held; the getters and isOldPrefixNumber
     * read it without the lock.
     */
    private final HashMap<String, String> oldToNewPrefixes = new HashMap<>();
    /**
     * Reverse of oldToNewPrefixes. When two old prefixes map to the same new one, the later pair
     * in the table wins here.
     */
    private final HashMap<String, String> newToOldPrefixes = new HashMap<>();

    public AppSettings(ApplicationController app) {
        this.app = app;
        // The same preference file that ApplicationController.PREF_NAME names, which holds the
        // version counters, the background fallback and the update notice.
        this.prefs = app.getSharedPreferences(ApplicationController.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Listener for configuration and home events: config loaded or changed, home header and
     * banners, and the home screen's own state (data ready, unread count, tabs idle).
     */
    public interface ChatItemType {
        /**
         * Every method has an empty default, so a listener overrides only the events it cares
         * about.
         */
        default void onDataReady() {
        }

        default void onHomeReady() {
        }

        default void onTabsIdle() {
        }

        default void onUnreadCleared() {
        }

        default void onChangeUnreadMessage(int unreadCount) {
        }

        default void onSettingsLoaded() {
        }

        default void onUpdateConfigChanged() {
        }

        default void onConfigBackgroundHeaderHomeChange() {
        }

        default void onConfigLoaded() {
        }

        default void onConfigChanged() {
        }

        default void onConfigUpdated() {
        }

        default void onBackgroundHeaderHomeChanged() {
        }

        default void onStickyBannerChanged() {
        }

        default void onForceUpdateHomeChanged() {
        }
    }

    public interface BannerListener {
        void onBannerChanged(ArrayList<BannerMocha> banners);
    }

    // ---------------------------------------------------------------- storage

    /**
     * Reads every stored config value; called on the data thread.
     */
    public synchronized void loadSettings() {
        // Clearing first means keys that were deleted from the table do not linger in memory.
        values.clear();
        // The DAO may return null. That case leaves the map empty but still marks the config
        // ready.
        ArrayList<NamedPair> all = KeyValueDao.getInstance(app).getAll();
        if (all != null) {
            for (NamedPair pair : all) {
                if (pair.getName() != null && pair.getValue() != null) {
                    values.put(pair.getName(), pair.getValue());
                }
            }
        }
        // Runs after the map is filled, because parsePrefixes reads "prefix.change" from it.
        parsePrefixes();
        // Set only once the values and the prefix maps are both complete.
        configReady = true;
        LogHelper.logDebug(TAG, "config loaded: " + values.size());
    }

    /**
     * Stores the values the server sent, replacing those of the same keys.
     */
    public synchronized void updateConfig(Map<String, String> config) {
        KeyValueDao dao = KeyValueDao.getInstance(app);
        for (Map.Entry<String, String> entry : config.entrySet()) {
            NamedPair pair = new NamedPair();
            pair.setName(entry.getKey());
            pair.setValue(entry.getValue());
            // Update or insert is chosen by whether the key is already in memory, which matches
            // the table once loadSettings has run.
            if (values.containsKey(entry.getKey())) {
                dao.update(pair);
            } else {
                dao.insert(pair);
            }
            // A null value is written to the table but not to the map, so that key keeps its
            // previous in-memory value.
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        // The update may carry a new "prefix.change", so the maps are rebuilt from the merged
        // values.
        parsePrefixes();
        configReady = true;
        // Example: the counter goes from 3 to 4 while the seen value stays at 3, so hasNewSettings
        // returns true until setSettingsSeen copies the 4.
        prefs.edit().putInt(PREF_CONFIG_VERSION, prefs.getInt(PREF_CONFIG_VERSION, 0) + 1).apply();
        // Sent on every update, whichever keys changed.
        EventDispatcher.getInstance().notifyConfigHeaderHomeChanged();
        // the update notice the config carries (NotifyConfig's fields), which the home's update sheet shows
        String notice = config.get("android.update.notice");
        // Fires only when this update carries the notice key. The notice is stored whole under
        // "updateConfigKey" before listeners are told.
        if (notice != null) {
            prefs.edit().putString("updateConfigKey", notice).apply();
            EventDispatcher.getInstance().notifyUpdateConfigChanged();
        }
    }

    /**
     * Empties the table, the memory and the prefix maps, and leaves isConfigReady false until the
     * next load or update. The version counters in preferences are left as they are.
     */
    public synchronized void clearSettings() {
        KeyValueDao.getInstance(app).deleteAll();
        values.clear();
        oldToNewPrefixes.clear();
        newToOldPrefixes.clear();
        configReady = false;
    }

    public boolean isConfigReady() {
        return configReady;
    }

    /**
     * Reads the same flag as isConfigReady.
     */
    public boolean isTabsConfigReady() {
        return configReady;
    }

    public String getConfigValue(String key) {
        // Returns null for a null key instead of letting ConcurrentHashMap.get throw, and null for
        // any key not loaded.
        return key == null ? null : values.get(key);
    }

    /**
     * getConfig, getSettingValue and getString are plain aliases of getConfigValue.
     */
    public String getConfig(String key) {
        return getConfigValue(key);
    }

    public String getSettingValue(String key) {
        return getConfigValue(key);
    }

    public String getString(String key) {
        return getConfigValue(key);
    }

    private boolean isOn(String key) {
        String value = getConfigValue(key);
        // Only "1", or "true" in any letter case, counts as on. "0", "yes", " 1" with a space, or
        // a missing key all give false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private boolean isOn(String key, boolean defaultValue) {
        String value = getConfigValue(key);
        // Missing or empty gives the default. A value that is present but not "1" or "true" gives
        // false even when the default is true: "off" gives false.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private int getInt(String key, int defaultValue) {
        try {
            String value = getConfigValue(key);
            // Trims before parsing, so " 5 " gives 5. "5.0", "abc" or a missing key give the
            // default.
            return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ---------------------------------------------------------------- versions

    public boolean hasNewSettings() {
        // Both counters default to 0, so a device that has never received an update reports
        // nothing new.
        return prefs.getInt(PREF_CONFIG_VERSION, 0) > prefs.getInt(PREF_CONFIG_SEEN_VERSION, 0);
    }

    /**
     * The user has viewed the settings: the home menu shows no new-settings mark until the next update.
     */
    public void setSettingsSeen() {
        // Records the current counter as seen. The next updateConfig makes hasNewSettings true
        // again.
        prefs.edit().putInt(PREF_CONFIG_SEEN_VERSION, prefs.getInt(PREF_CONFIG_VERSION, 0)).apply();
    }

    /**
     * True when the server names an app version code above the installed one.
     */
    public boolean hasNewVersion() {
        // A missing or unparsable code becomes 0, which is never above the installed code.
        int latest = getInt("android.version.code", 0);
        try {
            // Any failure to read the package info counts as no new version.
            int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            return latest > installed;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isForceUpdateEnabled() {
        // A forced update needs both a newer version code and the force switch.
        return hasNewVersion() && isOn("android.force.update");
    }

    // ---------------------------------------------------------------- switches

    public boolean isEnabled() {
        // Reads "music.together.enable" and stays on when the key is missing.
        return isOn("music.together.enable", true);
    }

    public boolean isAccountAppEnabled() {
        // Switches without a default are off unless the server sends "1" or "true". Those that
        // pass true (qr, in-app link, onmedia, timeline, group permission) stay on while their key
        // is missing or empty.
        return isOn("function.account.enable");
    }

    public boolean isDataChallengeEnabled() {
        return isOn("function.data.challenge.enable");
    }

    public boolean isGameEnabled() {
        return isOn("function.game.enable");
    }

    public boolean isGiftEnabled() {
        return isOn("function.gift.enable");
    }

    public boolean isShakeEnabled() {
        return isOn("function.shake.enable");
    }

    public boolean isLuckyWheelEnabled() {
        return isOn("function.luckywheel.enable");
    }

    public boolean isPointEnabled() {
        return isOn("function.point.enable");
    }

    public boolean isPrivilegeEnabled() {
        return isOn("function.privilege.enable");
    }

    public boolean isQrEnabled() {
        return isOn("function.qr.enable", true);
    }

    public boolean isUmoneyEnabled() {
        return isOn("function.umoney.enable");
    }

    public boolean isCrbtEnabled() {
        return isOn("crbt.enable");
    }

    public boolean isCrbtGiftEnabled() {
        return isOn("crbt.gift.enable");
    }

    public boolean isInAppLinkEnabled() {
        return isOn("inapp.link.enable", true);
    }

    public boolean isLocationEnabled() {
        return isOn("location.enable");
    }

    public boolean isOnMediaEnabled() {
        return isOn("onmedia.enable", true);
    }

    public boolean isTimelineEnabled() {
        return isOn("onmedia.timeline.enable", true);
    }

    public boolean isPermissionEnabled() {
        return isOn("group.permission.enable", true);
    }

    public boolean isPrivacyEnabled() {
        return isOn("inapp.privacy.enable");
    }

    public boolean isTimedMessageEnabled() {
        return isOn("message.timed.enable");
    }

    public boolean isStrangerEnabled() {
        return isOn("stranger.enable");
    }

    public boolean isMovieEnabled() {
        return isOn("movie.enable");
    }

    public boolean isMusicEnabled() {
        return isOn("music.enable");
    }

    public boolean isNewsEnabled() {
        return isOn("news.enable");
    }

    public boolean isVideoEnabled() {
        return isOn("video.enable");
    }

    public boolean isTiinEnabled() {
        return isOn("tiin.enable");
    }

    public boolean isHotTabEnabled() {
        return isOn("tab.hot.enable");
    }

    public boolean isMovieTabEnabled() {
        // Each tab switch needs its feature switch as well. For example, movie.enable=1 with
        // tab.movie.enable missing gives false.
        return isMovieEnabled() && isOn("tab.movie.enable");
    }

    public boolean isMusicTabEnabled() {
        return isMusicEnabled() && isOn("tab.music.enable");
    }

    public boolean isNewsTabEnabled() {
        return isNewsEnabled() && isOn("tab.news.enable");
    }

    public boolean isVideoTabEnabled() {
        return isVideoEnabled() && isOn("tab.video.enable");
    }

    public boolean isTiinTabEnabled() {
        return isTiinEnabled() && isOn("tab.tiin.enable");
    }

    public boolean isStrangerTabEnabled() {
        return isStrangerEnabled() && isOn("tab.stranger.enable");
    }

    public boolean isSecurityTabEnabled() {
        return isOn("tab.security.enable");
    }

    public boolean isSelfcareTabEnabled() {
        return isOn("tab.selfcare.enable");
    }

    public boolean isMelroTorTabEnabled() {
        return isOn("tab.melrotor.enable");
    }

    /**
     * Note edit window: the newer, shorter one applies when the server asks for it.
     */
    public boolean isNewEditTime() {
        return isOn("note.edit.time.new");
    }

    public int getCydeNexTime() {
        // 0 when the key is missing or not a whole number.
        return getInt("cydenex.online.time", 0);
    }

    public void setPlayAllowed(boolean allowed) {
        prefs.edit().putBoolean(PREF_PLAY_ALLOWED, allowed).apply();
    }

    public String getBackgroundPath() {
        String fromConfig = getConfigValue("background.default");
        // The config value wins. Without one the stored preference is used, and null comes back
        // when neither exists.
        return TextUtils.isEmpty(fromConfig) ? prefs.getString(PREF_BACKGROUND, null) : fromConfig;
    }

    // ---------------------------------------------------------------- prefix conversion

    /**
     * "prefix.change" holds pairs "old:new" separated by commas (e.g. "0168:038,0169:039").
     */
    private void parsePrefixes() {
        // Both maps are cleared before the empty check, so removing "prefix.change" from the
        // config also removes every conversion.
        oldToNewPrefixes.clear();
        newToOldPrefixes.clear();
        String table = getConfigValue("prefix.change");
        if (TextUtils.isEmpty(table)) {
            return;
        }
        // Trace: "0168:038, 0169:039" splits into "0168:038" and " 0169:039", and the latter is
        // trimmed and split into "0169" and "039". "0168" or "0168:" yield fewer than two parts
        // and are skipped, and ":038" has an empty old part and is skipped too.
        for (String pair : table.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                oldToNewPrefixes.put(parts[0].trim(), parts[1].trim());
                newToOldPrefixes.put(parts[1].trim(), parts[0].trim());
            }
        }
    }

    public boolean isChangePrefixDisabled() {
        // Conversion is off when the switch (default on) is off, or when no valid pair was parsed.
        return !isOn("prefix.change.enable", true) || oldToNewPrefixes.isEmpty();
    }

    public boolean isOldPrefixNumber(String number) {
        // Only the first four characters are looked up, so an old prefix matches only when it is
        // four characters long. "01681234567" matches the key "0168", while "0381234567" does not.
        return number != null && number.length() >= 4 && oldToNewPrefixes.containsKey(number.substring(0, 4));
    }

    public Map<String, String> getOldToNewPrefixes() {
        // Both getters hand out the maps themselves, which the next load or update clears and
        // refills.
        return oldToNewPrefixes;
    }

    public Map<String, String> getNewToOldPrefixes() {
        return newToOldPrefixes;
    }

    // ---------------------------------------------------------------- lists from JSON values

    private JSONArray getJsonArray(String key) {
        String value = getConfigValue(key);
        // A missing key and malformed JSON both return null. Malformed JSON is also logged, and
        // every caller then returns an empty list.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            LogHelper.logInfo(TAG, "bad json in " + key, e);
            return null;
        }
    }

    /**
     * The wap tabs: a JSON array under "home.tab.wap" of {id, name, desc, link, img, imgAct,
     * imgMore, color}.
     */
    public ArrayList<FeedItem> getWapItems() {
        // Parsed anew on each call, so the result follows the latest update. Entries that are not
        // objects are skipped, and absent fields become "" through optString.
        ArrayList<FeedItem> items = new ArrayList<>();
        JSONArray array = getJsonArray("home.tab.wap");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                items.add(new FeedItem(o.optString("name"), o.optString("desc"), o.optString("link"),
                        o.optString("img"), o.optString("id"), o.optString("color"),
                        o.optString("imgAct"), o.optString("imgMore")));
            }
        }
        return items;
    }

    public ArrayList<FeedItem> getWapTabs() {
        return getWapItems();
    }

    public FeedItem getWapItemById(String id) {
        // Searches a freshly parsed list in order, returning the first item whose id matches. A
        // null id or no match gives null.
        if (id == null) {
            return null;
        }
        for (FeedItem item : getWapItems()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Tab order and badge counts: a JSON array under "home.tab.config" of {label, count, type,
     * idwap}.
     */
    public ArrayList<TabConfigEntry> getHomeTabConfigs() {
        ArrayList<TabConfigEntry> configs = new ArrayList<>();
        JSONArray array = getJsonArray("home.tab.config");
        if (array == null) {
            return configs;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                // When a field is absent, count becomes 0, type becomes -1 and idwap becomes null.
                configs.add(new TabConfigEntry(o.optString("label"), o.optInt("count"),
                        o.optInt("type", -1), o.optString("idwap", null)));
            }
        }
        return configs;
    }

    /**
     * Extra home menu entries: a JSON array under "home.more.items" of {icon, title, deeplink,
     * isNew}.
     */
    public ArrayList<MoreItem> getMoreItems() {
        ArrayList<MoreItem> items = new ArrayList<>();
        JSONArray array = getJsonArray("home.more.items");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                // isNew is false when absent.
                items.add(new MoreItem(o.optString("icon"), o.optString("title"), o.optString("deeplink"),
                        o.optBoolean("isNew")));
            }
        }
        return items;
    }

    public RegisterInfo getRegisterInfo() {
        // Each field is null when its key is missing from the config.
        return new RegisterInfo(getConfigValue("register.title"), getConfigValue("register.message"),
                getConfigValue("register.number"), getConfigValue("register.deeplink"));
    }

    public DataPackInfo getDataPackInfo() {
        // Both fields are null when their keys are missing.
        return new DataPackInfo(getConfigValue("datapack.msisdn"), getConfigValue("datapack.confirm"));
    }

    /**
     * What the register prompt shows and where it sends the user.
     */
    public static class RegisterInfo {
        private final String title;
        private final String message;
        private final String phoneNumber;
        private final String deepLink;

        public RegisterInfo(String title, String message, String phoneNumber, String deepLink) {
            this.title = title;
            this.message = message;
            this.phoneNumber = phoneNumber;
            this.deepLink = deepLink;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getDeepLink() {
            return deepLink;
        }
    }

    /**
     * The number data packages are bought from and the text asked before buying.
     */
    public static class DataPackInfo {
        private final String msisdn;
        private final String confirmMessage;

        public DataPackInfo(String msisdn, String confirmMessage) {
            this.msisdn = msisdn;
            this.confirmMessage = confirmMessage;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getConfirmMessage() {
            return confirmMessage;
        }
    }
}
