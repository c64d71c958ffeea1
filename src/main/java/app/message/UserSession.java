/*
 * Holds the device's signed-in account in memory as a volatile UserInfo2 snapshot, which is read
 * from and written through MyAccountDao. Per-account server options, one-time flags and session
 * times are kept in the app's private SharedPreferences. The state checks only mean something
 * after loadAccount has run: until then isAccountReady and isSessionExpired both answer false. A
 * non-null saveUserInfo, and clearAccountData, notify the registered listeners that are
 * RefreshListener instances. Most getters are thin aliases over a few core reads (getJidNumber,
 * getToken, getName, isValidAccount, isLoggedIn), so changing a core read changes every alias
 * built on it.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.database.MyAccountDao;
import app.response.AccountInfo;
import app.util3.LogHelper;

/**
 * The account of the user on this device: who is logged in (the my_account row of the
 * database), the login state and the per-account options the server sent at login, which are kept
 * in the app preferences. Callers reach it through ApplicationController.getAccountManager().
 */
public class UserSession {

    private static final String TAG = "UserSession";
    /**
     * Region used when the account has none or prepareAccount gets an empty code; isLocalUser
     * compares against it ignoring case, so a stored "vn" also counts.
     */
    private static final String DEFAULT_REGION = "VN";

    /**
     * Preference keys. clearAccountData removes fifteen of them; the language, translate, E2E,
     * revision, SSL, SML and dev values, the call-out intro and login prompt flags, the
     * played-game flags and the server time offset are kept across it.
     */
    private static final String PREF_ANONYMOUS = "PREF_ANONYMOUS_LOGIN";
    private static final String PREF_LANGUAGE = "PREF_LANGUAGE_CODE";
    private static final String PREF_OPERATOR = "PREF_CURRENT_OPERATOR";
    private static final String PREF_IS_OPERATOR = "PREF_IS_OPERATOR_USER";
    private static final String PREF_CALLOUT = "PREF_CALLOUT_STATE";
    private static final String PREF_DESKTOP = "PREF_DESKTOP_TYPE";
    private static final String PREF_VIP = "PREF_IS_VIP";
    private static final String PREF_AVNO_ENABLED = "PREF_AVNO_ENABLED";
    private static final String PREF_FIVE_DMAX = "PREF_FIVE_DMAX";
    private static final String PREF_FAKE_OFFLINE = "PREF_FAKE_OFFLINE";
    private static final String PREF_TRANSLATE = "PREF_TRANSLATE_ENABLED";
    private static final String PREF_E2E = "PREF_E2E_ENABLED";
    private static final String PREF_RESTRICTED = "PREF_ACCOUNT_RESTRICTED";
    private static final String PREF_DEACTIVATED = "PREF_ACCOUNT_DEACTIVATED";
    private static final String PREF_SESSION_TIME = "PREF_SESSION_TIME";
    private static final String PREF_REVISION = "PREF_ACCOUNT_REVISION";
    private static final String PREF_API_HEADER = "PREF_MOCHA_API_HEADER";
    private static final String PREF_SSL = "PREF_MOCHA_ENABLE_SSL";
    private static final String PREF_SML = "PREF_MOCHA_ENABLE_SML";
    private static final String PREF_DEV = "PREF_MOCHA_DEV";
    private static final String PREF_CALLOUT_INTRO = "PREF_CALLOUT_INTRO_SHOWN";
    private static final String PREF_PROMPT_SHOWN = "PREF_LOGIN_PROMPT_SHOWN";
    /**
     * A prefix rather than a whole key: isFirstTime appends the caller's key to it, giving one
     * flag per caller key.
     */
    private static final String PREF_GAME_PLAYED = "PREF_GAME_PLAYED_";
    private static final String PREF_ID_CARD_FRONT = "PREF_ID_CARD_FRONT";
    private static final String PREF_ID_CARD_BACK = "PREF_ID_CARD_BACK";
    private static final String PREF_TIME_DELTA = "PREF_SERVER_TIME_DELTA";
    /** Oldest app revision whose data is still accepted by the server. */
    private static final int MIN_REVISION = 1;
    /** First app revision that encrypts backups end to end. */
    private static final int E2E_REVISION = 35;

    private final ApplicationController app;
    private final SharedPreferences prefs;
    /**
     * The copy-on-write list lets a listener add or remove itself while notifyListeners is
     * iterating, without a ConcurrentModificationException. It is typed as Object, and only
     * RefreshListener instances are ever called.
     */
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    /**
     * Current account, or null when there is none. Methods copy it into a local before use, so a
     * concurrent clearUserInfo cannot turn it null between the null check and the call.
     */
    private volatile UserInfo2 userInfo;
    /**
     * Set by loadAccount and cleared only by resetDataLoaded; isAccountReady and isSessionExpired
     * both depend on it.
     */
    private volatile boolean accountLoaded = false;
    /**
     * Set by logout and setLoginRequired and cleared by markLoggedIn; it lives only in memory, so
     * it does not outlast the process.
     */
    private volatile boolean loginRequired = false;
    private volatile boolean processing = false;
    private volatile boolean registering = false;
    /**
     * True from startSession until clearSession or clearAccountData; markLoggedIn checks it so
     * that a repeated login keeps the first start time.
     */
    private volatile boolean sessionActive = false;
    /**
     * In-memory start time, 0 until startSession runs; getSessionTime falls back to it only when
     * no time is stored.
     */
    private long sessionStart;

    public UserSession(ApplicationController app) {
        this.app = app;
        // Every option below lives in the app-wide preference file, shared with any other code
        // that opens ApplicationController.PREF_NAME.
        this.prefs = app.getSharedPreferences(ApplicationController.PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- loading and saving

    /**
     * Reads the account row from the database; called on the data thread.
     */
    public synchronized void loadAccount() {
        // A null result (no row) is kept as is and counts as a guest state rather than an error.
        userInfo = MyAccountDao.getInstance(app).getMyAccount();
        // Set even when the row is missing, so readiness means the read has finished, not that an
        // account exists.
        accountLoaded = true;
        LogHelper.logDebug(TAG, "account loaded: " + (userInfo != null));
    }

    public void reloadAccount() {
        loadAccount();
    }

    public void loadUserInfo() {
        loadAccount();
    }

    public boolean isAccountLoaded() {
        return accountLoaded;
    }

    public void resetDataLoaded() {
        // After this, isAccountReady and isSessionExpired answer false until loadAccount runs
        // again.
        accountLoaded = false;
    }

    /** The account (or its absence, for a guest) has been read; the home's features list their guest entries then too. */
    public boolean isAccountReady() {
        return accountLoaded;
    }

    /**
     * Stores the account the server sent and makes it current.
     */
    public synchronized void saveUserInfo(UserInfo2 info) {
        // A null answer is ignored: the current account stays and listeners are not called.
        if (info == null) {
            return;
        }
        userInfo = info;
        // Memory is updated before the database, so readers on other threads already see the new
        // account while the write runs; listeners are then called on the caller's thread.
        MyAccountDao.getInstance(app).saveMyAccount(info);
        notifyListeners();
    }

    public void updateUserInfo(UserInfo2 info) {
        saveUserInfo(info);
    }

    public void updateCurrentUser(UserInfo info) {
        // Edits the live snapshot in place, so readers see the new fields even before they are
        // saved.
        UserInfo2 current = userInfo;
        if (info == null || current == null) {
            return;
        }
        // Name, gender and birthday are copied even when empty or null, replacing the stored ones;
        // the avatar path changes only when the new one is non-empty.
        current.setName(info.getName());
        current.setGender(info.getGender());
        current.setBirthdayString(info.getBirthday());
        if (!TextUtils.isEmpty(info.getAvatarPath())) {
            current.setAvatarPath(info.getAvatarPath());
        }
        saveUserInfo(current);
    }

    public void clearUserInfo() {
        // Unlike clearAccountData, this neither removes the stored options nor notifies listeners.
        userInfo = null;
        MyAccountDao.getInstance(app).deleteAllMyAccounts();
    }

    /**
     * Removes the account from this device: the database row and the per-account options.
     */
    public synchronized void clearAccountData() {
        clearUserInfo();
        // All keys are removed in one editor and written with apply, so they disappear together in
        // memory at once while the disk write happens in the background.
        prefs.edit().remove(PREF_ANONYMOUS).remove(PREF_OPERATOR).remove(PREF_IS_OPERATOR)
                .remove(PREF_CALLOUT).remove(PREF_DESKTOP).remove(PREF_VIP).remove(PREF_AVNO_ENABLED)
                .remove(PREF_FIVE_DMAX).remove(PREF_FAKE_OFFLINE).remove(PREF_RESTRICTED)
                .remove(PREF_DEACTIVATED).remove(PREF_SESSION_TIME).remove(PREF_API_HEADER)
                .remove(PREF_ID_CARD_FRONT).remove(PREF_ID_CARD_BACK).apply();
        // The session ends with the account, so markLoggedIn records a new start time after the
        // next login.
        sessionActive = false;
        notifyListeners();
    }

    public void clearAccountData(ApplicationController application) {
        clearAccountData();
    }

    public void clearAccount(Context context) {
        clearAccountData();
    }

    /**
     * The server refused the session: the account is dropped and, unless asked to keep it, the
     * login screen is shown next time.
     */
    public void logout(ApplicationController application, boolean keepLoginPrompt) {
        clearAccountData();
        // keepLoginPrompt true leaves loginRequired false, so isPromptShown then depends only on
        // the stored flag; false makes isPromptShown answer true.
        loginRequired = !keepLoginPrompt;
        // Flags a pending login on the application whichever prompt choice was made.
        application.setLoginPending(true);
    }

    /**
     * Sets up the account for a number about to log in with a code; the server's token arrives
     * once the login succeeds (TokenListener). The kept account is reused only for its own number.
     */
    public synchronized void prepareAccount(ApplicationController application, String number, String regionCode) {
        // The kept account is reused, with its other fields, only when its number equals the new
        // one. A different number, or no account, starts a blank UserInfo2, so nothing of another
        // number carries over. TextUtils.equals treats two nulls as equal.
        UserInfo2 info = userInfo != null && TextUtils.equals(number, userInfo.getJidNumber()) ? userInfo : new UserInfo2();
        info.setJidNumber(number);
        info.setActive(true);
        // An empty or null code falls back to VN; for example, prepareAccount(app, "123", "")
        // stores region VN.
        info.setRegionCode(TextUtils.isEmpty(regionCode) ? DEFAULT_REGION : regionCode);
        // Cleared before the save, so listeners notified by saveUserInfo already see a
        // non-anonymous login; the account stays invalid until a token is set.
        setAnonymousLogin(false);
        saveUserInfo(info);
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(Object listener) {
        // The contains check keeps each listener at most once, so registering it twice does not
        // double its callbacks; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Object listener : listeners) {
            // Listeners of any other type are stored but skipped.
            if (listener instanceof app.callbacks.RefreshListener) {
                ((app.callbacks.RefreshListener) listener).onDataLoaded();
            }
        }
    }

    public void refreshState() {
        notifyListeners();
    }

    // ---------------------------------------------------------------- state

    public boolean isValidAccount() {
        UserInfo2 info = userInfo;
        // All four must hold: the account is present, active, has a number and has a token. An
        // account from prepareAccount without a token is not valid yet.
        return info != null && info.isActive() && !TextUtils.isEmpty(info.getJidNumber())
                && !TextUtils.isEmpty(info.getToken());
    }

    public boolean isValid() {
        return isValidAccount();
    }

    public boolean isActive() {
        return isValidAccount();
    }

    public boolean isRegistered() {
        return isValidAccount();
    }

    public boolean isMochaActivated() {
        // Same rule as isLoggedIn.
        return isValidAccount() && !isAnonymousLogin();
    }

    public boolean isMochaEnabled() {
        return isMochaActivated();
    }

    public boolean isLoggedIn() {
        return isValidAccount() && !isAnonymousLogin();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isNotLoggedIn() {
        return !isLoggedIn();
    }

    public boolean isAnonymousLogin() {
        // Defaults to false, so a fresh install is not anonymous, just without an account.
        return prefs.getBoolean(PREF_ANONYMOUS, false);
    }

    public boolean isAnonymous() {
        return isAnonymousLogin();
    }

    public boolean isGuest() {
        // Exact negation of isLoggedIn: an anonymous login with a valid token still counts as a
        // guest.
        return !isValidAccount() || isAnonymousLogin();
    }

    public void setAnonymousLogin(boolean anonymous) {
        prefs.edit().putBoolean(PREF_ANONYMOUS, anonymous).apply();
    }

    public void setAnonymous(boolean anonymous) {
        setAnonymousLogin(anonymous);
    }

    public boolean isLocalUser() {
        // Reads the region through getRegionCode, so with no account this answers true, because
        // the default is VN.
        return DEFAULT_REGION.equalsIgnoreCase(getRegionCode());
    }

    public boolean isVietnam() {
        return isLocalUser();
    }

    public boolean isVietnamAccount() {
        return isLocalUser();
    }

    public boolean isDeactivated() {
        return prefs.getBoolean(PREF_DEACTIVATED, false);
    }

    public boolean isRestricted() {
        return prefs.getBoolean(PREF_RESTRICTED, false);
    }

    public boolean isChatDisabled() {
        // Either stored flag disables chat; both default to false and are removed by
        // clearAccountData.
        return isRestricted() || isDeactivated();
    }

    /** No session to go on with: the loaded account has no token, or there is none (a fresh install). */
    public boolean isSessionExpired() {
        // False before loadAccount even when there is no account. After it, a missing row or a row
        // with an empty token answers true.
        return accountLoaded && (userInfo == null || TextUtils.isEmpty(userInfo.getToken()));
    }

    public boolean isRevisionValid() {
        // With nothing stored, the default 1 passes, so this answers false only when a value below
        // 1 has been stored.
        return prefs.getInt(PREF_REVISION, MIN_REVISION) >= MIN_REVISION;
    }

    public boolean isValidRevision() {
        return isRevisionValid();
    }

    public int getE2eRevision() {
        return E2E_REVISION;
    }

    public void setLoginRequired(boolean required) {
        loginRequired = required;
    }

    public boolean isPromptShown() {
        // True when a logout in this process asked for the prompt, or when the stored flag is set.
        return loginRequired || prefs.getBoolean(PREF_PROMPT_SHOWN, false);
    }

    public void setLoginPending(boolean pending) {
        app.setLoginPending(pending);
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isRegistering() {
        return registering;
    }

    public void setRegistering(boolean registering) {
        this.registering = registering;
    }

    public boolean isFirstTime(String key) {
        String prefKey = PREF_GAME_PLAYED + key;
        // Reads and sets the flag in one call: the first call for a key answers true and stores
        // true, and every later call answers false. For example, isFirstTime("quiz") twice gives
        // true, then false.
        boolean first = !prefs.getBoolean(prefKey, false);
        if (first) {
            prefs.edit().putBoolean(prefKey, true).apply();
        }
        return first;
    }

    // ---------------------------------------------------------------- session

    /**
     * Marks the start of a chat session (the connection has logged in).
     */
    public void startSession() {
        // Also stored, so getSessionTime survives a process restart while sessionActive does not.
        sessionStart = System.currentTimeMillis();
        sessionActive = true;
        prefs.edit().putLong(PREF_SESSION_TIME, sessionStart).apply();
    }

    public void markLoggedIn() {
        // An existing start time is kept when a session is already active; the in-memory login
        // requirement is cleared either way.
        if (!sessionActive) {
            startSession();
        }
        loginRequired = false;
    }

    public void clearSession() {
        sessionActive = false;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public long getSessionTime() {
        // Falls back to the in-memory start, which is 0 before any session in this process.
        return prefs.getLong(PREF_SESSION_TIME, sessionStart);
    }

    /**
     * The current time on the server's clock (device time corrected by the last known offset).
     */
    public long getTimestamp() {
        // A missing offset counts as 0; for example, device time 1000 with a stored offset of -200
        // gives 800.
        return System.currentTimeMillis() + prefs.getLong(PREF_TIME_DELTA, 0);
    }

    public String getSessionId() {
        // Joins number and session time: number "123" and time 456 give "123_456". With no account
        // the number is null, and the string starts with "null_".
        return getJidNumber() + "_" + getSessionTime();
    }

    public String getSessionMsisdn(ApplicationController application) {
        // The application parameter is not used; the answer is the account number.
        return getJidNumber();
    }

    // ---------------------------------------------------------------- the user

    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    public UserInfo2 getCurrentUser() {
        return userInfo;
    }

    public UserInfo2 getCurrentAccount() {
        return userInfo;
    }

    public UserInfo2 getAccount() {
        return userInfo;
    }

    public AccountInfo getAccountInfo() {
        // Built fresh on each call from the current snapshot, so changing it does not change the
        // account.
        AccountInfo info = new AccountInfo();
        info.setCaption(getName());
        info.setNote(getJidNumber());
        info.setEnabled(isValidAccount());
        return info;
    }

    public String getJidNumber() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getJidNumber();
    }

    public String getMsisdn() {
        return getJidNumber();
    }

    public String getMyMsisdn() {
        return getJidNumber();
    }

    public String getPhoneNumber() {
        return getJidNumber();
    }

    public String getMyNumber() {
        return getJidNumber();
    }

    public String getCurrentNumber() {
        return getJidNumber();
    }

    public String getOwnNumber() {
        return getJidNumber();
    }

    public String getUserNumber() {
        return getJidNumber();
    }

    /** The account's name, as its callers show and send it (getName: the number when it has none). */
    public String getUserName() {
        return getName();
    }

    public String getUsername() {
        return getJidNumber();
    }

    public String getUserId() {
        return getJidNumber();
    }

    public String getCurrentUserId() {
        return getJidNumber();
    }

    public String getUserCode() {
        return getJidNumber();
    }

    public String getJid() {
        return getJidNumber();
    }

    public String getMyJid() {
        return getJidNumber();
    }

    public String getToken() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getToken();
    }

    public String getAccountToken() {
        return getToken();
    }

    public String getPassword() {
        return getToken();
    }

    public String getSavedPassword() {
        return getToken();
    }

    public String getSecretKey() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getSecretKey();
    }

    public String getSecurityKey() {
        return getSecretKey();
    }

    public String getSessionKey() {
        return getSecretKey();
    }

    /** The account's name to show, its number when it has none (as the screens that show it take it). */
    public String getName() {
        UserInfo2 info = userInfo;
        String name = info == null ? null : info.getName();
        // An empty or null name falls back to the number, which is itself null when there is no
        // account.
        return TextUtils.isEmpty(name) ? getJidNumber() : name;
    }

    public String getMyName() {
        return getName();
    }

    public String getDisplayName() {
        String name = getName();
        // getName already applies the same fallback, so this always equals getName.
        return TextUtils.isEmpty(name) ? getJidNumber() : name;
    }

    public String getRegionCode() {
        UserInfo2 info = userInfo;
        String region = info == null ? null : info.getRegionCode();
        // An empty or missing region gives VN, so this never returns null.
        return TextUtils.isEmpty(region) ? DEFAULT_REGION : region;
    }

    public String getRegion() {
        return getRegionCode();
    }

    public String getCountryCode() {
        return getRegionCode();
    }

    public String getAvatarPath() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getAvatarPath();
    }

    public String getAvatar() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getAvatar();
    }

    public String getAvatarUrl() {
        return getAvatar();
    }

    public String getLastChangeAvatar() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getLastChangeAvatar();
    }

    public String getAvatarKey() {
        return getLastChangeAvatar();
    }

    public void setAvatarPath(String path) {
        UserInfo2 info = userInfo;
        if (info != null) {
            info.setAvatarPath(path);
            // Does nothing without an account; otherwise it saves the whole row and notifies
            // listeners.
            saveUserInfo(info);
        }
    }

    public void updateAvatarPath(String path) {
        setAvatarPath(path);
    }

    /**
     * Keeps the picked picture as the avatar and uploads it.
     */
    public void changeAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Stored locally first, so the new picture shows before any upload. Without any account
        // the path is not kept either.
        setAvatarPath(path);
        uploadAvatar(path);
    }

    public void uploadAvatar(String path) {
        // Skipped for an empty path or an invalid account, so a guest never starts an upload.
        if (!TextUtils.isEmpty(path) && isValidAccount()) {
            app.getTimerManager().uploadAvatar(path, null);
        }
    }

    /**
     * Makes the app folders ready before a picture is taken or picked for the avatar.
     */
    public void prepareChangeAvatar() {
        app.createAppDirectories();
    }

    public void prepareMediaPick() {
        app.createAppDirectories();
    }

    public String getAvnoNumber() {
        UserInfo2 info = userInfo;
        return info == null ? null : info.getAvnoNumber();
    }

    public boolean hasAvnoNumber() {
        return !TextUtils.isEmpty(getAvnoNumber());
    }

    /**
     * Stores the virtual (AVNO) number just registered for the account and saves the profile.
     */
    public void setVirtualNumber(String virtualNumber) {
        UserInfo2 info = userInfo;
        if (info != null) {
            // Changes only the AVNO field of the live snapshot, then saves the whole row; without
            // an account the number is dropped.
            info.setAvnoNumber(virtualNumber);
            saveUserInfo(info);
        }
    }

    public void setIdCardFront(String link) {
        prefs.edit().putString(PREF_ID_CARD_FRONT, link).apply();
    }

    public void setIdCardBack(String link) {
        prefs.edit().putString(PREF_ID_CARD_BACK, link).apply();
    }

    public boolean isIdCardVerified() {
        // Both links must be non-empty; a single side, or both sides removed by clearAccountData,
        // counts as not verified.
        return !TextUtils.isEmpty(prefs.getString(PREF_ID_CARD_FRONT, null))
                && !TextUtils.isEmpty(prefs.getString(PREF_ID_CARD_BACK, null));
    }

    public boolean isShowBirthday() {
        UserInfo2 info = userInfo;
        // The stored hidden flag is the inverse of showing; with no account the birthday is not
        // shown.
        return info != null && !info.isHidden();
    }

    public void setShowBirthday(boolean show) {
        UserInfo2 info = userInfo;
        if (info == null) return;
        info.setHidden(!show);
        saveUserInfo(info);
    }

    public String getDeviceId() {
        // Read from the platform's secure settings on each call; it is not cached here.
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---------------------------------------------------------------- language

    public String getLanguageCode() {
        // A stored choice wins. Otherwise it uses the device locale's language, for example "en",
        // read on each call so it follows locale changes.
        return prefs.getString(PREF_LANGUAGE, getDeviceLanguage());
    }

    public String getLanguage() {
        return getLanguageCode();
    }

    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDefaultLanguage() {
        return getDeviceLanguage();
    }

    // ---------------------------------------------------------------- options from the server

    public String getCurrOperator() {
        // An empty string rather than null when no operator is stored, including after
        // clearAccountData.
        return prefs.getString(PREF_OPERATOR, "");
    }

    public String getCurrentOperator() {
        return getCurrOperator();
    }

    public String getOperator() {
        return getCurrOperator();
    }

    public boolean isOperatorUser() {
        return prefs.getBoolean(PREF_IS_OPERATOR, false);
    }

    public boolean isOperatorAccount() {
        return isOperatorUser();
    }

    public boolean isHomeOperator() {
        return isOperatorUser();
    }

    public boolean isViettel() {
        return isOperatorUser();
    }

    public boolean isInNetwork() {
        return isOperatorUser();
    }

    public boolean isSpecialAccount() {
        // Both stored flags must be true.
        return isOperatorUser() && isVip();
    }

    public boolean isVip() {
        return prefs.getBoolean(PREF_VIP, false);
    }

    public boolean isSavingEligible() {
        // Needs a logged-in, non-anonymous account plus the stored operator flag.
        return isLoggedIn() && isOperatorUser();
    }

    public boolean isUmoneyEligible() {
        return isLoggedIn() && isOperatorUser();
    }

    /**
     * Call-out state the server gave the account: 0 none, 1 allowed, 2 allowed and preferred.
     */
    public int getCallout() {
        return prefs.getInt(PREF_CALLOUT, 0);
    }

    public int getCallOut() {
        return getCallout();
    }

    public boolean isCallOutAvailable() {
        // Any positive state counts, so both 1 and 2 make call-out available; a stored 0, or
        // nothing stored, gives false.
        return isLoggedIn() && getCallout() > 0;
    }

    public boolean isCallOutAllowed() {
        return isCallOutAvailable();
    }

    public boolean isCallOutEnabled() {
        return isCallOutAvailable();
    }

    public boolean isCalloutEligible() {
        return isCallOutAvailable();
    }

    public boolean isCallOutPreferred() {
        // Only state 2 counts; state 1 is available but not preferred.
        return isLoggedIn() && getCallout() == 2;
    }

    public boolean shouldShowCallOutIntro() {
        // Returns true once: the first call with call-out available stores the shown flag, and
        // later calls answer false. The flag survives clearAccountData.
        if (!isCallOutAvailable() || prefs.getBoolean(PREF_CALLOUT_INTRO, false)) {
            return false;
        }
        prefs.edit().putBoolean(PREF_CALLOUT_INTRO, true).apply();
        return true;
    }

    public boolean isCallEnabled() {
        return isLoggedIn();
    }

    public boolean isVoipEnabled() {
        return isLoggedIn();
    }

    public boolean isVideoCallEnabled() {
        return isLoggedIn();
    }

    public boolean isCallFreeEnabled() {
        return isLoggedIn() && isOperatorUser();
    }

    public boolean isFreeChatEnabled() {
        return isLoggedIn();
    }

    public boolean isSmsEnabled() {
        // Needs a logged-in account whose region is VN, compared ignoring case.
        return isLoggedIn() && isLocalUser();
    }

    public boolean isSmsAllowed() {
        return isSmsEnabled();
    }

    public boolean isStatusEnabled() {
        return isLoggedIn();
    }

    public boolean isLabelEnabled() {
        return isLoggedIn();
    }

    public boolean isShowAll() {
        // True unless the restricted flag is stored.
        return !isRestricted();
    }

    public boolean isMobileVerified() {
        return isLoggedIn();
    }

    public boolean is2GNetwork() {
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service counts as an unknown type, which is not 2G.
            int type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
            // GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G; any other type, including unknown,
            // does not.
            return type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE
                    || type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT
                    || type == TelephonyManager.NETWORK_TYPE_IDEN;
        } catch (SecurityException e) {
            // If the platform refuses the read for lack of phone-state permission, the answer is
            // "not 2G" rather than a failure.
            return false;
        }
    }

    public int getDesktop() {
        // 0 when nothing is stored, including after clearAccountData.
        return prefs.getInt(PREF_DESKTOP, 0);
    }

    public int getDesktopType() {
        return getDesktop();
    }

    /** Whether a desktop session is linked (the desktop value), as signed requests send it. */
    public int getDesktopFlag() {
        return getDesktop();
    }

    public boolean isAvnoEnabled() {
        return prefs.getBoolean(PREF_AVNO_ENABLED, false);
    }

    /**
     * Keeps the account's states from the server's answer on the account (user info): whether it
     * is a subscriber of the carrier, its call-out state and whether virtual numbers are offered.
     */
    public void saveAccountStates(JSONObject answer) {
        // Missing fields read as 0 through optInt, so an answer without them sets both flags false
        // and call-out to 0; only a value of exactly 1 turns a flag on. A null answer throws.
        prefs.edit().putBoolean(PREF_IS_OPERATOR, answer.optInt("operatorUser") == 1)
                .putInt(PREF_CALLOUT, answer.optInt("callout"))
                .putBoolean(PREF_AVNO_ENABLED, answer.optInt("avno") == 1).apply();
    }

    public boolean isFiveDmaxEnabled() {
        return prefs.getBoolean(PREF_FIVE_DMAX, false);
    }

    public boolean isFakeOfflineEnabled() {
        return prefs.getBoolean(PREF_FAKE_OFFLINE, false);
    }

    public boolean isTranslateEnabled() {
        // Defaults to true, unlike the other feature flags, and clearAccountData does not remove
        // it.
        return prefs.getBoolean(PREF_TRANSLATE, true);
    }

    public boolean isE2eEnabled() {
        return prefs.getBoolean(PREF_E2E, false);
    }

    public String getMochaApiHeader() {
        return prefs.getString(PREF_API_HEADER, "");
    }

    public String getApiHeader() {
        return getMochaApiHeader();
    }

    public String getApiKey() {
        return getMochaApiHeader();
    }

    public void setSsl(int ssl) {
        prefs.edit().putInt(PREF_SSL, ssl).apply();
    }

    public void setSml(boolean sml) {
        prefs.edit().putBoolean(PREF_SML, sml).apply();
    }

    public boolean isDev() {
        return prefs.getBoolean(PREF_DEV, false);
    }

    public void setDev(boolean dev) {
        prefs.edit().putBoolean(PREF_DEV, dev).apply();
    }

    /**
     * Asks the server configuration to be fetched again on the next start.
     */
    public void reloadServer() {
        app.getSettingsManager().clearSettings();
    }
}
