/*
 * Manages XMPP presence subscriptions for chats. Solo-chat jids sit in a most-recent-first list
 * capped at ten; a new jid is subscribed, and the jid pushed off the end is unsubscribed and has
 * its expire time reset. One current room is entered and left with star-subscribe packets, and a
 * one-minute timer can leave it while a partial wake lock keeps the CPU running. The manager
 * registers itself with XmppManager as a PickerListener, and onPickFile clears both the list and
 * the current room.
 */
package app.message;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.callbacks.PickerListener;
import app.chat.room.RoomChatManager;
import app.helper.NetworkUtils;
import app.util3.LogHelper;
import app.xmpp.XmppManager;

import java.util.HashSet;
import java.util.LinkedList;

public class SubscriptionManager implements PickerListener {
    private static SubscriptionManager instance;
    private static final String tag = SubscriptionManager.class.getSimpleName();

    private final ApplicationController app;
    private final XmppManager xmppManager;

    private boolean waitingSub = false;
    private boolean autoSub = false;
    private boolean subscribeEnabled = false;
    private boolean unsubEnabled = false;
    private String currentThreadId;
    private final HashSet<String> pendingSubs = new HashSet<>();
    /**
     * The front is the most recently used jid, and the end is evicted first.
     */
    private LinkedList<String> subscribeList;
    /**
     * releaseWakeLock releases the lock only when all three timer fields are null.
     */
    private CountDownTimer unSubTimer;
    private CountDownTimer subscribeTimer;
    private CountDownTimer roomTimer;
    private final PowerManager.WakeLock wakeLock;

    public SubscriptionManager(ApplicationController app) {
        this.app = app;
        this.xmppManager = app.getChatClient();
        subscribeList = new LinkedList<>();
        XmppManager.addListener(this);
        wakeLock = ((PowerManager) app.getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Countdown");
    }

    /**
     * A contact counts as unsubscribed only if it is an app user with expire time -1. Without a
     * contact, a group room with expire time -1 counts; anything else returns false.
     */
    private boolean isUnsubscribed(String jid) {
        ContactBusiness contactBusiness = app.getContactManager();
        Contact contact = contactBusiness.getPhoneNumberByNumber(jid);
        if (contact != null) {
            if (contact.isAppUser() && contact.getExpireTime() == -1) {
                return true;
            } else {
                return false;
            }
        }
        ChatRoom room = contactBusiness.getNonContactByNumber(jid);
        if (room != null && room.isGroup()) {
            return room.getExpireTime() == -1;
        }
        return false;
    }


    /**
     * Marks the contact, or failing that any room with the jid, with expire time -1, the value
     * isUnsubscribed looks for.
     */
    private void resetSubscription(String jid) {
        ContactBusiness contactBusiness = app.getContactManager();
        Contact contact = contactBusiness.getPhoneNumberByNumber(jid);
        if (contact != null) {
            contact.setExpireTime(-1);
        } else {
            ChatRoom room = contactBusiness.getNonContactByNumber(jid);
            if (room != null) {
                room.setExpireTime(-1);
            }
        }

    }

    public static synchronized SubscriptionManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new SubscriptionManager(application);
        }
        return instance;
    }

    /**
     * The display name is used as the jid. A known jid is re-subscribed if marked unsubscribed,
     * then moved to the front. A new jid first evicts the last entry when ten are held, so the
     * list stays at ten, and is then reset and subscribed.
     */
    private void processSubscribe(ThreadModel thread) {
        app.reportError("processSubscribeSoloThread: " + thread.getDisplayName());
        String jid = thread.getDisplayName();
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        if (!xmppManager.isAuthenticated()) {
            app.reportError("!mXmppManager.isAuthenticated()");
            return;
        }
        if (subscribeList.contains(jid)) {
            if (isUnsubscribed(jid)) {
                LogHelper.logDebug(tag, "checkAndReSubscribe");
                xmppManager.sendSubscribe(jid, true);
            }
            // If the jid is already first it is not removed, and the addFirst below skips it.
            if (!subscribeList.getFirst().equals(jid)) {
                LogHelper.logDebug(tag, "remove list sub");
                subscribeList.remove(jid);
            }
        } else {
            if (subscribeList.size() >= 10) {
                String lastEle = subscribeList.getLast();
                resetSubscription(lastEle);
                subscribeList.pollLast();//remove last
                xmppManager.sendSubscribe(lastEle, false);

            }
            //subscribe
            LogHelper.logDebug(tag, "send presence subcribe");

            resetSubscription(jid);

            xmppManager.sendSubscribe(jid, true);

        }
        // Prevents a duplicate at the head when the jid was already first.
        if (!jid.equals(subscribeList.peekFirst())) {
            subscribeList.addFirst(jid);
        }
        LogHelper.logDebug(tag, "pushToSubscribeList: " + subscribeList);
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld() && unSubTimer == null
                && subscribeTimer == null && roomTimer == null) {
            wakeLock.release();
        }
    }

    private void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onPickImage() {
    }

    @Override
    public void onPickVideo() {

    }

    /**
     * Only file picks clear state; image and video picks do nothing.
     */
    @Override
    public void onPickFile() {
        clearSubscribeList();
        clearCurrentRoom();
    }


    /**
     * Also rebuilds the list if it is null.
     */
    public void clearSubscribeList() {
        if (subscribeList != null) {
            subscribeList.clear();
        } else {
            subscribeList = new LinkedList<>();
        }
    }

    public void clearCurrentRoom() {
        currentThreadId = null;
    }

    /**
     * Subscribes and adds the jid to the front without the duplicate check or ten-entry cap used
     * by processSubscribe.
     */
    public void forceSubscribe(String jid) {
        LogHelper.logVerbose(tag, "forceSub:" + jid);
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        if (!xmppManager.isAuthenticated()) {
            return;
        }

        xmppManager.sendSubscribe(jid, true);
        subscribeList.addFirst(jid);

    }

    public boolean isCurrentRoom(String threadCode) {
        return currentThreadId != null && currentThreadId.equals(threadCode);
    }

    /**
     * Threads with media and text enter the room; otherwise the room is followed through
     * RoomChatManager only when an account is given, and nothing happens without one.
     */
    public void subscribeThread(ThreadModel thread, OfficialAccount account, ItemCacheManager.ThreadResultListener threadResultListener) {
        if (thread.hasMediaAndText()) {
            enterRoom(thread);
        } else if (account != null) {
            RoomChatManager.getInstance(app).followRoomChat(thread.getThreadCode(), account.getAlias(), account.getAvatarUrl(), account.getFollowFlag(), threadResultListener);
        }
    }

    /**
     * Only thread type 0 takes part in the subscribe list.
     */
    public void pushToSubscribeList(ThreadModel thread) {
        LogHelper.logDebug(tag, "begin pushToSubscribeList");
        if (thread != null && thread.getThreadType() == 0) {
            processSubscribe(thread);
        }
    }

    /**
     * Skipped when there is no network connection.
     */
    public void setPresence(String room, boolean subscribe) {
        if (xmppManager != null && NetworkUtils.isConnected(app)) {
            xmppManager.sendGameSubscribe(room, subscribe);
        }
    }

    /**
     * Only type-3 threads get the timer. One minute after it starts, the current room is left and
     * the wake lock is released. A second call cancels the earlier timer before replacing the
     * timer field.
     */
    public void startUnSubTimer(ThreadModel thread) {
        if (thread != null && thread.getThreadType() == 3) {
            acquireWakeLock();
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (unSubTimer != null) {
                unSubTimer.cancel();
            }
            unSubTimer = new CountDownTimer(60000L, 60000L) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    LogHelper.logDebug(tag, "countDownUnSubRoom finish: ");
                    leaveRoom();
                    // Nulling the timer field lets releaseWakeLock drop the lock.
                    cancelUnSubTimer();
                }
            };
            unSubTimer.start();
        }
    }

    public void cancelUnSubTimer() {
        if (unSubTimer != null) {
            unSubTimer.cancel();
            unSubTimer = null;
        }
        releaseWakeLock();
    }

    /**
     * A pending unsubscribe timer is cancelled first. Entering the current room again does
     * nothing, while a different current room is left first. The new room becomes current whenever
     * the client is authenticated, but the enter packet is sent only when the account is known. A
     * follow state of 0 is raised to 1 and saved.
     */
    public void enterRoom(ThreadModel thread) {
        cancelUnSubTimer();
        if (currentThreadId != null) {
            if (currentThreadId.equals(thread.getThreadCode())) {
                return;
            } else {
                if (xmppManager != null && xmppManager.isAuthenticated()) {
                    xmppManager.sendStarSubscribe(currentThreadId, -1, false, -1);
                }
                currentThreadId = null;
            }
        }

        OfficialAccount account = app.getSearchManager().getOfficialAccount(thread.getThreadCode());
        if (xmppManager != null && xmppManager.isAuthenticated()) {
            if (account != null) {
                xmppManager.sendStarSubscribe(thread.getThreadCode(), account.getFollowFlag(), true, thread.getThreadId());
            }
            currentThreadId = thread.getThreadCode();
        }
        if (account != null) {
            if (account.getFollowState() == 0) {
                account.setFollowState(1);
                app.getSearchManager().updateOfficialAccount(account);
            }
        }
    }

    /**
     * The current room is cleared even when the client is not authenticated and no leave packet is
     * sent.
     */
    public void leaveRoom() {
        if (currentThreadId != null) {
            if (xmppManager != null && xmppManager.isAuthenticated()) {
                xmppManager.sendStarSubscribe(currentThreadId, -1, false, -1);
            }
            currentThreadId = null;
        }
    }

    /**
     * Sends a leave for the given code whether or not it is current, and clears currentThreadId
     * only when it matches.
     */
    public void leaveRoomIfCurrent(String threadCode) {
        if (threadCode != null) {
            if (xmppManager != null && xmppManager.isAuthenticated()) {
                xmppManager.sendStarSubscribe(threadCode, -1, false, -1);
            }
            if (threadCode.equals(currentThreadId)) {
                currentThreadId = null;
            }
        }
    }
}
