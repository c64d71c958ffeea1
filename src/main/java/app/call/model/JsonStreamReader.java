/*
 * Holds a presence stanza in both directions. An outgoing presence is built from its type, mode,
 * receiver and game id, and toXml writes it. An incoming one is filled through the setters with
 * the sender's status, device, client, avatar and JSON payload fields. Only to, type, mode and
 * idGame reach toXml; the other fields are only kept for their getters. Several setters are
 * aliases for the same field: setStatus writes statusText, addReceiver writes to, setGameRoomId
 * writes idGame, setRoomId writes lastIndex and setRoom writes roomName.
 */
package app.call.model;

import android.text.TextUtils;

/**
 * A presence stanza. Outgoing ones carry a type (available, subscribe...) and a mode (the
 * "subtype": foreground/background, game or star subscriptions); incoming ones carry the
 * sender's state: its status subtype, device and client info, last seen time, avatar, and the
 * JSON payloads of feed, contact, room and game presences.
 */
public class JsonStreamReader extends Packet {

    /** The presence type attribute. */
    public enum PresenceType {
        /**
         * The enum names are the wire values of the type attribute. toXml never writes available,
         * because in XMPP an absent type already means available.
         */
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
    }

    /** The subtype of an outgoing presence. */
    public enum PresenceMode {
        /**
         * The enum names are written as the subtype attribute. The game mode also makes toXml add
         * a gameid attribute.
         */
        available, foreground, background, game, star_sub, star_unsub
    }

    /** The subtype of an incoming presence: what changed for the sender. */
    public enum PresenceStatus {
        /**
         * These are read from the subtype of a received presence through fromValue.
         */
        available, foreground, background, invisible, deactive, new_user, change_status,
        change_avatar, remove_avatar, change_operator, change_platform, change_permission,
        client_info;

        /** The subtype with this wire value, or null when it is absent or unknown. */
        public static PresenceStatus fromValue(String value) {
            // Null and empty input both return null before the loop, so a missing subtype and an
            // unknown one look the same to callers.
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            for (PresenceStatus status : values()) {
                // The match is case-sensitive, unlike PacketType.fromString, so "Foreground" gives
                // null.
                if (status.name().equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * May be null, and then toXml writes no type attribute.
     */
    private PresenceType type;
    private PresenceMode mode;
    private PresenceStatus presenceStatus;
    private String from;
    private String to;
    /**
     * Starts at -1 rather than 0, so a value never set reads as -1.
     */
    private int deviceState = -1;
    private String statusText;
    private String statusMessage;
    private String avatarUrl;
    private String backgroundTime;
    private long lastSeenTime;
    private String clientType;
    private int desktopFlag;
    private String operatorName;
    private String platform;
    private int revision;
    private int permission;
    private String jsonContent;
    private String feedData;
    private String roomName;
    /**
     * Also receives the room id through setRoomId, which overwrites it.
     */
    private int lastIndex;
    /**
     * Shared with setGameRoomId. It is written only when the mode is game.
     */
    private String idGame;
    private long playNumb;
    private long viewNumb;

    /**
     * The type may be null, which produces a presence with no type attribute.
     */
    public JsonStreamReader(PresenceType type) {
        this.type = type;
    }

    public PresenceType getType() {
        return type;
    }

    public PresenceType getPresenceType() {
        return type;
    }

    public void setType(PresenceType type) {
        this.type = type;
    }

    public PresenceMode getMode() {
        return mode;
    }

    public void setMode(PresenceMode mode) {
        this.mode = mode;
    }

    public PresenceStatus getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(PresenceStatus presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBackgroundTime() {
        return backgroundTime;
    }

    public void setBackgroundTime(String backgroundTime) {
        this.backgroundTime = backgroundTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public int getDesktopFlag() {
        return desktopFlag;
    }

    public void setDesktopFlag(int desktopFlag) {
        this.desktopFlag = desktopFlag;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public String getFeedData() {
        return feedData;
    }

    public void setFeedData(String feedData) {
        this.feedData = feedData;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getIdGame() {
        return idGame;
    }

    public void setIdGame(String idGame) {
        this.idGame = idGame;
    }

    public long getPlayNumb() {
        return playNumb;
    }

    public void setPlayNumb(long playNumb) {
        this.playNumb = playNumb;
    }

    public long getViewNumb() {
        return viewNumb;
    }

    public void setViewNumb(long viewNumb) {
        this.viewNumb = viewNumb;
    }

    /**
     * Stored for the getter only; toXml never writes it.
     */
    private String signature;

    public PresenceMode getPresenceMode() {
        return mode;
    }

    /** The status text sent with the presence. */
    public void setStatus(String status) {
        // Writes the same field as setStatusText.
        this.statusText = status;
    }

    /** The address the presence goes to. */
    public void addReceiver(String receiver) {
        // Replaces the single receiver, so calling this twice keeps only the last one, unlike the
        // receiver list of DeliveryMessage.
        this.to = receiver;
    }

    public void setGameRoomId(String gameRoomId) {
        this.idGame = gameRoomId;
    }

    /** The room (a star room thread) the presence is about. */
    public void setRoom(com.jalrolix.mocha.database.model.ThreadModel room) {
        // A null room leaves roomName as it was; otherwise roomName takes the room's thread code.
        if (room != null) {
            this.roomName = room.getThreadCode();
        }
    }

    public void setRoomId(int roomId) {
        // Overwrites lastIndex, the same field set by setLastIndex.
        this.lastIndex = roomId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The outgoing stanza: a presence element with its receiver, type and subtype (and a game
     * presence's game).
     */
    public String toXml() {
        // For example, type subscribe, to "a@b", mode game and idGame "g1" give <presence to="a@b"
        // type="subscribe" subtype="game" gameid="g1"/>.
        StringBuilder sb = new StringBuilder("<presence");
        appendAttribute(sb, "to", to);
        if (type != null && type != PresenceType.available) {
            appendAttribute(sb, "type", type.name());
        }
        // A null mode writes no subtype, and also no gameid.
        appendAttribute(sb, "subtype", mode != null ? mode.name() : null);
        // a game presence names the game whose live counters it subscribes to
        appendAttribute(sb, "gameid", mode == PresenceMode.game ? idGame : null);
        // Self-closing, because the outgoing presence has no child elements.
        sb.append("/>");
        return sb.toString();
    }

    private static void appendAttribute(StringBuilder sb, String name, String value) {
        // Null or empty values are skipped. The & is replaced first so that the &lt; and &quot;
        // added afterwards are not escaped a second time.
        if (!TextUtils.isEmpty(value)) {
            sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;")
                    .replace("<", "&lt;").replace("\"", "&quot;")).append('"');
        }
    }
}
