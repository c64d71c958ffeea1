// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

import org.webrtc.IceCandidate;

public interface StringeeCallListener {
    enum StringeeConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED,
        RESTARTICE_ONFAIL, RESTARTICE_CONNECTED, ICE_REMOVE
    }

    void onAddStream(StringeeStream stream);

    void onLocalStreamCreated(StringeeStream stream);

    void onChangeConnectionState(StringeeConnectionState state);

    void onCreateIceCandidate(StringeeIceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onSetSdpSuccess(boolean isSetSdp, StringeeSessionDescription sdp);
}
