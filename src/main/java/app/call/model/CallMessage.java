package app.call.model;

/**
 * A call signal received over XMPP for a room: who sent it, which call and action (start/end of a
 * conference...), its time and duration. It is a message packet, so its delivery is acknowledged.
 * Also names the call states and the reasons an ICE restart was tagged with.
 */
public class CallMessage extends CallMessageHandler {

    /** Actions of a group call signal; the value is the action as sent on the wire. */
    public enum CallState {
        startConference("startConference"),
        joinConference("joinConference"),
        leaveConference("leaveConference"),
        endConference("endConference");

        private final String value;

        CallState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Why a call was (re)negotiated: a normal call, or the trigger of an ICE restart. */
    public enum CallType {
        NORMAL,
        BW_0,
        NOT_CONNECTED,
        BEFORE_FAILED_5s,
        AFTER_FAILED_5s
    }

    private String serverId;
    private String senderNumber;
    private String content;
    private String callId;
    private String action;
    private int callType;
    private long timestamp;
    private int duration;

    public CallMessage() {
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** 1 for a video call, 0 for voice. */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
