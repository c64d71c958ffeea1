package app.message;

import app.call.model.DeliveryMessage;
import app.notification.MessageNotifier;
import app.notification.NotificationHelper;
import android.content.res.Resources;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.model.CallMessageHandler;
import app.call.model.ChatPacketFilter;
import app.call.model.ErrorIq;
import app.call.model.ErrorResponse;
import app.call.model.IqPacket;
import app.call.model.IqRequest;
import app.callbacks.MemberListener;
import app.callbacks.ThreadEventListener;
import app.callbacks.ThreadListener;
import app.chat.message.ChatNotification;
import app.chat.message.MessageImageDb;
import app.chat.room.PollManager;
import app.chat.message.PagingCursor;
import app.chat.room.ContactApi;
import app.group.GroupListLoader;
import app.database.FolderDao;
import app.database.MessageImageDao;
import app.database.MessageDao;
import app.database.ThreadDao;
import app.util3.LogHelper;
import app.chat.ChatManager;
import app.chat.GroupAction;
import constants.MessageEnums;
import app.database.EventMessageDao;
import app.chat.TranslateHelper;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.xmpp.PacketInfo;
import chat.callback.ChatCallback;
import http.HttpRequest;
import http.ResponseCallback;

/**
 * The conversations: every thread (one-to-one = type 0, group = 1, official account = 2,
 * room = 3) with its latest messages, loaded from the database on the data thread and kept in
 * memory; the folders threads are sorted into; lookups by id and number; storing and sending
 * messages; and telling the screens that something changed.
 */
public class MessageManager {

    private static final String TAG = "MessageManager";
    public static final int TYPE_SOLO = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_OFFICIAL = 2;
    public static final int TYPE_ROOM = 3;
    private static final String DEFAULT_OFFICIAL_ID = "mocha";

    private final ApplicationController app;
    private final CopyOnWriteArrayList<ThreadModel> threads = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ThreadMessages> folders = new CopyOnWriteArrayList<>();
    private final ConcurrentHashMap<String, PagingCursor> pagingCursors = new ConcurrentHashMap<>();
    private final HashSet<String> pendingPacketIds = new HashSet<>();
    private final CopyOnWriteArrayList<MemberListener> memberListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ThreadEventListener> threadEventListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ThreadListener> folderListeners = new CopyOnWriteArrayList<>();
    private volatile ChatCallback threadCallback;
    private volatile BaseSlidingFragmentActivity chatListener;
    private volatile ThreadModel currentThread;
    private volatile boolean dataLoaded = false;
    private final long startTime = System.currentTimeMillis();
    private ThreadDao threadDao;
    private MessageDao messageDao;
    private app.xmpp.PacketBuilder packetBuilder;

    public MessageManager(ApplicationController app) {
        this.app = app;
        NotificationHelper.setOpenThreadId(-1);   // no chat is open yet
    }

    private ThreadDao threadDao() {
        if (threadDao == null) {
            threadDao = ThreadDao.getInstance(app);
        }
        return threadDao;
    }

    private MessageDao messageDao() {
        if (messageDao == null) {
            messageDao = MessageDao.getInstance(app);
        }
        return messageDao;
    }

    // ---------------------------------------------------------------- loading

    /**
     * Reads the threads, their latest messages and the folders; called on the data thread.
     */
    public synchronized void loadAllData() {
        threads.clear();
        CopyOnWriteArrayList<ThreadModel> stored = threadDao().getAllThreads();
        if (stored != null) {
            for (ThreadModel thread : stored) {
                thread.setMessages(messageDao().loadLatestMessages(thread, this));
                threads.add(thread);
            }
        }
        folders.clear();
        CopyOnWriteArrayList<ThreadMessages> storedFolders = FolderDao.getInstance(app).getFolders();
        if (storedFolders != null) {
            folders.addAll(storedFolders);
        }
        dataLoaded = true;
        LogHelper.logDebug(TAG, "threads loaded: " + threads.size());
    }

    public void loadAllData(Object unused) {
        loadAllData();
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Called for each message read from the database: an outgoing message still "sending" from
     * before this start did not leave, so it is marked failed (in the store too) and can be sent again.
     */
    public void checkMessageStatus(ChatMessage2 message) {
        if (message != null && message.getDirection() == constants.MessageEnums.MessageDirection.send
                && message.getStatus() == ChatStatus.SENDING && message.getTime() < startTime) {
            message.setStatus(ChatStatus.FAILED);
            messageDao().updateMessage(message);
        }
    }

    /** Status values of a sent message, as stored in the message table (and read by the chat rows). */
    public static final class ChatStatus {
        public static final int SENDING = 6;
        public static final int FAILED = 2;
        public static final int SENT = 1;
        public static final int DELIVERED = 3;
        public static final int SEEN = 8;

        private ChatStatus() {
        }
    }

    // ---------------------------------------------------------------- threads: lookups

    public CopyOnWriteArrayList<ThreadModel> getThreads() {
        return threads;
    }

    public CopyOnWriteArrayList<ThreadModel> getAllThreads() {
        return threads;
    }

    public CopyOnWriteArrayList<ThreadModel> getThreadList() {
        return threads;
    }

    /**
     * The groups tab's list (HomeGroupsFragment): the visible groups, with or without messages
     * (those the group list fetched have none); broadcast lists only when asked.
     */
    public ArrayList<ThreadModel> getVisibleThreads(boolean withBroadcasts) {
        ArrayList<ThreadModel> visible = new ArrayList<>();
        for (ThreadModel thread : getGroupThreads()) {
            if (thread.isVisible() && (withBroadcasts || !thread.isGroupBroadcast())) {
                visible.add(thread);
            }
        }
        return visible;
    }

    /** The thread list: the visible threads that have something to show, or all visible ones. */
    public ArrayList<ThreadModel> getListedThreads(boolean includeEmpty) {
        ArrayList<ThreadModel> visible = new ArrayList<>();
        for (ThreadModel thread : threads) {
            if (thread.isVisible() && (includeEmpty || thread.canDisplayFor(this))) {
                visible.add(thread);
            }
        }
        return visible;
    }

    public ArrayList<ThreadModel> getGroupThreads() {
        ArrayList<ThreadModel> groups = new ArrayList<>();
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == TYPE_GROUP) {
                groups.add(thread);
            }
        }
        return groups;
    }

    public ThreadModel getThreadById(int threadId) {
        for (ThreadModel thread : threads) {
            if (thread.getThreadId() == threadId) {
                return thread;
            }
        }
        return null;
    }

    public ThreadModel getThreadById2(int threadId) {
        return getThreadById(threadId);
    }

    public ThreadModel findThreadById(int threadId) {
        return getThreadById(threadId);
    }

    public ThreadModel findThread(int threadId) {
        return getThreadById(threadId);
    }

    public ThreadModel getRoomById(int threadId) {
        return getThreadById(threadId);
    }

    private ThreadModel findByCode(String code, int type) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (ThreadModel thread : threads) {
            if ((type < 0 || thread.getThreadType() == type) && code.equals(thread.getThreadCode())) {
                return thread;
            }
        }
        return null;
    }

    /** The one-to-one thread with this number. */
    public ThreadModel getThreadByNumber(String number) {
        return findByCode(number, TYPE_SOLO);
    }

    public ThreadModel findThreadByNumber(String number) {
        ThreadModel thread = findByCode(number, TYPE_SOLO);
        return thread != null ? thread : findByCode(number, -1);
    }

    public ThreadModel findPersonalThread(String number) {
        return getThreadByNumber(number);
    }

    public ThreadModel findSoloThread(String number) {
        return getThreadByNumber(number);
    }

    public ThreadModel getThreadByJid(String jid) {
        return getThreadByNumber(jid);
    }

    public ThreadModel findGroupThread(String groupId) {
        return findByCode(groupId, TYPE_GROUP);
    }

    public ThreadModel getGroupThreadByJid(String groupId) {
        return findGroupThread(groupId);
    }

    /** The numbers that gave this reaction to the message (EventMessageDao). */
    public ArrayList<String> getReactedNumbers(int messageId, String packetId, int reaction) {
        return EventMessageDao.getInstance(app).getReactionSenders(messageId, packetId, reaction);
    }

    /** The per-member states (sent, delivered, seen, reactions) recorded for the message. */
    public ArrayList<ChatMessage> getSharedFriends(ChatMessage2 message) {
        ArrayList<ChatMessage> states = message == null ? null
                : EventMessageDao.getInstance(app).getEventMessages(message.getId(), message.getPacketId());
        return states == null ? new ArrayList<ChatMessage>() : states;
    }

    /**
     * Asks the translation service (the API TRANSLATE) for the message's text in the language; the
     * translation shows on the message (a tap turns it back, ThreadDetailFragment.onTranslate). A
     * failed request tells the user.
     */
    public void translateMessage(final ChatMessage2 message, String language, int threadType) {
        if (message == null) return;
        TranslateHelper.getInstance(app).onRequested(message.getPacketId());
        HttpRequest.get(DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.TRANSLATE))
                .addParam("q", message.getText()).addParam("target", language).callback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) throws Exception {
                        message.setTextTranslated(new org.json.JSONObject(body).getJSONObject("data")
                                .getJSONArray("translations").getJSONObject(0).getString("translatedText"));
                        message.setShowTranslate(true);
                        notifyMessageChanged(message);
                    }

                    @Override
                    public void onError(String error) {
                        LogHelper.logDebug(TAG, "translate to " + language + " failed: " + error);
                        android.widget.Toast.makeText(app, com.jalrolix.mocha35.R.string.e601_error_but_undefined,
                                android.widget.Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        TranslateHelper.getInstance(app).onFinished(message.getPacketId());
                    }
                }).execute();
    }

    public ThreadModel findGroupThreadByServerId(String serverId) {
        return findGroupThread(serverId);
    }

    /**
     * The encryption state of a group thread as known here: status 200 for a group known by its
     * server id (404 otherwise), enabled when the group holds a master key.
     */
    public ThreadConfig requestThreadConfig(ThreadModel thread) {
        if (thread == null || TextUtils.isEmpty(thread.getServerId()) || findGroupThread(thread.getServerId()) == null) {
            return new ThreadConfig(404, false);
        }
        return new ThreadConfig(200, !TextUtils.isEmpty(thread.getGroupMasterKey()));
    }

    public static class ThreadConfig {
        private final int status;
        private final boolean enabled;

        public ThreadConfig(int status, boolean enabled) {
            this.status = status;
            this.enabled = enabled;
        }

        public int getStatus() {
            return status;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public ThreadModel findOaThreadById(String officialId) {
        return findByCode(officialId, TYPE_OFFICIAL);
    }

    /** Any thread with this code (number, group id, official id or room id). */
    public ThreadModel getThreadByKey(String key) {
        return findByCode(key, -1);
    }

    public ThreadModel getThread(String key) {
        return findByCode(key, -1);
    }

    /** The id of the one-to-one thread with this number, as text; null when there is none. */
    public String getThreadIdByNumber(String number) {
        ThreadModel thread = getThreadByNumber(number);
        return thread == null ? null : String.valueOf(thread.getThreadId());
    }

    public boolean isThreadMember(ThreadModel thread, String number) {
        if (thread == null || number == null) {
            return false;
        }
        ArrayList<String> members = thread.getMemberIds();
        return members != null && members.contains(number);
    }

    // ---------------------------------------------------------------- threads: creation

    /**
     * Creates and stores a thread; the database gives it its id.
     */
    public ThreadModel createThread(String code, String name, int type) {
        ThreadModel thread = new ThreadModel();
        thread.setThreadCode(code);
        thread.setThreadName(name);
        thread.setThreadType(type);
        if (type == TYPE_SOLO) {
            // a one-to-one thread's member is the other number (display name, backups)
            thread.setMemberIds(new ArrayList<>(java.util.Collections.singletonList(code)));
        }
        thread.setVisible(true);
        thread.setLastModifiedTime(System.currentTimeMillis());
        insertThread(thread);
        return thread;
    }

    /** A group (or broadcast list) with these members. */
    public ThreadModel createThread(String groupId, String name, ArrayList<String> members, int status,
                                    boolean broadcast) {
        ThreadModel thread = new ThreadModel();
        thread.setThreadCode(TextUtils.isEmpty(groupId) ? "broadcast_" + System.currentTimeMillis() : groupId);
        thread.setThreadName(name);
        thread.setThreadType(TYPE_GROUP);
        thread.setStatus(status);
        thread.setGroupBroadcast(broadcast || TextUtils.isEmpty(groupId) ? 1 : 0);
        thread.setMemberIds(members == null ? new ArrayList<String>() : new ArrayList<>(members));
        thread.setVisible(true);
        thread.setLastModifiedTime(System.currentTimeMillis());
        insertThread(thread);
        return thread;
    }

    /** A room thread (music or star room). */
    public ThreadModel createThread(String roomId, String roomName, String background, int status, int unused) {
        ThreadModel thread = findByCode(roomId, TYPE_ROOM);
        if (thread == null) {
            thread = new ThreadModel();
            thread.setThreadCode(roomId);
            thread.setThreadName(roomName);
            thread.setThreadType(TYPE_ROOM);
            thread.setStatus(status);
            thread.setBackground(background);
            thread.setVisible(true);
            insertThread(thread);
        }
        return thread;
    }

    public ThreadModel getOrCreateThread(String number) {
        ThreadModel thread = getThreadByNumber(number);
        if (thread == null && app.getContactManager().getPhoneNumberByNumber(number) == null
                && app.getContactManager().getNonContactByNumber(number) == null) {
            // a number with no record here (a stranger who writes first): the back end's info on
            // it is fetched, as the profile does, and kept as a non-contact; its thread and notification show the name
            ContactApi.getInstance(app).getContactInfoFromNumber(number,
                    new ContactApi.ContactLoadCallback() {
                        @Override
                        public void onContactLoaded(Contact contact) {
                            app.getContactManager().insertOrUpdateNonContact(contact, true, true);
                            refreshThread(number, false);
                            MessageNotifier.getInstance(app).redrawThreadNotification(getThreadByNumber(number));
                        }

                        @Override
                        public void onError(int errorCode) {
                            LogHelper.logDebug(TAG, "no info for " + number + ": " + errorCode);
                        }
                    });
        }
        return thread != null ? thread : createThread(number, getContactName(number), TYPE_SOLO);
    }

    public ThreadModel findOrCreateThread(String number) {
        return getOrCreateThread(number);
    }

    public ThreadModel findExistingOrCreateNewThread(String number) {
        return getOrCreateThread(number);
    }

    public ThreadModel createThreadWithNumber(String number) {
        return getOrCreateThread(number);
    }

    /**
     * The thread with a number that is not a contact; the stranger info is kept with the thread.
     */
    public ThreadModel createThreadWithContact(String number, StrangerChatInfo info, boolean notAccept) {
        ThreadModel thread = getOrCreateThread(number);
        thread.setStranger(true);
        thread.setEncryptionInfo(info);
        if (notAccept) {
            thread.setStatus(2);
        }
        saveThreadInBackground(thread);
        return thread;
    }

    public ThreadModel createThreadFromContact(String number, StrangerChatInfo info, boolean notAccept) {
        return createThreadWithContact(number, info, notAccept);
    }

    public ThreadModel createStrangerThread(String number, String name, String avatar, String appId,
                                            boolean notAccept) {
        return app.getPushManager().getOrCreateThread(number, name, avatar, appId, notAccept);
    }

    public ThreadModel findOrCreateThread(String officialId, String name, String avatar, int state) {
        return findOrCreateOfficialThread(officialId, name, avatar, state);
    }

    public ThreadModel findOrCreateOfficialThread(String officialId, String name, String avatar, int state) {
        ThreadModel thread = findOaThreadById(officialId);
        if (thread == null) {
            thread = new ThreadModel();
            thread.setThreadCode(officialId);
            thread.setThreadName(name);
            thread.setThreadType(TYPE_OFFICIAL);
            thread.setStatus(state);
            thread.setVisible(true);
            insertThread(thread);
        }
        return thread;
    }

    public ThreadModel getOrCreateOfficialThread(String officialId, String name, String avatar, int state) {
        return findOrCreateOfficialThread(officialId, name, avatar, state);
    }

    /** The app's own official account thread. */
    public ThreadModel getOrCreateOfficialThread() {
        String officialId = app.getSettingsManager().getConfigValue("official.default.id");
        if (TextUtils.isEmpty(officialId)) {
            officialId = DEFAULT_OFFICIAL_ID;
        }
        return findOrCreateOfficialThread(officialId, app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), null, 0);
    }

    public void insertThread(ThreadModel thread) {
        // as the store reads a thread back: with its admins' list, empty when it names none (the
        // groups that the group list brings), which the group settings read
        if (thread.getAdminIds() == null) {
            thread.setAdminIds(new ArrayList<String>());
        }
        threadDao().insertThread(thread);
        addThread(thread);
    }

    public void addThread(ThreadModel thread) {
        if (thread != null && !threads.contains(thread)) {
            threads.add(thread);
        }
    }

    // ---------------------------------------------------------------- threads: saving, deleting

    public void updateThread(ThreadModel thread) {
        if (thread != null) {
            threadDao().updateThread(thread);
        }
    }

    public void saveThreadInBackground(final ThreadModel thread) {
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                updateThread(thread);
            }
        });
    }

    public void saveThreadsInBackground(final ArrayList<ThreadModel> list) {
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                threadDao().updateListMessages(list);
            }
        });
    }

    public void updateThreadState(ThreadModel thread) {
        saveThreadInBackground(thread);
        notifyThreadChanged(thread);
    }

    public void updateThreadBackground(ThreadModel thread, String background) {
        if (thread == null) {
            return;
        }
        thread.setBackground(background);
        ArrayList<ThreadModel> list = new ArrayList<>();
        list.add(thread);
        threadDao().updateBackgrounds(list);
    }

    /** Removes the thread and its messages. */
    public void deleteThreadMessage(ThreadModel thread) {
        if (thread == null) {
            return;
        }
        threads.remove(thread);
        messageDao().deleteMessagesByThread(thread.getThreadId());
        threadDao().deleteThread(thread.getThreadId());
        if (currentThread == thread) {
            currentThread = null;
        }
        notifyUnreadCount(thread.getThreadId());
    }

    public void deleteThreadMessage2(ThreadModel thread) {
        deleteThreadMessage(thread);
    }

    public void deleteThreads(ArrayList<ThreadModel> list) {
        threads.removeAll(list);
        messageDao().deleteMessagesOfThreads(list);
        threadDao().deleteThreads(list);
        notifyUnreadCount(-1);
    }

    public void clearAllThreads() {
        threads.clear();
        messageDao().deleteAllWithThreads();
        threadDao().deleteAllThreads();
        currentThread = null;
        notifyUnreadCount(-1);
    }

    // ---------------------------------------------------------------- the open thread

    public ThreadModel getCurrentThread() {
        return currentThread;
    }

    public void setCurrentThread(ThreadModel thread) {
        currentThread = thread;
        NotificationHelper.setOpenThreadId(thread == null ? -1 : thread.getThreadId());
    }

    public void clearCurrentThread() {
        currentThread = null;
        NotificationHelper.setOpenThreadId(-1);
    }

    public void setThreadCallback(ChatCallback callback) {
        this.threadCallback = callback;
    }

    public void setListener(ChatCallback callback) {
        this.threadCallback = callback;
    }

    public void setChatListener(BaseSlidingFragmentActivity activity) {
        this.chatListener = activity;
    }

    public void clearActiveRequest() {
        this.chatListener = null;
    }

    // ---------------------------------------------------------------- names

    /** The contact's name for a number, or the number when it is not a contact. */
    public String getContactName(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        Contact contact = app.getContactManager().getPhoneNumberByNumber(number);
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        }
        // no contact: the name that the back end gave for the number, kept as a non-contact
        ChatRoom nonContact = app.getContactManager().getNonContactByNumber(number);
        if (nonContact != null && !TextUtils.isEmpty(nonContact.getName())) {
            return nonContact.getName();
        }
        String myNumber = app.getAccountManager().getJidNumber();
        if (number.equals(myNumber)) {
            String myName = app.getAccountManager().getName();
            return TextUtils.isEmpty(myName) ? number : myName;
        }
        return number;
    }

    public String getContactName2(String number) {
        return getContactName(number);
    }

    public String getContactNameOrNumber(String number) {
        return getContactName(number);
    }

    public String getContactDisplayName(String number) {
        return getContactName(number);
    }

    public String getDisplayName(String number) {
        return getContactName(number);
    }

    public String getDisplayNameForSender(String number) {
        return getContactName(number);
    }

    public String getFriendName(String number) {
        return getContactName(number);
    }

    public String getNameById(String number) {
        return getContactName(number);
    }

    public String getRoomName(String roomId) {
        ThreadModel room = findByCode(roomId, TYPE_ROOM);
        return room == null ? roomId : room.getThreadName();
    }

    /** The title shown for a thread: its name, else (one-to-one) the contact's name. */
    public String resolveThreadName(ThreadModel thread) {
        if (thread == null) {
            return "";
        }
        if (thread.getThreadType() == TYPE_SOLO) {
            String name = getContactName(thread.getThreadCode());
            return TextUtils.isEmpty(name) ? thread.getThreadName() : name;
        }
        if (!TextUtils.isEmpty(thread.getThreadName())) {
            return thread.getThreadName();
        }
        if (thread.getThreadType() == TYPE_GROUP) {
            return thread.getMemberNames(app);
        }
        return thread.getThreadCode();
    }

    public String getThreadName(ThreadModel thread) {
        return resolveThreadName(thread);
    }

    public String getThreadTitle(ThreadModel thread) {
        return resolveThreadName(thread);
    }

    public String getThreadDisplayName(ThreadModel thread) {
        return resolveThreadName(thread);
    }

    public String formatThreadName(ThreadModel thread) {
        return resolveThreadName(thread);
    }

    /** Under the title: the number for one-to-one threads, the member count for groups. */
    public String getThreadSubtitle(ThreadModel thread) {
        if (thread == null) {
            return "";
        }
        if (thread.getThreadType() == TYPE_GROUP) {
            ArrayList<String> members = thread.getMemberIds();
            return String.valueOf(members == null ? thread.getTotalMember() : members.size());
        }
        return thread.getThreadCode();
    }

    // ---------------------------------------------------------------- messages

    public PagingCursor getPagingCursor(String number) {
        String key = number == null ? "" : number;
        PagingCursor cursor = pagingCursors.get(key);
        if (cursor == null) {
            cursor = new PagingCursor();
            pagingCursors.put(key, cursor);
        }
        return cursor;
    }

    public app.xmpp.PacketBuilder getPacketBuilder() {
        if (packetBuilder == null) {
            packetBuilder = new app.xmpp.PacketBuilder();
        }
        return packetBuilder;
    }

    public HashSet<String> getPendingPacketIds() {
        return pendingPacketIds;
    }

    public ChatMessage2 findMessageByPacketId(String packetId) {
        return TextUtils.isEmpty(packetId) ? null : messageDao().getMessageByPacketId(packetId);
    }

    public ArrayList<ChatMessage2> getMessagesByType(int threadId, String type) {
        return messageDao().getMessagesByType(threadId, type);
    }

    public CopyOnWriteArrayList<ChatMessage2> getMessagesPage(int threadId, int fromId, int toId) {
        return messageDao().getMessagesInIdRange(threadId, fromId, toId);
    }

    /** A page of a thread's stored messages (the newest when firstMessageId is -1); a group's sealed ones wait for its key. */
    public CopyOnWriteArrayList<ChatMessage2> loadMessagesPage(ThreadModel thread, int limit, int firstMessageId) {
        return messageDao().loadMessagesPage(thread, limit, this, firstMessageId);
    }

    /** The text messages of a thread between two ids, in the backup file's form (BackupManager). */
    public CopyOnWriteArrayList<app.model.ChatMessage> getMessagesBySortIdRange(ThreadModel thread, Integer from, Integer to) {
        return messageDao().getEncryptableMessages(thread, from, to);
    }

    public ArrayList<Integer> getSortIdsOfThread(int threadId) {
        return messageDao().getMessageIdsOfThread(threadId);
    }

    public ArrayList<Integer> getThreadIdList(int threadId) {
        return messageDao().getMessageIdsOfThread(threadId);
    }

    public long getTotalMessageCount() {
        return messageDao().getMessageCount();
    }

    /** Messages of the thread whose text contains the keyword. */
    public CopyOnWriteArrayList<ChatMessage2> getMessages(int threadId, String keyword) {
        CopyOnWriteArrayList<ChatMessage2> result = new CopyOnWriteArrayList<>();
        ArrayList<Integer> ids = messageDao().getMessageIdsOfThread(threadId);
        if (ids.isEmpty()) {
            return result;
        }
        String key = keyword == null ? "" : keyword.toLowerCase();
        for (ChatMessage2 message : messageDao().getMessagesInIdRange(threadId, ids.get(0), ids.get(ids.size() - 1))) {
            String text = message.getText();
            if (message.getMessageType() == constants.MessageEnums.MessageType.text
                    && text != null && text.toLowerCase().contains(key)) {
                result.add(message);
            }
        }
        return result;
    }

    /** Images of a thread, newest first unless asked otherwise. */
    public ArrayList<ChatMessage2> queryMessages(String threadId, boolean descending, boolean retry) {
        return messageDao().getImageMessages(threadId, descending, retry);
    }

    public ArrayList<ChatMessage2> getThreadMessages(String threadId, boolean descending, boolean retry) {
        return queryMessages(threadId, descending, retry);
    }

    public ChatMessage2 findMessageByContent(ThreadModel thread, String content) {
        if (thread == null || content == null) {
            return null;
        }
        ArrayList<ChatMessage2> files = messageDao().getMessagesByType(thread.getThreadId(), "file");
        if (files != null) {
            for (ChatMessage2 message : files) {
                if (content.equals(message.getFilePath()) || content.equals(message.getContentText())) {
                    return message;
                }
            }
        }
        return null;
    }

    public int getUnreadMessageCount() {
        int total = 0;
        for (ThreadModel thread : threads) {
            total += thread.getUnreadCount();
        }
        return total;
    }

    /**
     * Stores a new message of a thread and makes it the thread's last message.
     */
    public void insertNewMessage(ThreadModel thread, int threadType, ChatMessage2 message) {
        if (message == null) {
            return;
        }
        if (message.getPosition() > 0) {
            // already stored (e.g. inserted before it is sent): the row is updated, not added again
            messageDao().updateMessage(message);
        } else {
            message.setPosition((int) messageDao().insertMessage(message));
        }
        if (thread != null) {
            if (!thread.getMessages().contains(message)) {
                thread.getMessages().add(message);
            }
            thread.setLastModifiedTime(System.currentTimeMillis());
            threadDao().updateThreadLastMessage(thread, thread.isStranger());
        }
    }

    public void insertMessage(ThreadModel thread, ChatMessage2 message) {
        insertNewMessage(thread, thread == null ? TYPE_SOLO : thread.getThreadType(), message);
    }

    public app.xmpp.IncomingMessageProcessor getIncomingMessageProcessor() {
        return new app.xmpp.IncomingMessageProcessor(this);
    }

    public void insertMessage(ThreadModel thread, int threadType, ChatMessage2 message) {
        insertNewMessage(thread, threadType, message);
    }

    /** Restores backed-up messages of a thread; returns the last row id written. */
    public long insertMessages(ArrayList<app.model.ChatMessage> messages, int threadId) {
        return messageDao().insertMessageItems(messages, threadId);
    }

    public void insertNewMessageToMemory(ChatMessage2 message, ThreadModel thread) {
        if (thread != null && message != null) {
            thread.addOrReplaceMessage(message);
        }
    }

    public void saveMessage(ChatMessage2 message) {
        if (message != null) {
            messageDao().updateMessage(message);
        }
    }

    public void updateMessage(ChatMessage2 message) {
        saveMessage(message);
        notifyMessageChanged(message);
    }

    public void saveEditedMessage(ChatMessage2 message, ThreadModel thread) {
        saveMessage(message);
        notifyThreadChanged(thread);
    }

    /** My text changed in place, marked edited and stored; the thread gets the new text under the message's id (subtype edit). */
    public void sendEditedMessage(ChatMessage2 message, String text, ThreadModel thread) {
        message.setText(text);
        message.setEditMsg(true);
        saveEditedMessage(message, thread);
        CallMessageHandler packet = getPacketBuilder().buildReengMessage(message, thread);
        packet.setEventType(CallMessageHandler.ChatEventType.edit);
        app.getChatClient().sendReengMessagePacket(packet);
    }

    public void markAsDelivered(ArrayList<ChatMessage2> messages) {
        for (ChatMessage2 message : messages) {
            message.setStatus(ChatStatus.DELIVERED);
        }
        messageDao().updateMessages(messages);
    }

    public void markThreadRead(ThreadModel thread, int count) {
        if (thread == null) {
            return;
        }
        // the messages received and not yet seen: their senders get "seen" unless the privacy setting is off
        ArrayList<ChatMessage2> unseen = new ArrayList<>();
        for (ChatMessage2 message : thread.getMessages()) {
            if (message.getDirection() == MessageEnums.MessageDirection.received && message.getStatus() != ChatStatus.SEEN) {
                message.setStatus(ChatStatus.SEEN);
                unseen.add(message);
            }
        }
        if (NotificationSettings.getInstance(app).isEnableSeen()) {
            app.getXmppManager().sendSeenMessages(unseen, thread);
        }
        messageDao().markReadMessages(thread.getThreadId(), 1, count);
        thread.setUnreadCount(0);
        saveThreadInBackground(thread);
        notifyUnreadCount(thread.getThreadId());
    }

    public void deleteMessage(ThreadModel thread, ChatMessage2 message) {
        if (message == null) {
            return;
        }
        // The message's position is its row id in the message table.
        messageDao().deleteMessage(message.getPosition());
        if (thread != null) {
            thread.getMessages().remove(message);
        }
        notifyThreadChanged(thread);
    }

    public void removeOldPollMessage(ThreadModel thread, Poll poll) {
        messageDao().deletePollMessages(thread, poll);
    }

    /**
     * Stores (and keeps in memory) the local user's poll message in the thread: poll_create for a
     * new poll, which is sent to the members as any message of the thread, otherwise poll_action
     * describing the vote or the added options (isAddVote). The poll id is the message's file id;
     * the returned message carries its row id.
     */
    public ChatMessage2 createPollMessage(ThreadModel thread, Poll poll, boolean isNewPoll, boolean isAddVote) {
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(isNewPoll ? constants.MessageEnums.MessageType.poll_create
                : constants.MessageEnums.MessageType.poll_action);
        message.setSender(myNumber);
        message.setDirection(constants.MessageEnums.MessageDirection.send);
        message.setTime(System.currentTimeMillis());
        message.setStatus(ChatStatus.SENT);
        message.setFileId(poll.getPollId());
        // Chat mode 2, as on the poll action messages the poll screen writes.
        message.setChatMode(2);
        if (thread != null) {
            message.setThreadId(thread.getThreadId());
        }
        message.setText(isNewPoll ? poll.getTitle()
                : PollManager.getInstance(app).buildPollMessage(poll, myNumber, true, isAddVote));
        if (isNewPoll) {
            message.setContentText(ChatManager.getInstance().newPacketId());
            sendMessage(message, thread);
            return message;
        }
        long id = messageDao().insertMessage(message);
        message.setPosition((int) id);
        if (thread != null) {
            thread.setLastModifiedTime(System.currentTimeMillis());
            threadDao().updateThreadLastMessage(thread, thread.isStranger());
            insertNewMessageToMemory(message, thread);
        }
        return message;
    }

    /**
     * Pins a message of the thread (unpin false) or removes the thread's pin (unpin true; with no
     * message the current pin is the one removed). A pin_message notice, whose sort order holds
     * the ChatNotification.PinAction value, is sent to the thread so the members see the change,
     * and the thread's pin is replaced or cleared and saved.
     */
    public void pinOrUnpinMessage(ThreadModel thread, ChatMessage2 message, BaseSlidingFragmentActivity activity,
                                  boolean unpin) {
        if (thread == null || (!unpin && message == null)) {
            return;
        }
        app.chat.message.ChatNotification current = thread.getKeyManager();
        ChatMessage2 notice = new ChatMessage2();
        notice.setMessageType(constants.MessageEnums.MessageType.pin_message);
        notice.setSender(app.getAccountManager().getJidNumber());
        notice.setDirection(constants.MessageEnums.MessageDirection.send);
        notice.setTime(System.currentTimeMillis());
        notice.setSortOrder(unpin ? ChatNotification.PinAction.ACTION_UNPIN.VALUE
                : ChatNotification.PinAction.ACTION_PIN.VALUE);
        // the kind of pinned item, which the notice's row reads: a message (only texts are pinned)
        notice.setMediaId(ChatNotification.NotificationType.TYPE_MESSAGE.VALUE);
        if (message != null) {
            notice.setText(message.getText());
            notice.setFileId(message.getPacketId());
        } else if (current != null) {
            notice.setText(current.getContent());
            notice.setFileId(current.getObjectId());
        }
        if (unpin) {
            thread.initKeyManager("");
        } else {
            app.chat.message.ChatNotification pin = new app.chat.message.ChatNotification();
            pin.setType(ChatNotification.NotificationType.TYPE_MESSAGE.VALUE);
            pin.setContent(message.getText());
            pin.setSender(message.getSender());
            pin.setObjectId(message.getPacketId());
            thread.setKeyManager(pin);
        }
        saveThreadInBackground(thread);
        PacketInfo info = sendMessage(notice, thread);
        if ((info == null || info.getStatus() < 0) && activity != null) {
            activity.showToast(com.jalrolix.mocha35.R.string.e604_error_connect_server);
        }
    }

    public void updatePinMessage(ThreadModel thread, ChatMessage2 message, BaseSlidingFragmentActivity activity,
                                 boolean unpin) {
        pinOrUnpinMessage(thread, message, activity, unpin);
    }

    // ---------------------------------------------------------------- sending

    /**
     * Stores the message as "sending" and hands it to the chat connection: once handed (200) it is
     * sent, unless a receipt came first; without a connection it stays sending, among the unsent
     * messages.
     */
    public PacketInfo sendMessage(ChatMessage2 message, ThreadModel thread) {
        if (message == null) {
            return null;
        }
        message.setStatus(ChatStatus.SENDING);
        if (thread != null) {
            message.setGroupType(thread.getThreadId());
        }
        insertNewMessage(thread, thread == null ? TYPE_SOLO : thread.getThreadType(), message);
        PacketInfo info = app.getChatClient().sendReengMessage(message, thread);
        if (info == null || info.getStatus() < 0) {
            message.setStatus(ChatStatus.FAILED);
            saveMessage(message);
        } else if (info.getStatus() == 200 && message.getStatus() == ChatStatus.SENDING) {
            message.setStatus(ChatStatus.SENT);
            saveMessage(message);
        }
        notifyNewMessage(message, thread);
        return info;
    }

    public PacketInfo sendMessage(ApplicationController application, ThreadModel thread, ChatMessage2 message,
                                  int threadType) {
        return sendMessage(message, thread);
    }

    public PacketInfo sendMessage(ThreadModel thread, int threadType, ChatMessage2 message) {
        return sendMessage(message, thread);
    }

    /** Opens (or creates) the thread with a number and sends the message there. */
    public ThreadModel sendMessageToPhoneNumber(BaseSlidingFragmentActivity activity, String number,
                                                ChatMessage2 message) {
        ThreadModel thread = getOrCreateThread(number);
        sendMessage(message, thread);
        return thread;
    }

    public boolean sendNewMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage2 message,
                                  Object listener) {
        if (thread == null || message == null) {
            return false;
        }
        sendMessage(message, thread);
        return true;
    }

    public boolean sendForwardingMessage(BaseSlidingFragmentActivity activity, ThreadModel thread,
                                         ChatMessage2 message, Object listener) {
        return sendNewMessage(activity, thread, message, listener);
    }

    public ThreadModel startChatWithNumber(BaseSlidingFragmentActivity activity, String number) {
        ThreadModel thread = getOrCreateThread(number);
        currentThread = thread;
        return thread;
    }

    /** The image already sent for this file (so it is not uploaded again), or null. */
    public MessageImageDb getCachedFile(String key) {
        if (key == null) {
            return null;
        }
        HashMap<String, MessageImageDb> images = MessageImageDao.getInstance(app).getAllMessageImages();
        return images == null ? null : images.get(key);
    }

    /**
     * Remembers that this local file was uploaded as the message's media, so sending the same
     * file again reuses the upload.
     */
    public void cacheFile(ChatMessage2 message, String originalPath) {
        if (message == null || TextUtils.isEmpty(originalPath)) {
            return;
        }
        MessageImageDb cached = new MessageImageDb(originalPath, message.getFilePath(), message.getServerUrl(),
                System.currentTimeMillis(), null, null);
        MessageImageDao.getInstance(app).insertMessageImage(cached);
    }

    public MusicSessionManager getMediaManager() {
        return app.getMediaManager();
    }

    // ---------------------------------------------------------------- received stanzas

    /**
     * A one-to-one message event: the sender's thread is found (or made) and the open chat and
     * the thread list are told.
     */
    public void processReceivedPacket(ApplicationController application, CallMessageHandler packet) {
        String from = packet.getFrom();
        if (TextUtils.isEmpty(from)) {
            return;
        }
        String number = from.split("@")[0];
        ThreadModel thread;
        if (!TextUtils.isEmpty(packet.getGroupId())) {
            thread = findGroupThread(packet.getGroupId());
            if (thread == null) {
                takeNewGroup(application, packet);
                return;
            }
        } else if (packet.getType() == CallMessageHandler.CallMessageCallback.roomchat) {
            thread = findByCode(number, TYPE_ROOM);
            if (thread == null) {
                return;
            }
        } else {
            thread = getOrCreateThread(number);
        }
        if (thread.getThreadType() == TYPE_GROUP && packet instanceof app.xmpp.PacketBuilder.ContentPacket
                && ((app.xmpp.PacketBuilder.ContentPacket) packet).getValue("members") != null) {
            // on the main thread, where the screens read the group's members
            final ThreadModel group = thread;
            mainHandler.post(() -> takeGroupNotice(application, group, (app.xmpp.PacketBuilder.ContentPacket) packet));
            return;
        }
        CallMessageHandler.ChatEventType event = packet.getEventType();
        if (event == CallMessageHandler.ChatEventType.typing) {
            // Typing changes nothing stored: the open chat of the thread shows it for a while.
            for (ThreadEventListener listener : threadEventListeners) {
                listener.onMessageUpdated(thread.getThreadId(), null, false, event.name());
            }
            return;
        }
        if (packet instanceof DeliveryMessage) {
            // the other side got (delivered) or read (seen) a message of ours: its status shows it
            DeliveryMessage receipt = (DeliveryMessage) packet;
            ChatMessage2 reacted = receipt.getDeliveryType() == DeliveryMessage.DeliveryType.react
                    ? findMessageByPacketId(receipt.getReceiptId()) : null;
            if (reacted != null) {
                // the other side reacted to a message (or took a reaction back): the stored counts show it
                addReaction(reacted, receipt.getReaction(), 1);
                addReaction(reacted, receipt.getOtherReaction(), -1);
                updateMessage(reacted);
                NotificationHelper.getInstance(application).drawThreadText(application, thread, number);
                return;
            }
            ChatMessage2 message = null;
            for (ChatMessage2 shown : thread.getMessages()) {
                if (shown.getPacketId() != null && shown.getPacketId().equals(receipt.getReceiptId())) {
                    message = shown;
                }
            }
            if (message == null) {
                message = findMessageByPacketId(receipt.getReceiptId());
            }
            if (message != null && receipt.getReceiptStatus() != null
                    && message.getDirection() == MessageEnums.MessageDirection.send) {
                message.setStatus(receipt.getReceiptStatus() == DeliveryMessage.ReceiptStatus.seen
                        ? ChatStatus.SEEN : ChatStatus.DELIVERED);
                updateMessage(message);
                notifyThreadChanged(thread);
            }
            return;
        }
        ChatMessage2 edited = event == CallMessageHandler.ChatEventType.edit ? findMessageByPacketId(packet.getPacketId()) : null;
        if (edited != null && number.equals(edited.getSender()) && packet instanceof app.xmpp.PacketBuilder.ContentPacket) {
            // the sender changed that message: my copy takes the new text, marked edited
            edited.setText(((app.xmpp.PacketBuilder.ContentPacket) packet).getBody());
            edited.setEditMsg(true);
            saveEditedMessage(edited, thread);
            notifyMessageChanged(edited);
            return;
        }
        thread.setLastActiveTime(System.currentTimeMillis());
        if (packet instanceof app.xmpp.PacketBuilder.ContentPacket
                && (((app.xmpp.PacketBuilder.ContentPacket) packet).getBody() != null
                || ((app.xmpp.PacketBuilder.ContentPacket) packet).getMediaUrl() != null)
                && findMessageByPacketId(packet.getPacketId()) == null) {
            ChatMessage2 received = receivedMessage((app.xmpp.PacketBuilder.ContentPacket) packet, thread, number);
            insertNewMessage(thread, thread.getThreadType(), received);
            if (thread != currentThread) {
                // unread until its chat is opened (markThreadRead) or all are marked read
                thread.setUnreadCount(thread.getUnreadCount() + 1);
            }
            if ("encrypt".equals(received.getQuoteText())) {
                // sealed with the group's master key: opened (and stored) by the key manager once the key is known, then redrawn
                UpdateEncryptManager keys = UpdateEncryptManager.Companion.getInstance(application);
                keys.setListener((sealedIn, opened) -> opened.forEach(this::notifyMessageChanged));
                keys.queueEncryptedMessage(thread, received);
            }
            application.getTimerManager().downloadImage(received);
            notifyNewMessage((ChatMessage2) null, thread);
            NotificationHelper.getInstance(application).drawThreadMessage(application, thread, 0, received);
        }
        saveThreadInBackground(thread);
        notifyThreadChanged(thread);
    }

    /**
     * The group's notice of a change (its subtype names it, as GroupAction does; groupAvatar a new
     * picture, GroupAction's changeAvatar): the group as the server has it now, its name, avatar
     * stamp, members and admins, is taken into the thread; the notice shows as the thread's
     * notification row, and the open screens are told (the member list and the
     * settings by onSelectMember: 200 a new name, 201 new members; the chat by onGroupChanged).
     */
    private void takeGroupNotice(ApplicationController application, ThreadModel thread,
                                 app.xmpp.PacketBuilder.ContentPacket packet) {
        String me = app.getAccountManager().getJidNumber();
        boolean renamed = !TextUtils.isEmpty(packet.getValue("group_name"))
                && !packet.getValue("group_name").equals(thread.getThreadName());
        if (renamed) {
            thread.setThreadName(packet.getValue("group_name"));
        }
        if (!TextUtils.isEmpty(packet.getValue("avatar"))) {
            thread.setQuotedMessageId(packet.getValue("avatar"));
        }
        ArrayList<String> members = new ArrayList<>();
        for (String member : packet.getValue("members").split(",")) {
            if (!member.isEmpty() && !member.equals(me)) {
                members.add(member);
            }
        }
        thread.setMemberIds(members);
        ArrayList<String> admins = new ArrayList<>(java.util.Arrays.asList(
                TextUtils.isEmpty(packet.getValue("admins")) ? new String[0] : packet.getValue("admins").split(",")));
        thread.setAdminIds(admins);
        thread.setAdmin(admins.contains(me));
        // the members as the screens count them (this account with them), taken anew
        thread.getAllMembers(application);
        thread.setLastActiveTime(System.currentTimeMillis());
        updateThread(thread);
        CallMessageHandler.ChatEventType event = packet.getEventType();
        if (!TextUtils.isEmpty(packet.getBody()) && findMessageByPacketId(packet.getPacketId()) == null) {
            sendNotificationMessage(application, thread, packet.getPacketId(), thread.getThreadCode(),
                    packet.getFrom().split("@")[0], packet.getBody(), event,
                    packet.getTimestamp() > 0 ? packet.getTimestamp() : System.currentTimeMillis(), null,
                    event == null ? null : event == CallMessageHandler.ChatEventType.groupAvatar
                            ? GroupAction.changeAvatar.name() : event.name());
        }
        for (MemberListener listener : memberListeners) {
            if (renamed) {
                listener.onSelectMember(thread, 200);
            }
            listener.onSelectMember(thread, 201);
        }
        notifyThreadChanged(thread);
    }

    /**
     * A stanza from a group not known here (the server's notice that a friend created it or added
     * this account, or a member's message): the group list, which the back end keeps, brings it;
     * once it is stored the stanza is taken again.
     */
    private void takeNewGroup(final ApplicationController application, final CallMessageHandler packet) {
        new GroupListLoader(application).requestGroupList(new GroupListLoader.GroupListCallback() {
            @Override
            public void onSuccess(ArrayList<ThreadModel> newGroups) {
                ThreadModel group = findGroupThread(packet.getGroupId());
                if (group != null) {
                    app.getExecutorService().execute(() -> processReceivedPacket(application, packet));
                }
            }

            @Override
            public void onError(int code, String message) {
                LogHelper.logDebug(TAG, "group " + packet.getGroupId() + " not fetched: " + message);
            }
        }, 0, 0);
    }

    /**
     * Adds delta to the count of one reaction (its ReactionType VALUE; none below 0) in the
     * message's counts by reaction, which the store keeps in its REACTION column.
     */
    public static void addReaction(ChatMessage2 message, int reaction, int delta) {
        if (reaction < 0) {
            return;
        }
        ArrayList<Integer> counts = message.getLikedUserIds() == null ? new ArrayList<>() : message.getLikedUserIds();
        while (counts.size() <= reaction) {
            counts.add(0);
        }
        counts.set(reaction, Math.max(0, counts.get(reaction) + delta));
        message.setLikedUserIds(counts);
    }

    /** The message a received stanza carries, from the sender into the thread. */
    private ChatMessage2 receivedMessage(app.xmpp.PacketBuilder.ContentPacket packet, ThreadModel thread, String sender) {
        ChatMessage2 message = new ChatMessage2();
        MessageEnums.MessageType type = MessageEnums.MessageType.text;
        try {
            if (!TextUtils.isEmpty(packet.getContentType())) {
                type = MessageEnums.MessageType.valueOf(packet.getContentType());
            }
        } catch (IllegalArgumentException e) {
            LogHelper.logDebug(TAG, "unknown content type: " + packet.getContentType());
        }
        message.setMessageType(type);
        message.setThreadId(thread.getThreadId());
        message.setSender(sender);
        message.setContentText(packet.getPacketId());
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(packet.getBody());
        if (packet.getMediaUrl() != null) {
            // the media's link on the file server; its kind names the folder it is downloaded to
            message.setMediaJson(packet.getMediaUrl());
            message.setLabel(type.name());
        }
        if (type == MessageEnums.MessageType.shareLocation) {
            message.setStickerItemsJson(packet.getValue("lat"));
            message.setAttachmentsJson(packet.getValue("lng"));
        } else if (type == MessageEnums.MessageType.shareContact) {
            message.setReadFlag(packet.getValue("number"));
        } else if (type == MessageEnums.MessageType.file) {
            // its name and size show on the row, which offers the download (status 5)
            message.setReadFlag(packet.getValue("file_name"));
            message.setSortOrder(packet.getValue("file_size") == null ? 0 : Integer.parseInt(packet.getValue("file_size")));
            message.updateStatus(5);
        } else if (type == MessageEnums.MessageType.lixi) {
            // the gift's amount, which its card shows
            message.setAttachmentsJson(packet.getValue("amount"));
        } else if (type == MessageEnums.MessageType.voicemail && packet.getValue("duration") != null) {
            // its length in seconds, kept where the sender keeps it
            message.setFileSize(Integer.parseInt(packet.getValue("duration")));
        } else if (type == MessageEnums.MessageType.poll_create) {
            // a member's new poll: its id, by which its row shows it
            message.setFileId(packet.getValue("poll_id"));
        }
        if (packet.getValue("read_time") != null) {
            // a timed message: it counts down from when it shows here
            try {
                message.setTimedMessageNoExpiry(Integer.parseInt(packet.getValue("read_time")));
            } catch (org.json.JSONException e) {
                LogHelper.logInfo(TAG, "timed message", e);
            }
        }
        message.setMediaContent(packet.getReplyDetail());
        if (packet.getValue("target_id_e2e") != null) {
            // "encrypt": the text came sealed with the group's key, kept as it came until the key opens it
            message.setQuoteText(packet.getValue("target_id_e2e"));
        }
        if (!TextUtils.isEmpty(packet.getStickerId())) {
            // a sticker: its collection in the read flag and its item in the media id, as the sticker rows read them
            message.setReadFlag(packet.getStickerCollection());
            message.setMediaId(Long.parseLong(packet.getStickerId().trim()));
        }
        message.setTime(packet.getTimestamp() > 0 ? packet.getTimestamp() : System.currentTimeMillis());
        if ((type == MessageEnums.MessageType.inviteShareMusic || type == MessageEnums.MessageType.watch_video)
                && !TextUtils.isEmpty(packet.getMediaUrl())) {
            // the invite's song or video: its name and link, kept as the message's media
            MediaModel media = new MediaModel();
            media.setName(packet.getBody());
            media.setUrl(packet.getMediaUrl());
            if (type == MessageEnums.MessageType.inviteShareMusic) {
                media.setMedia_url(packet.getMediaUrl());   // a song's stream, which plays for me too when I invite again
            }
            message.setMediaId(-2L);
            message.setMediaModel(media);
            if (type == MessageEnums.MessageType.inviteShareMusic) {
                // waiting for an answer: the invite row offers accept (4, a group's 5) until it expires
                message.setMusicState(thread.getThreadType() == TYPE_GROUP ? 5 : 4);
            }
        } else if (type == MessageEnums.MessageType.shareVideo) {
            // the video's path on the media server, which the player streams (VideoMochaActivity)
            message.setMediaJson(packet.getMediaUrl());
        }
        return message;
    }

    /** A message from an official account: its thread is found (or made) and refreshed. */
    public void processIncomingOfficialMessage(ApplicationController application, CallMessageHandler packet) {
        String from = packet.getFrom();
        if (TextUtils.isEmpty(from)) {
            return;
        }
        ThreadModel thread = findOrCreateOfficialThread(from.split("@")[0], packet.getFromName(),
                packet.getFromAvatar(), 0);
        thread.setLastActiveTime(System.currentTimeMillis());
        saveThreadInBackground(thread);
        notifyThreadChanged(thread);
    }

    /** The server refused an SMS request: the open chat is told to refresh. */
    public void onErrorReceived(ErrorResponse response) {
        LogHelper.logDebug(TAG, "sms error: " + response.getMessage());
        notifyThreadChanged(currentThread);
    }

    /** The server refused a request: a message waiting for it is marked failed. */
    public void onErrorIqReceived(ErrorIq errorIq) {
        ChatMessage2 message = findMessageByPacketId(errorIq.getPacketID());
        if (message != null) {
            message.setStatus(ChatStatus.FAILED);
            saveMessage(message);
            notifyMessageChanged(message);
        }
    }

    // ---------------------------------------------------------------- groups

    private static final String GROUP_NAMESPACE = "reeng:iq:group";

    /**
     * Sends a group request to the server and waits for its answer. The answer's status is 200
     * when the server accepted it; then the local change runs.
     */
    private PacketInfo sendGroupRequest(String action, String groupId, HashMap<String, String> params,
                                        Runnable onSuccess) {
        PacketInfo info = new PacketInfo();
        IqRequest request = new IqRequest(GROUP_NAMESPACE);
        request.setType(IqPacket.PacketType.SET);
        if (!TextUtils.isEmpty(groupId)) {
            request.setTo(groupId + "@muc.reeng");
        }
        request.addParam("action", action);
        if (params != null) {
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }
        try {
            IqPacket result = app.getChatClient().sendIqRequest(request, false);
            if (result != null && result.getType() == IqPacket.PacketType.RESULT) {
                info.setStatus(200);
                info.setPayload(result);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                info.setStatus(result == null ? -1 : 400);
                info.setLabel(app.getString(com.jalrolix.mocha35.R.string.e604_error_connect_server));
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "group request " + action, e);
            info.setStatus(-1);
            info.setLabel(app.getString(com.jalrolix.mocha35.R.string.e604_error_connect_server));
        }
        return info;
    }

    private static String joinNumbers(List<String> numbers) {
        return numbers == null ? "" : TextUtils.join(",", numbers);
    }

    /** Creates a group with these members; the server answers with the group's id, the thread's code. */
    public PacketInfo createGroup(final String name, final ArrayList<String> members) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("members", joinNumbers(members));
        PacketInfo info = sendGroupRequest("create", null, params, null);
        if (info.getStatus() == 200) {
            ThreadModel thread = createThread(((IqRequest) info.getPayload()).getParam("id"), name, members, 0, false);
            thread.setAdmin(true);
            thread.addAdminId(app.getAccountManager().getJidNumber());
            updateThread(thread);
            info.setPayload(thread);
        }
        return info;
    }

    public PacketInfo inviteMembers(final ArrayList<String> numbers, final ThreadModel thread) {
        HashMap<String, String> params = new HashMap<>();
        params.put("members", joinNumbers(numbers));
        return sendGroupRequest("invite", thread.getThreadCode(), params, new Runnable() {
            @Override
            public void run() {
                for (String number : numbers) {
                    addGroupMember(thread, number);
                }
            }
        });
    }

    public PacketInfo kickMember(final String number, final ThreadModel thread) {
        HashMap<String, String> params = new HashMap<>();
        params.put("member", number);
        return sendGroupRequest("kick", thread.getThreadCode(), params, new Runnable() {
            @Override
            public void run() {
                thread.removeMember(number);
                thread.removeAdminId(number);
                updateThread(thread);
                notifyThreadChanged(thread);
            }
        });
    }

    public PacketInfo leaveGroup(final ThreadModel thread) {
        return sendGroupRequest("leave", thread.getThreadCode(), null, new Runnable() {
            @Override
            public void run() {
                thread.removeMember(app.getAccountManager().getJidNumber());
                thread.setAdmin(false);
                updateThread(thread);
                notifyThreadChanged(thread);
            }
        });
    }

    public PacketInfo dissolveGroup(final ThreadModel thread) {
        return sendGroupRequest("dissolve", thread.getThreadCode(), null, new Runnable() {
            @Override
            public void run() {
                deleteThreadMessage(thread);
            }
        });
    }

    public PacketInfo renameGroup(final String name, final ThreadModel thread) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        final String oldName = thread.getThreadName();
        return sendGroupRequest("rename", thread.getThreadCode(), params, new Runnable() {
            @Override
            public void run() {
                thread.setThreadName(name);
                updateThread(thread);
                for (ThreadEventListener listener : threadEventListeners) {
                    listener.onThreadRenamed(oldName, thread);
                }
                for (MemberListener listener : memberListeners) {
                    listener.onSelectMember(thread, 200);
                }
            }
        });
    }

    /** Makes the member an admin of the group, or takes the role back. */
    public PacketInfo changeAdminRole(final String number, final ThreadModel thread, final boolean makeAdmin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("member", number);
        params.put("role", makeAdmin ? "admin" : "member");
        return sendGroupRequest("role", thread.getThreadCode(), params, new Runnable() {
            @Override
            public void run() {
                if (makeAdmin) {
                    thread.addAdminId(number);
                } else {
                    thread.removeAdminId(number);
                }
                updateThread(thread);
                notifyThreadChanged(thread);
            }
        });
    }

    public PacketInfo createAdminGroup(String number, ThreadModel thread, boolean makeAdmin) {
        return changeAdminRole(number, thread, makeAdmin);
    }

    public PacketInfo createAdminGroupFromList(ArrayList<String> numbers, ThreadModel thread, boolean makeAdmin) {
        PacketInfo last = new PacketInfo();
        last.setStatus(200);
        for (String number : numbers) {
            last = changeAdminRole(number, thread, makeAdmin);
            if (last.getStatus() != 200) {
                break;
            }
        }
        return last;
    }

    /** Timed messages of the group: messages disappear this many seconds after being read. */
    public PacketInfo sendConfigTimer(final ThreadModel thread, final int seconds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("timer", String.valueOf(seconds));
        return sendGroupRequest("config_timer", thread.getThreadCode(), params, new Runnable() {
            @Override
            public void run() {
                try {
                    thread.setReadTimeSeconds(seconds);
                } catch (org.json.JSONException e) {
                    LogHelper.logInfo(TAG, "timer", e);
                }
                updateThread(thread);
            }
        });
    }

    /** A member joined (accepted an invitation): added locally. */
    public void addGroupMember(ThreadModel thread, String number) {
        if (thread == null || TextUtils.isEmpty(number) || isThreadMember(thread, number)) {
            return;
        }
        thread.addMember(number);
        updateThread(thread);
        notifyThreadChanged(thread);
    }

    /** Broadcast lists exist only on this device: their recipients change locally. */
    public void addBroadcastMembers(ArrayList<String> numbers, ThreadModel thread) {
        for (String number : numbers) {
            if (!isThreadMember(thread, number)) {
                thread.addMember(number);
            }
        }
        updateThread(thread);
        notifyThreadChanged(thread);
    }

    public void removeBroadcastRecipients(ArrayList<String> numbers, ThreadModel thread) {
        for (String number : numbers) {
            thread.removeMember(number);
        }
        updateThread(thread);
        notifyThreadChanged(thread);
    }

    // ---------------------------------------------------------------- more lookups

    public ThreadModel findThreadByThreadId(int threadId) {
        return getThreadById(threadId);
    }

    /** A message of the thread by its row id, from memory or else the database. */
    public ChatMessage2 getMessageById(int messageId, ThreadModel thread) {
        if (thread == null) {
            return null;
        }
        CopyOnWriteArrayList<ChatMessage2> around = messageDao().getMessagesInIdRange(thread.getThreadId(), messageId, messageId);
        return around == null || around.isEmpty() ? null : around.get(0);
    }

    public MessageImageDb findMessageImage(String key) {
        return getCachedFile(key);
    }

    /** The name shown for a message's sender: the contact's, else the name sent, else the thread's. */
    public String getSenderName(String number, String sentName, String threadName) {
        String name = getContactName(number);
        if (!TextUtils.isEmpty(name) && !name.equals(number)) {
            return name;
        }
        if (!TextUtils.isEmpty(sentName)) {
            return sentName;
        }
        return TextUtils.isEmpty(number) ? threadName : number;
    }

    /** The text shown for a message in a notification or a list: its text, else its kind. */
    public String getMessageContent(ChatMessage2 message, Resources resources, ApplicationController application) {
        if (message == null) {
            return "";
        }
        String text = message.getText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return message.getMessageType() == null ? "" : message.getMessageType().name();
    }

    public String getMessagePreview(ChatMessage2 message, Resources resources, ApplicationController application) {
        return getMessageContent(message, resources, application);
    }

    /** Marks the messages read and clears the thread's unread count. */
    public void markMessagesAsRead(ThreadModel thread, CopyOnWriteArrayList<ChatMessage2> messages) {
        markThreadRead(thread, messages == null ? 0 : messages.size());
    }

    /** Saves the threads whose changes were kept in memory only. */
    public void processPendingThreads() {
        ArrayList<ThreadModel> list = new ArrayList<>(threads);
        saveThreadsInBackground(list);
    }

    public void notifyThreadChange203(ThreadModel thread) {
        notifyThreadChanged(thread);
    }

    /** A notification row (e.g. "X left the group") in the thread. */
    public ChatMessage2 createNotifyMessage(String content, String name, String number, ThreadModel thread,
                                           int direction, long time) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(constants.MessageEnums.MessageType.notification);
        message.setText(content);
        message.setCaption(number);
        message.setDirection(direction);
        // and as the store keeps it (1 is ours)
        message.setDirection(direction == 1 ? constants.MessageEnums.MessageDirection.send
                : constants.MessageEnums.MessageDirection.received);
        message.setTimestamp(time);
        if (thread != null) {
            message.setGroupType(thread.getThreadId());
        }
        return message;
    }

    public ChatMessage2 createNotificationMessage(String content, String name, String number, ThreadModel thread,
                                                 int direction, long time) {
        return createNotifyMessage(content, name, number, thread, direction, time);
    }

    /**
     * A deep-link message of the thread (e.g. the official account): content plus up to two
     * buttons, each a label and the deep link it opens.
     */
    public ChatMessage2 createDeepLinkMessage(int threadId, String threadCode, String sender, String content,
                                              String leftLabel, String leftAction,
                                              String rightLabel, String rightAction) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(constants.MessageEnums.MessageType.deep_link);
        message.setThreadId(threadId);
        message.setSender(sender);
        message.setContentText(content);
        message.setLeftLabel(leftLabel);
        message.setLeftAction(leftAction);
        message.setRightLabel(rightLabel);
        message.setRightAction(rightAction);
        message.setDirection(constants.MessageEnums.MessageDirection.send);
        message.setTimestamp(System.currentTimeMillis());
        return message;
    }

    /** As addMessage, into the given thread. */
    public void addMessage(ChatMessage2 message, ThreadModel thread) {
        if (message == null || thread == null) {
            addMessage(message);
            return;
        }
        insertNewMessage(thread, thread.getThreadType(), message);
        notifyNewMessage(message, thread);
    }

    /** Stores a message made on this device (not sent) and shows it in its thread. */
    public void addMessage(ChatMessage2 message) {
        if (message == null) {
            return;
        }
        ThreadModel thread = getThreadById(message.getGroupType());
        insertNewMessage(thread, thread == null ? TYPE_SOLO : thread.getThreadType(), message);
        notifyNewMessage(message, thread);
    }

    /**
     * Shows a group event (left, joined, renamed ...) as a notification row of the thread.
     */
    public ChatMessage2 sendNotificationMessage(ApplicationController application, ThreadModel thread, String packetId,
                                                String groupId, String sender, String content,
                                                CallMessageHandler.ChatEventType eventType, long time,
                                                String extra, String action) {
        ChatMessage2 message = createNotifyMessage(content, null, sender, thread, 0, time);
        // its packet id (by which a repeat is known) and its GroupAction, which picks the row's icon
        message.setContentText(packetId);
        message.setLabel(action);
        addMessage(message);
        return message;
    }

    /**
     * The user's own number changed: messages they sent under the old number are moved to the
     * new one, then the caller is told (on the main thread).
     */
    public void notifyNumberChanged(final String oldNumber, final String newNumber,
                                    final com.jalrolix.mocha.activity.ChangeNumberActivity.ChangeNumberCallback callback) {
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    for (ThreadModel thread : threads) {
                        messageDao().updateSenderByThread(thread.getThreadId(), oldNumber, newNumber);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "change number", e);
                    ok = false;
                }
                final boolean success = ok;
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
            }
        });
    }

    /** The latest music invitation this user sent in the thread, or null. */
    public ChatMessage2 findInviteShareSentMessage(ThreadModel thread) {
        if (thread == null) {
            return null;
        }
        ArrayList<ChatMessage2> invites = messageDao().getMessagesByType(thread.getThreadId(),
                constants.MessageEnums.MessageType.inviteShareMusic.name());
        if (invites == null) {
            return null;
        }
        for (int i = invites.size() - 1; i >= 0; i--) {
            if (invites.get(i).isSent()) {
                return invites.get(i);
            }
        }
        return null;
    }

    /** Nobody answered the music invitation in time: it is marked failed. */
    public void handleShareMusicTimeout(ChatMessage2 message) {
        if (message == null) {
            return;
        }
        message.setStatus(ChatStatus.FAILED);
        saveMessage(message);
        notifyMessageChanged(message);
    }

    /** Invites the thread to listen to a song together (a music invitation message). */
    public PacketInfo sendMusicShare(ThreadModel thread, MediaModel song, BaseSlidingFragmentActivity activity,
                                     boolean notify) {
        if (thread == null || song == null) {
            return null;
        }
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(constants.MessageEnums.MessageType.inviteShareMusic);
        message.setContentText(ChatManager.getInstance().newPacketId());
        message.setThreadType(MessageEnums.MessageDirection.send);
        message.setText(song.getName());
        message.setMediaModel(song);
        message.setGroupType(thread.getThreadId());
        message.setTimestamp(System.currentTimeMillis());
        PacketInfo info = sendMessage(message, thread);
        if (notify) {
            notifyThreadChanged(thread);
        }
        return info;
    }

    public PacketInfo shareMusic(ThreadModel thread, MediaModel song, BaseSlidingFragmentActivity activity) {
        return sendMusicShare(thread, song, activity, true);
    }

    // ---------------------------------------------------------------- folders

    public CopyOnWriteArrayList<ThreadMessages> getGroups() {
        return folders;
    }

    public ThreadMessages getGroupById(int folderId) {
        for (ThreadMessages folder : folders) {
            if (folder.getPosition() == folderId) {
                return folder;
            }
        }
        return null;
    }

    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private void saveFolder(ThreadMessages folder) {
        folder.updateIdsText();
        folder.updateItemsText();
        FolderDao.getInstance(app).updateFolder(folder);
    }

    /** Moves a thread inside a folder's order; pinned threads stay in front. */
    private int moveInFolder(ThreadMessages folder, ThreadModel thread, int to) {
        List<Integer> ids = folder.getIds(true);
        CopyOnWriteArrayList<ThreadModel> items = folder.getOrCreateItems();
        int from = folder.indexOfId(thread.getThreadId());
        if (from >= 0) {
            ids.remove(from);
        }
        items.remove(thread);
        int target = Math.max(0, Math.min(to, ids.size()));
        ids.add(target, thread.getThreadId());
        items.add(Math.min(target, items.size()), thread);
        return from;
    }

    private int pinnedCount(ThreadMessages folder) {
        int count = 0;
        for (ThreadModel item : folder.getOrCreateItems()) {
            if (item.isFavorite()) {
                count++;
            }
        }
        return count;
    }

    /** Pins the selected threads of the folder: they move to its top. */
    public void sendMessagesAsync(final ThreadMessages folder, final CopyOnWriteArrayList<ThreadModel> threads,
                                  final ThreadListener listener) {
        changePins(folder, threads, true, listener);
    }

    /** Unpins the selected threads: they move after the pinned ones. */
    public void loadThreadsInBackground(final ThreadMessages folder, final CopyOnWriteArrayList<ThreadModel> threads,
                                        final ThreadListener listener) {
        changePins(folder, threads, false, listener);
    }

    private void changePins(final ThreadMessages folder, final CopyOnWriteArrayList<ThreadModel> threads,
                            final boolean pin, final ThreadListener listener) {
        final ArrayList<ThreadModel> selected = new ArrayList<>(threads);
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                for (final ThreadModel thread : selected) {
                    thread.setFavorite(pin);
                    final int to = pin ? 0 : pinnedCount(folder);
                    final int from = moveInFolder(folder, thread, to);
                    updateThread(thread);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (from >= 0) {
                                listener.onMessageMove(folder, thread, from, to);
                            }
                        }
                    });
                }
                saveFolder(folder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThreadDelete(folder);
                    }
                });
            }
        });
    }

    /** Deletes the selected threads (and their messages) from the folder and the app. */
    public void sendMessagesInBackground(final ThreadMessages folder, final CopyOnWriteArrayList<ThreadModel> threads,
                                         final boolean all, final ThreadListener listener) {
        final ArrayList<ThreadModel> selected = new ArrayList<>(threads);
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                for (final ThreadModel thread : selected) {
                    final int index = folder.indexOfId(thread.getThreadId());
                    if (index >= 0) {
                        folder.getIds(true).remove(index);
                    }
                    folder.getOrCreateItems().remove(thread);
                    deleteThreadMessage(thread);
                    if (!all) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMessageDelete(folder, thread, index);
                            }
                        });
                    }
                }
                saveFolder(folder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThreadDelete(folder);
                    }
                });
            }
        });
    }

    /** Takes one thread out of the folder (the thread itself stays). */
    public void sendAsyncMessage(final ThreadMessages folder, final ThreadModel thread, final int position) {
        int index = folder.indexOfId(thread.getThreadId());
        if (index >= 0) {
            folder.getIds(true).remove(index);
        }
        folder.getOrCreateItems().remove(thread);
        saveFolder(folder);
        for (ThreadListener listener : folderListeners) {
            listener.onMessageDelete(folder, thread, position);
        }
    }

    /** Deletes a folder (its threads stay). */
    public void sendAsyncNotification(ThreadMessages folder, int index) {
        FolderDao.getInstance(app).deleteFolder(folder);
        folders.remove(folder);
        renumberFolders();
        for (ThreadListener listener : folderListeners) {
            listener.onThreadLongClick(folder, index);
        }
    }

    /** The user dragged a folder from one place to another. */
    public void updateMessageStatus(int from, int to) {
        if (from < 0 || to < 0 || from >= folders.size() || to >= folders.size()) {
            return;
        }
        ThreadMessages moved = folders.remove(from);
        folders.add(to, moved);
        renumberFolders();
        for (ThreadListener listener : folderListeners) {
            listener.onThreadsMerged(moved, folders.get(from), from, to);
        }
    }

    private void renumberFolders() {
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).setPosition(i);
        }
        FolderDao.getInstance(app).updateFolders(new ArrayList<>(folders));
    }

    /** Renames a folder and adds/removes the chosen threads. */
    public void updateGroupInBackground(final ThreadMessages folder, final String name,
                                        final List<data.packages.ResponseItem> added,
                                        final List<data.packages.ResponseItem> removed,
                                        final ThreadListener listener) {
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                folder.setName(name);
                for (data.packages.ResponseItem item : removed) {
                    if (item.value instanceof ThreadModel) {
                        ThreadModel thread = (ThreadModel) item.value;
                        int index = folder.indexOfId(thread.getThreadId());
                        if (index >= 0) {
                            folder.getIds(true).remove(index);
                        }
                        folder.getOrCreateItems().remove(thread);
                    }
                }
                for (data.packages.ResponseItem item : added) {
                    if (item.value instanceof ThreadModel) {
                        ThreadModel thread = (ThreadModel) item.value;
                        if (folder.indexOfId(thread.getThreadId()) < 0) {
                            folder.getIds(true).add(thread.getThreadId());
                            folder.getOrCreateItems().add(thread);
                        }
                    }
                }
                folder.setTotal(folder.getOrCreateItems().size());
                saveFolder(folder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThreadDelete(folder);
                    }
                });
            }
        });
    }

    /** Creates a folder with this name and these threads. */
    public void updateGroupMembers(final String name, final List<data.packages.ResponseItem> items,
                                   final ThreadListener listener) {
        app.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final ThreadMessages folder = new ThreadMessages();
                folder.setName(name);
                for (data.packages.ResponseItem item : items) {
                    if (item.value instanceof ThreadModel) {
                        ThreadModel thread = (ThreadModel) item.value;
                        folder.getIds(true).add(thread.getThreadId());
                        folder.getOrCreateItems().add(thread);
                    }
                }
                folder.setTotal(folder.getOrCreateItems().size());
                folder.setPosition(folders.size());
                folder.updateIdsText();
                folder.updateItemsText();
                FolderDao.getInstance(app).insertFolder(folder);
                folders.add(folder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThreadMute(folder);
                        // the folder screens list the new folder too
                        for (ThreadListener folderListener : folderListeners) {
                            folderListener.onThreadMute(folder);
                        }
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- listeners

    public void addConversationListener(MemberListener listener) {
        if (!memberListeners.contains(listener)) {
            memberListeners.add(listener);
        }
    }

    public void removeConversationListener(MemberListener listener) {
        memberListeners.remove(listener);
    }

    public void removeCallback(MemberListener listener) {
        memberListeners.remove(listener);
    }

    public void addMemberListener(MemberListener listener) {
        addConversationListener(listener);
    }

    public void removeMemberListener(MemberListener listener) {
        memberListeners.remove(listener);
    }

    public void addThreadListener(MemberListener listener) {
        addConversationListener(listener);
    }

    public void removeThreadListener(MemberListener listener) {
        memberListeners.remove(listener);
    }

    public void addMessageListener(ThreadEventListener listener) {
        if (!threadEventListeners.contains(listener)) {
            threadEventListeners.add(listener);
        }
    }

    public void removeMessageListener(ThreadEventListener listener) {
        threadEventListeners.remove(listener);
    }

    public void addListener(ThreadListener listener) {
        if (!folderListeners.contains(listener)) {
            folderListeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        folderListeners.remove(listener);
        threadEventListeners.remove(listener);
        memberListeners.remove(listener);
    }

    // ---------------------------------------------------------------- notifications to screens

    /** The unread total changed (for one thread, or -1 for all). */
    public void notifyUnreadCount(int threadId) {
        int total = getUnreadMessageCount();
        for (ThreadEventListener listener : threadEventListeners) {
            listener.onCountChanged(total);
        }
    }

    /**
     * The open chat screen appends new messages on onCountChanged. threadCallback (ChatActivity's
     * ChatCallback) opens screens (onOpenPoll opens the poll screen), so it is not told here.
     */
    public void notifyNewMessage(ChatMessage2 message, ThreadModel thread) {
        notifyUnreadCount(thread == null ? -1 : thread.getThreadId());
    }

    public void notifyNewMessage(ChatMessage message, ThreadModel thread) {
        notifyUnreadCount(thread == null ? -1 : thread.getThreadId());
    }

    public void notifyMessageChanged(ChatMessage2 message) {
        for (ThreadEventListener listener : threadEventListeners) {
            listener.onMessageUpdated(-1, message, false, null);
        }
    }

    public void notifyThreadChanged(ThreadModel thread) {
        for (MemberListener listener : memberListeners) {
            listener.onGroupChanged(thread == null ? null : thread.getThreadName(),
                    thread != null && thread.getThreadType() == TYPE_GROUP);
        }
    }

    public void notifyThreadChanged(int threadId) {
        notifyThreadChanged(getThreadById(threadId));
    }

    public void notifyListenersChanged() {
        notifyThreadChanged((ThreadModel) null);
        notifyUnreadCount(-1);
    }

    public void refreshThread(int threadId) {
        notifyThreadChanged(threadId);
    }

    public void refreshThread(String code, boolean unused) {
        notifyThreadChanged(getThreadByKey(code));
    }

    public void refreshThreads() {
        notifyListenersChanged();
    }

    public void refreshAll() {
        notifyListenersChanged();
    }

    public void refreshData() {
        notifyListenersChanged();
    }

    /** A contact came online or went offline: the one-to-one thread's screen is refreshed. */
    public void notifyStatusChanged(String number, boolean online) {
        ThreadModel thread = getThreadByNumber(number);
        if (thread != null && currentThread == thread) {
            notifyThreadChanged(thread);
        }
    }

    public void notifyMediaDetailUpdated(ThreadModel thread) {
        notifyThreadChanged(thread);
    }

    public void refreshPollMessage(int position) {
        for (ThreadEventListener listener : threadEventListeners) {
            listener.onRetryAt(position);
        }
    }
}
