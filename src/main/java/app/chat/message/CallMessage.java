/*
 * Chat-message subtype that carries a call's full record: identifiers, type and state, SDP and ICE
 * strings, participants, and a set of lifecycle times with a separate duration. Apart from the
 * thread-based constructor, which fills the shared message fields, every member is a plain getter
 * or setter. Nothing derives one value from another, so a caller that sets endTime must also set
 * durationMs. The no-argument constructor leaves the object blank for callers that fill it field
 * by field.
 */
package app.chat.message;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;

import org.jivesoftware.smack.model.CallData;

import app.call.model.CallMessage.CallState;
import app.call.model.CallMessage.CallType;
import app.helper.TimeUtils;
import constants.MessageEnums;
import app.ice.IceServerConfig;

public class CallMessage extends ChatMessage2 {
    private String callId;
    private String callerJid;
    private CallType callType;
    private CallData callData;
    private boolean speaking = false;
    /**
     * Stored by reference, so later changes to the caller's list show here.
     */
    private ArrayList<IceServerConfig> participants;
    private String statusText;
    private int roomType;
    /**
     * Same CallState type as the import, written fully qualified; it is a typed state, while
     * callStatus below is a free string.
     */
    private app.call.model.CallMessage.CallState callState;

    /**
     * Times are stored as given and stay 0 until set, so 0 means not recorded; no method here
     * checks their order.
     */
    private long startTime;
    private long ringTime;
    private long createdAt;
    private long answerTime;
    private long connectedAt;
    private long endTime;
    /**
     * Kept apart from callDuration2, which is a string; nothing here keeps the two in step.
     */
    private long durationMs;

    /**
     * Read through getDirection2 and written through setDirection2. It is separate from any
     * direction held by the base class.
     */
    private int direction2;
    /**
     * Stored as a raw int code; this class maps it to nothing.
     */
    private int hangupReason;
    private boolean missed;


    private String callStatus;
    private String iceCandidates;
    /**
     * Reached through getCallDuration and setCallDuration, which drop the suffix from the name.
     */
    private String callDuration2;
    private String sdp;

    /**
     * Leaves every field at its Java default: null objects, zero numbers and false flags. The base
     * class gets no thread type or message type from here.
     */
    public CallMessage() {

    }


    public String getSdp() {
        return sdp;
    }

    public CallData getCallData() {
        return callData;
    }

    public CallState getCallState() {
        return callState;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getCallerJid() {
        return callerJid;
    }

    public String getCallId() {
        return callId;
    }

    public long getConnectedAt() {
        return connectedAt;
    }

    public ArrayList<IceServerConfig> getParticipants() {
        return participants;
    }

    public int getRoomType() {
        return roomType;
    }

    public String getStatusText() {
        return statusText;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public int getHangupReason() {
        return hangupReason;
    }

    public long getEndTime() {
        return endTime;
    }

    public CallType getCallType() {
        return callType;
    }

    public String getIceCandidates() {
        return iceCandidates;
    }

    public String getCallDuration() {
        return callDuration2;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getRingTime() {
        return ringTime;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getDirection2() {
        return direction2;
    }

    public boolean isMissed() {
        return missed;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public void setCallData(CallData callData) {
        this.callData = callData;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setCallerJid(String callerJid) {
        this.callerJid = callerJid;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setConnectedAt(long connectedAt) {
        this.connectedAt = connectedAt;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public void setParticipants(ArrayList<IceServerConfig> participants) {
        this.participants = participants;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public void setHangupReason(int hangupReason) {
        this.hangupReason = hangupReason;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public void setIceCandidates(String iceCandidates) {
        this.iceCandidates = iceCandidates;
    }

    public void setCallDuration(String callDuration2) {
        this.callDuration2 = callDuration2;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRingTime(long ringTime) {
        this.ringTime = ringTime;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setDirection2(int direction2) {
        this.direction2 = direction2;
    }

    /**
     * Passes the thread type and the call type to the base. It then sets the thread id as group
     * type, the sessionID argument as caption, the mess argument as base session id, and the
     * current time. The message type set in super is set again at the end.
     */
    public CallMessage(String sessionID, String mess, ThreadModel threadModel) {
        super(threadModel.getThreadType(),MessageEnums.MessageType.call);
        this.setGroupType(threadModel.getThreadId());
        this.setCaption(sessionID);
        this.setSessionId(mess);
        this.setTimestamp(TimeUtils.currentTime());
        this.setMessageType(MessageEnums.MessageType.call);

    }

}
