/*
 * Holds the app-wide state that other code reaches through getInstance: lazily made managers, the
 * shared preferences, screen metrics, an executor and the current activity. onCreate sets the
 * static instance, installs the crash handler, prepares preferences, metrics, the database and
 * notification channels, and then starts the load thread. That thread runs the load steps one
 * after another, each in its own try, sets dataReady, notifies listeners, registers the contact
 * observer on the main looper and connects when the account is valid. Many getters are aliases of
 * one another, and each manager is created under one lock, so all callers share one instance.
 */
package com.jalrolix.mocha.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.HomeTabsFragment;
import app.database.AppDatabase;
import app.database.MessageDao;
import app.helper.AppConstants;
import app.helper.CrashReporter;
import app.report.ErrorReporter;
import app.helper.EventDispatcher;
import app.helper.PopupManager;
import app.message.ActivityState;
import app.message.AppSettings;
import app.message.AvatarLoader;
import app.message.BatchProcessor;
import app.message.CallManager;
import app.message.ContactBusiness;
import app.message.ContactSyncManager;
import app.message.CountryCodes;
import app.message.FeedManager;
import app.message.ImageProfileBusiness;
import app.message.ItemCacheManager;
import app.message.MediaUploader;
import app.message.MessageManager;
import app.message.MusicSessionManager;
import app.message.NotificationSettings;
import app.message.StickerManager;
import app.message.StrangerManager;
import app.message.StringListStore;
import app.message.UserSession;
import app.util3.LogHelper;
import app.xmpp.XmppManager;
import music.MusicPlayer;

/**
 * The application object. Android creates it from the manifest; it creates each manager once, on
 * first use, and hands them out to the rest of the program. The stored data (account, contacts,
 * threads, stickers) is loaded from the database on a background thread started in onCreate;
 * isDataReady turns true when that load is done.
 */
public class ApplicationController extends Application implements androidx.work.Configuration.Provider {

    private static final String TAG = "ApplicationController";
    /**
     * Name of the app's single private preferences file; getPreferences and getPref return it, and
     * clearUserData wipes it.
     */
    public static final String PREF_NAME = "com.jalrolix.reeng.app";
    private static final String PREF_FIRST_INSTALL = "PREF_FIRST_INSTALL";
    private static final String PREF_SMS_REGISTERED = "PREF_SMS_REGISTERED";
    private static final String APP_FOLDER = "Mocha";
    /**
     * The job id under which startIMService enqueues work for IMServiceNew; JobIntentService
     * expects the same id for every enqueue to one service.
     */
    private static final int IM_SERVICE_JOB_ID = 1000;

    /**
     * Set in onCreate; getInstance and self return null before the application object has been
     * created.
     */
    private static ApplicationController instance;

    /**
     * Guards the creation of each lazily made manager below, so the load thread and the UI thread
     * receive the same instance.
     */
    private final Object managerLock = new Object();
    private UserSession userSession;
    private MessageManager messageManager;
    private ContactBusiness contactBusiness;
    private AvatarLoader avatarLoader;
    private AppSettings appSettings;
    private StrangerManager strangerManager;
    private XmppManager xmppManager;
    private FeedManager feedManager;
    private ItemCacheManager officialAccounts;
    private MusicSessionManager musicSessionManager;
    private CallManager callManager;
    private StickerManager stickerManager;
    private ImageProfileBusiness imageProfileBusiness;
    private MediaUploader mediaUploader;
    private StringListStore blockList;
    private CountryCodes countryCodes;
    private MusicPlayer musicPlayer;
    private ActivityState activityState;
    private Gson gson;
    private ExecutorService executorService;
    private SharedPreferences preferences;
    /**
     * A copy-on-write list, so a reader can iterate it while another thread adds to it without a
     * ConcurrentModificationException.
     */
    private final java.util.concurrent.CopyOnWriteArrayList<app.chat.SmsEvent> receivedSms = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final DebugManager debugManager = new DebugManager();

    /**
     * These flags are volatile because the load and reload threads write them while the UI thread
     * reads them.
     */
    private volatile boolean dataReady = false;
    private volatile boolean contactsReady = false;
    private volatile boolean loginPending = false;
    private Thread loadDataThread;
    private Thread contactReloadThread;
    private BaseSlidingFragmentActivity currentActivity;
    private HomeTabsFragment uiListener;
    private ContentObserver smsOtpObserver;
    private Handler mainHandler;

    /**
     * Filled once by readScreenMetrics in onCreate; nothing here updates them on rotation or a
     * display change.
     */
    private int screenShortSide;
    private int screenLongSide;
    private int statusBarHeight;
    private double displayDensity;

    public static ApplicationController getInstance() {
        return instance;
    }

    public static ApplicationController self() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first, so any code run by the steps below can already reach it
        // through getInstance.
        instance = this;
        // Installed before the rest of startup, so an uncaught exception in the following steps
        // already goes to CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        mainHandler = new Handler(Looper.getMainLooper());
        // Set before the load thread starts, so getPreferences is non-null for everything that
        // runs after onCreate.
        preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        readScreenMetrics();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(com.jalrolix.mocha35.R.xml.remote_config_defaults);
        AppDatabase.getInstance(this);
        activityState = new ActivityState(this);
        // ActivityState receives every activity's lifecycle callbacks; isForeground and
        // setForeground go through it.
        registerActivityLifecycleCallbacks(activityState);
        // the popups' context (menus, confirm dialogs), which the screens' popups build on
        PopupManager.getInstance().setContext(this);
        createNotificationChannels();
        EventDispatcher.getInstance().onApplicationInit(this);
        // The load starts last, after everything above has been set up.
        startLoadDataThread();
    }

    // ---------------------------------------------------------------- data loading

    /**
     * Loads the account, then contacts, threads and stickers from the database on one background
     * thread. Listeners learn of the end through EventDispatcher and the UI listener; SplashActivity
     * waits for the account through an InitAccountEvent.
     */
    public synchronized void startLoadDataThread() {
        // While a load is still running, the call returns and that load carries on; a request made
        // meanwhile does not restart it.
        if (loadDataThread != null && loadDataThread.isAlive()) {
            return;
        }
        // dataReady is cleared here and set again only after loadData returns or throws, so
        // isDataReady reads false for the whole load.
        dataReady = false;
        loadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps the load from competing with the UI thread for the
                // CPU.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                long start = System.currentTimeMillis();
                try {
                    loadData();
                } catch (Exception e) {
                    LogHelper.logError(TAG, "load data", e);
                }
                // Set even when a step failed, because failures are logged rather than rethrown;
                // listeners are notified in either case.
                dataReady = true;
                LogHelper.logDebug(TAG, "load data take " + (System.currentTimeMillis() - start) + " ms");
                onDataLoaded();
            }
        }, "LoadDataThread");
        // A daemon thread does not keep the VM alive by itself.
        loadDataThread.setDaemon(true);
        loadDataThread.start();
    }

    /**
     * Each part is loaded on its own: a part that fails is logged and the others still load.
     */
    private void loadData() {
        loadPart("account", new Runnable() {
            @Override
            public void run() {
                getAccountManager().loadAccount();
            }
        });
        // Posted right after the account step and before the longer ones, whether or not the
        // account loaded.
        EventBus.getDefault().post(new SplashActivity.InitAccountEvent());
        loadPart("settings", new Runnable() {
            @Override
            public void run() {
                getSettingsManager().loadSettings();
            }
        });
        loadPart("contacts", new Runnable() {
            @Override
            public void run() {
                loadContacts();
            }
        });
        // Set here too because loadContacts sets the flag only at its end: if that step throws,
        // the flag would otherwise stay false until a reload.
        contactsReady = true;
        // Threads load after the account, settings and contacts steps, in this fixed order.
        loadPart("threads", new Runnable() {
            @Override
            public void run() {
                getMessageManager().loadAllData();
            }
        });
        loadPart("plain texts", new Runnable() {
            @Override
            public void run() {
                // text rows that a database from before is_encrypt kept plain are encrypted in the background
                new BatchProcessor(MessageDao.getInstance(ApplicationController.this), ApplicationController.this).start();
            }
        });
        loadPart("stickers", new Runnable() {
            @Override
            public void run() {
                getLocalStore().loadAll();
            }
        });
        loadPart("official accounts", new Runnable() {
            @Override
            public void run() {
                getSearchManager().loadItems();
            }
        });
        loadPart("block list", new Runnable() {
            @Override
            public void run() {
                getRoomManager().load();
            }
        });
        loadPart("strangers", new Runnable() {
            @Override
            public void run() {
                getPushManager().init();
            }
        });
        loadPart("image profiles", new Runnable() {
            @Override
            public void run() {
                getAppMessageManager().init();
            }
        });
    }

    /**
     * Catches Exception only, logs it with the step's name and returns, so the next step still
     * runs.
     */
    private void loadPart(String name, Runnable part) {
        try {
            part.run();
        } catch (Exception e) {
            LogHelper.logError(TAG, "load " + name, e);
        }
    }

    private void loadContacts() {
        // The flag is false while contacts are being read, so isContactsReady tells a reader the
        // lists are not complete.
        contactsReady = false;
        ContactBusiness contacts = getContactManager();
        contacts.loadAllContacts();
        contacts.initNonContacts();
        contacts.initPhoneNumberList();
        contactsReady = true;
        // Listeners hear of the change only when all three contact steps finished without an
        // exception.
        EventDispatcher.getInstance().notifyContactsChanged();
    }

    /**
     * Runs on the load thread; only the observer registration and the UI listener call are posted
     * to the main thread.
     */
    private void onDataLoaded() {
        // Both notifications go out from the load thread, so their receivers run there unless they
        // switch threads themselves.
        EventDispatcher.getInstance().notifyDataLoaded();
        EventDispatcher.getInstance().notifyPostLoadComplete();
        // from now on a change of the phone book is synced (the observer's handler is the main
        // looper's); a reload of the data registers it once again, not twice
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContactSyncManager contactSync = ContactSyncManager.getInstance(ApplicationController.this);
                contactSync.unregisterContactObserver();
                contactSync.registerContactObserver();
            }
        });
        // The listener is read once into a local, so a later setUiListener(null) cannot take away
        // the posted call's target.
        final HomeTabsFragment listener = uiListener;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after the observer task posted just before it, since
                    // the handler runs its tasks in order.
                    listener.onDataReady();
                }
            });
        }
        // connectByToken also returns early when the account is invalid or the connection is
        // already authenticated.
        if (getAccountManager().isValidAccount()) {
            connectByToken(true);
        }
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public boolean isDataLoaded() {
        return dataReady;
    }

    public boolean isContactsReady() {
        return contactsReady;
    }

    /**
     * Reads the contacts again on a background thread (e.g. after the contact permission was
     * granted); a reload already running is not started twice.
     */
    public synchronized void startContactReload() {
        // As with the main load, a reload still running turns this call into a no-op.
        if (contactReloadThread != null && contactReloadThread.isAlive()) {
            return;
        }
        contactReloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadContacts();
                } catch (Exception e) {
                    LogHelper.logError(TAG, "reload contacts", e);
                    // A failed reload still sets the flag, since loadContacts cleared it when it
                    // began.
                    contactsReady = true;
                }
            }
        }, "ContactReloadThread");
        contactReloadThread.setDaemon(true);
        contactReloadThread.start();
    }

    /**
     * Drops what is loaded and loads everything again from the database.
     */
    public void reloadData() {
        // The flag is cleared before the call, so it reads false even when a running load makes
        // startLoadDataThread return without starting another.
        dataReady = false;
        startLoadDataThread();
    }

    public void setUiListener(HomeTabsFragment listener) {
        this.uiListener = listener;
    }

    // ---------------------------------------------------------------- managers

    public UserSession getAccountManager() {
        // Every manager getter follows this pattern: created on the first call under managerLock
        // and returned from then on; the aliases that follow each getter call it and share the
        // instance.
        synchronized (managerLock) {
            if (userSession == null) {
                userSession = new UserSession(this);
            }
            return userSession;
        }
    }

    public UserSession getUserSession() {
        return getAccountManager();
    }

    public UserSession getAccountBusiness() {
        return getAccountManager();
    }

    public UserSession getReengAccountBusiness() {
        return getAccountManager();
    }

    public MessageManager getMessageManager() {
        synchronized (managerLock) {
            if (messageManager == null) {
                messageManager = new MessageManager(this);
            }
            return messageManager;
        }
    }

    public MessageManager getMessageBusiness() {
        return getMessageManager();
    }

    /** The account the phone-number helpers read (own number, region). */
    public UserSession blockThreadBackAccountManager() {
        return getAccountManager();
    }

    public com.jalrolix.mocha.database.model.UserInfo2 getCurrentUser() {
        return getAccountManager().getCurrentUser();
    }

    public MessageManager getThreadManager() {
        return getMessageManager();
    }

    public MessageManager getThreadBusiness() {
        return getMessageManager();
    }

    public MessageManager getDatabaseManager() {
        return getMessageManager();
    }

    public ContactBusiness getContactManager() {
        synchronized (managerLock) {
            if (contactBusiness == null) {
                contactBusiness = new ContactBusiness(this);
                // The follow-up setup runs inside the lock, before the instance is returned, so no
                // caller receives a manager whose setup has not run; the search, media, sticker
                // and room managers work the same way.
                contactBusiness.initDependencies();
            }
            return contactBusiness;
        }
    }

    public ContactBusiness getContactBusiness() {
        return getContactManager();
    }

    public ContactBusiness getDataManager() {
        return getContactManager();
    }

    public ContactBusiness getNumberDirectory() {
        return getContactManager();
    }

    public AvatarLoader getCallManager() {
        synchronized (managerLock) {
            if (avatarLoader == null) {
                avatarLoader = new AvatarLoader(this);
            }
            return avatarLoader;
        }
    }

    public AvatarLoader getAvatarLoader() {
        return getCallManager();
    }

    public AvatarLoader getAvatarManager() {
        return getCallManager();
    }

    public AvatarLoader getAvatarHelper() {
        return getCallManager();
    }

    public AppSettings getSettingsManager() {
        synchronized (managerLock) {
            if (appSettings == null) {
                appSettings = new AppSettings(this);
            }
            return appSettings;
        }
    }

    public AppSettings getConfigBusiness() {
        return getSettingsManager();
    }

    public AppSettings getAppPreferences() {
        return getSettingsManager();
    }

    public StrangerManager getPushManager() {
        synchronized (managerLock) {
            if (strangerManager == null) {
                strangerManager = new StrangerManager(this);
            }
            return strangerManager;
        }
    }

    public StrangerManager getStrangerManager() {
        return getPushManager();
    }

    public XmppManager getChatClient() {
        synchronized (managerLock) {
            if (xmppManager == null) {
                xmppManager = new XmppManager(this);
            }
            return xmppManager;
        }
    }

    public XmppManager getXmppManager() {
        return getChatClient();
    }

    public FeedManager getInviteManager() {
        synchronized (managerLock) {
            if (feedManager == null) {
                feedManager = new FeedManager(this);
            }
            return feedManager;
        }
    }

    public FeedManager getFeedManager() {
        return getInviteManager();
    }

    public ItemCacheManager getSearchManager() {
        synchronized (managerLock) {
            if (officialAccounts == null) {
                officialAccounts = new ItemCacheManager(this);
                officialAccounts.initDatabase();
            }
            return officialAccounts;
        }
    }

    public ItemCacheManager getOfficialAccountBusiness() {
        return getSearchManager();
    }

    public MusicSessionManager getMediaManager() {
        synchronized (managerLock) {
            if (musicSessionManager == null) {
                musicSessionManager = new MusicSessionManager(this);
                musicSessionManager.init();
            }
            return musicSessionManager;
        }
    }

    public MusicSessionManager getMusicManager() {
        return getMediaManager();
    }

    public CallManager getReportManager() {
        synchronized (managerLock) {
            if (callManager == null) {
                callManager = new CallManager(this);
            }
            return callManager;
        }
    }

    public StickerManager getLocalStore() {
        synchronized (managerLock) {
            if (stickerManager == null) {
                stickerManager = new StickerManager(this);
                stickerManager.initialize();
            }
            return stickerManager;
        }
    }

    public ImageProfileBusiness getAppMessageManager() {
        synchronized (managerLock) {
            if (imageProfileBusiness == null) {
                imageProfileBusiness = new ImageProfileBusiness(this);
            }
            return imageProfileBusiness;
        }
    }

    public MediaUploader getTimerManager() {
        synchronized (managerLock) {
            if (mediaUploader == null) {
                mediaUploader = new MediaUploader(this);
            }
            return mediaUploader;
        }
    }

    public StringListStore getRoomManager() {
        synchronized (managerLock) {
            if (blockList == null) {
                blockList = new StringListStore(this);
                blockList.init();
            }
            return blockList;
        }
    }

    public StringListStore getStringListStore() {
        return getRoomManager();
    }

    public CountryCodes getFriendManager() {
        synchronized (managerLock) {
            if (countryCodes == null) {
                countryCodes = new CountryCodes(this);
            }
            return countryCodes;
        }
    }

    public MusicPlayer getMediaCache() {
        synchronized (managerLock) {
            if (musicPlayer == null) {
                musicPlayer = new MusicPlayer(this);
            }
            return musicPlayer;
        }
    }

    public MusicPlayer getPlayerController() {
        return getMediaCache();
    }

    public ActivityState getActivityState() {
        // Null before onCreate, since it is made there and not lazily.
        return activityState;
    }

    public ActivityState getThreadCache() {
        return activityState;
    }

    public NotificationSettings getContactCache() {
        // Not cached here; each call asks NotificationSettings for its instance.
        return NotificationSettings.getInstance(this);
    }

    /** SMS received while logged in, kept so they can be answered from the app. */
    public java.util.List<app.chat.SmsEvent> getFileCache() {
        // The live list is returned, not a copy, so a caller's additions and removals change the
        // app's list.
        return receivedSms;
    }

    public DebugManager getDebugManager() {
        return debugManager;
    }

    /** Switches the app's debug logging on or off. */
    public class DebugManager {
        public void setEnabled(boolean enabled) {
            LogHelper.setLoggingEnabled(enabled, ApplicationController.this);
        }
    }

    // ---------------------------------------------------------------- utilities

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences getPref() {
        return preferences;
    }

    /**
     * The library keeps one PhoneNumberUtil; this only forwards to it.
     */
    public PhoneNumberUtil getPhoneNumberUtil() {
        return PhoneNumberUtil.getInstance();
    }

    public synchronized Gson getGson() {
        // Created once; this method locks on the application object, not on managerLock.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // A fixed pool of three threads: at most three tasks run at once, and the rest wait in
            // its queue.
            executorService = Executors.newFixedThreadPool(3);
        }
        return executorService;
    }

    public ExecutorService getExecutor() {
        return getExecutorService();
    }

    public boolean isFirstInstall() {
        // True when the key was never written, as on a fresh install or after clearUserData
        // cleared the preferences.
        return preferences.getBoolean(PREF_FIRST_INSTALL, true);
    }

    public void setFirstInstall(boolean firstInstall) {
        // apply writes to disk in the background, while the value in memory changes at once.
        preferences.edit().putBoolean(PREF_FIRST_INSTALL, firstInstall).apply();
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public void setLoginPending(boolean loginPending) {
        // Kept in memory only, so it is false again after the process restarts.
        this.loginPending = loginPending;
    }

    public void setSmsRegistered(boolean registered) {
        preferences.edit().putBoolean(PREF_SMS_REGISTERED, registered).apply();
    }

    public boolean isForeground() {
        return activityState != null && activityState.isForeground();
    }

    public void setForeground(boolean foreground) {
        if (activityState != null) {
            // Both ActivityState flags are set together and always opposite each other.
            activityState.setForeground(foreground);
            activityState.setBackground(!foreground);
        }
    }

    public BaseSlidingFragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseSlidingFragmentActivity activity) {
        // A plain field: it returns the last activity that set itself, or null before any did.
        this.currentActivity = activity;
    }

    /**
     * True when the backup was made by this user with an app revision that already encrypted
     * end to end, so its key can be used as is.
     */
    public boolean isE2eSupported(int revision, String userId) {
        UserSession session = getAccountManager();
        // With an own E2E revision of 5, for example, revision 7 with the user's own JID number
        // gives true; revision 4, an empty id or another number gives false.
        return revision >= session.getE2eRevision() && !TextUtils.isEmpty(userId)
                && userId.equals(session.getJidNumber());
    }

    // ---------------------------------------------------------------- screen and lists

    private void readScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The sides do not depend on orientation: a 1080 by 2340 display gives 1080 and 2340
        // whether it is held upright or sideways.
        screenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        displayDensity = metrics.density;
        // Looks up the platform's status bar height by name; 0 means the platform has no such
        // dimension.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24 dp, which at density 2.75 is 66 px; the cast drops any fraction.
        statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : (int) (24 * metrics.density);
    }

    public int getScreenShortSide() {
        return screenShortSide;
    }

    public int getScreenLongSide() {
        return screenLongSide;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public double getDisplayDensity() {
        return displayDensity;
    }

    public int getCornerRadius() {
        // 8 dp in pixels, truncated: density 2.75 gives 22, density 3 gives 24.
        return (int) (8 * displayDensity);
    }

    /**
     * Scroll listener for lists with images: image loading is paused while the list flings and
     * resumed when it settles; the caller's listener, if any, is told of every event.
     */
    public RecyclerView.OnScrollListener createRecyclerScroll(final RecyclerView.OnScrollListener listener) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only SETTLING, the fling after a drag, pauses Glide; DRAGGING and IDLE resume
                // it, so images keep loading while a finger moves the list.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    com.bumptech.glide.Glide.with(ApplicationController.this).pauseRequests();
                } else {
                    com.bumptech.glide.Glide.with(ApplicationController.this).resumeRequests();
                }
                // The wrapped listener is called after Glide was paused or resumed; with a null
                // listener only the pausing and resuming happen.
                if (listener != null) {
                    listener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) {
                    listener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
    }

    public RecyclerView.OnScrollListener getRecyclerScrollListener(RecyclerView.OnScrollListener listener) {
        return createRecyclerScroll(listener);
    }

    public RecyclerView.OnScrollListener getScrollListener(RecyclerView.OnScrollListener listener) {
        return createRecyclerScroll(listener);
    }

    public RecyclerView.OnScrollListener wrapScrollListener(RecyclerView.OnScrollListener listener) {
        return createRecyclerScroll(listener);
    }

    // ---------------------------------------------------------------- files

    public File getAppDirectory() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the app folder
        // then goes under the internal files directory.
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        return new File(base, APP_FOLDER);
    }

    /**
     * Creates the folders the app stores media in (images, voice, video, files, thumbnails,
     * stickers), as AppConstants and the downloads name them.
     */
    public void createAppDirectories() {
        // These folders go under the AppConstants root, not under getAppDirectory; a folder that
        // cannot be made is only logged.
        File root = new File(AppConstants.StoragePaths.rootDir);
        String[] folders = {"Mocha Images", ".Voicemails", "Mocha Videos", "Mocha Files", ".cpthumbs", ".Sticker", ".Profile"};
        for (String folder : folders) {
            File dir = new File(root, folder);
            if (!dir.exists() && !dir.mkdirs()) {
                LogHelper.logDebug(TAG, "cannot create " + dir);
            }
        }
    }

    public void createCacheDir() {
        // The cache folder sits under getAppDirectory, the same one clearCaches empties.
        File cache = new File(getAppDirectory(), ".cache");
        if (!cache.exists() && !cache.mkdirs()) {
            LogHelper.logDebug(TAG, "cannot create " + cache);
        }
    }

    public void clearCaches() {
        // Empties both the app's .cache folder and the system cache directory; the folders
        // themselves are kept.
        deleteChildren(new File(getAppDirectory(), ".cache"));
        deleteChildren(getCacheDir());
    }

    private static void deleteChildren(File dir) {
        // listFiles returns null for a missing path, a non-directory or an I/O error, which ends
        // the call with nothing deleted; the given folder itself is never removed.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Depth first: a folder's content goes before the folder, since File.delete fails on a
            // folder that is not empty.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            if (!child.delete()) {
                LogHelper.logDebug(TAG, "cannot delete " + child);
            }
        }
    }

    /**
     * Logs the user out of this device: the connection is closed, the account, messages and
     * settings are removed, and the loaded data is dropped.
     */
    public void clearUserData() {
        // The field is read directly rather than through getChatClient, so no connection manager
        // is created just to close it.
        if (xmppManager != null) {
            xmppManager.disconnectAndReset();
        }
        getAccountManager().clearAccountData();
        getMessageManager().clearAllThreads();
        // Clearing every preference also resets PREF_FIRST_INSTALL and PREF_SMS_REGISTERED to
        // their unset defaults.
        preferences.edit().clear().apply();
        clearCaches();
        // clearBadge cancels every notification the app is showing.
        clearBadge();
        // Only the flag is reset; no new load starts here.
        dataReady = false;
    }

    // ---------------------------------------------------------------- connection

    /**
     * Starts the IM service, which connects the chat connection once the data is loaded.
     */
    public void startIMService() {
        Intent intent = new Intent(this, IMServiceNew.class);
        // enqueueWork hands the intent to IMServiceNew's onHandleWork, always under the same job
        // id.
        JobIntentService.enqueueWork(this, IMServiceNew.class, IM_SERVICE_JOB_ID, intent);
    }

    public void connectByToken(boolean autoReconnect) {
        if (!getAccountManager().isValidAccount()) {
            return;
        }
        final XmppManager connection = getChatClient();
        // Nothing starts when the connection is already authenticated; otherwise the IM service is
        // started.
        if (connection.isAuthenticated()) {
            return;
        }
        startIMService();
    }

    public void reconnect() {
        connectByToken(true);
    }

    /**
     * Connects now when the app is in front; in the background the connection waits for the IM
     * service, which reconnects once the data is ready.
     */
    public void reconnectOrWaitNow() {
        // The branch depends on isDataReady, not on whether the app is in front: with data loaded
        // it goes through connectByToken, which checks the account and the connection, and
        // otherwise the IM service is started directly.
        if (isDataReady()) {
            connectByToken(false);
        } else {
            startIMService();
        }
    }

    public void onXmppConnected(int reason) {
        LogHelper.logDebug(TAG, "xmpp connected: " + reason);
        // Each successful connection registers the push token again.
        registerPushToken();
    }

    public void registerPushToken() {
        app.fcm.PushRegistrar.getInstance(this).register(false);
    }

    /**
     * Watches incoming SMS while an OTP is awaited, so the code screen can read it.
     */
    public void registerSmsOtpObserver() {
        // Only one observer is registered at a time; a call while one is active does nothing.
        if (smsOtpObserver != null) {
            return;
        }
        // The observer's callbacks run on the main looper, and each change posts an SmsOtpEvent
        // with the changed URI, which can be null.
        smsOtpObserver = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                EventBus.getDefault().post(new SmsOtpEvent(uri));
            }
        };
        try {
            // notifyForDescendants is true, so a change to any row under the SMS URI is reported.
            getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, smsOtpObserver);
        } catch (SecurityException e) {
            LogHelper.logError(TAG, "register sms observer", e);
            // When the system refuses the registration, the field is cleared so a later call can
            // try again.
            smsOtpObserver = null;
        }
    }

    public static class SmsOtpEvent {
        private final Uri uri;

        public SmsOtpEvent(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Notification channels exist from Android O on.
     */
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public String getNotificationChannelName(int channel) {
        // For example, channel 7 in package a.b gives "a.b.channel.7".
        return getPackageName() + ".channel." + channel;
    }

    private void createNotificationChannels() {
        if (!isSupported()) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            // Without a NotificationManager no channel is created.
            return;
        }
        // Four channels are created at startup; any other channel number is created when
        // notifyOnChannel first uses it.
        int[] channels = {Integer.MAX_VALUE - 1, Integer.MAX_VALUE - 2, Integer.MAX_VALUE - 3,
                Integer.MAX_VALUE - 9};
        for (int channel : channels) {
            ensureChannel(manager, channel);
        }
    }

    private void ensureChannel(NotificationManager manager, int channel) {
        String id = getNotificationChannelName(channel);
        // A channel is created only when its id is missing, so one the user already changed keeps
        // its settings; each takes the app's label as its name and default importance.
        if (manager.getNotificationChannel(id) == null) {
            NotificationChannel ch = new NotificationChannel(id, getApplicationInfo().loadLabel(getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(ch);
        }
    }

    public void notifyOnChannel(int id, Notification notification, int channel) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (isSupported()) {
            // This only makes sure the channel exists; the notification must already carry that
            // same channel id to be posted on it.
            ensureChannel(manager, channel);
        }
        // Before Android O the notification is posted with no channel step.
        manager.notify(id, notification);
    }

    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not shown does nothing.
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public void clearBadge() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public void refreshNotificationSettings() {
        NotificationSettings.getInstance(this).loadPreferences();
    }

    // ---------------------------------------------------------------- logging

    /** WorkManager (SettingNotiWork) starts on first use with this configuration. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // A default configuration, built anew each time WorkManager asks for it.
        return new androidx.work.Configuration.Builder().build();
    }

    public void reportError(String message) {
        LogHelper.logDebug(TAG, "report: " + message);
        // Only reportError goes on to ErrorReporter; the log methods below write to the debug log
        // and nothing else.
        ErrorReporter.getInstance(this).reportError(message);
    }

    public void logException(String message, boolean fatal) {
        LogHelper.logDebug(TAG, (fatal ? "fatal: " : "exception: ") + message);
    }

    public void logSelectContent(String category, String action, String label) {
        LogHelper.logDebug(TAG, "select content: " + category + " / " + action + " / " + label);
    }

    public void logSelectContentByResId(int category, int action, int label) {
        // Each resource id becomes its string before logging; an unknown id throws
        // Resources.NotFoundException.
        logSelectContent(getString(category), getString(action), getString(label));
    }

    public void logTimingEvent(String category, String label, long time) {
        LogHelper.logDebug(TAG, "timing: " + category + " / " + label + " = " + time + " ms");
    }

    public void logCustomEvent(String name, String id, String event) {
        // For example, name "x", id "1" and event "open" log "event: open x (1)".
        LogHelper.logDebug(TAG, "event: " + event + " " + name + " (" + id + ")");
    }

    public void logEventClickContent(app.viettel.game.ContextAdapter.Action action,
                                     app.viettel.game.ContextAdapter.Screen screen, String content) {
        LogHelper.logDebug(TAG, "event: " + action.VALUE + " on " + screen.VALUE + " " + content);
    }

    public void trackEvent(String label, String reason, String time) {
        LogHelper.logDebug(TAG, "track: " + label + " / " + reason + " / " + time);
    }
}
