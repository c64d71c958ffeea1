/*
 * Keeps one summary row of call history for a friend and owner pair: the fields of the latest call
 * plus a count of how many calls have been folded in. It is built from a CallHistoryDetail with a
 * starting count; later details go through updateFromDetail(), which replaces the latest-call
 * fields and adds one to count. Friend and owner keep the values they got at construction, and id
 * is set only through its setter.
 */
package app.model.call;

public class CallHistory {

    private long id;
    private String friend;
    private String owner;
    private int callOut;
    private int callState;

    public CallHistory() {
    }

    /**
     * Copies every call field from the detail except id and uses the given count as the starting
     * total, for example 1 for a first call.
     */
    public CallHistory(CallHistoryDetail detail, int count) {
        friend = detail.getFriend();
        owner = detail.getOwner();

        callState = detail.getCallState();
        callOut = detail.getCallOut();
        callDirection = detail.getCallDirection();
        callTime = detail.getCallTime();
        duration = detail.getDuration();
        this.count = count;
    }

    private int callDirection;
    private long callTime;
    private int count;
    private int duration;

    public int getCallDirection() {
        return callDirection;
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

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public String getFriend() {
        return friend;
    }

    public long getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public void setCallDirection(int callDirection) {
        this.callDirection = callDirection;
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

    public void setCount(int count) {
        this.count = count;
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
     * Replaces the latest-call fields but leaves friend, owner and id unchanged; count goes up by
     * exactly one per call, for example 3 to 4.
     */
    public void updateFromDetail(CallHistoryDetail detail) {
        callState = detail.getCallState();
        callOut = detail.getCallOut();
        callDirection = detail.getCallDirection();
        callTime = detail.getCallTime();
        duration = detail.getDuration();
        count++;
    }

    /**
     * Space-separated "name: value" pairs for every field, starting with the class name.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CallHistory").append(" ")
                .append("id").append(": ").append(id).append(" ")
                .append("friend").append(": ").append(friend).append(" ")
                .append("owner").append(": ").append(owner).append(" ")
                .append("callOut").append(": ").append(callOut).append(" ")
                .append("callState").append(": ").append(callState).append(" ")
                .append("callDirection").append(": ").append(callDirection).append(" ")
                .append("callTime").append(": ").append(callTime).append(" ")
                .append("count").append(": ").append(count).append(" ")
                .append("duration").append(": ").append(duration);
        return sb.toString();
    }
}
