/*
 * Runs one-to-one calls from the request to the hangup. Each way of starting a call goes through
 * requestContactCall or requestThreadCall. These check for a busy line and ask for the microphone,
 * plus the camera for video, through PermissionUtils, with a result handler chosen per kind of
 * call. The granted paths end in placeOutgoingCall, which fills the call fields and opens the call
 * screen, and that screen then calls handleCallAction to start the media engine. Incoming items
 * arrive through onCallPacketReceived. A session offer while idle opens the incoming screen, and
 * every other item goes to onCallDataReceived, which advances callState. Outgoing signalling is
 * sent as XMPP call messages by processSendCallData. endCall stops ringing, timers and the engine,
 * writes history, reports to the back end and clears the state.
 */
package app.message;

import app.chat.room.ReportApi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;
import com.stringee.StringeeCallListener;
import com.stringee.StringeeIceServer;
import com.stringee.StringeeStream;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.model.CallData;
import org.json.JSONObject;

import app.callbacks.CallListener;
import app.chat.message.CallMessage;
import app.helper.PermissionUtils;
import app.ice.IceServerConfig;
import app.util3.LogHelper;
import constants.MessageEnums;

/**
 * The one-to-one call business: the current call (peer, kind, direction), its state machine
 * (dialing, ringing, connecting, connected), the duration and quality timers, the audio route,
 * the ICE restart settings read by StringeeCallManager, and the way out for the call signalling.
 * Screens follow a call through the CallListener list.
 */
public class CallManager {
    private static final String TAG = "CallManager";

    // call states; the screen compares them with 180, 198 and 200
    public static final int STATE_IDLE = 0;
    /**
     * The values rise along the call, so a check such as callState < STATE_RINGING means "not
     * ringing yet". The order is IDLE < DIALING < RINGING < EARLY_MEDIA < ACCEPTED < CONNECTING <
     * CONNECTED.
     */
    public static final int STATE_DIALING = 100;
    public static final int STATE_RINGING = 180;
    public static final int STATE_EARLY_MEDIA = 181;
    public static final int STATE_ACCEPTED = 198;
    public static final int STATE_CONNECTING = 199;
    public static final int STATE_CONNECTED = 200;

    // kinds of call: free Mocha-to-Mocha, call out to a phone number, call in from a phone number
    public static final int CALL_TYPE_FREE = 0;
    public static final int CALL_TYPE_OUT = 1;
    public static final int CALL_TYPE_IN = 2;

    // video states: none, asked by us, asked by the peer, both sides sending video
    public static final int VIDEO_NONE = 0;
    /**
     * Follows a request and an answer. We ask: NONE becomes REQUEST_SENT. The peer asks: NONE
     * becomes REQUEST_RECEIVED. Both want it: ACTIVE.
     */
    public static final int VIDEO_REQUEST_SENT = 1;
    public static final int VIDEO_REQUEST_RECEIVED = 2;
    public static final int VIDEO_ACTIVE = 3;

    // type_fragment of the call screen
    public static final int SCREEN_OUTGOING = 1;
    public static final int SCREEN_INCOMING = 2;

    // states stored in the call history (3 missed, 4 declined, 5 busy/failed have no duration)
    private static final int HISTORY_ANSWERED = 1;
    /**
     * An unanswered incoming call is stored as missed. A refusal is stored as declined: by us on
     * an incoming call, by the peer on an outgoing one. An outgoing call that never connects is
     * stored as failed.
     */
    private static final int HISTORY_MISSED = 3;
    private static final int HISTORY_DECLINED = 4;
    private static final int HISTORY_FAILED = 5;

    /**
     * dismissNotification cancels the call notification with this id when a call is accepted or
     * ends.
     */
    public static final int CALL_NOTIFICATION_ID = 2147483642;
    private static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Posted when dialing or ringing starts, and removed on accept, connect or end.
     */
    private static final long RING_TIMEOUT = 60000L;
    /**
     * Period of the engine quality reports that run once the call is connected.
     */
    private static final long QUALITY_PERIOD = 2000L;

    /**
     * Static, so every instance shares one list. Copy-on-write lets the timer threads iterate
     * while screens add or remove listeners.
     */
    private static final CopyOnWriteArrayList<CallListener> listeners = new CopyOnWriteArrayList<>();

    private final ApplicationController application;
    /**
     * The ring timeout and all packet and connect-state handling are posted here, so those state
     * changes run one at a time on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioManager audioManager;

    /**
     * Number of the peer. A non-null value together with a non-idle callState is what isCallExist
     * treats as a call in progress.
     */
    private String callingJid;
    /**
     * A fresh UUID for each call, attached to every signalling message and to the end-of-call
     * reports.
     */
    private String callId;
    private int callState = STATE_IDLE;
    private int callType = CALL_TYPE_FREE;
    private int videoStatus = VIDEO_NONE;
    private boolean outgoing;
    private boolean videoCall;
    private boolean videoEnabled;
    private boolean hiddenCall;
    private boolean encrypted;
    private boolean callAccepted;
    private boolean micMuted;
    private boolean speakerOn;
    private boolean headsetPlugged;
    private boolean phoneCallActive;
    private boolean onHold;
    private boolean iceRestarting;
    /**
     * True once the media engine has been started for this call. It blocks a second start in
     * handleCallAction and decides whether incoming session data is added or queued.
     */
    private boolean started;
    /**
     * 0 until the first connected report. getCallDuration and the one-time timer start both depend
     * on it.
     */
    private long connectedTime;
    private long callStartTime;
    /**
     * Raised by increaseCallCounter and sent in the end-of-call state report.
     */
    private int callCounter;
    /**
     * Last value worked out by recordCallQuality, sent in the end-of-call quality report.
     */
    private long lastBandwidth;
    private StringeeCallListener.StringeeConnectionState connectionState;
    private ArrayList<IceServerConfig> iceServers = new ArrayList<>();

    private Timer durationTimer;
    private Timer qualityTimer;
    private Ringtone ringtone;
    /**
     * Fires 60 s after dialing or ringing without an answer. It sends "end" to the peer and stores
     * an outgoing call as failed and an incoming one as missed.
     */
    private final Runnable ringTimeout = () -> {
        LogHelper.logVerbose(TAG, "ring timeout");
        endCall(outgoing ? HISTORY_FAILED : HISTORY_MISSED, true);
    };

    public CallManager(ApplicationController application) {
        this.application = application;
        this.audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    // ---------------------------------------------------------------- listeners

    public static void addCallStateListener(CallListener listener) {
        // Null and duplicate registrations are ignored, so a screen registered twice is still
        // notified once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeCallStateListener(CallListener listener) {
        listeners.remove(listener);
    }

    public static void notifyRemoteStream(StringeeStream stream) {
        for (CallListener listener : listeners) {
            listener.onAddStream(stream);
        }
    }

    public static void notifyLocalStream(StringeeStream stream) {
        for (CallListener listener : listeners) {
            listener.onLocalStreamCreated(stream);
        }
    }

    // ---------------------------------------------------------------- starting a call

    /** Voice call from a profile's call button. */
    public void handleCall(BaseSlidingFragmentActivity activity, ThreadModel thread) {
        // This method and the other thread entry points up to openThread all pass isMochaCall
        // true, so a one-to-one thread gets a free call.
        requestThreadCall(activity, thread, false, false, true);
    }

    public void startVoiceCall(BaseSlidingFragmentActivity activity, ThreadModel thread) {
        requestThreadCall(activity, thread, false, false, true);
    }

    public void startVideoCall(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isHiddenCall) {
        requestThreadCall(activity, thread, true, isHiddenCall, true);
    }

    public void startThreadVideoCall(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isHiddenCall) {
        startVideoCall(activity, thread, isHiddenCall);
    }

    public void openThread(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isHiddenCall) {
        startVideoCall(activity, thread, isHiddenCall);
    }

    /** Call of a thread opened from the call history; a call out goes through the phone network. */
    public void navigateToThread(ThreadModel thread, BaseSlidingFragmentActivity activity, boolean isCallOut, boolean isVideoCall) {
        // Example: (isCallOut false, isVideoCall true) gives a free video call, while (true, true)
        // gives a voice call out, because video is dropped whenever the call goes out.
        requestThreadCall(activity, thread, isVideoCall && !isCallOut, false, !isCallOut);
    }

    /** Call out to a number once the call-out guide has been confirmed. */
    public void handleCalloutGuide(BaseSlidingFragmentActivity activity, String number) {
        // isMochaCall is false, so a one-to-one thread gets the call-out handler. A thread of type
        // 1 still goes to the group handler.
        if (TextUtils.isEmpty(number)) return;
        ThreadModel thread = application.getMessageManager().getOrCreateThread(number);
        requestThreadCall(activity, thread, false, false, false);
    }

    public void startCall(BaseSlidingFragmentActivity activity, String number, boolean isVideoCall) {
        if (TextUtils.isEmpty(number)) return;
        // A number found among the contacts takes the contact path, where the contact itself
        // decides between a free call and a call out.
        Contact contact = application.getContactBusiness().getPhoneNumberByNumber(number);
        if (contact != null) {
            requestContactCall(activity, contact, isVideoCall);
        } else {
            // a number that the app does not know as one of its users is called out
            ChatRoom known = application.getContactBusiness().getNonContactByNumber(number);
            ThreadModel thread = application.getMessageManager().getOrCreateThread(number);
            // A free call is placed only when the unknown number is known as an app user. A number
            // not found at all is called out.
            requestThreadCall(activity, thread, isVideoCall, false, known != null && known.isAppUser());
        }
    }

    /** Voice call to a number, as from the call history detail's call button. */
    public void startCall(BaseSlidingFragmentActivity activity, String number) {
        startCall(activity, number, false);
    }

    /** Same as navigateToThread; the call history detail's video button passes (false, true). */
    public void startVideoCall(ThreadModel thread, BaseSlidingFragmentActivity activity, boolean isCallOut, boolean isVideoCall) {
        navigateToThread(thread, activity, isCallOut, isVideoCall);
    }

    /**
     * Places a voice call to the number; reportContact with a Contact below places the call with
     * the given video flag.
     */
    public void reportContact(BaseSlidingFragmentActivity activity, String number) {
        startCall(activity, number, false);
    }

    public void callFriend(BaseSlidingFragmentActivity activity, String friend) {
        startCall(activity, friend, false);
    }

    public void reportContact(BaseSlidingFragmentActivity activity, Contact contact, boolean isVideoCall) {
        requestContactCall(activity, contact, isVideoCall);
    }

    /** Video call from the contact list's video icon (as startContactVideoCall). */
    public void openContactDetail(BaseSlidingFragmentActivity activity, Contact contact, boolean isHiddenCall) {
        startContactVideoCall(activity, contact, isHiddenCall);
    }

    public void updateFavorite(BaseSlidingFragmentActivity activity, Contact contact, boolean isHiddenCall) {
        startContactVideoCall(activity, contact, isHiddenCall);
    }

    public void startContactVideoCall(BaseSlidingFragmentActivity activity, Contact contact, boolean isHiddenCall) {
        // isHiddenCall is not passed on; contact calls from these entry points always ask for
        // video.
        requestContactCall(activity, contact, true);
    }

    public void openContact(BaseSlidingFragmentActivity activity, Contact contact, boolean isHiddenCall) {
        startContactVideoCall(activity, contact, isHiddenCall);
    }

    private ArrayList<String> callPermissions(boolean isVideoCall) {
        ArrayList<String> permissions = new ArrayList<>();
        // The microphone is always asked for; the camera is added only for video.
        permissions.add(Manifest.permission.RECORD_AUDIO);
        if (isVideoCall) {
            permissions.add(Manifest.permission.CAMERA);
        }
        return permissions;
    }

    private boolean checkBusy(BaseSlidingFragmentActivity activity) {
        // Busy means an app call exists or a phone-network call is running. The toast tells the
        // user, and the caller stops.
        if (isCallExist() || phoneCallActive) {
            activity.showToastOnUi(R.string.call_state_busy);
            return true;
        }
        return false;
    }

    private void requestContactCall(BaseSlidingFragmentActivity activity, Contact contact, boolean isVideoCall) {
        // A null activity or contact returns without any message.
        if (activity == null || contact == null || checkBusy(activity)) return;
        ArrayList<String> permissions = callPermissions(isVideoCall);
        PermissionUtils.requestPermissionsRx(activity, permissions.toArray(new String[0]),
                new ContactCallPermissionHandler(this, activity, contact, isVideoCall, permissions));
    }

    private void requestThreadCall(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isVideoCall,
                                   boolean isHiddenCall, boolean isMochaCall) {
        if (activity == null || thread == null || checkBusy(activity)) return;
        ArrayList<String> permissions = callPermissions(isVideoCall);
        PermissionUtils.PermissionResultCallback handler;
        // Thread type 1 goes to the group handler, which leads to a conference. Otherwise the
        // call-out or the free-call handler receives the permission result.
        if (thread.getThreadType() == 1) {
            handler = new GroupCallPermissionHandler(this, activity, thread, isVideoCall, permissions);
        } else if (!isMochaCall) {
            handler = new SmsCallPermissionHandler(this, activity, thread, isVideoCall, permissions);
        } else {
            handler = new ConferenceCallPermissionHandler(this, thread, activity, isVideoCall, isHiddenCall, true, permissions);
        }
        PermissionUtils.requestPermissionsRx(activity, permissions.toArray(new String[0]), handler);
    }

    /** Permissions granted for a call to one contact: a free call to a Mocha user, else a call out. */
    void startCallToContact(BaseSlidingFragmentActivity activity, Contact contact, boolean isVideoCall) {
        boolean mocha = contact.isMochaUser();
        // Contacts who are not app users are called out and always as voice, whatever isVideoCall
        // says.
        placeOutgoingCall(activity, contact.getJidNumber(), mocha && isVideoCall, false,
                mocha ? CALL_TYPE_FREE : CALL_TYPE_OUT);
    }

    /** Permissions granted for a group: the group call runs as a conference. */
    void checkAndStartCall(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isVideoCall) {
        // Group calls leave this class entirely; ConferenceCallManager handles them.
        ConferenceCallManager.getInstance(application).callConference(activity, thread);
    }

    /** Permissions granted for a call out to the thread's number. */
    void startCallWithPermission(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean isVideoCall) {
        // Calls out are voice only.
        placeOutgoingCall(activity, thread.getThreadCode(), false, false, CALL_TYPE_OUT);
    }

    /** Permissions granted for a one-to-one thread. */
    void checkPermissionsAndCall(ThreadModel thread, BaseSlidingFragmentActivity activity, boolean isVideoCall,
                                 boolean isHiddenCall, boolean isMochaCall) {
        if (thread.getThreadType() == 1) {
            checkAndStartCall(activity, thread, isVideoCall);
            return;
        }
        // The call is hidden when asked for or when the thread is a stranger thread. Video is kept
        // only on free calls.
        placeOutgoingCall(activity, thread.getThreadCode(), isVideoCall && isMochaCall, isHiddenCall || thread.isStranger(),
                isMochaCall ? CALL_TYPE_FREE : CALL_TYPE_OUT);
    }

    private void placeOutgoingCall(BaseSlidingFragmentActivity activity, String jid, boolean isVideoCall,
                                   boolean isHiddenCall, int type) {
        // Checked again after the permission dialog, since a call may have started while it was
        // open.
        if (TextUtils.isEmpty(jid) || checkBusy(activity)) return;
        // Resets first. Since no call exists here, the guard in resetCallData lets it clear
        // whatever an earlier call left behind.
        resetCallData();
        callingJid = jid;
        callId = UUID.randomUUID().toString();
        callType = type;
        outgoing = true;
        videoCall = isVideoCall;
        videoEnabled = isVideoCall;
        // A video call starts with our request already sent; the peer's "video" control makes it
        // active.
        videoStatus = isVideoCall ? VIDEO_REQUEST_SENT : VIDEO_NONE;
        hiddenCall = isHiddenCall;
        // From here isCallExist is true, so any further attempt hits the busy check.
        callState = STATE_DIALING;
        callStartTime = System.currentTimeMillis();
        LogHelper.logVerbose(TAG, "placeOutgoingCall: " + jid + " type: " + type + " video: " + isVideoCall);

        // The outgoing screen asks for the permissions and then calls handleCallAction with
        // SCREEN_OUTGOING.
        Intent intent = new Intent(activity, MochaCallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("jidnumber", jid);
        bundle.putInt("type_fragment", SCREEN_OUTGOING);
        bundle.putBoolean("first_start_mocha_call_activity", true);
        bundle.putBoolean("is_accept_call", false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Starts the 60 s limit for the peer to answer.
        mainHandler.postDelayed(ringTimeout, RING_TIMEOUT);
    }

    // ---------------------------------------------------------------- incoming call and the screen

    /**
     * Run by the call screen once the call permissions are granted. An outgoing screen starts the
     * media engine and sends the offer; an incoming screen starts it on the received offer and
     * rings.
     */
    public void handleCallAction(int fragmentType, String jid, CallData callData) {
        // Once the engine runs, any further call is ignored.
        if (started) {
            return;
        }
        ThreadModel thread = application.getMessageManager().getThreadByNumber(jid);
        // The call counts as encrypted when the peer's thread holds a master key.
        encrypted = thread != null && !TextUtils.isEmpty(thread.getMasterKeyJson());
        if (fragmentType == SCREEN_INCOMING) {
            // An offer from a number other than the current peer's is dropped, leaving the current
            // call as it is.
            if (!TextUtils.isEmpty(callingJid) && !callingJid.equals(jid)) {
                LogHelper.logWarning(TAG, "handleCallAction: busy with " + callingJid);
                return;
            }
            callingJid = jid;
            outgoing = false;
            // the offer tells whether the peer calls with video
            videoCall = callData != null && callData.getData() != null && callData.getData().contains("m=video");
            videoEnabled = videoCall;
            // The state is only raised, so a call already past ringing keeps its state.
            if (callState < STATE_RINGING) {
                callState = STATE_RINGING;
                callStartTime = System.currentTimeMillis();
            }
            startRinging();
            // Tells the caller that we ring. On its side onCallDataReceived raises the state to
            // RINGING.
            sendControl("ringing", null);
            mainHandler.postDelayed(ringTimeout, RING_TIMEOUT);
            // Set before the engine starts, so session data that arrives from now on is passed
            // straight to the engine instead of being queued.
            started = true;
            StringeeCallManager.getInstance(application).startCallWithSdp(videoCall ? 1 : 0, buildIceServers(), false,
                    videoCall, null, null, callData, true, true);
            // Hands the engine any session data that onCallDataReceived queued before started was
            // true.
            StringeeCallManager.getInstance(application).flushQueue();
            for (CallListener listener : listeners) {
                listener.onRinging();
            }
        } else {
            callingJid = jid;
            outgoing = true;
            started = true;
            // The caller starts in offer mode, using the video flag that placeOutgoingCall set.
            StringeeCallManager.getInstance(application).startCallForMode(videoCall ? 1 : 0, buildIceServers(), true,
                    videoCall, null, null, true);
            StringeeCallManager.getInstance(application).flushQueue();
        }
    }

    /**
     * Signalling received for the current call: session data goes to the media engine, and the
     * control types move the state machine (ringing, accept, busy, reject, end, video).
     */
    public void onCallDataReceived(String fromJid, CallData data) {
        // Items from anyone but the current peer, and every item when no call is set, are dropped.
        if (data == null || fromJid == null || !fromJid.equals(callingJid)) return;
        String type = data.getType();
        StringeeCallManager engine = StringeeCallManager.getInstance(application);
        if ("sdp".equalsIgnoreCase(type) || "set-sdp".equalsIgnoreCase(type) || "candidate".equalsIgnoreCase(type)) {
            // Before the engine starts, session data is queued; handleCallAction flushes the queue
            // right after starting it.
            if (started) {
                engine.addCallData(data, outgoing);
            } else {
                engine.queueCallData(data);
            }
        } else if ("remove-candidate".equalsIgnoreCase(type)) {
            engine.removeCallData(data, outgoing);
        } else if ("ringing".equalsIgnoreCase(type)) {
            // Repeated "ringing" items are ignored because the state is already at RINGING or
            // above.
            if (callState < STATE_RINGING) {
                callState = STATE_RINGING;
                for (CallListener listener : listeners) {
                    listener.onRinging();
                }
            }
        } else if ("accept".equalsIgnoreCase(type)) {
            // The peer's accept stops the timeout and raises the state only to CONNECTING.
            // CONNECTED waits for the media path in notifyConnectStateChange.
            mainHandler.removeCallbacks(ringTimeout);
            callAccepted = true;
            if (callState < STATE_CONNECTING) callState = STATE_CONNECTING;
            for (CallListener listener : listeners) {
                listener.onAnswer();
            }
        } else if ("busy".equalsIgnoreCase(type)) {
            // The busy peer ends the call as failed, and no "end" is sent back.
            for (CallListener listener : listeners) {
                listener.onHangup();
            }
            endCall(HISTORY_FAILED, false);
        } else if ("reject".equalsIgnoreCase(type) || "end".equalsIgnoreCase(type)) {
            // Example: an outgoing call refused before connecting is stored as declined, and an
            // incoming one whose caller gave up is stored as missed. Any call that reached
            // CONNECTED is stored as answered.
            endCall(callState >= STATE_CONNECTED ? HISTORY_ANSWERED : (outgoing ? HISTORY_DECLINED : HISTORY_MISSED), false);
        } else if ("video".equalsIgnoreCase(type)) {
            onRemoteVideo(data);
        }
    }

    private void onRemoteVideo(CallData data) {
        boolean enable = false;
        try {
            // The control's data is {"enable": true|false}; data that fails to parse counts as
            // false.
            enable = new JSONObject(data.getData()).optBoolean("enable", false);
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
        if (enable) {
            // Trace: when we had asked (REQUEST_SENT) and the peer enables, the status goes to
            // ACTIVE, and with no request of ours it goes to REQUEST_RECEIVED. A disable keeps
            // ACTIVE only while our own videoEnabled is true.
            videoStatus = videoStatus == VIDEO_REQUEST_SENT || videoStatus == VIDEO_ACTIVE ? VIDEO_ACTIVE : VIDEO_REQUEST_RECEIVED;
        } else if (videoStatus != VIDEO_ACTIVE || !videoEnabled) {
            videoStatus = VIDEO_NONE;
        }
        if (videoStatus == VIDEO_ACTIVE) {
            // The engine sends video only once both sides want it.
            StringeeCallManager.getInstance(application).enableVideo(true);
        }
        for (CallListener listener : listeners) {
            // Listeners learn of every video change through onTimeout.
            listener.onTimeout();
        }
    }

    private LinkedList<StringeeIceServer> buildIceServers() {
        LinkedList<StringeeIceServer> servers = new LinkedList<>();
        for (IceServerConfig config : iceServers) {
            // Each configured server becomes one engine entry, with its username, password and
            // URI.
            servers.add(new StringeeIceServer(config.getUsername(), config.getPassword(), config.getUri()));
        }
        return servers;
    }

    public void acceptCall(Context context, boolean audioOnly) {
        // Does nothing without a call or once it is accepted, so a second tap or a second source
        // cannot accept twice.
        if (!isCallExist() || callAccepted) return;
        LogHelper.logVerbose(TAG, "acceptCall audioOnly: " + audioOnly);
        mainHandler.removeCallbacks(ringTimeout);
        stopRinging();
        callAccepted = true;
        callState = STATE_ACCEPTED;
        // Answering audio-only turns video off even on a video call. Otherwise a video call
        // becomes active at once.
        if (audioOnly) {
            videoEnabled = false;
            videoStatus = VIDEO_NONE;
            StringeeCallManager.getInstance(application).enableVideo(false);
        } else if (videoCall) {
            videoEnabled = true;
            videoStatus = VIDEO_ACTIVE;
        }
        dismissNotification();
        // Communication mode for the voice path; endCall sets the mode back to normal.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The caller receives "accept" and raises its state to CONNECTING.
        sendControl("accept", null);
        for (CallListener listener : listeners) {
            listener.onAnswer();
        }
    }

    /** Ends the call from this side: a reject while ringing, a hangup once connected. */
    public void declineCall(boolean busy) {
        if (!isCallExist()) return;
        // Used when a phone-network call arrives: the peer gets "busy", and the call is stored as
        // missed.
        if (busy) {
            sendControl("busy", null);
            endCall(HISTORY_MISSED, false);
            return;
        }
        // "end" once accepted or when we are the caller, and "reject" for an incoming call still
        // ringing. History: connected is answered, an outgoing call not yet connected is failed,
        // and an incoming one is declined.
        sendControl(callState >= STATE_ACCEPTED || outgoing ? "end" : "reject", null);
        int historyState;
        if (callState >= STATE_CONNECTED) {
            historyState = HISTORY_ANSWERED;
        } else if (outgoing) {
            historyState = HISTORY_FAILED;
        } else {
            historyState = HISTORY_DECLINED;
        }
        endCall(historyState, false);
    }

    /** Answer (true) or decline (false) from the call notification. */
    public void respondToCall(boolean accept) {
        if (accept) {
            acceptCall(application, false);
        } else {
            declineCall(false);
        }
    }

    public void handleDeclinePermission() {
        // Refusing the call permissions ends the call the same way as a decline.
        LogHelper.logVerbose(TAG, "handleDeclinePermission");
        declineCall(false);
    }

    private void endCall(int historyState, boolean sendEnd) {
        // Once resetCallData has cleared the peer, later calls return here, so a call is stored
        // and reported only once.
        if (callingJid == null) return;
        // Only the ring timeout asks for an "end" to be sent; the other callers send their own
        // control or react to the peer's.
        if (sendEnd) {
            sendControl("end", null);
        }
        mainHandler.removeCallbacks(ringTimeout);
        stopRinging();
        stopTimers();
        StringeeCallManager.getInstance(application).stopCall();
        // Read before the reset clears connectedTime; it is 0 for a call that never connected.
        int duration = getCallDuration();
        LogHelper.logVerbose(TAG, "endCall " + callingJid + " duration: " + duration + " candidates: " + callCounter);
        CallHistoryManager.getInstance().insertCallHistory(callingJid, application.getAccountManager().getMyNumber(),
                historyState, duration, outgoing, callStartTime, callType);
        // the call's state and quality logs go to the back end
        String me = application.getAccountManager().getMyNumber();
        // The caller is whoever dialed: our number on outgoing calls, and the peer's on incoming
        // ones.
        String caller = outgoing ? me : callingJid;
        String callee = outgoing ? callingJid : me;
        ReportApi.reportCallState(application, caller, callee, callId, callCounter, duration);
        ReportApi.reportCallQuality(application, caller, callee, callId, String.valueOf(duration),
                String.valueOf(lastBandwidth), callType == CALL_TYPE_OUT);
        // Listeners get onReject on every end, whatever the reason.
        for (CallListener listener : listeners) {
            listener.onReject();
        }
        dismissNotification();
        // Undoes the communication mode, the speaker and any Bluetooth route set during the call.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        // Set to idle first, because resetCallData keeps a started call that is still non-idle.
        callState = STATE_IDLE;
        resetCallData();
    }

    // ---------------------------------------------------------------- signalling out

    private void sendControl(String type, JSONObject data) {
        // A control without data is sent as "{}".
        processSendCallData(new CallData(type, data == null ? "{}" : data.toString()), false);
    }

    /** Sends one signalling item (sdp, candidate, control) to the peer of the current call. */
    public void processSendCallData(CallData data, boolean isSdp) {
        // Without a peer, for example after the reset, the item is not sent.
        if (TextUtils.isEmpty(callingJid) || data == null) return;
        ThreadModel thread = application.getMessageManager().getOrCreateThread(callingJid);
        CallMessage message = new CallMessage();
        message.setMessageType(MessageEnums.MessageType.call);
        message.setGroupType(thread.getThreadId());
        message.setCaption(application.getAccountManager().getMyNumber());
        message.setSessionId(callingJid);
        message.setCallId(callId);
        // The caller is our number when we dialed, and the peer's number otherwise, as in
        // endCall's reports.
        message.setCallerJid(outgoing ? application.getAccountManager().getMyNumber() : callingJid);
        message.setCallData(data);
        // the call element carries the item whole, its type with its data, for the peer to read back
        JSONObject item = new JSONObject();
        try {
            item.put("type", data.getType()).put("data", data.getData());
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
        message.setSdp(item.toString());
        message.setTimestamp(System.currentTimeMillis());
        application.getXmppManager().sendCallMessage(message, thread, false, true, false);
    }

    /**
     * A call item that arrived over XMPP from a number: a session offer while no call runs is an
     * incoming call, which opens the incoming call screen; any other item belongs to the current call.
     */
    public void onCallPacketReceived(String fromNumber, String item) {
        // Empty input is ignored. Malformed JSON is logged and dropped before anything reaches the
        // main thread.
        if (TextUtils.isEmpty(fromNumber) || TextUtils.isEmpty(item)) return;
        CallData data;
        try {
            JSONObject json = new JSONObject(item);
            data = new CallData(json.optString("type"), json.optString("data"));
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
            return;
        }
        // Handled on the main thread, where the ring timeout and connect-state changes also run.
        mainHandler.post(() -> {
            // Only an "sdp" item while idle starts a new call. During a call, an offer from
            // someone else reaches onCallDataReceived and is dropped there.
            if (!isCallExist() && "sdp".equalsIgnoreCase(data.getType())) {
                resetCallData();
                callingJid = fromNumber;
                callId = UUID.randomUUID().toString();
                callType = CALL_TYPE_FREE;
                outgoing = false;
                // DIALING makes isCallExist true at once, so a second offer arriving before the
                // screen opens is not taken as a new call.
                callState = STATE_DIALING;
                Intent intent = new Intent(application, MochaCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("jidnumber", fromNumber);
                bundle.putInt("type_fragment", SCREEN_INCOMING);
                // The screen passes this offer to handleCallAction, which starts the engine on it
                // and rings.
                bundle.putParcelable("sdp_call_data", data);
                bundle.putBoolean("first_start_mocha_call_activity", true);
                bundle.putBoolean("is_accept_call", false);
                intent.putExtras(bundle);
                application.startActivity(intent);
            } else {
                onCallDataReceived(fromNumber, data);
            }
        });
    }

    /** A call out sends the raw sdp or candidate line to the gateway. */
    public void processSendCallOutData(String text, boolean isSdp) {
        try {
            JSONObject data = new JSONObject();
            // The raw line is wrapped as {"sdp": text} and typed "sdp" or "candidate" before
            // sending.
            data.put("sdp", text);
            processSendCallData(new CallData(isSdp ? "sdp" : "candidate", data.toString()), isSdp);
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
    }

    public void increaseCallCounter() {
        callCounter++;
    }

    // ---------------------------------------------------------------- engine callbacks

    public void onConnectionStateChanged(StringeeCallListener.StringeeConnectionState state) {
        LogHelper.logVerbose(TAG, "onConnectionStateChanged: " + state);
        connectionState = state;
        // A connection, including one after an ICE restart, ends any restart in progress.
        if (state == StringeeCallListener.StringeeConnectionState.CONNECTED
                || state == StringeeCallListener.StringeeConnectionState.RESTARTICE_CONNECTED) {
            iceRestarting = false;
        } else if (state == StringeeCallListener.StringeeConnectionState.CHECKING && callState >= STATE_ACCEPTED
                && callState < STATE_CONNECTED) {
            callState = STATE_CONNECTING;
        } else if (state == StringeeCallListener.StringeeConnectionState.CLOSED) {
            // A closed connection ends the call without sending "end". It is stored as answered if
            // it had connected, and as failed otherwise.
            endCall(callState >= STATE_CONNECTED ? HISTORY_ANSWERED : HISTORY_FAILED, false);
        }
    }

    /** The media path reached the given state: 181 early media on a call out, 200 connected. */
    public void notifyConnectStateChange(int state) {
        mainHandler.post(() -> {
            // Reports that arrive after the call ended are ignored.
            if (!isCallExist()) return;
            // Early media sets the state to 181 and is shown as ringing, even if the state was
            // higher.
            if (state == STATE_EARLY_MEDIA) {
                callState = STATE_EARLY_MEDIA;
                for (CallListener listener : listeners) {
                    listener.onRinging();
                }
                return;
            }
            // Only the first report at or above 200 connects the call and starts the timers. Later
            // ones only raise callState, which is already at 200.
            if (state >= STATE_CONNECTED && connectedTime == 0) {
                mainHandler.removeCallbacks(ringTimeout);
                stopRinging();
                callState = STATE_CONNECTED;
                callAccepted = true;
                connectedTime = System.currentTimeMillis();
                startTimers();
                for (CallListener listener : listeners) {
                    listener.onAnswer();
                    listener.onConnected();
                }
            } else if (state > callState) {
                callState = state;
            }
        });
    }

    /** Received bitrates (bps) of the last stats report; the screen counts silent reports. */
    public void recordCallQuality(long audioReceived, long videoReceived, long audioSent, long videoSent) {
        // Video counts only while it is active. For example, 32000 audio and 500000 video give
        // 532000 when ACTIVE and 32000 otherwise, and a negative sum becomes 0.
        long bandwidth = audioReceived + (videoStatus == VIDEO_ACTIVE ? videoReceived : 0);
        lastBandwidth = Math.max(bandwidth, 0);
        for (CallListener listener : listeners) {
            listener.onDuration(Math.max(bandwidth, 0));
        }
    }

    private void startTimers() {
        // Stopped first, so at most one pair of timers is ever running.
        stopTimers();
        durationTimer = new Timer();
        // Ticks each second after a first delay of 1 s. onStatus runs on the Timer's thread, not
        // on the main thread.
        durationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int seconds = getCallDuration();
                for (CallListener listener : listeners) {
                    listener.onStatus(seconds);
                }
            }
        }, 1000, 1000);
        qualityTimer = new Timer();
        // Asks the engine for its statistics every 2 s for as long as the call lasts.
        qualityTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                StringeeCallManager.getInstance(application).reportQuality();
            }
        }, QUALITY_PERIOD, QUALITY_PERIOD);
    }

    private void stopTimers() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        if (qualityTimer != null) {
            qualityTimer.cancel();
            qualityTimer = null;
        }
    }

    // ---------------------------------------------------------------- ringing and notification

    private void startRinging() {
        // Does nothing when a ringtone already plays or the ringer is silent.
        if (ringtone != null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) return;
        try {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
                // Pattern: no delay, 1 s on, 1 s off, repeating from index 0 until stopRinging
                // cancels it.
                if (vibrator != null) vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
                return;
            }
            // Plays the device's default ringtone; any failure is logged, and the call goes on
            // silently.
            ringtone = RingtoneManager.getRingtone(application, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) ringtone.play();
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
    }

    private void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        // The vibrator is cancelled every time, since a vibration leaves ringtone null.
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.cancel();
    }

    /** Volume keys silence a ringing incoming call; returns whether the key was used. */
    public boolean cancelIncomingAlert() {
        // Only an incoming call that has not been accepted is silenced. It keeps ringing in the
        // signalling sense, since only the sound stops.
        if (!outgoing && callState < STATE_ACCEPTED && (ringtone != null || isCallExist())) {
            stopRinging();
            return true;
        }
        return false;
    }

    public void dismissNotification() {
        application.cancelNotification(CALL_NOTIFICATION_ID);
    }

    // ---------------------------------------------------------------- audio and video controls

    public void toggleMute() {
        micMuted = !micMuted;
        // The engine applies the mute. isMicMuted also reports muted while a phone-network call is
        // active.
        StringeeCallManager.getInstance(application).applyMicrophoneMute();
    }

    public boolean isMicMuted() {
        return micMuted || phoneCallActive;
    }

    public void toggleSpeaker() {
        // With a headset plugged in, the speaker cannot be switched on.
        if (headsetPlugged) return;
        speakerOn = !speakerOn;
        audioManager.setSpeakerphoneOn(speakerOn);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setHeadsetPlugged(boolean plugged) {
        headsetPlugged = plugged;
        // Plugging in a headset turns the speaker off. Listeners receive the plug state through
        // onMuteChanged.
        if (plugged && speakerOn) {
            speakerOn = false;
            audioManager.setSpeakerphoneOn(false);
        }
        for (CallListener listener : listeners) {
            listener.onMuteChanged(plugged);
        }
    }

    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    /** Bluetooth access granted during a call: the voice moves to a connected headset. */
    public void releaseAudioRoute() {
        if (!isCallExist()) return;
        // SCO is started only when the device supports it outside a phone call.
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }

    /** A phone-network call starts or ends: a ringing call is refused, a running one is muted. */
    public void setPhoneCallActive(boolean active) {
        phoneCallActive = active;
        // A call not yet accepted is refused with "busy". An accepted one is muted, because
        // isMicMuted now includes phoneCallActive, and unmuted again when the phone call ends.
        if (active && isCallExist() && !callAccepted) {
            declineCall(true);
            return;
        }
        StringeeCallManager.getInstance(application).applyMicrophoneMute();
    }

    /** A phone-network call rang and was missed while a Mocha call was running. */
    public void onMissedCall(String number) {
        // Stored only while an app call runs, as a missed incoming call with no duration.
        if (TextUtils.isEmpty(number) || !isCallExist()) return;
        CallHistoryManager.getInstance().insertCallHistory(number, application.getAccountManager().getMyNumber(),
                HISTORY_MISSED, 0, false, System.currentTimeMillis(), CALL_TYPE_IN);
    }

    /** Asks for (true) or stops (false) video; on a pending request from the peer, answers it. */
    public void setVideoEnabled(boolean enable) {
        if (!isCallExist()) return;
        videoEnabled = enable;
        // Trace: enabling with REQUEST_RECEIVED gives ACTIVE, and enabling with NONE gives
        // REQUEST_SENT. Disabling sets NONE unless the status is ACTIVE, which is kept.
        if (enable) {
            if (videoStatus == VIDEO_REQUEST_RECEIVED) {
                videoStatus = VIDEO_ACTIVE;
            } else if (videoStatus == VIDEO_NONE) {
                videoStatus = VIDEO_REQUEST_SENT;
            }
        } else if (videoStatus != VIDEO_ACTIVE) {
            videoStatus = VIDEO_NONE;
        }
        StringeeCallManager.getInstance(application).enableVideo(enable);
        try {
            JSONObject data = new JSONObject();
            data.put("enable", enable);
            // The peer's onRemoteVideo reads this {"enable": ...} control.
            sendControl("video", data);
        } catch (Exception e) {
            LogHelper.logError(TAG, e);
        }
        for (CallListener listener : listeners) {
            listener.onTimeout();
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public boolean isVideoActive() {
        // True for pending requests in either direction as well as for active video.
        return videoStatus != VIDEO_NONE;
    }

    public boolean isVideoCallEnabled() {
        return videoCall;
    }

    public void resumeCall() {
        StringeeCallManager.getInstance(application).resumeCall();
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public boolean isOnHold() {
        return onHold;
    }

    // ---------------------------------------------------------------- state

    public boolean isCallExist() {
        // Needs both a peer and a non-idle state; endCall sets the state to idle before it clears
        // the peer.
        return callingJid != null && callState != STATE_IDLE;
    }

    public boolean isInCall() {
        return isCallExist();
    }

    public String getCallingJid() {
        return callingJid;
    }

    public boolean isCallAccepted() {
        return callAccepted;
    }

    public int getCallState() {
        return callState;
    }

    public int getCallType() {
        return callType;
    }

    /** A call out or call in through the phone network (not a free Mocha call). */
    public boolean isCallSessionActive() {
        // True for calls out and calls in, false only for free calls.
        return callType != CALL_TYPE_FREE;
    }

    public boolean isHiddenCall() {
        return hiddenCall;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /** Seconds since the call connected, 0 before. */
    public int getCallDuration() {
        if (connectedTime == 0) return 0;
        // Example: connected 65400 ms ago gives 65 seconds.
        return (int) ((System.currentTimeMillis() - connectedTime) / 1000);
    }

    /** The caller's side drives ICE restarts. */
    public boolean isOwnCall() {
        return outgoing;
    }

    public void setIceRestarting(boolean iceRestarting) {
        this.iceRestarting = iceRestarting;
    }

    public boolean isIceRestarting() {
        return iceRestarting;
    }

    public StringeeCallListener.StringeeConnectionState getConnectionState() {
        return connectionState;
    }

    /** Clears the current call after it ended; the call screen calls it when it closes. */
    public void resetCallData() {
        // A started, non-idle call is kept, so the screen closing during a live call does not
        // clear it. endCall first sets the state to idle so that its own reset goes through.
        if (callState != STATE_IDLE && callingJid != null && started) {
            return;
        }
        stopTimers();
        callingJid = null;
        callId = null;
        callState = STATE_IDLE;
        callType = CALL_TYPE_FREE;
        videoStatus = VIDEO_NONE;
        outgoing = false;
        videoCall = false;
        videoEnabled = false;
        hiddenCall = false;
        encrypted = false;
        callAccepted = false;
        micMuted = false;
        speakerOn = false;
        iceRestarting = false;
        started = false;
        connectedTime = 0;
        callStartTime = 0;
        callCounter = 0;
        lastBandwidth = 0;
        connectionState = null;
    }

    // ---------------------------------------------------------------- ICE settings from the server config

    private int getConfigInt(String key, int defaultValue) {
        // The value comes from the settings as text. Missing or non-numeric text gives the
        // default.
        String value = application.getSettingsManager().getString(key);
        if (TextUtils.isEmpty(value)) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean isRestartIceEnabled() {
        // On only when the value is exactly 1. A missing key gives 1, while "0" or "2" turn
        // restarts off.
        return getConfigInt("call.restart.ice.enable", 1) == 1;
    }

    public int getIceTimeout() {
        return getConfigInt("call.ice.timeout", 10000);
    }

    public int getRestartIceDelay() {
        return getConfigInt("call.restart.ice.delay", 3000);
    }

    public int getRestartIcePeriod() {
        return getConfigInt("call.restart.ice.period", 5000);
    }

    public int getRestartIceLoop() {
        return getConfigInt("call.restart.ice.loop", 3);
    }

    /** Milliseconds without received media after which the call is ended; 0 turns it off. */
    public int getZeroBwEndCall() {
        return getConfigInt("call.zero.bw.end.call", 30000);
    }

    /** Milliseconds without received media after which an ICE restart is forced; negative turns it off. */
    public int getRestartBwTime() {
        return getConfigInt("call.restart.bw.time", 6000);
    }

    public int getNetwork2FailedTime() {
        return getConfigInt("call.network.to.failed.time", 5000);
    }

    public int getDelayRestartOnFailed() {
        return getConfigInt("call.delay.restart.on.failed", 5000);
    }

    public boolean isValidRestartIce() {
        // Restarts are usable only when enabled and when both the loop count and the period are
        // positive.
        return isRestartIceEnabled() && getRestartIceLoop() > 0 && getRestartIcePeriod() > 0;
    }

    public int getBundlePolicy() {
        // These three policies fall back to 0 when missing and reach the engine as raw integers.
        return getConfigInt("call.bundle.policy", 0);
    }

    public int getRtcpMuxPolicy() {
        return getConfigInt("call.rtcp.mux.policy", 0);
    }

    public int getIceTransportsType() {
        return getConfigInt("call.ice.transports.type", 0);
    }
}
