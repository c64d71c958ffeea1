/*
 * Holds one shared music session for the chat client: its room, sender, invited target and inviter
 * numbers, the current song and a session id, and moves between those states as chat messages,
 * XMPP packets and user choices arrive. Incoming songs and playlists go through playRoomMusic or
 * applyPlaylistState, which ask before replacing a room or stranger session and then call
 * resetRoomState to point at the new target. startSession starts a 30-second ping timer, and
 * startPongTimer a pong timer, whose repeated misses end in onMusicUnavailable, while endSession,
 * onTimeout and resetSession tear the state down and close the shared player. Change and invite
 * requests wait in pendingRequests by packet id until a response or the single receive timer
 * removes them, and static listener lists carry those outcomes out; video lists come over HTTP,
 * and a clock offset is kept in shared preferences.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.kg.widget.floatingView.MusicFloatingView;
import com.jalrolix.mocha.restful.TextRequest;

import app.call.model.CallMessageHandler;
import app.call.model.JsonStreamReader;
import app.call.model.MusicMessage;
import app.callbacks.PickerListener;
import app.callbacks.ViewItemListener;
import app.chat.ChatManager;
import app.chat.CountDownManager;
import app.chat.GroupAction;
import app.chat.message.SimpleMessage;
import app.chat.room.SecurityUtils;
import constants.MessageEnums;
import app.database.AllModelDao;
import app.database.MediaDao;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.PopupManager;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;
import app.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with XmppManager as a PickerListener in init, which must run before getMediaModel or
 * the request cache are used. Fields are per instance, but the PlaybackListener and ReadyCallback
 * lists are static and shared by every instance.
 */
public class MusicSessionManager implements PickerListener {
    private static final String TAG = "MusicSessionManager";
    private final Resources resources;
    private final ApplicationController appController;
    /**
     * Both stores are assigned only in init; getMediaModel reads playlistStore without a null
     * check, so calling it before init fails.
     */
    private AllModelDao mediaStore;
    private MediaDao playlistStore;
    /**
     * Playlist most recently delivered to applyPlaylistState; onThreadPlayed reuses it to offer
     * the playlist again, and hasQueue treats a non-empty one as a queue.
     */
    private ArrayList<MediaModel> playlist;
    /**
     * senderJid and roomJid together mean the user is in a room (isInRoom); ping, pong, leave and
     * unavailable handling all return early unless both are set.
     */
    private String senderJid;
    /**
     * Number of a thread whose song or playlist this user started, set by resetRoomState; a
     * non-empty value alone makes hasActiveSession true.
     */
    private String targetJid;
    private String roomJid;
    private boolean isFromPlaylist = false;
    private MediaModel currentMedia;
    /**
     * -1 means unset; any positive value makes isStranger true, and hasActiveSession clears it
     * together with senderJid once TimeUtils.isExpired reports it expired.
     */
    private long sessionStartTime = -1;
    /**
     * Counts pings sent without an answer; startPingTimer and resetPingCount put it back to zero.
     */
    private int pingFailCount;
    private String musicId;
    /**
     * Counts pong ticks; sendPongStatus with an available response resets it, so a healthy room
     * keeps it below the limit checked in onPongAlarm.
     */
    private int pongFailCount;
    /**
     * Single timeout shared by all outstanding requests; startReceiveTimeout replaces it and
     * cancelReceiveTimer clears it.
     */
    private CountDownTimer receiveTimer;
    private Timer pingTimer;
    private Timer pongTimer;
    private TimerTask pingTask;
    private TimerTask pongTask;
    private UserInfo2 userSession;
    private String playlistId;
    private int lastThreadId = -1;
    /**
     * Created lazily by ensureMediaCache and filled only by getMediaModel with models found in the
     * database, keyed by song id.
     */
    private ConcurrentHashMap<String, MediaModel> mediaCache;
    /**
     * Requests sent and not yet answered, keyed by packet id; created in init or on first
     * cachePendingRequest, and emptied one key at a time by removePendingRequest.
     */
    private ConcurrentHashMap<String, MusicMessage> pendingRequests;
    private SharedPreferences prefs;
    /**
     * Static, so every instance reports to the same listeners; addListener skips a listener
     * already present by equals, so each gets one call per event.
     */
    private static final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private String inviterJid;
    private boolean hasPendingRoom = false;
    /**
     * Session id that, when matched in onPendingSessionCheck, clears itself and fires the ReadyCallbacks.
     */
    private String pendingSessionId = null;
    /**
     * Walked by notifyReady, which onPendingSessionCheck calls when the pending id matches.
     */
    private static final ArrayList<ReadyCallback> readyCallbacks = new ArrayList<>();
    /**
     * Id of the session whose song is playing; playRoomMusic ignores a message carrying the same
     * id, so a repeated delivery does not restart the song.
     */
    private String sessionId;
    private int pendingMode = -1;

    /**
     * Last parsed hot-video list; getListWatchVideo refills it from preferences when empty and
     * replaces it after each successful request.
     */
    private ArrayList<MediaModel> topVideos = new ArrayList<>();
    /**
     * When set, hasActiveSession reports a session even if no number is held;
     * onCloseMusicFromNotify clears it.
     */
    private boolean isBlocked;
    private boolean sessionActive = false;    // whether an active music session exists
    private boolean isPlaying = false;
    /**
     * Set by the player through setPlayingAlbum and cleared by clearPlaybackState; hasQueue counts
     * it as a queue of several songs.
     */
    private boolean playingAlbum = false;

    /**
     * A non-empty inviter makes hasActiveSession true and sends handleInvite into its inviter
     * branch.
     */
    public void setInviterJid(String inviterJid) {
        this.inviterJid = inviterJid;
    }

    /**
     * Callback fired when the pending session id is matched.
     */
    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Listeners receive both outcomes of a request kept in pendingRequests: the answer found by
     * onMessageResponse, or the unanswered change request handed back by the receive timeout.
     */
    public interface PlaybackListener {
        /**
         * Called when a music action response is received.
         */
        void onPlaybackAction(MusicMessage resp);

        /**
         * Called when a pending change action times out.
         */
        void onMessageChanged(MusicMessage resp);
    }

    /**
     * Interface for HTTP request callbacks.
     */
    public interface SearchCallback {
        /**
         * getListSearchVideo can pass an empty list, since its parser returns one whenever the
         * expected structure is missing.
         */
        void onSuccess(ArrayList<MediaModel> result);
        /**
         * Codes used by this class: -1 when offline or the account is not valid, the server code
         * when it is not 200, and 0 for parse, transport or empty-result failures.
         */
        void onError(int code, String message);
    }

    /**
     * handleInvite calls onConfirm when the caller may go ahead with the new session and onCancel
     * when the request matches the session already held.
     */
    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * getDetailWatchVideo reports success with the same MediaModel it was given, after filling its
     * media url.
     */
    public interface DetailCallback {
        void onSuccess(MediaModel data);
        void onError(int code, String message);
    }

    /**
     * Only loads preferences; the data stores and the XMPP registration wait for init.
     */
    public MusicSessionManager(ApplicationController application) {
        appController = application;
        resources = appController.getResources();
        long start = System.currentTimeMillis();
        prefs = application
                .getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        pendingSessionId = null;

        // Both timers are still null at this point, so the call cancels nothing; the log line
        // records how long the preferences lookup took.
        stopPingPong();
        LogHelper.logDebug(TAG, "[] pref take: " + (System.currentTimeMillis() - start));
    }

    public static void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called from endSession only when the leave is not a recalled invite and a message was asked
     * for; it builds a notification in the room's thread, tagged with the leave-music group action
     * and the current song, and sends it.
     */
    private ChatMessage2 buildLeaveMessage(MessageManager messageManager, String username) {
        ChatMessage2 msg;
        Resources res = appController.getResources();
        ThreadModel thread = messageManager.getThreadByNumber(roomJid);
        msg = new ChatMessage2();
        // The content text holds a newly generated packet id, so each leave message is distinct.
        msg.setContentText(ChatManager.getInstance().newPacketId());
        msg.setCaption(username);
        msg.setSessionId(roomJid);
        msg.setGroupType(thread.getThreadId());
        msg.setErrorCode(1);
        msg.setReadCount(1);
        msg.updateStatus(7);
        msg.setThreadType(MessageEnums.MessageDirection.send);
        msg.setSortOrder(1);
        msg.setTimestamp(TimeUtils.currentTime());
        msg.updateStatus(4);
        msg.setMessageType(MessageEnums.MessageType.notification);
        // The leave-music action name goes in the read flag field, which sets this row apart from
        // other notifications in the thread.
        msg.setReadFlag(GroupAction.leaveMusic.name());
        msg.setMediaId(-2);
        msg.setMediaModel(currentMedia);
        msg.setText(res.getString(com.jalrolix.mocha35.R.string.left_music_room_you));
        messageManager.sendMessage(thread, 0, msg);
        return msg;
    }

    /**
     * Posts a notification from the current account to roomJid's thread, carrying the current
     * song; onTimeout and onMusicUnavailable use it for their status texts.
     */
    private void sendNotification(MessageManager messageManager, ThreadModel thread, String text) {
        String username = appController.getAccountManager().getJidNumber();
        ChatMessage2 msg = new SimpleMessage(thread, roomJid, username);
        // A thread-specific packet id built from the thread's type keeps the notification separate
        // from normal chat packets.
        msg.setContentText(ChatManager.getInstance().newThreadPacketId(thread.getThreadType(), null));
        msg.updateStatus(4);
        msg.setMessageType(MessageEnums.MessageType.notification);
        msg.setMediaId(-2);
        msg.setMediaModel(currentMedia);
        msg.setText(text);
        messageManager.sendMessage(appController, thread, msg, thread.getThreadType());
    }

    private boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Starts the periodic ping timer (30s interval).
     * Sends ping to room; unavailable after 5 failed attempts.
     */
    private void startPingTimer() {
        LogHelper.logDebug(TAG, "startTimerPingMusic");
        // Cancelling first keeps a single ping timer running, even when a session is started
        // twice.
        cancelPingTimer();
        pingFailCount = 0;
        pingTimer = new Timer();
        pingTask = new TimerTask() {
            @Override
            public void run() {
                LogHelper.logDebug(TAG, "TimerTaskPingMusic: ");
                onPingAlarm();
            }
        };
        // Delay 0 sends the first ping at once; with ticks at 0, 30, 60, 90 and 120 seconds
        // sending pings 1 to 5, the tick at 150 seconds finds the count at 5 and declares the room
        // unavailable unless resetPingCount ran in between.
        pingTimer.schedule(pingTask, 0, 30000);
    }

    /**
     * Runs first in resetRoomState: when the user is in a room, endSession(true) leaves it and
     * sends the leave packet before the new target is stored.
     */
    private void onRoomExit() {
        if (isInRoom()) {
            endSession(true);
        } else if (isStranger()) {
        }
    }

    /**
     * Reaches the listeners registered through addListener, whichever instance answered.
     */
    private static void notifyMessageResponse(MusicMessage resp) {
        if (listeners != null && !listeners.isEmpty()) {
            for (PlaybackListener listener : listeners) {
                listener.onPlaybackAction(resp);
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so startPingTimer always builds a new one after
     * this.
     */
    private void cancelPingTimer() {
        if (pingTimer != null) {
            pingTimer.cancel();
        }
    }

    /**
     * Used only by the receive timeout, with the change request that never got an answer.
     */
    private static void notifyMessageChanged(MusicMessage resp) {
        if (listeners != null && !listeners.isEmpty()) {
            for (PlaybackListener listener : listeners) {
                listener.onMessageChanged(resp);
            }
        }
    }

    private void cancelPongTimer() {
        if (pongTimer != null) {
            pongTimer.cancel();
        }
    }

    /** Notifies all registered ReadyCallbacks. */
    public static void notifyReady() {
        if (readyCallbacks != null && !readyCallbacks.isEmpty()) {
            for (ReadyCallback cb : readyCallbacks) {
                cb.onReady();
            }
        }
    }

    /**
     * Receives the invite's packet id from the receive timeout; marks the sent invite as not
     * delivered, stops its countdown and saves it.
     */
    private void handleInviteNotSent(String threadMessageId) {
        MessageManager messageManager = appController.getMessageManager();
        ChatMessage2 msg = messageManager.findMessageByPacketId(threadMessageId);
        if (msg == null) {
            return;
        }
        // Returns only when the message is neither an invite to share music nor in status 7;
        // either condition alone lets the update go ahead.
        if (msg.getMessageType() != MessageEnums.MessageType.inviteShareMusic && msg.getStatus() != 7) {
            return;
        }
        CountDownManager.getInstance(appController).stopCountDown(msg);
        msg.setSequence(3);
        msg.setText(appController.getResources().getString(com.jalrolix.mocha35.R.string.invite_share_music_not_send));
        msg.setReadFlag(appController.getResources().getString(com.jalrolix.mocha35.R.string.invite_share_music_not_send));
        msg.updateStatus(2);
        // Refreshes the unread count of the message's group before saving, so the thread list
        // shows the changed row.
        messageManager.notifyUnreadCount(msg.getGroupType());
        messageManager.saveMessage(msg);
    }

    /**
     * Handles ping timer tick: increments fail count and sends ping, or marks room unavailable.
     */
    private void onPingAlarm() {
        // Runs on the Timer's own thread, not the main thread.
        LogHelper.logDebug(TAG, "onReceivePingAlarm: count fail: > " + pingFailCount);
        // Checked before sending, so five pings go out before the sixth tick gives up; a pong
        // answer from the room resets the count through resetPingCount.
        if (pingFailCount > 4) {
            onMusicUnavailable();
        } else {
            appController.getChatClient().sendMusicRequest(roomJid, senderJid, null, CallMessageHandler.ChatEventType.music_ping);
            pingFailCount++;
        }
    }

    /**
     * Handles pong timer tick: increments pong fail count, marks unavailable after 5 fails.
     */
    private void onPongAlarm() {
        // Counted before the check, unlike pings: ticks at 0, 30, 60, 90 and 120 seconds raise it
        // to 5, and the fifth tick calls onMusicUnavailable unless sendPongStatus reset it.
        pongFailCount++;
        LogHelper.logDebug(TAG, "onReceivePongAlarm: count fail: > " + pongFailCount);
        if (pongFailCount > 4) {
            onMusicUnavailable();
        }
    }

    /** Registers a PlaybackListener to receive music action/message-changed notifications. */
    public static void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Decides what to do with a playlist for a thread: an empty list only ends a running target
     * session, the music-off setting ignores it, the same target already playing a playlist is
     * left alone, and otherwise it asks or starts.
     */
    private void confirmPlaylist(ThreadModel mThreadMessage, ArrayList<MediaModel> playlistVideos) {
        if (playlistVideos == null || playlistVideos.isEmpty()) {
            if (targetJid != null && sessionActive) {
                resetSession();
            }
            return;
        }

        if (NotificationSettings.getInstance(appController).isOffMusic()) {
            return;
        }

        // Prevents restarting a playlist the user is already playing for the same thread.
        if (targetJid != null && targetJid.equals(mThreadMessage.getThreadCode()) && isFromPlaylist) {
            return;
        }
        Resources res = appController.getResources();

        // Being in a room or in a stranger session needs the user's consent before the playlist
        // replaces it; with neither, it starts at once.
        if (isInRoom()) {
            String roomName = appController.getMessageManager().getContactName(roomJid);
            String message = String.format(res.getString(com.jalrolix.mocha35.R.string.confirm_music_solo_in_room_playlist), roomName, mThreadMessage.getThreadName());
            showPlaylistConfirm(mThreadMessage, playlistVideos, message);
        } else if (isStranger()) {
            String message = String.format(res.getString(com.jalrolix.mocha35.R.string.confirm_music_stranger_in_room_playlist), mThreadMessage.getThreadName());
            showPlaylistConfirm(mThreadMessage, playlistVideos, message);
        } else {
            startPlaylist(mThreadMessage.getThreadCode(), playlistVideos);
        }
    }

    /**
     * The dialog gets the playlist as its data and hands it back to onResult, which starts it; if
     * the dialog could not be shown, the playlist starts without asking.
     */
    private void showPlaylistConfirm(final ThreadModel mThreadMessage, final ArrayList<MediaModel> playlistVideos, String message) {
        // Captured for the dialog callback; it names the thread being started, not the field of
        // the same name.
        final String targetJid = mThreadMessage.getThreadCode();
        PopupManager popupManager = PopupManager.getInstance();
        boolean isShow = popupManager.showConfirmDialog(null, message, playlistVideos, new Callback2<Object>() {
            @Override
            public void onResult(Object result) {
                try {
                    startPlaylist(targetJid, (ArrayList<MediaModel>) result);
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
        });
        if (!isShow) {
            startPlaylist(targetJid, playlistVideos);
        }
    }

    /**
     * Returns an empty list when lstVideo is absent or empty and null when the JSON cannot be
     * parsed; getListWatchVideo treats null as an error and does not cache that response.
     */
    private ArrayList<MediaModel> parseTopVideos(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);

            JSONArray arr = json.optJSONArray("lstVideo");
            ArrayList<MediaModel> result = new ArrayList<>();
            if (arr != null && arr.length() > 0) {
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject item = arr.getJSONObject(i);
                    MediaModel mediaModel = new MediaModel();
                    // Type 3 is given to every video built from these lists, the same as in
                    // parseSearchResults.
                    mediaModel.setType(3);
                    mediaModel.setId(item.optString("id"));
                    mediaModel.setName(item.optString("name"));
                    mediaModel.setUrl(item.optString("link"));
                    mediaModel.setImage(item.optString("image"));
                    result.add(mediaModel);
                }
            }
            return result;
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
            return null;
        }
    }

    /**
     * Same pattern as showPlaylistConfirm, but the dialog carries the chat message and
     * startSingleMedia receives it back.
     */
    private void showSingleConfirm(final ThreadModel mThreadMessage, ChatMessage2 chatMessage2, String message) {
        PopupManager popupManager = PopupManager.getInstance();
        boolean isShow = popupManager.showConfirmDialog(null, message, chatMessage2, new Callback2<Object>() {
            @Override
            public void onResult(Object result) {
                try {
                    startSingleMedia(mThreadMessage, (ChatMessage2) result);
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }
        });
        if (!isShow) {
            startSingleMedia(mThreadMessage, chatMessage2);
        }
    }

    /**
     * Walks grouped, type, the first entry of groups, doclist and docs, where the levels read with
     * optString are themselves JSON text parsed again. Any missing level or parse error yields an
     * empty list, never null.
     */
    private ArrayList<MediaModel> parseSearchResults(String responseBody) {
        try {
            JSONObject response = new JSONObject(responseBody);
            String grouped = response.optString("grouped");
            if (!TextUtils.isEmpty(grouped)) {
                String type = new JSONObject(grouped).optString("type");
                if (!TextUtils.isEmpty(type)) {
                    JSONArray groupsJsonArray = new JSONObject(type).optJSONArray("groups");
                    if (groupsJsonArray != null && groupsJsonArray.length() > 0) {
                        // Only the first group is read; documents in further groups are ignored.
                        String doclist = groupsJsonArray.getJSONObject(0).optString("doclist");
                        if (!TextUtils.isEmpty(doclist)) {
                            JSONArray docs = new JSONObject(doclist).optJSONArray("docs");
                            ArrayList<MediaModel> result = new ArrayList<>();
                            if (docs != null && docs.length() > 0) {
                                for (int i = 0, size = docs.length(); i < size; i++) {
                                    JSONObject item = docs.getJSONObject(i);
                                    MediaModel mediaModel = new MediaModel();
                                    mediaModel.setType(3);
                                    mediaModel.setId(item.optString("id"));
                                    mediaModel.setName(item.optString("name"));
                                    mediaModel.setUrl(item.optString("link"));
                                    mediaModel.setImage(item.optString("image"));
                                    result.add(mediaModel);
                                }
                            }
                            return result;
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
        return new ArrayList<>();
    }

    /**
     * resetRoomState leaves any current room and records the thread as target with no session id;
     * the shared media cache then plays the list from index 0 at position 0.
     */
    private void startPlaylist(String roomJid, ArrayList<MediaModel> playlistVideos) {
        resetRoomState(roomJid, null);
        sessionActive = true;
        isFromPlaylist = true;
        this.sessionId = null;
        if (appController.getMediaCache() != null) {
            appController.getMediaCache().setPlayList(playlistVideos, 0);
            appController.getMediaCache().setSelectedIndex(0);
            appController.getMediaCache().setStartPosition(0);
        }
    }

    /**
     * Without a song in the message nothing changes. Otherwise the message's attachments json
     * becomes the session id that playRoomMusic later compares, its contact name becomes musicId,
     * and the message is sent to the thread with type 3.
     */
    private void startSingleMedia(ThreadModel mThreadMessage, ChatMessage2 chatMessage2) {
        MediaModel media = chatMessage2.getMediaModel(this);
        if (media == null) {
            return;
        }
        String sessionId = chatMessage2.getAttachmentsJson();
        resetRoomState(mThreadMessage.getThreadCode(), sessionId);
        sessionActive = true;
        isFromPlaylist = false;
        musicId = chatMessage2.getContactName();
        setCurrentMedia(media);
        if (appController.getMediaCache() != null) {
            appController.getMediaCache().setMedia(media);
            appController.getMediaCache().setPlaylistMode(false);
        }

        appController.getMessageManager().sendMessage(appController, mThreadMessage, chatMessage2, 3);
    }

    /**
     * Returns the JID of the user who initiated the session.
     */
    public String getSenderJid() {
        return this.senderJid;
    }

    /**
     * The sender's bare number, the part before @, identifies the official-account thread whose
     * last index is stored.
     */
    public void applyThreadState(JsonStreamReader jr) {
        String id = jr.getFrom().split("@")[0].trim();
        int lastIndex = jr.getLastIndex();
        ThreadModel thread = appController.getMessageManager().findOaThreadById(id);
        if (thread != null) {
            thread.setLastIndex(lastIndex);
            appController.getMessageManager().notifyStatusChanged(id, false);
        }
    }

    /**
     * Returns the JID of the current room for the music session.
     */
    public String getRoomJid() {
        return this.roomJid;
    }

    /**
     * Keeps the list and its id in any case. A thread with no messages counted gets the playlist
     * offered; otherwise a running playlist session is ended and the playlist flag cleared.
     */
    public void applyPlaylistState(ThreadModel message) {
        playlist = message.getMediaList();
        playlistId = message.getTextContent();
        if (message.getMessageCount() == 0) {
            confirmPlaylist(message, playlist);
        } else {
            if (isFromPlaylist() && sessionActive) {
                resetSession();
            }
            isFromPlaylist = false;
        }
    }

    public String getTargetJid() {
        return this.targetJid;
    }

    /**
     * Returns the MediaModel currently being played in this session.
     */
    public MediaModel getCurrentMedia() {
        return this.currentMedia;
    }

    /**
     * Ignores messages without a song or session id, the music-off setting, and a repeat of the
     * running session; otherwise asks before leaving a room or stranger session, or starts
     * directly.
     */
    public void playRoomMusic(ThreadModel mThreadMessage, ChatMessage2 chatMessage2) {
        MediaModel mediaModel = chatMessage2.getMediaModel(this);
        String sessionId = chatMessage2.getAttachmentsJson();
        if (mediaModel == null || TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (NotificationSettings.getInstance(appController).isOffMusic()) {
            return;
        }

        if (this.sessionId != null && this.sessionId.equals(sessionId)) {
            LogHelper.logDebug(TAG, "playRoomMusic: cung sessionId");
            return;
        }
        Resources res = appController.getResources();

        if (isInRoom()) {
            String roomName = appController.getMessageManager().getContactName(roomJid);
            String message = String.format(res.getString(com.jalrolix.mocha35.R.string.confirm_music_solo_in_room), roomName, mThreadMessage.getThreadName());
            showSingleConfirm(mThreadMessage, chatMessage2, message);
        } else if (isStranger()) {
            String message = String.format(res.getString(com.jalrolix.mocha35.R.string.confirm_music_stranger_in_room), mThreadMessage.getThreadName());
            showSingleConfirm(mThreadMessage, chatMessage2, message);
        } else {
            startSingleMedia(mThreadMessage, chatMessage2);
        }
    }

    /**
     * Returns the current time adjusted by the stored clock offset.
     */
    public long getReceiveTimeOffset() {
        if (prefs == null) {
            prefs = appController
                    .getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        // Stored offset between the remote and the local clock.
        long diffOffsetStartReceive = prefs.getLong("pref_receive_music_difference_time", 1);
        // Example: saveReceiveTimeOffset stored -2000, the local time is 10000, so the result is
        // 8000 on the remote clock.
        return diffOffsetStartReceive + TimeUtils.currentTime();
    }

    /**
     * Unfollows the official account of the given jid.
     * If it is the current target, resets the session.
     */
    public void removeSessionFromHistory(String jid, boolean isOaThread) {
        OfficialAccount of = appController.getSearchManager().findOfficialAccount(jid);
        if (of != null) {
            of.setFollowState(0);
            appController.getSearchManager().updateOfficialAccount(of);
        }

        SubscriptionManager.getInstance(appController).leaveRoomIfCurrent(jid);
        if (isOaThread) {
            appController.getMessageManager().notifyStatusChanged(jid, true);
        }
        if (hasTargetJid() && targetJid.equals(jid)) {
            targetJid = null;
            resetSession();
        }
    }

    /**
     * Returns the ID of the current playlist, or null.
     */
    public String getPlaylistId() {
        return this.playlistId;
    }


    /**
     * Cancels an earlier detail request under the same tag, so only the latest answer arrives. On
     * code 200 the result field becomes the model's media url, and an empty url is reported as
     * error 0.
     */
    public void getDetailWatchVideo(final DetailCallback callback, final MediaModel mediaModel) {
        if (NetworkUtils.isConnected(appController) && appController.getAccountManager().isValid()) {
            RequestQueueManager.getInstance(appController).cancelRequest("TAG_GET_DETAIL_WATCH_VIDEO");
            String url = DomainConfig.getInstance(appController).getFileUrl(AppConstants.UrlKey.GET_DETAIL_VIDEO);
            // The format string takes the video id and the encoded own number, in that order.
            url = String.format(url, mediaModel.getId(), SecurityUtils.encode(appController.getAccountManager().getJidNumber()));
            LogHelper.logVerbose(TAG, "url getDetailWatchVideo: " + url);
            TextRequest textRequest = new TextRequest(Request.Method.GET, url, response -> {
                LogHelper.logDebug(TAG, "response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                    if (code == 200) {
                        if (callback != null && mediaModel != null) {
                            String mediaUrl = jsonObject.optString("result");
                            mediaModel.setMedia_url(mediaUrl);
                            if (!TextUtils.isEmpty(mediaModel.getMedia_url())) {
                                callback.onSuccess(mediaModel);
                            } else {
                                callback.onError(0, "");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(code, "");
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    if (callback != null) {
                        callback.onError(0, "");
                    }
                }
            }, error -> {
                LogHelper.logInfo(TAG, "VolleyError", error);
                if (callback != null) {
                    callback.onError(0, "");
                }
            });
            RequestQueueManager.getInstance(appController).addRequest(textRequest, "TAG_GET_DETAIL_WATCH_VIDEO", false);
        } else {
            callback.onError(-1, "");
        }
    }

    /**
     * Clears the pending session ID.
     */
    public void clearPendingSession() {
        pendingSessionId = null;
    }

    /**
     * Cancels any earlier search under the same tag, so fast typing leaves only the last query's
     * answer; the key is encoded before it goes into the url.
     */
    public void getListSearchVideo(final SearchCallback callback, final String key) {
        if (NetworkUtils.isConnected(appController) && appController.getAccountManager().isValid()) {
            RequestQueueManager.getInstance(appController).cancelRequest("TAG_SEARCH_VIDEO");
            String url = DomainConfig.getInstance(appController).getFileUrl(AppConstants.UrlKey.SEARCH_VIDEO);
            url = String.format(url, SecurityUtils.encode(key));
            LogHelper.logVerbose(TAG, "url getListSearchVideo: " + url);
            TextRequest textRequest = new TextRequest(Request.Method.GET, url, response -> {
                LogHelper.logDebug(TAG, "response: " + response);
                if (callback != null) {
                    try {
                        ArrayList<MediaModel> result = parseSearchResults(response);
                        // Success is reported even when the parser found nothing, since it returns
                        // an empty list rather than failing.
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        callback.onError(0, "");
                    }
                }
            }, error -> {
                LogHelper.logInfo(TAG, "VolleyError", error);
                if (callback != null) {
                    callback.onError(0, "");
                }
            });
            RequestQueueManager.getInstance(appController).addRequest(textRequest, "TAG_SEARCH_VIDEO", false);
        } else {
            if (callback != null) {
                callback.onError(-1, "");
            }
        }
    }

    /**
     * Clears the session identifiers, start time, song and active flag; timers, playlist flag,
     * playing flag, the blocked flag and pending requests stay, so callers stop timers and the
     * player themselves.
     */
    public void resetSessionMusic() {
        LogHelper.logDebug(TAG, "resetSessionMusic");
        setSenderJid(null);
        setRoomJid(null);
        setInviterJid(null);
        setTargetJid(null);
        setSessionId(null);
        sessionStartTime = -1;
        currentMedia = null;
        sessionActive = false;
    }

    @Override
    public void onPickImage() {
        // Choosing an image makes the message manager process its pending threads.
        appController.getMessageManager().processPendingThreads();
    }

    @Override
    public void onPickVideo() {
    }

    @Override
    public void onPickFile() {
        LogHelper.logDebug(TAG, "onXMPPDisconnected reset room");
    }

    /**
     * When the in-memory list is empty, the last saved response is parsed from preferences first;
     * a fresh request then replaces both only if the server answers 200 and parsing succeeds.
     */
    public void getListWatchVideo(final SearchCallback callback, int type) {
        if (topVideos == null || topVideos.isEmpty()) {
            String topVideoPref = prefs.getString("PREF_LIST_TOP_VIDEO", "");
            if (!TextUtils.isEmpty(topVideoPref)) {
                topVideos = parseTopVideos(topVideoPref);
            }
        }
        if (NetworkUtils.isConnected(appController) && appController.getAccountManager().isValid()) {
            RequestQueueManager.getInstance(appController).cancelRequest("TAG_GET_LIST_WATCH_VIDEO");
            // Refreshes the cached account each time a list is requested.
            userSession = appController.getAccountManager().getCurrentAccount();
            String url = DomainConfig.getInstance(appController).getFileUrl(AppConstants.UrlKey.GET_LIST_VIDEO_HOT);
            LogHelper.logVerbose(TAG, "url getListWatchVideo: " + url);
            TextRequest textRequest = new TextRequest(Request.Method.GET, url, response -> {
                LogHelper.logDebug(TAG, "response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                    if (code == 200) {
                        if (callback != null) {
                            ArrayList<MediaModel> result = parseTopVideos(response);
                            if (!isNull(result)) {
                                // The raw response is saved, not the parsed list, so later calls
                                // parse it again with parseTopVideos.
                                prefs.edit().putString("PREF_LIST_TOP_VIDEO", response).apply();
                                topVideos = result;
                                callback.onSuccess(result);
                            } else if (!isNull(callback)) {
                                callback.onError(0, "");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(code, "");
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    if (callback != null) {
                        callback.onError(0, "");
                    }
                }
            }, error -> {
                LogHelper.logInfo(TAG, "VolleyError", error);
                if (callback != null) {
                    callback.onError(0, "");
                }
            });
            RequestQueueManager.getInstance(appController).addRequest(textRequest, "TAG_GET_LIST_WATCH_VIDEO", false);
        } else {
            callback.onError(-1, "");
        }
    }

    /**
     * Clears only the current playback fields (senderJid, startTime, currentMedia).
     * Unlike resetSessionMusic(), does NOT reset roomJid, targetJid, inviterJid, or sessionActive.
     */
    public void resetPlayback() {
        setSenderJid(null);
        sessionStartTime = -1;
        currentMedia = null;
    }

    /**
     * Retrieves or creates a MediaModel for the given song id.
     * Checks the in-memory cache first, then the database, and creates a minimal model as fallback.
     */
    public MediaModel getMediaModel(String id) {
        ensureMediaCache();
        MediaModel mediaModel = mediaCache.get(id);
        if (mediaModel != null) {
            return mediaModel;
        }

        // Found models are cached by id; the fallback below is not, so an unknown id gives a new
        // bare model on every call.
        MediaModel mediaModelTmp = playlistStore.getMediaBySongId(id);
        if (mediaModelTmp != null) {
            mediaCache.put(id, mediaModelTmp);
            return mediaModelTmp;
        }

        mediaModelTmp = new MediaModel(id);
        return mediaModelTmp;
    }

    /**
     * Sends a music change action for the given media to the room.
     */
    public void sendMusicChangeRequest(MediaModel toneModel) {
        // Builds a chat packet with the music_action subtype and the change action, marked not to
        // be stored, addressed to the room's resource.
        MusicMessage musicMessage = new MusicMessage();
        musicMessage.setNoStore(true);
        musicMessage.setType(CallMessageHandler.CallMessageCallback.chat);
        musicMessage.setSubType(CallMessageHandler.ChatEventType.music_action);
        // The packet id is made from the type and subtype names and later keys the pending request
        // and the timeout.
        musicMessage.setPacketId(ChatManager.getInstance().newMusicPacketId(
                musicMessage.getType().toString(), musicMessage.getSubType().toString()));
        musicMessage.setTo(roomJid + "@reeng/reeng");
        musicMessage.setSenderJid(senderJid);
        MusicMessage.ActionType actionType = MusicMessage.ActionType.change;
        musicMessage.setActionType(actionType);
        if (toneModel != null) {
            musicMessage.setSongId(toneModel.getId());
            musicMessage.setSongName(toneModel.getName());
            musicMessage.setSinger(toneModel.getSinger());
            musicMessage.setSongUrl(toneModel.getUrl());
            musicMessage.setMediaUrl(toneModel.getMedia_url());
            musicMessage.setImage(toneModel.getImage());
            musicMessage.setCrbtCode(toneModel.getCrbtCode());
            // A null model sends the change without any song fields.
            musicMessage.setCrbtPrice(toneModel.getCrbtPrice());
        }
        // Caching and starting the 30-second timeout come before sending, so an early response
        // already finds the request pending.
        cachePendingRequest(musicMessage);
        startReceiveTimeout(actionType, musicMessage.getPacketId(), 30000);
        appController.getChatClient().sendXmppPacket(musicMessage);
    }

    /**
     * Returns the request and forgets it, or null when it is unknown or nothing is pending; both
     * the response path and the timeout use it, so whichever comes first handles the request.
     */
    public MusicMessage removePendingRequest(String key) {
        if (pendingRequests == null || pendingRequests.isEmpty()) {
            return null;
        }
        MusicMessage pendingState = pendingRequests.get(key);
        if (pendingState != null) {
            pendingRequests.remove(key);
        }
        return pendingState;
    }

    /**
     * Refuses with a toast when there is no room or either the device or the chat client is
     * offline; otherwise sends the change and returns true without waiting for an answer.
     */
    public boolean startRoomMusic(BaseSlidingFragmentActivity activity, MediaModel toneModel, ChatMessage2 chatMessage2) {
        XmppManager clientManager = appController.getChatClient();
        String key = getRoomJid();
        if (TextUtils.isEmpty(key)) {
            activity.showToastOnUi(com.jalrolix.mocha35.R.string.music_room_no_longer_exist);
            return false;
        }

        if (!NetworkUtils.isConnected(activity) || !clientManager.isConnected()) {
            activity.showToastOnUi(com.jalrolix.mocha35.R.string.no_connectivity_not_feature);
            return false;
        }
        sendMusicChangeRequest(toneModel);
        return true;
    }

    /**
     * Initializes data stores and registers XMPP listener.
     */
    public void init() {
        mediaStore = AllModelDao.getInstance(appController);
        playlistStore = MediaDao.getInstance(appController);
        XmppManager.addListener(this);
        // Replaces the pending map, so requests cached before init are dropped.
        pendingRequests = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so two threads cannot each create a map and lose entries put in the other.
     */
    public synchronized void ensureMediaCache() {
        if (mediaCache == null) {
            mediaCache = new ConcurrentHashMap<>();
        }
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public void setTargetJid(String targetJid) {
        this.targetJid = targetJid;
    }

    public boolean hasMediaCache() {
        return mediaCache != null;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Any one of these makes a session active: a busy player, blocked state, a target, an inviter,
     * or a sender whose start time has not expired. The last check has a side effect: an expired
     * sender and start time are cleared and false returned.
     */
    public boolean hasActiveSession() {
        if (appController.getMediaCache().isBusy()) {
            return true;
        }
        if (isBlocked()) {
            return true;
        }
        if (hasTargetJid()) {
            return true;
        }
        if (hasInviterJid()) {
            return true;
        }
        if (!TextUtils.isEmpty(senderJid)) {
            if (TimeUtils.isExpired(sessionStartTime)) {
                sessionStartTime = -1;
                senderJid = null;
                return false;
            }
            return true;
        }
        return false;
    }

    public void setCurrentMedia(MediaModel currentMedia) {
        this.currentMedia = currentMedia;
    }

    public boolean hasInviterJid() {
        return !TextUtils.isEmpty(inviterJid);
    }

    public void setStartTime(long startTime) {
        this.sessionStartTime = startTime;
    }

    public boolean hasTargetJid() {
        return !TextUtils.isEmpty(targetJid);
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * A room needs both a sender and a room number; a target or an inviter alone does not count.
     */
    public boolean isInRoom() {
        if (TextUtils.isEmpty(senderJid)) {
            return false;
        }
        if (TextUtils.isEmpty(roomJid)) {
            return false;
        }
        return true;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    /**
     * Builds a warning only when a session is active and is either a stranger session or has a
     * room. With only a target or inviter there is no message, so the callback runs at once with
     * data, as it does without a session.
     */
    public void confirmQuitAndRun(BaseSlidingFragmentActivity activity, Callback2<Object> callback, Object data) {
        String message = null;
        if (hasActiveSession()) {
            String roomJid = getRoomJid();
            MessageManager messageManager = appController.getMessageManager();
            if (isStranger()) {
                message = String.format(resources.getString(com.jalrolix.mocha35.R.string.warning_quit_music_and_play_onmedia), resources.getString(com.jalrolix.mocha35.R.string.stranger));
            } else if (!TextUtils.isEmpty(roomJid)) {
                message = String.format(resources.getString(com.jalrolix.mocha35.R.string.warning_quit_music_and_play_onmedia), messageManager.getContactName(roomJid));
            }
        }
        if (TextUtils.isEmpty(message)) {
            callback.onResult(data);
        } else {
            // The positive button hands the same callback to the dialog, which delivers the data
            // set on it when the user agrees.
            new DialogConfirm(activity, true).
                    setTitleText(null).setMessageText(message).
                    setData(data).setNegativeText(resources.getString(com.jalrolix.mocha35.R.string.cancel)).
                    setPositiveText(resources.getString(com.jalrolix.mocha35.R.string.ok)).setPositiveCallback(callback).show();
        }
    }

    /**
     * Decides whether a new invite may replace the current session: invites to oneself are
     * refused, no session or a target or inviter session is reset and confirmed, a matching
     * session is cancelled, and a different room or stranger session asks first.
     */
    public void handleInvite(BaseSlidingFragmentActivity activity, int type, String jid, String roomName, ConfirmCallback callback) {
        String username = appController.getAccountManager().getJidNumber();
        if (username.equals(jid)) {
            activity.showToastOnUi(com.jalrolix.mocha35.R.string.invite_not_send_me);
            return;
        }

        if (!hasActiveSession()) {
            callback.onConfirm();
            return;
        }

        if (hasTargetJid()) {
            resetSession();
            callback.onConfirm();
            return;
        }

        if (hasInviterJid()) {
            // Type 1 from the same inviter is a repeat of the invite already being handled, so
            // nothing changes.
            if (type == 1 && inviterJid.equals(jid)) {
                callback.onCancel();
            } else {
                resetSession();
                callback.onConfirm();
            }
            return;
        }

        String roomJid = getRoomJid();
        // An inactive session with the same room is still waiting for that contact to accept, so a
        // toast says so and neither callback is called.
        if (!TextUtils.isEmpty(roomJid) && roomJid.equals(jid)) {
            if (isSessionActive()) {
                callback.onCancel();
            } else {
                String msg = String.format(resources.getString(com.jalrolix.mocha35.R.string.already_waiting_accept_music), appController.getMessageManager().getContactName(roomJid));
                activity.showToastOnUiThread(msg, Toast.LENGTH_LONG);
            }
            return;
        }

        if (!TextUtils.isEmpty(roomJid) || isStranger()) {
            String message;
            if (!TextUtils.isEmpty(roomJid)) {
                String roomNameOld = appController.getMessageManager().getContactName(roomJid);
                // Type 3 selects the playlist wording, type 5 a warning that names only the old
                // room, and other types the wording that names both rooms.
                if (type == 3) {
                    message = String.format(resources.getString(com.jalrolix.mocha35.R.string.confirm_music_solo_in_room_playlist), roomNameOld, roomName);
                } else if (type == 5) {
                    message = String.format(resources.getString(com.jalrolix.mocha35.R.string.stranger_music_warning_create_when_already_join), roomNameOld);
                } else {
                    message = String.format(resources.getString(com.jalrolix.mocha35.R.string.warning_accept_when_already_join), roomNameOld, roomName);
                }
            } else {
                if (type == 3) {
                    message = String.format(resources.getString(com.jalrolix.mocha35.R.string.confirm_music_stranger_in_room_playlist), roomName);
                } else {
                    message = String.format(resources.getString(com.jalrolix.mocha35.R.string.confirm_music_stranger_in_room), roomName);
                }
            }
            PopupManager popupManager = PopupManager.getInstance();
            popupManager.showAlertDialog(activity, "",
                    message,
                    resources.getString(com.jalrolix.mocha35.R.string.ok),
                    resources.getString(com.jalrolix.mocha35.R.string.cancel),
                    new ViewItemListener() {
                        @Override
                        public void onViewClick(View view, Object item, int actionId) {
                            // Only action id 1 acts; for a stranger session it shows a waiting
                            // dialog without calling back, otherwise it leaves the room and
                            // confirms. Other actions call neither callback.
                            if (actionId == 1) {
                                if (isStranger()) {
                                    activity.showMessageDialog(null, resources.getString(com.jalrolix.mocha35.R.string.waiting));
                                } else {
                                    endSession(true);
                                    callback.onConfirm();
                                }
                            }
                        }
                    }, -1, 1);
        } else {
            // Reached with an active session that has no target, inviter or room and is not a
            // stranger, such as a busy player or blocked state.
            resetSession();
            callback.onConfirm();
        }
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    /** Marks the music session active or not; leaving a group switches it off. */
    public void setActive(boolean active) {
        this.sessionActive = active;
    }

    public void showTimeoutChangeSongDialog(MusicMessage musicReq, BaseSlidingFragmentActivity activity, FragmentManager fragmentManager) {
        // A change-song timeout matters only while the session is still running.
        if (!hasActiveSession() || !isSessionActive()) {
            return;
        }
        Resources res = activity.getResources();
        String Close = res.getString(com.jalrolix.mocha35.R.string.close);
        String Retry = res.getString(com.jalrolix.mocha35.R.string.retry);
        String title = res.getString(com.jalrolix.mocha35.R.string.note_title);
        String itemName = musicReq.getSongName();
        if (itemName == null) {
            itemName = "";
        }
        String messageContent = String.format(res.getString(com.jalrolix.mocha35.R.string.timeout_change_song), itemName);
        ViewItemListener itemListener = new ViewItemListener() {
            @Override
            public void onViewClick(View view, Object item, int position) {
                LogHelper.logDebug(TAG, "showDialogTimeoutChangeSong click: " + position);
                // Checked again on click, since the session may have ended while the dialog was
                // open.
                if (!hasActiveSession() || !isSessionActive()) {
                    return;
                }
                MusicMessage songReq = (MusicMessage) item;
                if (songReq == null) {
                    return;
                }
                // 183 is the same value passed as the last argument of showAlertDialog below; on
                // it the same request is cached again under its packet id, the 30-second timeout
                // restarted, and the packet sent again.
                if (position == 183) {
                    cachePendingRequest(songReq);
                    startReceiveTimeout(MusicMessage.ActionType.change, songReq.getPacketId(), 30000);
                    appController.getChatClient().sendXmppPacket(songReq);
                }
            }
        };

        PopupManager.getInstance().showAlertDialog(activity, title, messageContent, Retry, Close, itemListener, musicReq, 183);
    }

    public boolean isBlocked() {
        return this.isBlocked;
    }

    /**
     * Joins as the invited side: the inviter and the message's song are kept and the session
     * marked active, while sender, room, target and session id are cleared so hasInviterJid alone
     * identifies it.
     */
    public void resetAndJoin(String jid, ChatMessage2 message) {
        isPlaying = false;
        setInviterJid(jid);
        setCurrentMedia(message.getMediaModel(this));
        sessionActive = true;
        notifyCurrentMedia();
        sessionStartTime = -1;
        senderJid = roomJid = targetJid = null;
        this.sessionId = null;
        appController.getMediaCache().setPlaying(false);
    }

    public boolean isFromPlaylist() {
        return this.isFromPlaylist;
    }

    /**
     * Pushes the current song to the media cache as a single song, not playlist mode; does nothing
     * without a song or a cache.
     */
    public void notifyCurrentMedia() {
        if (currentMedia != null && appController.getMediaCache() != null) {
            appController.getMediaCache().setMedia(currentMedia);
            appController.getMediaCache().setPlaylistMode(false);
        }
    }

    /**
     * True only for the active session's own room; handlePacket uses it to filter leave events.
     */
    public boolean isCurrentRoom(String roomId) {
        if (this.roomJid == null || !this.roomJid.equals(roomId)) {
            return false;
        }
        return sessionActive;
    }

    public boolean isInviterMatch(String jid) {
        if (inviterJid == null || !inviterJid.equals(jid)) {
            return false;
        }
        return sessionActive;
    }

    /**
     * Starts the pong timer (30s interval).
     */
    public void startPongTimer() {
        LogHelper.logDebug(TAG, "startTimerPongMusic");
        // Cancelling first keeps a single pong timer, and the counter starts again from zero.
        cancelPongTimer();
        pongFailCount = 0;
        pongTimer = new Timer();
        pongTask = new TimerTask() {
            @Override
            public void run() {
                LogHelper.logDebug(TAG, "TimerTaskPongMusic: ");
                onPongAlarm();
            }
        };
        pongTimer.schedule(pongTask, 0, 30000);
    }

    public boolean isTargetMatch(String jid) {
        if (targetJid == null || !targetJid.equals(jid)) {
            return false;
        }
        return sessionActive;
    }

    public void startReceiveTimeout(final MusicMessage.ActionType subtype, final String key, int timeoutMs) {
        // Only one timeout runs at a time: a new request cancels the previous timer, and that
        // earlier request then stays pending until a response removes it.
        cancelReceiveTimer();
        LogHelper.logVerbose(TAG, "startTimerReceiveResponse");
        // Interval equals the timeout and onTick does nothing, so only onFinish matters;
        // CountDownTimer posts through a Handler, so the calling thread needs a Looper.
        receiveTimer = new CountDownTimer(timeoutMs, timeoutMs) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogHelper.logVerbose(TAG, "End timer ============================> " + key);
                // A change request still pending at the end goes to the listeners; an invite's key
                // is treated as the invite's packet id and marked not sent.
                if (subtype == MusicMessage.ActionType.change) {
                    MusicMessage pending = removePendingRequest(key);
                    if (pending != null) {
                        notifyMessageChanged(pending);
                    }
                } else if (subtype == MusicMessage.ActionType.invite) {
                    handleInviteNotSent(key);
                }
            }
        }.start();
    }

    /**
     * Every reset in this class writes -1, so only setStartTime can make a session a stranger one.
     */
    public boolean isStranger() {
        return sessionStartTime > 0;
    }

    /**
     * Zeroes the thread's message count and refreshes listeners. The current subscribed room gets
     * the stored playlist offered again; a target thread not playing a playlist has its session
     * reset and the player stopped.
     */
    public void onThreadPlayed(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ThreadModel thread = appController.getMessageManager().findOaThreadById(id);
        if (thread == null) {
            return;
        }
        thread.setMessageCount(0);
        appController.getMessageManager().notifyListenersChanged();
        boolean isRoomJid = SubscriptionManager.getInstance(appController).isCurrentRoom(id);
        if (isRoomJid && !isFromPlaylist) {
            confirmPlaylist(thread, playlist);
        } else if (id.equals(targetJid) && !isFromPlaylist) {
            resetSessionMusic();
            appController.getMediaCache().stop();
        }

    }

    public void stopPingPong() {
        LogHelper.logVerbose(TAG, "stopPingPong");
        cancelPingTimer();
        cancelPongTimer();
    }

    /**
     * Cancels the receive response timeout timer.
     */
    public void cancelReceiveTimer() {
        if (receiveTimer != null) {
            receiveTimer.cancel();
            receiveTimer = null;
        }
    }

    /**
     * initSession sets the room, sender and song and clears the rest, then the session is marked
     * active, the song shown, the player set not playing, and the ping timer started.
     */
    public void startSession(String jid, String roomJid, MediaModel media) {
        initSession(jid, roomJid, media);
        sessionActive = true;
        notifyCurrentMedia();
        sessionStartTime = -1;
        appController.getMediaCache().setPlaying(false);
        startPingTimer();
    }

    /**
     * Leaves the session inactive, the state of an invite sent and not yet accepted; startSession
     * and onRoomSynced turn it active later.
     */
    public void initSession(String jid, String roomJid, MediaModel toneModel) {
        senderJid = jid;
        this.roomJid = roomJid;
        this.currentMedia = toneModel;
        sessionStartTime = -1;
        inviterJid = targetJid = sessionId = null;
        sessionActive = false;
        isPlaying = false;
    }

    /**
     * Saves the offset between the message's timestamp and the local clock.
     */
    public void saveReceiveTimeOffset(MusicMessage msg) {
        if (prefs == null) {
            prefs = appController
                    .getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        long startTime = msg.getTimestamp();
        long receiveTime = TimeUtils.currentTime();
        // Example: a message stamped 5000 received at local 7000 stores -2000, which
        // getReceiveTimeOffset then adds to local time.
        long diffOffsetStartReceive = startTime - receiveTime;
        prefs.edit().putLong("pref_receive_music_difference_time", diffOffsetStartReceive).apply();
    }

    /**
     * Ends the current music session, notifies the room and resets session state.
     * If showLeaveMsg is true, a leave message is added unless a pending invite was cancelled.
     */
    public void endSession(boolean showLeaveMsg) {
        // Clearing the saved thread keeps restoreLastThread from bringing back an invite for this
        // session.
        saveLastThreadId(-1);
        // Without a room there is nothing to leave: timers stop, state clears and the player
        // stops, with no leave packet or message.
        if (TextUtils.isEmpty(senderJid) || TextUtils.isEmpty(roomJid)) {
            stopPingPong();
            resetSessionMusic();
            appController.getMediaCache().stop();
            return;
        }

        MessageManager messageManager = appController.getMessageManager();
        ThreadModel mThreadMessage = messageManager.findThreadByNumber(roomJid);
        boolean isRecall = false;
        // An inactive session with a room means an invite is still pending; a sent invite in state
        // 4 is then marked cancelled by the user, and isRecall suppresses the leave message.
        if (!sessionActive && !TextUtils.isEmpty(roomJid)) {
            Resources res = appController.getResources();
            ChatMessage2 chatMessage2;
            if (mThreadMessage != null) {
                chatMessage2 = messageManager.findInviteShareSentMessage(mThreadMessage);
                //trường hợp tin nhắn đang chờ ghép
                //hủy bỏ
                if (chatMessage2 != null && chatMessage2.getMusicStatus() == 4) {
                    isRecall = true;
                    // File size carries the invite's remaining countdown in milliseconds
                    // (restoreLastThread writes it), so 0 leaves none.
                    chatMessage2.setFileSize(0);
                    CountDownManager.getInstance(appController).stopCountDown(chatMessage2);
                    chatMessage2.setSequence(2);
                    chatMessage2.setText(String.format(res.getString(com.jalrolix.mocha35.R.string.invite_share_music_canceled), res.getString(com.jalrolix.mocha35.R.string.you)));//You has canceled
                    chatMessage2.setReadFlag(String.format(res.getString(com.jalrolix.mocha35.R.string.invite_share_music_canceled), MoneyFormatter.formatText(res.getString(com.jalrolix.mocha35.R.string.you))));//You has canceled
                    messageManager.notifyUnreadCount(chatMessage2.getGroupType());
                    messageManager.saveMessage(chatMessage2);
                }
            }
        }

        String username = appController.getAccountManager().getJidNumber();
        if (!isRecall && showLeaveMsg) buildLeaveMessage(messageManager, username);
        stopPingPong();
        // The leave packet is sent in both cases, including a recalled invite; resetting follows,
        // because it clears the room and sender the packet needs.
        appController.getChatClient().sendMusicLeave(roomJid, senderJid, mThreadMessage);
        resetSessionMusic();
        appController.getMediaCache().closeMusic();
    }

    /**
     * -1 means no thread, the same default restoreLastThread reads.
     */
    public void saveLastThreadId(int lastThreadId) {
        if (prefs == null) {
            prefs = appController
                    .getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        prefs.edit().putInt("pref_send_music_last_thread_id", lastThreadId).apply();
    }

    /**
     * Handles session timeout: sends timeout notification if in a room, resets session.
     */
    public void onTimeout() {
        // Target and inviter sessions have no room to notify, so they only reset and close the
        // player, without stopping the timers.
        if (hasInviterJid() || hasTargetJid()) {
            resetSessionMusic();
            appController.getMediaCache().closeMusic();
            return;
        }
        if (!TextUtils.isEmpty(senderJid) && !TextUtils.isEmpty(roomJid)) {
            MessageManager messageManager = appController.getMessageManager();
            Resources res = appController.getResources();
            String content = res.getString(com.jalrolix.mocha35.R.string.play_music_time_out);
            ThreadModel mThreadMessage = messageManager.getThreadByNumber(roomJid);
            sendNotification(messageManager, mThreadMessage, content);
        }
        stopPingPong();
        resetSessionMusic();
        appController.getMediaCache().closeMusic();
    }

    public void restoreLastThread() {
        if (prefs == null) {
            prefs = appController
                    .getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        // The thread saved for the last invite sent; -1 means none.
        int lastThreadId = prefs.getInt("pref_send_music_last_thread_id", -1);
        if (lastThreadId != -1) {
            MessageManager messageManager = appController.getMessageManager();
            ThreadModel thread = messageManager.getThreadById2(lastThreadId);
            if (thread != null) {
                ChatMessage2 shareMusicMsg = messageManager.findInviteShareSentMessage(thread);
                //có tin nhắn
                //trường hợp đang ghép và chưa hết 2p
                if (shareMusicMsg != null && shareMusicMsg.getMusicStatus() == 4) {
                    MediaModel mediaModel = shareMusicMsg.getMediaModel(this);
                    // Example: an invite sent 30000 ms ago is still within the 119-second window,
                    // so the countdown restarts with 89000 ms left; one older than 119000 ms or
                    // without a song is timed out instead.
                    long dif = TimeUtils.currentTime() - shareMusicMsg.getTimestamp();
                    if (mediaModel == null || dif > 119 * 1000/*119s*/) {
                        messageManager.handleShareMusicTimeout(shareMusicMsg);
                        CountDownManager.getInstance(appController).stopCountDown(shareMusicMsg);

                        if (!TextUtils.isEmpty(senderJid)) {
                            resetSessionMusic();
                        }
                    } else {
                        shareMusicMsg.setFileSize(119 * 1000 - (int) dif);
                        CountDownManager.getInstance(appController).startCountDown(shareMusicMsg);
                        // The invite's sender and room are restored only when no other session is
                        // active, and the session stays inactive as a pending invite.
                        if (!hasActiveSession()) {
                            senderJid = shareMusicMsg.getContentText();
                            roomJid = shareMusicMsg.getSessionId();
                            currentMedia = mediaModel;
                            sessionActive = false;
                            isPlaying = false;
                        }
                    }
                    messageManager.saveMessage(shareMusicMsg);
                }
            }
        }
    }

    /**
     * Answers the room's ping; only an available answer resets the pong counter, so other response
     * types let it keep climbing toward onMusicUnavailable.
     */
    public void sendPongStatus(String eventType, String roomJid, MusicMessage.ResponseType responseType) {
        appController.getChatClient().sendMusicRequest(eventType, roomJid, responseType, CallMessageHandler.ChatEventType.music_pong);
        if (responseType == MusicMessage.ResponseType.available) {
            pongFailCount = 0;
        }
    }

    /**
     * Acts only when the leaver is this session's sender: timers stop and playback fields clear,
     * while the room and active flag stay.
     */
    public void onRoomLeft(String from, ThreadModel mThreadMessage) {
        if (TextUtils.isEmpty(senderJid) || TextUtils.isEmpty(roomJid)) {
            return;
        }
        if (senderJid.equals(from)) {
            stopPingPong();
            resetPlayback();
            return;
        }
    }

    /**
     * Adds a pending music request to the cache keyed by its packet id.
     */
    public void cachePendingRequest(MusicMessage message) {
        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }
        // A request cached again under the same packet id replaces the earlier entry, as the retry
        // in showTimeoutChangeSongDialog does.
        pendingRequests.put(message.getPacketId(), message);
    }

    /**
     * Both arguments are ignored; any call zeroes the ping counter.
     */
    public void resetPingCount(String from, String roomJid) {
        pingFailCount = 0;
    }

    /**
     * Only threads of type 0 are handled. A sent invite in state 4 is marked cancelled by the user
     * the same way as in endSession, the saved thread cleared, the leave packet sent and the
     * session reset.
     */
    public void onThreadCanceled(ThreadModel mThreadMessage) {
        if (mThreadMessage.getThreadType() != 0) {
            return;
        }
        MessageManager messageManager = appController.getMessageManager();
        Resources res = appController.getResources();

        ChatMessage2 chatMessage2 = messageManager.findInviteShareSentMessage(mThreadMessage);
        //có tin nhắn
        //trường hợp đang ghép
        if (chatMessage2 != null && chatMessage2.getMusicStatus() == 4) {
            saveLastThreadId(-1);
            chatMessage2.setFileSize(0);
            CountDownManager.getInstance(appController).stopCountDown(chatMessage2);
            chatMessage2.setSequence(2);
            chatMessage2.setText(String.format(res.getString(com.jalrolix.mocha35.R.string.invite_share_music_canceled), res.getString(com.jalrolix.mocha35.R.string.you)));//You has canceled
            chatMessage2.setReadFlag(String.format(res.getString(com.jalrolix.mocha35.R.string.invite_share_music_canceled), MoneyFormatter.formatText(res.getString(com.jalrolix.mocha35.R.string.you))));//You has canceled
            messageManager.notifyUnreadCount(chatMessage2.getGroupType());
            messageManager.saveMessage(chatMessage2);
            //cancelSharedMusic
            appController.getChatClient().sendMusicLeave(roomJid, senderJid, mThreadMessage);
            resetSessionMusic();
        }
    }

    /**
     * Only chat-type answers get an action response; the given song then becomes the current one
     * and is pushed to the player.
     */
    public void onMessageAccepted(MusicMessage resp, String roomJid, MediaModel toneModel) {
        if (resp.getType() == CallMessageHandler.CallMessageCallback.chat) {
            // the music id is the invite's packet id, which the inviter keeps as its session's id
            // (restoreLastThread); this account's own senderJid belongs to its previous session
            appController.getChatClient().sendMusicActionResponse(roomJid,
                    resp.getActionId(), resp.getPacketId(), resp.getPacketId());
        }
        appController.getMediaCache().setPlaying(appController.getMediaCache().isPlaying());
        setCurrentMediaAndNotify(toneModel);
    }

    public void setCurrentMediaAndNotify(MediaModel currentMedia) {
        this.currentMedia = currentMedia;
        notifyCurrentMedia();
    }

    /**
     * The rejected message is not read; timers stop and playback fields clear, while the room and
     * active flag stay.
     */
    public void onMessageRejected(ChatMessage2 message) {
        stopPingPong();
        resetPlayback();
    }

    public void onPendingSessionCheck(String sessionId) {
        // The id is cleared before notifyReady, so a given pending id fires the callbacks at most
        // once.
        if (pendingSessionId != null && pendingSessionId.equals(sessionId)) {
            clearPendingSession();
            notifyReady();
            return;
        }
    }

    public void onMessageResponse(MusicMessage resp, String roomJid, ThreadModel mThreadMessage) {
        // Answers from any room other than the current one are dropped.
        if (roomJid == null || !roomJid.equals(this.roomJid)) {
            return;
        }
        String reqId = resp.getRequestId();
        // Removing the request first means a later timeout for the same key finds nothing to
        // report.
        MusicMessage actionState = removePendingRequest(reqId);
        if (actionState == null) {
            return;
        }
        notifyMessageResponse(actionState);
        // Cancels whichever receive timeout is running, which after several requests may belong to
        // a later one.
        cancelReceiveTimer();
        LogHelper.logVerbose(TAG, "message action response " + actionState.toString());
        if (actionState.getActionType() == MusicMessage.ActionType.invite) {
            // my invite accepted: its row offers no more, and the session's song plays for me too
            endInvite(reqId, 1, String.format(resources.getString(com.jalrolix.mocha35.R.string.invite_share_music_accepted),
                    appController.getMessageManager().getContactName(roomJid)));
            onRoomSynced(resp.getSenderJid());
        }
    }

    /** The friend declined my invite (left its session, named by its music id, before joining): it ends as declined. */
    public void onInviteDeclined(String musicId, String from) {
        // as an answer (onMessageResponse): the current room's, to a request still pending
        if (!TextUtils.equals(from, roomJid) || removePendingRequest(musicId) == null) {
            return;
        }
        // The declined invite's timeout would otherwise report it again as not sent.
        cancelReceiveTimer();
        endInvite(musicId, 2, String.format(resources.getString(com.jalrolix.mocha35.R.string.invite_share_music_declined),
                appController.getMessageManager().getContactName(from)));
        // Declining ends the pending session completely, unlike an acceptance, which makes it
        // active.
        resetSessionMusic();
    }

    /** My invite (by its packet id) answered: its countdown stops, and its row shows the state and its text (InviteMusicSendHolder). */
    private void endInvite(String packetId, int state, String text) {
        MessageManager messageManager = appController.getMessageManager();
        ChatMessage2 invite = messageManager.findMessageByPacketId(packetId);
        if (invite == null) {
            return;
        }
        CountDownManager.getInstance(appController).stopCountDown(invite);
        // Zero clears the remaining countdown that file size holds for a pending invite.
        invite.setFileSize(0);
        invite.setMusicState(state);
        invite.setText(text);
        invite.setReadFlag(text);
        messageManager.updateMessage(invite);
    }

    /**
     * Resets the session state and stops the player.
     */
    public void resetSession() {
        LogHelper.logDebug(TAG, "reset session");
        // Unlike endSession, sends no leave packet and stops no timers.
        resetSessionMusic();
        appController.getMediaCache().closeMusic();
    }

    public void onRoomSynced(String roomJid) {
        // Compared with senderJid, the room number kept while an invite is pending; an already
        // active session is left as it is.
        if (roomJid == null || !roomJid.equals(this.senderJid)) {
            return;
        }
        if (sessionActive) {
            return;
        }
        // Activating clears the stranger start time and the inviter, so the session counts as a
        // room session from now on.
        sessionActive = true;
        sessionStartTime = -1;
        inviterJid = null;
        notifyCurrentMedia();
        appController.getMediaCache().setPlaying(false);
    }

    /**
     * Closes the current music session and stops the player (called from notification).
     */
    public void onCloseMusicFromNotify() {
        LogHelper.logVerbose(TAG, "onCloseMusic click quit in notify");
        // endSession sends the leave and clears state; the player flag, blocked state and floating
        // control are reset afterwards.
        isPlaying = false;
        endSession(true);
        appController.getMediaCache().setPlaying(false);
        resetSessionMusic();
        setBlocked(false);
        MusicFloatingView.dismiss(appController);
    }

    /**
     * Needs a room and sender; a non-stranger thread gets an unavailable notice naming the room.
     * Timers stop and playback fields clear, but the room and active flag stay.
     */
    public void onMusicUnavailable() {
        if (TextUtils.isEmpty(senderJid) || TextUtils.isEmpty(roomJid)) {
            return;
        }
        MessageManager messageManager = appController.getMessageManager();
        ThreadModel mThreadMessage = messageManager.getThreadByNumber(roomJid);
        if (!mThreadMessage.isStranger()) {
            String mess = String.format(appController.getResources().getString(com.jalrolix.mocha35.R.string.unavaiable_music_room), messageManager.getContactName(roomJid));
            sendNotification(messageManager, mThreadMessage, mess);
        }
        stopPingPong();
        resetPlayback();
    }

    /**
     * onRoomExit runs first because endSession clears the target and session id; the new values
     * are set after it. roomJid becomes the target and roomId the session id.
     */
    public void resetRoomState(String roomJid, String roomId) {
        onRoomExit();
        sessionStartTime = -1;
        senderJid = this.roomJid = inviterJid = null;
        appController.getMediaCache().setPlaying(false);
        isPlaying = false;
        setTargetJid(roomJid);
        setSessionId(roomId);
    }

    /**
     * Set by startSingleMedia from the started message's contact name.
     */
    public String getMusicId() {
        return musicId;
    }

    /**
     * Returns the JID of the user who invited this session.
     */
    public String getInviterJid() {
        return inviterJid;
    }

    // What the music player (MusicPlayer) asks about the session it plays for: its notification,
    // its "next" button and what happens when a song ends.

    /** The OnMedia screen plays an album (several songs) rather than one song. */
    public void setPlayingAlbum(boolean playingAlbum) {
        this.playingAlbum = playingAlbum;
    }

    public boolean isAlbumMode() {
        return playingAlbum;
    }

    public boolean isPlaylistMode() {
        return isFromPlaylist;
    }

    /**
     * Delegates to the shared media cache's own queue.
     */
    public boolean hasNextTrack() {
        return appController.getMediaCache().hasNextSong();
    }

    /** More than one song is lined up: an album, or a session playlist. */
    public boolean hasQueue() {
        return playingAlbum || (playlist != null && !playlist.isEmpty());
    }

    /** While the floating control shows the player, no system notification is posted. */
    public boolean isLocalMode() {
        return MusicFloatingView.isShowing();
    }

    /** The player closed its music. */
    public void clearPlaybackState() {
        isPlaying = false;
        playingAlbum = false;
    }

    /** The player could not load the song. */
    public void handleLoadFailure() {
        LogHelper.logDebug(TAG, "handleLoadFailure: " + (currentMedia == null ? null : currentMedia.getId()));
        isPlaying = false;
    }

    /** The song played to its end (or the music was closed while it played). */
    public void onSongFinished() {
        isPlaying = false;
    }

    /** The number the session is held with: its room, else the invited or inviting number. */
    public String getPartnerId() {
        if (!TextUtils.isEmpty(roomJid)) {
            return roomJid;
        }
        return !TextUtils.isEmpty(targetJid) ? targetJid : inviterJid;
    }

    /** The number to open a chat with from the notification when the session is one to one. */
    public String getPendingNumber() {
        return getPartnerId();
    }

    /**
     * Returns null when the session has no partner number; otherwise the thread found by that
     * number.
     */
    private ThreadModel getSessionThread() {
        String number = getPartnerId();
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return appController.getMessageManager().findThreadByNumber(number);
    }

    public boolean isGroupChat() {
        ThreadModel thread = getSessionThread();
        // Thread type 1 counts as a group chat.
        return thread != null && thread.getThreadType() == 1;
    }

    public int getThreadId() {
        ThreadModel thread = getSessionThread();
        // -1 when there is no partner or no thread for it.
        return thread == null ? -1 : thread.getThreadId();
    }

    /** The current time on the sender's clock (see getReceiveTimeOffset). */
    public long getCurrentTime() {
        return getReceiveTimeOffset();
    }

    public void updateThreadName(JsonStreamReader jr) {
        // As in applyThreadState, the bare sender number identifies the official-account thread.
        String id = jr.getFrom().split("@")[0].trim();
        String roomName = jr.getRoomName();
        ThreadModel thread = appController.getMessageManager().findOaThreadById(id);
        if (thread != null) {
            // Passes the room name from the stanza to the message manager for that thread, then
            // refreshes the thread's status.
            appController.getMessageManager().isThreadMember(thread, roomName);
            appController.getMessageManager().notifyStatusChanged(id, false);
        }
    }

    /**
     * A group stanza other than a plain group message (DeliveryReceiptListener): a member leaving
     * the room that plays the music is handled as onRoomLeft; the stanza then refreshes its
     * thread as any received one.
     */
    public void handlePacket(ApplicationController application, app.call.model.GroupPacketFilter packet) {
        CallMessageHandler.ChatEventType event = packet.getEventType();
        if ((event == CallMessageHandler.ChatEventType.leave || event == CallMessageHandler.ChatEventType.music_leave)
                && isCurrentRoom(packet.getGroupId()) && packet.getFrom() != null) {
            // The bare number of the sender is compared with senderJid in onRoomLeft, so only the
            // sender leaving stops the timers.
            onRoomLeft(packet.getFrom().split("@")[0], null);
        }
        // Runs for every stanza, whether or not it was a leave event.
        application.getMessageManager().processReceivedPacket(application, packet);
    }

}
