/*
 * Builds a call-out message stanza by taking the parent's message element and splicing a callout
 * child in just before its closing tag. Status and result are optional attributes, written from
 * their enum names. The voip flag and session time are always written. Call data, when set,
 * becomes the escaped text of the callout element.
 */
package app.call.model;

import android.text.TextUtils;

/**
 * A call-out event (a call to a phone number outside the app): its status, its result and the
 * session fields the server needs.
 */
public class CallOutMessage extends CallMessageHandler {

    /**
     * The enum names are the status values sent as the status attribute.
     */
    public enum CallStatus {
        calling, ringing, connected, ended
    }

    /**
     * The enum names are the result values sent as the result attribute.
     */
    public enum CallResult {
        success, busy, no_answer, rejected, failed, cancelled
    }

    private CallStatus callStatus;
    private CallResult callResult;
    private int voipFlag;
    private long sessionTime;
    private String callData;

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public CallResult getCallResult() {
        return callResult;
    }

    public void setCallResult(CallResult callResult) {
        this.callResult = callResult;
    }

    public void setVoipFlag(int voipFlag) {
        this.voipFlag = voipFlag;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setCallData(String callData) {
        this.callData = callData;
    }

    @Override
    public String toXml() {
        // The parent builds the message element with its id, receiver, type, subtype, cursor and
        // timestamp, ending in its closing tag.
        String message = super.toXml();
        StringBuilder extra = new StringBuilder("<callout");
        if (callStatus != null) {
            extra.append(" status=\"").append(callStatus.name()).append('"');
        }
        if (callResult != null) {
            extra.append(" result=\"").append(callResult.name()).append('"');
        }
        // These two attributes have no null check, so an unset message still carries voip="0"
        // session="0".
        extra.append(" voip=\"").append(voipFlag).append("\" session=\"").append(sessionTime).append("\">");
        if (!TextUtils.isEmpty(callData)) {
            extra.append(Packet.xmlEscape(callData));
        }
        extra.append("</callout>");
        // For example, "<message id=\"a\"></message>" becomes "<message id=\"a\"><callout
        // voip=\"0\" session=\"0\"></callout></message>". If the closing tag is missing, the
        // message is returned without a callout.
        int end = message.lastIndexOf("</message>");
        return end < 0 ? message : message.substring(0, end) + extra + "</message>";
    }
}
