/*
 * Receives events of a call: connection, ringing, answer, reject, hangup and timeout, elapsed
 * seconds, an int status, mute changes, StringeeStream objects and state per call id.
 */
package app.callbacks;

import com.stringee.StringeeStream;

public interface CallListener {
    void onConnected();
    void onHangup();
    void onDuration(long seconds);
    void onStatus(int status);
    void onMuteChanged(boolean muted);
    void onRinging();
    void onAnswer();
    void onReject();
    void onAddStream(StringeeStream stream);
    void onLocalStreamCreated(StringeeStream stream);
    void onStateChanged(String callId, boolean connected);
    void onTimeout();
}
