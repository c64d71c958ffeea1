/*
 * Chat-message subtype that records one call event in a thread. The constructor fills the shared
 * message fields: display text, thread id, timestamp and the call message type. The call's own
 * state is then filled through plain setters: ids, type, status, result, SDP, ICE data,
 * participants, duration, and the mute and ringing flags. Direction is fixed once at construction
 * and picks which event text the thread shows. No setter checks or derives anything, so callers
 * keep these fields consistent.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

import app.call.model.CallMessage.CallType;
import app.call.model.CallMessageHandler;
import app.call.model.CallOutMessage.CallResult;
import app.call.model.CallOutMessage.CallStatus;
import app.chat.ChatManager;
import app.helper.TimeUtils;
import constants.MessageEnums;
import app.ice.IceServerConfig;

public class CallEventMessage extends ChatMessage2 {
    private String callId;
    private String callerJid;
    private CallType callType;
    private CallStatus callStatus;
    private CallResult callResult;

    /**
     * Both flags start false; ringing has no initializer, but a boolean field also defaults to
     * false.
     */
    private boolean incoming = false;
    private boolean muted = false;
    private boolean ringing;
    /**
     * Stored as given; nothing in this class derives it from timestamps.
     */
    private long callDuration;

    /**
     * The list is stored by reference, so later changes to the caller's list show here.
     */
    private ArrayList<IceServerConfig> participants;

    private String sdp;
    private String iceCandidates;

    public String getSdp() {
        return sdp;
    }

    public CallResult getCallResult() {
        return callResult;
    }

    public String getIceCandidates() {
        return iceCandidates;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public String getCallerJid() {
        return callerJid;
    }

    public String getCallId() {
        return callId;
    }

    public ArrayList<IceServerConfig> getParticipants() {
        return participants;
    }

    public CallType getCallType() {
        return callType;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isRinging() {
        return ringing;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public void setCallResult(CallResult callStatus) {
        this.callResult = callStatus;
    }

    public void setIceCandidates(String iceCandidates) {
        this.iceCandidates = iceCandidates;
    }

    public void setCallStatus(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public void setCallerJid(String callerJid) {
        this.callerJid = callerJid;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setParticipants(ArrayList<IceServerConfig> participants) {
        this.participants = participants;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    /**
     * The base class's no-argument constructor runs implicitly, unlike the sibling message types,
     * so the message type reaches the base only through setMessageType in initCall.
     */
    public CallEventMessage(String sessionId, String message, ThreadModel threadModel, boolean isIncoming) {
        this.initCall(sessionId, message, threadModel, isIncoming);
    }

    private void initCall(String sessionId, String message, ThreadModel threadModel, boolean isIncoming) {
        this.incoming = isIncoming;
        // Direction picks the event name, and ChatManager returns the text for that name and the
        // thread's type; for example isIncoming true gives call_in.
        CallMessageHandler.ChatEventType eventType = isIncoming ? CallMessageHandler.ChatEventType.call_in : CallMessageHandler.ChatEventType.call_out;
        String contentText = ChatManager.getInstance().getEventText(threadModel.getThreadType(), eventType.toString());
        this.setContentText(contentText);
        // Group type carries the thread id, as in the other message constructors; the caption
        // takes the sessionId argument and the base session id takes the message argument.
        this.setGroupType(threadModel.getThreadId());
        this.setCaption(sessionId);
        this.setSessionId(message);
        // Stamped with the current time at creation, not when the call starts or ends.
        this.setTimestamp(TimeUtils.currentTime());
        this.setMessageType(MessageEnums.MessageType.call);
    }

}
