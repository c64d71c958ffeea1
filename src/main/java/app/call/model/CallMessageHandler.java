package app.call.model;

import android.text.TextUtils;

/**
 * A chat message stanza: its type (chat, groupchat, ...), its sub type (the event it carries),
 * the paging cursor of person chats and the stranger-chat profile fields. The enum names are
 * the attribute values sent and received on the wire.
 */
public class CallMessageHandler extends Packet {

    /** The message type attribute. */
    public enum CallMessageCallback {
        normal, chat, groupchat, group_bc, roomchat, offical, event
    }

    /**
     * The message subtype attribute: the event a message carries (a group's notice names its
     * change as GroupAction does: create, invite, join, rename, leave, kick, makeAdmin, removeAdmin;
     * edit: the sender's new text of the message with that id).
     */
    public enum ChatEventType {
        event, typing, no_route, restore, leave, groupAvatar, invite_friend, call_in, call_out,
        music_action, music_action_response, music_ping, music_pong, music_leave,
        image, group_image, create, invite, join, rename, kick, makeAdmin, removeAdmin, edit;

        /**
         * The subtype with this wire value, or null when the value is absent or unknown.
         */
        public static ChatEventType fromValue(String value) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            for (ChatEventType type : values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public static ChatEventType fromString(String value) {
            return fromValue(value);
        }
    }

    /** Thread kind named in group backend requests. */
    public enum ChatType {
        chat, groupchat
    }

    /** File kinds whose upload result is matched by name. */
    public enum MessageType {
        image, group_image, voicemail, sharevideov2
    }

    private String packetId;
    private String receiver;
    private String groupId;
    private CallMessageCallback type = CallMessageCallback.chat;
    private ChatEventType eventType;
    private boolean sent;
    private boolean official;
    private String cursor;
    private int limit;
    private int offset;
    private long timestamp;
    private String fromName;
    private String toName;
    private String fromAvatar;
    private String toAvatar;
    private String strangerAppId;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public CallMessageCallback getType() {
        return type;
    }

    public void setType(CallMessageCallback type) {
        this.type = type;
    }

    public ChatEventType getEventType() {
        return eventType;
    }

    public ChatEventType getChatEventType() {
        return eventType;
    }

    public void setEventType(ChatEventType eventType) {
        this.eventType = eventType;
    }

    /** True for a message this account sent (an echo), which gets no delivery receipt. */
    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

        public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getStrangerAppId() {
        return strangerAppId;
    }

    public void setStrangerAppId(String strangerAppId) {
        this.strangerAppId = strangerAppId;
    }

    /**
     * The stanza: a message element with its id, receiver, type and subtype, and the paging
     * fields of person chats when they are set.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<message");
        appendAttribute(sb, "id", packetId);
        appendAttribute(sb, "to", receiver);
        appendAttribute(sb, "type", type != null ? type.name() : null);
        appendAttribute(sb, "subtype", eventType != null ? eventType.name() : null);
        sb.append('>');
        if (!TextUtils.isEmpty(cursor)) {
            sb.append("<cursor limit=\"").append(limit).append("\" offset=\"").append(offset).append("\">")
                    .append(escape(cursor)).append("</cursor>");
        }
        if (timestamp > 0) {
            sb.append("<timestamp>").append(timestamp).append("</timestamp>");
        }
        sb.append("</message>");
        return sb.toString();
    }

    private static void appendAttribute(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
