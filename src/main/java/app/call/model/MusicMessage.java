package app.call.model;

/**
 * A message of a shared music session: an action on the room's song (invite to listen together,
 * change the song) with the song's fields, the availability answer of a ping/pong, and the
 * stranger profile of the sender when the session is with a stranger.
 */
public class MusicMessage extends CallMessageHandler {

    /** The music action a message carries (also the action a response answers). */
    public enum ActionType {
        invite, change
    }

    /** The availability a pong reports. */
    public enum ResponseType {
        available, unavailable
    }

    private String senderJid;
    private boolean noStore;
    private long timestamp;
    private ActionType actionType;
    private ResponseType requestType;
    private String requestId;
    private String songId;
    private String songName;
    private String singer;
    private String songUrl;
    private String mediaUrl;
    private String image;
    private String crbtCode;
    private String crbtPrice;
    private String strangerName;
    private String strangerAvatar;

    /** The subtype (event) of this message. */
    public CallMessageHandler.ChatEventType getSubType() {
        return getEventType();
    }

    public void setSubType(CallMessageHandler.ChatEventType subType) {
        setEventType(subType);
    }

    /** Whether the server is asked not to store this message (session signals). */
    public boolean isNoStore() {
        return noStore;
    }

    public void setNoStore(boolean noStore) {
        this.noStore = noStore;
    }

    /** The sender's time of the message (the session's start time for an invite). */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
        this.timestamp = timestamp;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /** The action this message carries, echoed back in the action response. */
    public ActionType getActionId() {
        return actionType;
    }

    public ResponseType getRequestType() {
        return requestType;
    }

    public void setRequestType(ResponseType requestType) {
        this.requestType = requestType;
    }

    /** The packet id of the request a response answers. */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCrbtCode() {
        return crbtCode;
    }

    public void setCrbtCode(String crbtCode) {
        this.crbtCode = crbtCode;
    }

    public String getCrbtPrice() {
        return crbtPrice;
    }

    public void setCrbtPrice(String crbtPrice) {
        this.crbtPrice = crbtPrice;
    }

    public String getStrangerName() {
        return strangerName;
    }

    public void setStrangerName(String strangerName) {
        this.strangerName = strangerName;
    }

    public String getStrangerAvatar() {
        return strangerAvatar;
    }

    public void setStrangerAvatar(String strangerAvatar) {
        this.strangerAvatar = strangerAvatar;
    }

    private boolean notify;
    private String signature;
    private String extra1;
    private String extra2;
    private com.jalrolix.mocha.database.model.StrangerChatInfo.StrangerType strangerType;
    private String displayName;

    public CallMessageCallback getThreadType() {
        return getType();
    }

    public void setThreadType(CallMessageCallback type) {
        setType(type);
    }

    public void addReceiver(String receiver) {
        setReceiver(receiver);
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** First extra field: the packet id a response answers. */
    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    /** Second extra field: the request's JSON or the song id. */
    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public com.jalrolix.mocha.database.model.StrangerChatInfo.StrangerType getStrangerType() {
        return strangerType;
    }

    public void setStrangerType(com.jalrolix.mocha.database.model.StrangerChatInfo.StrangerType strangerType) {
        this.strangerType = strangerType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The stanza of CallMessageHandler with the extra fields as elements (extra1, extra2), as the reader takes them. */
    @Override
    public String toXml() {
        String message = super.toXml();
        StringBuilder extra = new StringBuilder();
        if (!android.text.TextUtils.isEmpty(extra1)) {
            extra.append("<extra1>").append(xmlEscape(extra1)).append("</extra1>");
        }
        if (!android.text.TextUtils.isEmpty(extra2)) {
            extra.append("<extra2>").append(xmlEscape(extra2)).append("</extra2>");
        }
        return message.substring(0, message.lastIndexOf("</message>")) + extra + "</message>";
    }

    @Override
    public String toString() {
        return "MusicMessage{packetId=" + getPacketId() + ", action=" + actionType
                + ", songId=" + songId + ", songName=" + songName + "}";
    }
}
