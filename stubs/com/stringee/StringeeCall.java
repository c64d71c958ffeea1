// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

import android.content.Context;

import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A call session. The stand-in keeps the settings and the signalling log but opens no media:
 * a started call never connects.
 */
public class StringeeCall {
    private StringeeCallListener listener;
    private String audioCodec;
    private String videoCodec;
    private LinkedList<StringeeIceServer> iceServers = new LinkedList<>();
    private final List<SignalingStatistic> statistics = new ArrayList<>();
    private boolean microphoneMute;
    private boolean videoEnabled;
    private boolean started;

    public StringeeCall(StringeeCallListener listener) {
        this.listener = listener;
    }

    public void setListener(StringeeCallListener listener) {
        this.listener = listener;
    }

    public void setPreferedAudioCodec(String codec) {
        audioCodec = codec;
    }

    public void setPreferedVideoCodec(String codec) {
        videoCodec = codec;
    }

    public void setIceServers(LinkedList<StringeeIceServer> servers) {
        iceServers = servers == null ? new LinkedList<StringeeIceServer>() : servers;
    }

    public void init(Context context) {
    }

    public void startCall(boolean isVideoCall, boolean isOutgoing, boolean video, int mode, String sdp,
                          int iceTimeout, int bundlePolicy, int rtcpMuxPolicy, int iceTransportsType,
                          boolean fromPushNotify, boolean hasMicrophone) {
        started = true;
        videoEnabled = video;
        addSignalingStatistics(new SignalingStatistic("startCall", "video: " + isVideoCall + " outgoing: " + isOutgoing));
        // the session description a real engine would make: an offer for the caller, an answer for
        // the callee; it names the media but carries no transport, so nothing ever connects
        final StringeeSessionDescription local = new StringeeSessionDescription(
                isOutgoing ? StringeeSessionDescription.Type.OFFER : StringeeSessionDescription.Type.ANSWER,
                "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                        + (video ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" : ""));
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (started && listener != null) listener.onSetSdpSuccess(false, local);
        });
    }

    public void stopCall() {
        started = false;
    }

    public void addIceCandidate(StringeeIceCandidate candidate, boolean isOutgoing) {
    }

    public void removeIceCandidate(StringeeIceCandidate[] candidates, boolean isOutgoing) {
    }

    public void setRemoteDescription(StringeeSessionDescription description) {
    }

    public void renderStream(StringeeStream stream, boolean local) {
    }

    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public void enableVideo(boolean enable) {
        videoEnabled = enable;
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (handler != null) handler.onCameraSwitchError("No camera in the stand-in call engine");
    }

    public void restartICE() {
    }

    public void onActivityResume() {
    }

    public void addSignalingStatistics(SignalingStatistic statistic) {
        statistics.add(statistic);
    }

    public void getStats(StatsCallback callback) {
        if (callback == null) return;
        callback.onSuccess("{}");
        // no media flows, so the audio report counts no bytes
        if (callback instanceof AudioStatsListener) {
            StringeeStream.StringeeAudioStats stats = new StringeeStream.StringeeAudioStats();
            stats.timeStamp = System.currentTimeMillis();
            ((AudioStatsListener) callback).onAudioStats(stats);
        }
    }

    public JSONObject getWebrtcInternalDumpObj() {
        return null;
    }
}
