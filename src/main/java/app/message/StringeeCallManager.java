/*
 * Manages a single WebRTC call through the Stringee SDK and connects it to the app's signaling
 * layer. Incoming signaling data (SDP and ICE candidates) is applied to the live call, or queued
 * until a call exists and then replayed by flushQueue. Locally created SDP and candidates are sent
 * back through the CallManager. Connection-state callbacks drive the ICE-restart logic, which uses
 * periodic and one-shot timers, the time of the last network change, and whether the call has
 * connected at least once. Audio statistics callbacks turn cumulative byte counters into bitrates
 * between successive samples, and stopCall resets all per-call state.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import com.stringee.AudioStatsListener;
import com.stringee.SignalingStatistic;
import com.stringee.StatsCallback;
import com.stringee.StringeeCall;
import com.stringee.StringeeCallListener;
import com.stringee.StringeeIceCandidate;
import com.stringee.StringeeIceServer;
import com.stringee.StringeeSessionDescription;
import com.stringee.StringeeStream;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;

import app.call.model.CallMessage;
import app.callbacks.ToggleCallback;
import app.helper.NetworkUtils;
import app.ice.IceServerConfig;
import app.sdp.SdpUtil;
import app.signal.IceServerCodec;
import app.signal.SessionCrypto;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.model.CallData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.SurfaceViewRenderer;

public class StringeeCallManager implements
        StringeeCallListener,
        AudioStatsListener,
        StatsCallback,
        ToggleCallback {

    private static final String TAG = "StringeeCallManager";

    /**
     * Process-wide singleton. getInstance creates it once, and every caller then shares the same
     * call, queue and restart state.
     */
    private static StringeeCallManager instance = null;

    private final ApplicationController application;
    /**
     * FIFO of signaling data that arrived while no StringeeCall existed. flushQueue drains it in
     * arrival order, and removeQueuedCallData can drop candidates from it before they are
     * replayed.
     */
    private final LinkedList<CallData> pendingCallData = new LinkedList<>();

    private StringeeCall call;
    private SurfaceViewRenderer remoteRenderer;
    private SurfaceViewRenderer localRenderer;
    private boolean callOut = false;
    /**
     * Set to true on the first CONNECTED state and reset only by stopCall. On FAILED it separates
     * calls that never connected (reason NOT_CONNECTED) from calls that dropped after connecting.
     */
    private boolean connected;
    private String videoCodec;
    private String audioCodec;

    //calc bitrate
    private double lastStatsTime = 0L;
    /**
     * Each last* counter holds the cumulative byte count from the previous stats sample. The
     * matching *Bitrate field holds the rate computed from the difference. All of them are zeroed
     * by stopCall.
     */
    private long lastAudioBytesReceived = 0L;
    private long lastVideoBytesReceived = 0L;
    private long audioReceivedBitrate = 0L;
    private long videoReceivedBitrate = 0L;
    private long lastAudioBytesSent = 0L;
    private long lastVideoBytesSent = 0L;
    private long audioSentBitrate = 0L;
    private long videoSentBitrate = 0L;
    /**
     * Last state reported by the SDK. restartIceIfFailed restarts ICE only while this is FAILED.
     */
    private StringeeCallListener.StringeeConnectionState connectionState ;
    /**
     * Why the current ICE restart was started. When this is non-null, a later CONNECTED is
     * reported to CallManager as RESTARTICE_CONNECTED instead of CONNECTED.
     */
    private CallMessage.CallType restartReason;

    private final boolean enabled = true;
    /**
     * Wall-clock millis of the last network change seen by onChecked, or 0 before any change. It
     * is compared with getNetwork2FailedTime when a connected call fails.
     */
    private long lastNetworkChangeTime = 0L;
    private Timer restartTimer;
    private boolean restartScheduled;//timertask schedule lập lich restart ice status
    /**
     * Number of runs of the periodic restart task so far. It is reset to 0 on CONNECTED and in
     * stopCall, not when a new loop is scheduled.
     */
    private int restartAttempts = 0;

    private StringeeCallManager(ApplicationController application) {
        this.application = application;
    }

    /**
     * Synchronized so two threads cannot both create an instance. The application argument is used
     * only on the first call and ignored afterwards.
     */
    public static synchronized StringeeCallManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new StringeeCallManager(application);
        }
        return instance;
    }

    /**
     * Starts a fixed-rate timer that calls restartIceIfFailed up to getRestartIceLoop times. It
     * runs only for the own call when getCallType is 1 and the restart settings are valid. The
     * settings are logged to signaling statistics before those checks.
     */
    private void scheduleIceRestart() {
        // Only one periodic restart loop runs at a time. The flag is cleared when the loop runs
        // out of attempts, or when a CONNECTED state or stopCall cancels the timer.
        if (restartScheduled) {
            return;
        }
        CallManager callBussiness = application.getReportManager();
        if (!callBussiness.isOwnCall()) return;
        call.addSignalingStatistics(new SignalingStatistic("restartICETimerOnFail",
                "-------setting:------ isEnableRestartICE: " + callBussiness.isRestartIceEnabled() + " iceTimeout: " + callBussiness.getIceTimeout() +
                        " restartICEDelay: " + callBussiness.getRestartIceDelay() + " restartICEPeriod: " + callBussiness.getRestartIcePeriod() +
                        " restartICELoop: " + callBussiness.getRestartIceLoop() + " zeroBwEndCall: " + callBussiness.getZeroBwEndCall() +
                        " network2failedTime: " + callBussiness.getNetwork2FailedTime() + " isValidRestartICE: " + callBussiness.isValidRestartIce()));
        if (call == null) {
            return;
        }
        if (application.getReportManager().getCallType() != 1) return;

        if (!callBussiness.isValidRestartIce()) return;

        // Runs on the Timer's background thread. With a loop count of 3, the task runs three
        // times, then clears restartScheduled and cancels both itself and the timer.
        TimerTask restartTask = new TimerTask() {
            @Override
            public void run() {
                restartIceIfFailed();
                restartAttempts++;
                if (restartAttempts == callBussiness.getRestartIceLoop()) {
                    restartScheduled = false;
                    if (restartTimer != null) restartTimer.cancel();
                    this.cancel();
                }
            }
        };
        if (restartTimer == null) {
            LogHelper.logVerbose(TAG, "timer = null");

            restartTimer = new Timer();
        } else {
            LogHelper.logVerbose(TAG, "timer cancel");

            restartTimer.cancel();
            // a cancelled Timer cannot schedule new tasks
            restartTimer = new Timer();
        }

        restartScheduled = true;

        // The first run happens after getRestartIceDelay millis and later runs every
        // getRestartIcePeriod millis. Because the rate is fixed, a late run is followed by
        // catch-up runs.
        restartTimer.scheduleAtFixedRate(restartTask, callBussiness.getRestartIceDelay(), callBussiness.getRestartIcePeriod());
    }

    /**
     * Converts SDK ICE servers to the app's config objects and returns an empty list for null
     * input. When sessionCrypto is given, each server also gets an encrypted URI, made by
     * encrypting the plain URI and then passing it through IceServerCodec.encode.
     */
    public static ArrayList<IceServerConfig> toAppIceServers(LinkedList<StringeeIceServer> stringeeIceServers, SessionCrypto sessionCrypto) {
        ArrayList<IceServerConfig> iceServers = new ArrayList<>();
        if (stringeeIceServers != null) {
            for (StringeeIceServer stringeeIceServer : stringeeIceServers) {
                IceServerConfig iceServer = new IceServerConfig(
                        stringeeIceServer.username, stringeeIceServer.password, stringeeIceServer.uri);
                if (sessionCrypto != null) {
                    iceServer.setEncryptedUri(IceServerCodec.encode(sessionCrypto.encrypt(stringeeIceServer.uri)));
                }
                iceServers.add(iceServer);
            }
        }
        return iceServers;
    }

    /**
     * Reverse of toAppIceServers, copying only username, password and plain URI. The encrypted URI
     * is not carried over, and null input gives an empty list.
     */
    public static LinkedList<StringeeIceServer> toStringeeIceServers(ArrayList<IceServerConfig> iceServers) {
        if (iceServers == null) return new LinkedList<>();
        LinkedList<StringeeIceServer> stringeeIceServers = new LinkedList<>();
        for (IceServerConfig iceServer : iceServers) {
            stringeeIceServers.add(new StringeeIceServer(iceServer.getUsername(), iceServer.getPassword(), iceServer.getUri()));
        }
        return stringeeIceServers;
    }

    /**
     * Parses a JSON array of candidate objects. It uses the same array shape that
     * onIceCandidatesRemoved sends in a "remove-candidate" message.
     */
    private StringeeIceCandidate[] parseCandidates(JSONArray array) {
        int size = array.length();
        StringeeIceCandidate[] candidates = new StringeeIceCandidate[size];
        for (int i = 0; i < size; i++) {
            JSONObject json = array.optJSONObject(i);
            StringeeIceCandidate candidate = StringeeIceCandidate.parseFromCallData(json);
            candidates[i] = candidate;
        }
        return candidates;
    }

    /**
     * Expects an object with sdpMid, sdpMLineIndex and sdp. A missing key throws JSONException
     * from the org.json getters, which addCallData catches and logs.
     */
    private void addCandidate(JSONObject data, boolean isOutgoing) throws JSONException {
        LogHelper.logVerbose(TAG, "+++++ co goi tin signaling ... candidate");
        String sdpMid = data.getString("sdpMid");
        int sdpMLineIndex = data.getInt("sdpMLineIndex");
        String sdp = data.getString("sdp");
        StringeeIceCandidate iceCandidate = new StringeeIceCandidate(sdpMid, sdpMLineIndex, sdp);
        LogHelper.logWarning(TAG, "check_call_connection add callData Candidate");

        call.addIceCandidate(iceCandidate, isOutgoing);
    }

    private void removeCandidates(StringeeIceCandidate[] candidates, boolean isOutgoing) throws JSONException {
        LogHelper.logVerbose(TAG, "+++++ processRemoveCandidate");
        call.removeIceCandidate(candidates, isOutgoing);
    }

    /**
     * Drops each queued "candidate" entry that matches any of the given candidates, so it is never
     * applied by flushQueue. A queued entry that fails to parse is logged and kept.
     */
    private void removeQueuedCandidates(StringeeIceCandidate[] candidates) {
        Iterator<CallData> iterator = pendingCallData.iterator();
        while (iterator.hasNext()) {
            CallData candidateData = iterator.next();
            if (candidateData.isCandidate()) {
                try {
                    JSONObject candidateJson = new JSONObject(candidateData.getData());
                    StringeeIceCandidate candidate = StringeeIceCandidate.parseFromCallData(candidateJson);
                    // The break stops at the first match, so iterator.remove is called at most
                    // once per queued entry.
                    for (int i = 0; i < candidates.length; i++) {
                        if (StringeeIceCandidate.compare(candidate, candidates[i])) {
                            iterator.remove();
                            LogHelper.logVerbose(TAG, "remove candidate");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the numeric type: 1 is PRANSWER, 2 is ANSWER, and 0 or any other value falls back to
     * OFFER. onSetSdpSuccess uses the same numbers when it sends local SDP.
     */
    private void setRemoteSdp(JSONObject data, boolean isCallOut) throws JSONException {
        int type = data.getInt("type");
        String sdp = data.getString("sdp");
        StringeeSessionDescription.Type sdpType = StringeeSessionDescription.Type.OFFER;
        if (type == 0) {
            LogHelper.logVerbose("Stringee", "+++++++++++++++++++++++ sdp OFFER received");

        } else if (type == 1) {
            sdpType = StringeeSessionDescription.Type.PRANSWER;
        } else if (type == 2) {
            LogHelper.logVerbose(TAG, "+++++++++++++++++++++++ sdp ANSWER received");

            sdpType = StringeeSessionDescription.Type.ANSWER;
        }
        StringeeSessionDescription sessionDescription = new StringeeSessionDescription(sdpType, sdp);
        LogHelper.logWarning(TAG, "check_call_connection add callData SDP");
        call.setRemoteDescription(sessionDescription);
    }

    /**
     * Used when a "remove-candidate" message arrives before the call exists. The matching
     * candidates are taken out of the queue instead of being removed from a live call.
     */
    public void removeQueuedCallData(CallData data) {
        LogHelper.logVerbose(TAG, "removeCallDataToQueue: " + data.getData());
        try {
            JSONArray candidatesData = new JSONArray(data.getData());
            StringeeIceCandidate[] candidates = parseCandidates(candidatesData);
            if (!pendingCallData.isEmpty()) {
                removeQueuedCandidates(candidates);
            }
        } catch (Exception error) {
            LogHelper.logError(TAG, error);
        }
    }

    public void renderStream(Context context, StringeeStream stream, boolean local) {
        if (call != null) {
            call.renderStream(stream, local);
        }
    }

    /**
     * Restarts ICE only if the network is available, a call exists and the last reported state is
     * FAILED. Otherwise it only logs the check to signaling statistics.
     */
    public void restartIceIfFailed() {
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("restartICEOnFail",
                    "restartICEOnFail: " + NetworkUtils.isNetworkAvailable(application) + " " + call + " " + connectionState.name()));
        }
        if (!NetworkUtils.isNetworkAvailable(application)
                || call == null
                || connectionState != StringeeCallListener.StringeeConnectionState.FAILED) {
            return;
        }

        forceRestartICE();
    }

    public void setLocalRenderer(SurfaceViewRenderer localRenderer) {
        this.localRenderer = localRenderer;
    }

    public void applyMicrophoneMute() {
        if (call != null) {
            call.setMicrophoneMute(application.getReportManager().isMicMuted());
        }
    }

    public void setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
        this.remoteRenderer = remoteRenderer;
    }

    public void setRestartReason(CallMessage.CallType restartReason) {
        this.restartReason = restartReason;
    }

    /**
     * Starts a non-video-mode call that is treated as coming from a push notification, by passing
     * video=false through startCallForMode.
     */
    public void startCall(int type, LinkedList<StringeeIceServer> iceServers, boolean isOutgoing, String audioCodec, String videoCodec, boolean hasMicrophone) {
        startCallForMode(type, iceServers, isOutgoing, false, audioCodec, videoCodec, hasMicrophone);
    }

    /**
     * Starts the call first so the StringeeCall exists, then applies the remote SDP from data. A
     * parse or SDP error is logged and the call keeps running.
     */
    public void startCallWithSdp(int type, LinkedList<StringeeIceServer> iceServers, boolean isOutgoing, boolean video, String audioCodec, String videoCodec, CallData data, boolean fromPushNotify, boolean hasMicrophone) {
        startCallInternal(type, iceServers, isOutgoing, video, audioCodec, videoCodec, fromPushNotify, hasMicrophone);
        if (data != null) {
            try {
                setRemoteSdp(new JSONObject(data.getData()), isOutgoing);
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }
    }

    public void startCallForMode(int type, LinkedList<StringeeIceServer> iceServers, boolean isOutgoing, boolean video, String audioCodec, String videoCodec, boolean hasMicrophone) {
        startCallInternal(type, iceServers, isOutgoing, video, audioCodec, videoCodec, true, hasMicrophone);
    }

    /**
     * Order matters here. The call is created with this manager as listener, and codecs and ICE
     * servers are set before init and startCall. Empty codecs default to PCMA for outgoing calls
     * and opus for incoming ones, and video defaults to VP8.
     */
    public void startCallInternal(int type, LinkedList<StringeeIceServer> iceServers, boolean isOutgoing, boolean video, String audioCodec, String videoCodec, boolean fromPushNotify, boolean hasMicrophone) {
        boolean isVideoCall = type == 1;
        LogHelper.logVerbose(TAG, "start call : " + isVideoCall + " isCallOut: " + isOutgoing + " isModeVideoCall: " + video);
        callOut = isOutgoing;
        if (TextUtils.isEmpty(audioCodec)) {
            this.audioCodec = isOutgoing ? "PCMA" : "opus";
        } else {
            this.audioCodec = audioCodec;
        }
        if (TextUtils.isEmpty(videoCodec)) {
            this.videoCodec = "VP8";
        } else {
            this.videoCodec = videoCodec;
        }

        call = new StringeeCall(this);
        call.setPreferedAudioCodec(this.audioCodec);
        call.setPreferedVideoCodec(this.videoCodec);
        call.setIceServers(iceServers);
        call.init(application);

        // This local variable shadows the call field, so the SDK call is reached through this.call
        // in the next statement.
        CallManager call = application.getReportManager();
        this.call.startCall(isVideoCall, isOutgoing, video,
                1, null, call.getIceTimeout(), call.getBundlePolicy(),
                call.getRtcpMuxPolicy(), call.getIceTransportsType(), fromPushNotify, hasMicrophone);
        // Only pushed-notification starts apply CallManager's mute state right after startCall.
        if (fromPushNotify) {
            applyMicrophoneMute();
        }
        // Registers for network changes, which arrive in onChecked through ToggleCallback.
        NetworkUtils.addNetworkListener(this);
    }

    /**
     * Cancels any restart loop and clears restart counters even when no call exists. After that it
     * tears down the SDK call and renderers and resets bitrate state, the pending queue and the
     * restart reason so the next call starts fresh.
     */
    public void stopCall() {
        LogHelper.logVerbose(TAG, "stop call");
        connected = false;
        restartAttempts = 0;
        restartScheduled = false;
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
        if (call == null) {
            LogHelper.logInfo(TAG, "Could not found any call");
            return;
        }
        // Clearing the listener before stopCall keeps later callbacks from this call object from
        // reaching this manager.
        call.setListener(null);
        call.stopCall();
        if (localRenderer != null) {
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }
        // Zeroing lastStatsTime makes the next onAudioStats treat its sample as the first one,
        // with no bitrate computed.
        lastStatsTime = 0L;
        lastAudioBytesReceived = 0L;
        lastVideoBytesReceived = 0L;
        audioReceivedBitrate = 0L;
        videoReceivedBitrate = 0L;
        lastAudioBytesSent = 0L;
        lastVideoBytesSent = 0L;
        audioSentBitrate = 0L;
        videoSentBitrate = 0L;
        call = null;
        callOut = false;
        pendingCallData.clear();
        lastNetworkChangeTime = 0L;
        restartReason = null;
    }

    public void switchCamera() {
        if (call != null) {
            call.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {

                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    // Mirrors the local preview only when the front camera is active.
                    if (getLocalRenderer() != null) {
                        getLocalRenderer().setMirror(isFrontCamera);
                    }
                }

                @Override
                public void onCameraSwitchError(String s) {
                }
            });
        }
    }

    /**
     * Network-change callback. The timestamp it records lets onChangeConnectionState tell a
     * failure soon after a network change from one that happened long after.
     */
    @Override
    public void onChecked(boolean connected, int connectedType) {
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onConnectivityChanged", String.format("connectedType: %s, isNetworkAvailable: %b", connectedType, connected)));
        }
        lastNetworkChangeTime = System.currentTimeMillis();
    }

    /**
     * With a live call, "sdp" and "set-sdp" set the remote description and "candidate" adds an ICE
     * candidate, while other types are ignored. Without a call, the data is queued. The JSON is
     * parsed first, so data that is not a JSON object is logged and never queued.
     */
    public void addCallData(CallData data, boolean isCallOut) {
        if (data == null) return;
        LogHelper.logVerbose(TAG, "addCallData: " + data.getData());
        try {
            JSONObject dd = new JSONObject(data.getData());
            if (call != null) {
                if ("sdp".equalsIgnoreCase(data.getType())
                        || "set-sdp".equalsIgnoreCase(data.getType())) {
                    setRemoteSdp(dd, isCallOut);
                } else if ("candidate".equalsIgnoreCase(data.getType())) {
                    addCandidate(dd, isCallOut);
                }
            } else {
                LogHelper.logVerbose(TAG, "===================== luu data vao queue");
                pendingCallData.add(data);
            }
        } catch (Exception error) {
            LogHelper.logError(TAG, error);
        }
    }

    /**
     * Queues without parsing or checking for a call. The entry is handled later by flushQueue
     * through addCallData.
     */
    public void queueCallData(CallData data) {
        pendingCallData.add(data);
    }

    public void enableVideo(boolean enable) {
        if (call != null) {
            call.enableVideo(enable);
        }
    }

    /**
     * Only for the own call. It restarts ICE if a call exists, then marks CallManager as
     * restarting and announces RESTARTICE_ONFAIL both on the EventBus and to CallManager, even
     * when there is no call.
     */
    public void forceRestartICE() {
        CallManager business = application.getReportManager();
        if (!business.isOwnCall()) return;
        LogHelper.logVerbose(TAG, "forceRestartICE: ");
        if (call != null) {
            call.restartICE();
        }
        business.setIceRestarting(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MochaCallActivity.ConnectionStateEvent(
                StringeeCallListener.StringeeConnectionState.RESTARTICE_ONFAIL));
        business.onConnectionStateChanged(StringeeCallListener.StringeeConnectionState.RESTARTICE_ONFAIL);
    }

    public SurfaceViewRenderer getLocalRenderer() {
        return localRenderer;
    }

    /**
     * Returns the SDK's internal dump as text. It returns null when there is no call, the dump is
     * empty, or reading it throws.
     */
    public String getWebrtcDump() {
        try {
            if (call != null && call.getWebrtcInternalDumpObj() != null
                    && !TextUtils.isEmpty(call.getWebrtcInternalDumpObj().toString())) {
                return call.getWebrtcInternalDumpObj().toString();
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public void onAddStream(StringeeStream stream) {
        CallManager.notifyRemoteStream(stream);
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onAddStream", ""));
        }
    }

    /**
     * Turns cumulative counters into bits per second. For example, times of 10.0 and 12.0 after
     * dividing by 1000, with audio received going from 50000 to 60000 bytes, give 10000*8/2.0 =
     * 40000 bps. The first sample after a reset only stores the baseline.
     */
    @Override
    public void onAudioStats(StringeeStream.StringeeAudioStats stats) {
        double statsReportTime = stats.timeStamp / 1000.0;
        // A lastStatsTime of 0 is the "no previous sample" sentinel, set initially and by
        // stopCall.
        if (Double.compare(lastStatsTime, 0L) == 0) {
            lastStatsTime = statsReportTime;
            lastAudioBytesReceived = stats.audioBytesReceived;
            lastVideoBytesReceived = stats.videoBytesReceived;
            lastAudioBytesSent = stats.audioBytesSent;
            lastVideoBytesSent = stats.videoBytesSent;
        } else {
            double timeSlice = statsReportTime - lastStatsTime;

            long curAudioBytesReceived = stats.audioBytesReceived;
            long curVideoBytesReceived = stats.videoBytesReceived;
            audioReceivedBitrate = (long) ((curAudioBytesReceived - lastAudioBytesReceived) * 8 / timeSlice);
            videoReceivedBitrate = (long) ((curVideoBytesReceived - lastVideoBytesReceived) * 8 / timeSlice);

            long curAudioBytesSent = stats.audioBytesSent;
            long curVideoBytesSent = stats.videoBytesSent;
            audioSentBitrate = (long) ((curAudioBytesSent - lastAudioBytesSent) * 8 / timeSlice);
            videoSentBitrate = (long) ((curVideoBytesSent - lastVideoBytesSent) * 8 / timeSlice);

            lastStatsTime = statsReportTime;
            lastAudioBytesReceived = curAudioBytesReceived;
            lastVideoBytesReceived = curVideoBytesReceived;
            lastAudioBytesSent = curAudioBytesSent;
            lastVideoBytesSent = curVideoBytesSent;
            LogHelper.logDebug(TAG, "[check bandwidth]"
                    + "\nAudioSent: " + audioSentBitrate + " (bps)"
                    + " VideoSent: " + videoSentBitrate + " (bps)"
                    + "\nAudioRev: " + audioReceivedBitrate + " (bps)"
                    + " VideoRev: " + videoReceivedBitrate + " (bps)");
            // Reports the values to CallManager after each computed interval, not on the baseline
            // sample.
            application.getReportManager().
                    recordCallQuality(audioReceivedBitrate, videoReceivedBitrate, lastAudioBytesSent, lastVideoBytesSent);
        }
    }

    /**
     * Records the state, forwards it to CallManager and runs the restart logic. Any exception is
     * logged, so a failure here does not propagate into the SDK callback.
     */
    @Override
    public void onChangeConnectionState(StringeeCallListener.StringeeConnectionState connectionState) {
        try {
            this.connectionState = connectionState;
            if (call != null) {
                call.addSignalingStatistics(new SignalingStatistic("onChangeConnectionState", connectionState.toString()));
            }
            CallManager callBussiness = application.getReportManager();
            // After a restart, reaching CONNECTED is reported as RESTARTICE_CONNECTED. The
            // restartReason is not cleared here, so later CONNECTED states are reported the same
            // way.
            if (restartReason != null && connectionState == StringeeCallListener.StringeeConnectionState.CONNECTED) {
                callBussiness.onConnectionStateChanged(StringeeCallListener.StringeeConnectionState.RESTARTICE_CONNECTED);
            } else {
                callBussiness.onConnectionStateChanged(connectionState);
            }
            // A connection ends any periodic restart loop and resets its attempt count, so a later
            // FAILED can schedule a new one.
            if (connectionState == StringeeCallListener.StringeeConnectionState.CONNECTED) {
                connected = true;
                restartAttempts = 0;
                restartScheduled = false;
                if (restartTimer != null) {
                    restartTimer.cancel();
                    restartTimer = null;
                }
                // Outgoing calls whose CallManager call type is 1 notify code 181, and every other
                // case notifies 200.
                if (callOut) {
                    if (callBussiness.getCallType() == 1) {
                        LogHelper.logDebug(TAG, "----notifyOnConnectStateChange: " + connectionState);
                        callBussiness.notifyConnectStateChange(181);
                    } else {
                        callBussiness.notifyConnectStateChange(200);
                    }
                } else {
                    callBussiness.notifyConnectStateChange(200);
                }
            } else if (connectionState == StringeeCallListener.StringeeConnectionState.FAILED) {
                //restart IceCandidate
                if (callBussiness.isRestartIceEnabled()) {
                    LogHelper.logVerbose(TAG, "callee state: " + application.getReportManager().getCallType());
                    // If the call never connected, the periodic restart loop starts right away.
                    if (!connected) {
                        restartReason = CallMessage.CallType.NOT_CONNECTED;
                        scheduleIceRestart();
                    } else {
                        // A connected call that fails more than getNetwork2FailedTime millis after
                        // the last network change also starts the loop. Example: with 5000 and a
                        // change 3 s ago, it is skipped. Resetting the timestamp afterwards makes
                        // a repeat FAILED within that window skip this branch.
                        if (callBussiness.getNetwork2FailedTime() > 0
                                && System.currentTimeMillis() - lastNetworkChangeTime > callBussiness.getNetwork2FailedTime()) {
                            LogHelper.logVerbose(TAG, "System.currentTimeMillis() - lastTimeNetworkChange > callBusiness.getNetwork2failedTime()");
                            restartReason = CallMessage.CallType.BEFORE_FAILED_5s;
                            scheduleIceRestart();
                            lastNetworkChangeTime = System.currentTimeMillis();
                        }
                        LogHelper.logVerbose(TAG, "callBusiness.getDelayRestartOnFailed():" + callBussiness.getDelayRestartOnFailed());
                        // Independently of the loop, a one-shot timer retries once after
                        // getDelayRestartOnFailed millis. A value of 0 still schedules it
                        // immediately.
                        if (callBussiness.getDelayRestartOnFailed() >= 0) {
                            Timer delayTimer = new Timer();
                            final StringeeCall scheduledCall = call;
                            delayTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    delayTimer.cancel();
                                    // The retry is skipped if stopCall or a new call has replaced
                                    // the StringeeCall captured when the timer was scheduled.
                                    if (scheduledCall == null || call != scheduledCall) return;
                                    restartReason = CallMessage.CallType.AFTER_FAILED_5s;
                                    restartIceIfFailed();
                                }
                            }, callBussiness.getDelayRestartOnFailed());
                        }
                    }
                }
            }
        } catch (Exception E) {
            LogHelper.logInfo(TAG, "onChangeConnectionState: ", E);
        }
    }

    /**
     * Outgoing calls send every candidate's sdp through processSendCallOutData. Incoming calls
     * send only UDP relay candidates, wrapped in a "candidate" CallData.
     */
    @Override
    public void onCreateIceCandidate(StringeeIceCandidate candidate) {
        LogHelper.logDebug(TAG, "didGenerateIceCandidate: " + candidate.sdp);
        LogHelper.logDebug(TAG, "didGenerateIceCandidate sdpMid: " + candidate.sdpMid + " LineIndex: " + candidate.sdpMLineIndex);
        application.getReportManager().increaseCallCounter();
        if (callOut) {
            application.getReportManager().processSendCallOutData(candidate.sdp, false);
        } else {
            // In the standard candidate line "candidate:foundation component transport priority ip
            // port typ type", index 2 is the transport and index 7 is the candidate type.
            String[] sdpPar = candidate.sdp.split(" ");
            String ice = sdpPar[2];
            String type = sdpPar[7];
            if (ice.equals("udp") && type.equals("relay")) {
                JSONObject data = new JSONObject();
                try {
                    data.put("sdpMid", candidate.sdpMid);
                    data.put("sdpMLineIndex", candidate.sdpMLineIndex);
                    data.put("sdp", candidate.sdp);
                    CallData callData = new CallData("candidate", data.toString());
                    LogHelper.logDebug("CHECK_CALL_DATA: ", data.toString());
                    application.getReportManager().processSendCallData(callData, false);
                } catch (Exception ex) {
                    LogHelper.logInfo(TAG, "Exception", ex);
                }
            } else {
                LogHelper.logDebug(TAG, "candidate != relay");
            }
        }
    }

    /**
     * For incoming calls, tells the UI through an ICE_REMOVE event and sends the removed
     * candidates as a "remove-candidate" JSON array. Outgoing calls drop the removal, and an empty
     * array is not sent.
     */
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        LogHelper.logVerbose(TAG, "onIceCandidatesRemoved");
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onIceCandidatesRemoved", ""));
        }
        if (callOut) {
            LogHelper.logWarning(TAG, "drop remove-candidate callout ");
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new MochaCallActivity.ConnectionStateEvent(
                StringeeCallListener.StringeeConnectionState.ICE_REMOVE));
        JSONArray candidatesData = new JSONArray();
        for (IceCandidate candidate : candidates) {
            try {
                JSONObject data = new JSONObject();
                data.put("sdpMid", candidate.sdpMid);
                data.put("sdpMLineIndex", candidate.sdpMLineIndex);
                data.put("sdp", candidate.sdp);
                candidatesData.put(data);
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }

        if (candidatesData.length() > 0) {
            CallData callData = new CallData("remove-candidate", candidatesData.toString());
            application.getReportManager().processSendCallData(callData, false);
        }
    }

    @Override
    public void onLocalStreamCreated(StringeeStream stream) {
        CallManager.notifyLocalStream(stream);
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onLocalStreamCreated", ""));
        }
    }

    /**
     * Runs after a local or remote description is applied. The local SDP is rewritten to prefer
     * the chosen audio codec before being sent.
     */
    @Override
    public void onSetSdpSuccess(boolean isSetSdp, StringeeSessionDescription sdp) {
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onSetSdpSuccess", sdp.description));
        }
        // If CallManager no longer has a call, the SDP is not sent.
        if (!application.getReportManager().isCallExist()) {
            LogHelper.logVerbose(TAG, "!ExistCall -> (chờ result mà ng dùng end luôn thì ko xử lý nữa)");
            return;
        }

        String mySdp;
        mySdp = SdpUtil.preferCodec(sdp.description, audioCodec, true);
        if (callOut) {
            // Outgoing calls send only when isSetSdp is false.
            if (!isSetSdp) {
                application.getReportManager().processSendCallOutData(mySdp, true);
            }
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("sdp", mySdp);
                // OFFER is sent as type 0 and ANSWER as type 2, matching setRemoteSdp. Any other
                // type is sent with no "type" field.
                if (sdp.type == StringeeSessionDescription.Type.OFFER) {
                    data.put("type", 0);
                } else if (sdp.type == StringeeSessionDescription.Type.ANSWER) {
                    data.put("type", 2);
                }
                CallData callData = new CallData((isSetSdp ? "set-sdp" : "sdp"), data.toString());

                application.getReportManager().processSendCallData(callData, true);
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }
    }

    @Override
    public void onSuccess(String s) {
        LogHelper.logWarning(TAG, "check_call_connection result ---> " + s);
    }

    public SurfaceViewRenderer getRemoteRenderer() {
        return remoteRenderer;
    }

    /**
     * Asks the SDK for stats with this manager as the StatsCallback.
     */
    public void reportQuality() {
        LogHelper.logVerbose(TAG, "getReportQuality");
        if (call != null) {
            call.getStats(this);
        }
    }

    public CallMessage.CallType getRestartReason() {
        return restartReason;
    }

    public void resumeCall() {
        if (call != null) {
            call.onActivityResume();
        }
    }

    /**
     * Replays queued data in arrival order while a call exists. Each entry goes through
     * addCallData, so only sdp, set-sdp and candidate entries take effect, and other entries are
     * dropped from the queue.
     */
    public void flushQueue() {
        while (!pendingCallData.isEmpty() && call != null) {
            CallData callData = pendingCallData.get(0);
            pendingCallData.remove(0);
            addCallData(callData, callOut);
        }
    }

    /**
     * Removes the listed candidates from the live call, passing isSendAnswer as the SDK's outgoing
     * flag. With no call it does nothing, and removeQueuedCallData handles the queued case.
     */
    public void removeCallData(CallData data, boolean isSendAnswer) {
        LogHelper.logVerbose(TAG, "removeCallData: " + data.getData());
        try {
            JSONArray candidatesData = new JSONArray(data.getData());
            StringeeIceCandidate[] candidates = parseCandidates(candidatesData);
            if (call != null) {
                removeCandidates(candidates, isSendAnswer);
            }
        } catch (Exception error) {
            LogHelper.logError(TAG, error);
        }
    }
}
