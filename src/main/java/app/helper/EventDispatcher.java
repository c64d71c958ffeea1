/*
 * Relays app-wide events from the code that raises them to registered listeners, through one
 * shared instance obtained from getInstance. Each event family has its own CopyOnWriteArrayList;
 * add methods skip a listener already in the list, remove methods drop it, and notify methods walk
 * the list calling one callback per listener. Because the lists copy on write, a listener may
 * register or unregister while a notification runs without a ConcurrentModificationException: one
 * added during a round is not called in it, and one removed during it still is. Several lists
 * serve more than one event, and many methods are aliases that delegate to another one.
 */
package app.helper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.EmptyListener;
import app.callbacks.FeedStateListener;
import app.callbacks.FileListener;
import app.callbacks.GenericListener;
import app.callbacks.ListLoadListener;
import app.callbacks.RefreshListener;
import app.callbacks.SendListener;
import app.callbacks.SessionListener;
import app.callbacks.SimpleCallback;
import app.callbacks.StartListener;
import app.callbacks.StopListener;
import app.callbacks.XmppListener;
import app.message.AppSettings.BannerListener;
import app.message.AppSettings.ChatItemType;
import app.helper.ChangePrefixManager.ThreadsCallback;
import app.transfer.DownloadListener;
import app.transfer.DownloadRequest;
import app.util3.LogHelper;

public class EventDispatcher {

    /**
     * Tag used by every LogHelper call in this class.
     */
    private static final String TAG = "EventDispatcher";

    /**
     * Set by the first getInstance call and returned on every later one.
     */
    private static EventDispatcher instance;

    /**
     * Serves presence, roster-start, refresh-end and initial-size events; the contact, list-load,
     * contact-change and presence-change alias methods all register here.
     */
    private final CopyOnWriteArrayList<ListLoadListener> contactListeners = new CopyOnWriteArrayList<>();
    /**
     * Shared by the Facebook-request, cover and avatar events, each of which calls a different
     * FileListener method.
     */
    private final CopyOnWriteArrayList<FileListener> profileListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives notifyDataLoaded; addRefreshListener and addLoadDataListener also register here.
     */
    private final CopyOnWriteArrayList<RefreshListener> loadListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SimpleCallback> postLoadListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<GenericListener> genericListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<BannerListener> bannerListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SessionListener> dispatcherListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<FeedStateListener> feedListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<XmppListener> userListeners = new CopyOnWriteArrayList<>();
    /**
     * Gets both the completion and the progress callbacks for transfers.
     */
    private final CopyOnWriteArrayList<DownloadListener> transferListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SendListener> updateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EmptyListener> reloadListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the ChatItemType listeners for the header, sticky-banner, update-config and
     * force-update events.
     */
    private final CopyOnWriteArrayList<ChatItemType> configListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ThreadsCallback> prefixListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StartListener> loginListeners = new CopyOnWriteArrayList<>();
    // created lazily on first registration
    private CopyOnWriteArrayList<StopListener> miscListeners;

    /**
     * Private so that instances come only from getInstance.
     */
    private EventDispatcher() {
    }

    /**
     * Synchronized so two threads making the first call at once cannot each create an instance;
     * later calls still take the lock but only return the stored one.
     */
    public static synchronized EventDispatcher getInstance() {

        if (instance == null) {
            instance = new EventDispatcher();
        }

        return instance;
    }

    public void onApplicationInit(ApplicationController application) {
    }

    /**
     * With an empty list this logs at verbose level and returns; otherwise each RefreshListener
     * gets onDataLoaded in registration order.
     */
    public void notifyDataLoaded() {
        if (loadListeners == null || loadListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for load data complate");
            return;
        }
        for (RefreshListener listener : loadListeners) {
            listener.onDataLoaded();
        }
    }

    /**
     * Reports through DownloadListener.onComplete, passing the same DownloadRequest to every
     * transfer listener.
     */
    public void notifyTransferStateChanged(DownloadRequest item) {
        if (transferListeners == null || transferListeners.isEmpty()) {
            return;
        }
        for (DownloadListener listener : transferListeners) {
            listener.onComplete(item);
        }
    }

    /**
     * Byte counts and progress pass through unchanged, with no range check or rounding here.
     */
    public void notifyTransferProgress(DownloadRequest item, long bytesWritten, long totalBytes, int progress) {
        if (transferListeners == null || transferListeners.isEmpty()) {
            return;
        }
        for (DownloadListener listener : transferListeners) {
            listener.onProgress(item, bytesWritten, totalBytes, progress);
        }
    }

    /**
     * Calls onLoggedIn on each StartListener, and logs at info rather than verbose level when none
     * are registered.
     */
    public void notifyAnonymousLogin() {
        if (loginListeners == null || loginListeners.isEmpty()) {
            LogHelper.logInfo(TAG, "no listener for mLoginAnonymousListener");
            return;
        }
        for (StartListener listener : loginListeners) {
            listener.onLoggedIn();
        }
    }

    /**
     * Both flags go unchanged to onScrollChanged; the same feed list also receives post-feed
     * results.
     */
    public void notifyFeedOnMediaChanged(boolean enableScroll, boolean initCollection) {
        if (feedListeners == null || feedListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onNotifyFeedOnMedia");
            return;
        }
        for (FeedStateListener listener : feedListeners) {
            listener.onScrollChanged(enableScroll, initCollection);
        }
    }

    public void notifyPostFeedSuccess(FeedModelOnMedia feed) {
        if (feedListeners == null || feedListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onPostFeedSuccess");
            return;
        }
        for (FeedStateListener listener : feedListeners) {
            listener.onFeedUpdate(feed);
        }
    }

    /**
     * The same contact list object is handed to every listener, so a change one listener makes to
     * it is seen by the listeners after it.
     */
    public void notifyPresenceChanged(ArrayList<Contact> listContacts) {
        if (contactListeners == null || contactListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for presence changed");
            return;
        }
        for (ListLoadListener listener : contactListeners) {
            listener.onListLoaded(listContacts);
        }
    }

    public void notifyFacebookRequestChanged(String localpath, String urlImage, int error) {
        if (profileListeners == null || profileListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onRequestFacebook changed");
            return;
        }
        for (FileListener listener : profileListeners) {
            listener.onFileDownload(localpath, urlImage, error);
        }
    }

    /**
     * Signals the start of a contact refresh through onRefreshStart; notifyContactsChanged sends
     * the matching onRefreshEnd.
     */
    public void notifyRosterChanged() {
        if (contactListeners == null || contactListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for roster changed");
            return;
        }
        for (ListLoadListener listener : contactListeners) {
            listener.onRefreshStart();
        }
    }

    public void notifyListUpdated() {
        if (updateListeners == null || updateListeners.isEmpty()) {
            return;
        }
        for (SendListener listener : updateListeners) {
            listener.onSend();
        }
    }

    /**
     * The whole set of threads reaches each prefix listener in one onThreadsFound call.
     */
    public void notifyPrefixUpdateListChanged(HashSet<ThreadModel> mThreadMessages) {
        if (prefixListeners == null || prefixListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for mPrefixUpdateListThread");
            return;
        }
        for (ThreadsCallback listener : prefixListeners) {
            listener.onThreadsFound(mThreadMessages);
        }
    }

    /**
     * Reload requests reach each EmptyListener through onEmpty, and nothing is logged when none
     * are registered.
     */
    public void notifyReloadRequested() {
        if (reloadListeners == null || reloadListeners.isEmpty()) {
            return;
        }
        for (EmptyListener listener : reloadListeners) {
            listener.onEmpty();
        }
    }

    /**
     * Removing a listener that is not registered leaves the list unchanged.
     */
    public void removeContactListener(ListLoadListener listener) {
        this.contactListeners.remove(listener);
    }

    public void removeProfileListener(FileListener listener) {
        this.profileListeners.remove(listener);
    }

    /**
     * Null is ignored here, matching addDispatcherListener; the other remove methods pass the
     * argument straight to their list.
     */
    public void removeDispatcherListener(SessionListener listener) {
        if (listener != null)
            this.dispatcherListeners.remove(listener);
    }

    public void removeLoadListener(RefreshListener listener) {
        this.loadListeners.remove(listener);
    }

    public void removeLoginListener(StartListener listener) {
        this.loginListeners.remove(listener);
    }

    public void removeFeedListener(FeedStateListener listener) {
        this.feedListeners.remove(listener);
    }

    public void removeUserListener(XmppListener listener) {
        this.userListeners.remove(listener);
    }

    public void removeTransferListener(DownloadListener listener) {
        this.transferListeners.remove(listener);
    }

    public void removeGenericListener(GenericListener listener) {
        this.genericListeners.remove(listener);
    }

    public void removeBannerListener(BannerListener listener) {
        this.bannerListeners.remove(listener);
    }

    public void removeConfigListener(ChatItemType listener) {
        this.configListeners.remove(listener);
    }

    public void removePrefixListener(ThreadsCallback mPrefixListener) {
        this.prefixListeners.remove(mPrefixListener);
    }

    /**
     * The null check is needed because miscListeners stays null until the first addMiscListener;
     * removing before that does nothing.
     */
    public void removeMiscListener(StopListener mit) {
        if (miscListeners != null) {
            this.miscListeners.remove(mit);
        }
    }

    public void removeReloadListener(EmptyListener listener) {
        reloadListeners.remove(listener);
    }

    public void removePostLoadListener(SimpleCallback listener) {
        this.postLoadListeners.remove(listener);
    }

    /**
     * The contains check keeps a listener from being added twice, so registering one object
     * through addContactListener and then addPresenceChangeListener leaves one entry and one
     * callback per event.
     */
    public void addContactListener(ListLoadListener listener) {
        if (!this.contactListeners.contains(listener))
            this.contactListeners.add(listener);
    }

    public void addProfileListener(FileListener listener) {
        if (!this.profileListeners.contains(listener))
            this.profileListeners.add(listener);
    }

    /**
     * Unlike the other add methods, this rejects a null listener as well as a duplicate.
     */
    public void addDispatcherListener(SessionListener listener) {
        if (listener != null && !this.dispatcherListeners.contains(listener))
            this.dispatcherListeners.add(listener);
    }

    public void addLoadListener(RefreshListener listener) {
        if (!this.loadListeners.contains(listener))
            this.loadListeners.add(listener);
    }

    public void addLoginListener(StartListener listener) {
        if (!this.loginListeners.contains(listener))
            this.loginListeners.add(listener);
    }

    public void addFeedListener(FeedStateListener listener) {
        if (!this.feedListeners.contains(listener))
            this.feedListeners.add(listener);
    }

    public void addUserListener(XmppListener listener) {
        if (!this.userListeners.contains(listener))
            this.userListeners.add(listener);
    }

    public void addTransferListener(DownloadListener listener) {
        if (!this.transferListeners.contains(listener))
            this.transferListeners.add(listener);
    }

    public void addGenericListener(GenericListener listener) {
        if (!this.genericListeners.contains(listener))
            this.genericListeners.add(listener);
    }

    public void addBannerListener(BannerListener listener) {
        if (!this.bannerListeners.contains(listener))
            this.bannerListeners.add(listener);
    }

    public void addConfigListener(ChatItemType chatItemType) {
        if (!configListeners.contains(chatItemType))
            configListeners.add(chatItemType);
    }


    public void addPrefixListener(ThreadsCallback listener) {
        if (!this.prefixListeners.contains(listener))
            this.prefixListeners.add(listener);
    }

    /**
     * Creates the list on first use and reuses it afterwards; a repeated listener is skipped as in
     * the other add methods.
     */
    public void addMiscListener(StopListener mit) {
        if (miscListeners == null) {
            miscListeners = new CopyOnWriteArrayList<>();
        }
        if (!this.miscListeners.contains(mit))
            this.miscListeners.add(mit);
    }

    public void addReloadListener(EmptyListener listener) {
        if (!reloadListeners.contains(listener))
            reloadListeners.add(listener);
    }

    /**
     * Returns without logging if no misc listener was ever added; a list emptied by removals just
     * runs no iterations.
     */
    public void notifyMiscUpdated() {
        if (miscListeners == null) return;
        for (StopListener t : miscListeners) {
            t.onMiscUpdated();
        }
    }

    /**
     * Ends the contact refresh that notifyRosterChanged starts, calling onRefreshEnd on each
     * contact listener.
     */
    public void notifyContactsChanged() {
        if (contactListeners == null || contactListeners.isEmpty()) {
            LogHelper.logVerbose(TAG,  "no listener for contacts changed");
            return;
        }
        for (ListLoadListener listener : contactListeners) {

            listener.onRefreshEnd();
        }
    }

    /**
     * The path is logged before the listener check, so it appears even when nobody listens;
     * listeners then get it through onFileOpen.
     */
    public void notifyCoverChanged(String path) {
        String path1 = path;
        LogHelper.logVerbose(TAG,  "onCoverChange=" + path1);
        if (profileListeners == null || profileListeners.isEmpty()) {
            LogHelper.logVerbose(TAG,  "no listener for onCoverChange");
            return;
        }
        for (FileListener listener : profileListeners) {
            listener.onFileOpen(path1);
        }
    }

    /**
     * Avatar changes reach profile listeners through onFileDelete, a different FileListener method
     * from the cover and Facebook events.
     */
    public void notifyAvatarChanged(String path) {
        if (profileListeners == null || profileListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onAvatar changed");
            return;
        }
        for (FileListener listener : profileListeners) {
            listener.onFileDelete(path);
        }
    }

    /**
     * Config listeners get onBackgroundHeaderHomeChanged; the sticky-banner, update-config and
     * force-update events use the same list with other methods.
     */
    public void notifyConfigHeaderHomeChanged() {
        if (configListeners == null || configListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onConfigBackgroundHeaderHomeChange");
            return;
        }
        for (ChatItemType listener : configListeners) {
            listener.onBackgroundHeaderHomeChanged();
        }
    }

    /**
     * The banner list is passed as is to each BannerListener.
     */
    public void notifyBannerChanged(ArrayList<BannerMocha> banners) {
        if (bannerListeners == null || bannerListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onConfigBannerChanged");
            return;
        }
        for (BannerListener listener : bannerListeners) {
            listener.onBannerChanged(banners);
        }
    }

    public void notifyStickyBannerChanged() {
        if (configListeners == null || configListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onConfigStickyBannerChanged");
            return;
        }
        for (ChatItemType listener : configListeners) {
            listener.onStickyBannerChanged();
        }
    }

    public void addPostLoadListener(SimpleCallback listener) {
        if (!this.postLoadListeners.contains(listener))
            this.postLoadListeners.add(listener);
    }

    /**
     * Runs execute on each SimpleCallback; its empty-list log text is the same as
     * notifyDataLoaded's, so the two cannot be told apart in the log.
     */
    public void notifyPostLoadComplete() {
        if (postLoadListeners == null || postLoadListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for load data complate");
            return;
        }
        for (SimpleCallback listener : postLoadListeners) {
            listener.execute();
        }
    }

    /**
     * Has no empty-list guard: with no config listeners the loop does nothing and, unlike its
     * siblings, logs nothing.
     */
    public void notifyUpdateConfigChanged() {
        for (ChatItemType listener : configListeners) {
            listener.onUpdateConfigChanged();
        }
    }

    public void notifyForceUpdateHomeChanged() {
        if (configListeners == null || configListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for onConfigForceUpdateHomeChanged");
            return;
        }
        for (ChatItemType listener : configListeners) {
            listener.onForceUpdateHomeChanged();
        }
    }

    /**
     * The count goes on unchanged, so notifyRegisteredCountChanged(120) ends as onSizeChanged(120)
     * on each contact listener.
     */
    public void notifyContactListInitialized(int count) {
        if (contactListeners == null || contactListeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for initContactListComplate");
            return;
        }
        for (ListLoadListener listener : contactListeners) {
            listener.onSizeChanged(count);
        }
    }

    /**
     * Alias of addLoadListener, so a listener added here is also removed by removeLoadListener or
     * removeLoadDataListener.
     */
    public void addRefreshListener(RefreshListener listener) {
        addLoadListener(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        removeLoadListener(listener);
    }

    /** Told when the contact data has finished loading (RefreshListener.onDataLoaded). */
    public void addLoadDataListener(RefreshListener listener) {
        addLoadListener(listener);
    }

    public void removeLoadDataListener(RefreshListener listener) {
        removeLoadListener(listener);
    }

    /**
     * Alias of addContactListener; the list-load, contact-change and presence-change pairs all act
     * on one list, so removing through any of them stops every contact event for that listener.
     */
    public void addListLoadListener(ListLoadListener listener) {
        addContactListener(listener);
    }

    public void removeListLoadListener(ListLoadListener listener) {
        removeContactListener(listener);
    }

    /** Contact changes and presence changes both go to the contact listeners. */
    public void addContactChangeListener(ListLoadListener listener) {
        addContactListener(listener);
    }

    public void removeContactChangeListener(ListLoadListener listener) {
        removeContactListener(listener);
    }

    public void addPresenceChangeListener(ListLoadListener listener) {
        addContactListener(listener);
    }

    public void removePresenceChangeListener(ListLoadListener listener) {
        removeContactListener(listener);
    }

    /** The server sync changed the roster state of the contacts. */
    public void notifyContactsSynced() {
        // Delegates to notifyRosterChanged, so contact listeners receive onRefreshStart.
        notifyRosterChanged();
    }

    /** A contact reload found nothing new: the refresh has ended. */
    public void notifyContactsUnchanged() {
        // Delegates to notifyContactsChanged, so contact listeners receive onRefreshEnd.
        notifyContactsChanged();
    }

    /**
     * Delegates to notifyContactListInitialized with the same count.
     */
    public void notifyRegisteredCountChanged(int count) {
        notifyContactListInitialized(count);
    }
}
