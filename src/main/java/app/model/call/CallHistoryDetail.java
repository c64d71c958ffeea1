/*
 * Holds one call record: friend, owner, call state, direction, out flag, start time and duration.
 * The constructor fills all of these but leaves id and callId at zero, so those two come only from
 * setId() and setCallId(). callId has a getter; id has none and is read only by toString().
 * CallHistory copies these fields when building or updating its summary.
 */
package app.model.call;

public class CallHistoryDetail {

    private long id;
    private long callId;
    private String friend;
    private String owner;
    private int callOut;
    private int callState;

    public CallHistoryDetail() {
    }

    /**
     * The parameter order differs from the field order: duration comes before callDirection, and
     * callOut comes last, so positional calls must follow this signature.
     */
    public CallHistoryDetail(String friend, String owner, int callState, int duration, int callDirection, long callTime, int callOut) {
        this.friend = friend;
        this.owner = owner;
        this.callState = callState;
        this.callOut = callOut;
        this.callDirection = callDirection;
        this.callTime = callTime;
        this.duration = duration;
    }

    private int callDirection;
    private long callTime;
    private int duration;

    public int getCallDirection() {
        return callDirection;
    }

    public long getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public long getCallTime() {
        return callTime;
    }

    public int getCallOut() {
        return callOut;
    }

    public int getDuration() {
        return duration;
    }

    public String getFriend() {
        return friend;
    }

    public String getOwner() {
        return owner;
    }

    public void setCallDirection(int callDirection) {
        this.callDirection = callDirection;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setCallOut(int callOut) {
        this.callOut = callOut;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Space-separated "name: value" pairs for every field, including id and callId.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CallHistoryDetail")
                .append(" ")
                .append("id")
                .append(": ")
                .append(id)
                .append(" ")
                .append("callId")
                .append(": ")
                .append(callId)
                .append(" ")
                .append("friend")
                .append(": ")
                .append(friend)
                .append(" ")
                .append("owner")
                .append(": ")
                .append(owner)
                .append(" ")
                .append("callOut")
                .append(": ")
                .append(callOut)
                .append(" ")
                .append("callState")
                .append(": ")
                .append(callState)
                .append(" ")
                .append("callDirection")
                .append(": ")
                .append(callDirection)
                .append(" ")
                .append("callTime")
                .append(": ")
                .append(callTime)
                .append(" ")
                .append("duration")
                .append(": ")
                .append(duration);
        return sb.toString();
    }
}
