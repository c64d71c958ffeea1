// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

import org.json.JSONObject;

public class StringeeIceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public StringeeIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    /** Reads {sdpMid, sdpMLineIndex, sdp} as sent in call data. */
    public static StringeeIceCandidate parseFromCallData(JSONObject json) {
        return new StringeeIceCandidate(json.optString("sdpMid"), json.optInt("sdpMLineIndex"), json.optString("sdp"));
    }

    public static boolean compare(StringeeIceCandidate a, StringeeIceCandidate b) {
        if (a == null || b == null) return a == b;
        return a.sdpMLineIndex == b.sdpMLineIndex
                && (a.sdpMid == null ? b.sdpMid == null : a.sdpMid.equals(b.sdpMid))
                && (a.sdp == null ? b.sdp == null : a.sdp.equals(b.sdp));
    }
}
