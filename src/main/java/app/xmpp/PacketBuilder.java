/*
 * Builds outgoing XMPP stanzas from the app's message objects. Chat, image and video messages go
 * through fromMessage into a ContentPacket, whose toXml appends extra elements to the base stanza;
 * calls and call-outs use their own packet classes. Every builder ends with address, which sets
 * the conversation type and receiver from the thread's type and code.
 */
package app.xmpp;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.call.model.CallMessageHandler;
import app.call.model.CallOutMessage;
import app.chat.ChatManager;
import app.chat.message.CallEventMessage;
import app.chat.message.CallMessage;
import constants.MessageEnums;
import packet.CallPacket;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns messages of the app (a chat message, a call, a call-out) into the stanzas sent to the
 * chat server, addressed by the kind of thread: a person (chat), a group (groupchat or broadcast),
 * an official account or a room.
 */
public class PacketBuilder {

    private static final String DOMAIN = "@reeng/reeng";
    private static final String MUC_DOMAIN = "@muc.reeng/reeng";
    private static final String ROOM_DOMAIN = "@room.reeng/reeng";

    /**
     * A message with content: the text, the kind of message and the media link when there is one.
     */
    public static class ContentPacket extends CallMessageHandler {
        private String body;
        private String contentType;
        private String mediaUrl;
        /** The message's values besides its text (a location's coordinates, a contact's number, a file's name and size, a voice mail's duration, a timed message's seconds), as elements. */
        private final Map<String, String> values = new LinkedHashMap<>();
        /** The quoted message of a reply (ReplyMessage's JSON). */
        private String replyDetail;
        /** A sticker's collection and item ids (a voiceSticker message). */
        private String stickerCollection;
        private String stickerId;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        /**
         * Returns null when no element of that name was set; the music handling in MessageListener
         * reads extra1 and extra2 this way.
         */
        public String getValue(String name) {
            return values.get(name);
        }

        public void setValue(String name, String value) {
            // A null value is dropped, so no element is written for it. Setting a name again
            // replaces its value but keeps the place it first had, since a LinkedHashMap keeps
            // insertion order.
            if (value != null) {
                values.put(name, value);
            }
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public void setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        public String getReplyDetail() {
            return replyDetail;
        }

        public void setReplyDetail(String replyDetail) {
            this.replyDetail = replyDetail;
        }

        public String getStickerCollection() {
            return stickerCollection;
        }

        public String getStickerId() {
            return stickerId;
        }

        public void setSticker(String collection, String id) {
            this.stickerCollection = collection;
            this.stickerId = id;
        }

        @Override
        public String toXml() {
            // The extra elements go just before the last closing message tag of the base stanza;
            // if there is none, the base XML is returned alone and the extras are dropped.
            String message = super.toXml();
            StringBuilder extra = new StringBuilder();
            if (!TextUtils.isEmpty(contentType)) {
                // The content type is written unescaped, as the MessageType name set by
                // fromMessage.
                extra.append("<content_type>").append(contentType).append("</content_type>");
            }
            // The body is written whenever it is non-null, even when empty, unlike the content
            // type, media and reply, which need non-empty text.
            if (body != null) {
                extra.append("<body>").append(escape(body)).append("</body>");
            }
            if (!TextUtils.isEmpty(mediaUrl)) {
                extra.append("<media>").append(escape(mediaUrl)).append("</media>");
            }
            // Values come out in the order they were first set, each name used as the element name
            // as it is and only the value escaped.
            for (Map.Entry<String, String> value : values.entrySet()) {
                extra.append('<').append(value.getKey()).append('>').append(escape(value.getValue()))
                        .append("</").append(value.getKey()).append('>');
            }
            if (!TextUtils.isEmpty(replyDetail)) {
                extra.append("<reply>").append(escape(replyDetail)).append("</reply>");
            }
            if (!TextUtils.isEmpty(stickerId)) {
                extra.append("<sticker_collection>").append(escape(stickerCollection)).append("</sticker_collection>")
                        .append("<sticker_id>").append(escape(stickerId)).append("</sticker_id>");
            }
            int end = message.lastIndexOf("</message>");
            return end < 0 ? message : message.substring(0, end) + extra + "</message>";
        }

        private static String escape(String text) {
            // The ampersand must be replaced first, or the ampersands added for < and > would be
            // escaped again; "a<b&c" becomes "a&lt;b&amp;c". Quotes are left alone, which element
            // text allows.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    /** Addresses the stanza to the thread and sets the conversation type. */
    private void address(CallMessageHandler packet, ThreadModel thread) {
        // Without a thread the packet keeps whatever type and receiver it already had.
        if (thread == null) {
            return;
        }
        String code = thread.getThreadCode();
        switch (thread.getThreadType()) {
            case 1:
                // A broadcast group uses the same group address and group id as a group chat and
                // differs only in type.
                packet.setType(thread.isGroupBroadcast() ? CallMessageHandler.CallMessageCallback.group_bc
                        : CallMessageHandler.CallMessageCallback.groupchat);
                packet.setGroupId(code);
                packet.setReceiver(code + MUC_DOMAIN);
                break;
            case 2:
                packet.setType(CallMessageHandler.CallMessageCallback.offical);
                packet.setOfficial(true);
                packet.setReceiver(code + DOMAIN);
                break;
            case 3:
                packet.setType(CallMessageHandler.CallMessageCallback.roomchat);
                packet.setReceiver(code + ROOM_DOMAIN);
                break;
            // Any thread type other than 1, 2 or 3 is sent as a one-to-one chat.
            default:
                packet.setType(CallMessageHandler.CallMessageCallback.chat);
                packet.setReceiver(code + DOMAIN);
                break;
        }
    }

    private ContentPacket fromMessage(ChatMessage2 message, ThreadModel thread) {
        ContentPacket packet = new ContentPacket();
        String packetId = message.getPacketId();
        // A message's own packet id is reused; when it is empty a new one is generated for this
        // packet only, without being stored back on the message.
        if (TextUtils.isEmpty(packetId)) {
            packetId = ChatManager.getInstance().generatePacketId("chat", "send");
        }
        packet.setPacketId(packetId);
        packet.setSent(true);
        packet.setBody(message.getText());
        if (message.getMessageType() != null) {
            // A null message type leaves the content type unset, so no content_type element is
            // written.
            packet.setContentType(message.getMessageType().name());
        }
        // The media JSON is the default media link; the builders below may replace it with a URL
        // taken from a media model.
        packet.setMediaUrl(message.getMediaJson());
        if (message.getMessageType() == MessageEnums.MessageType.shareLocation) {
            // Message fields carry type-specific data: a location's latitude and longitude come
            // from the sticker-items text and attachments JSON, and a contact's number, a file's
            // name and a voice sticker's collection from the read flag. A file with sort order
            // 2048 thus sends <file_size>2048</file_size>.
            packet.setValue("lat", message.getStickerItemsText());
            packet.setValue("lng", message.getAttachmentsJson());
        } else if (message.getMessageType() == MessageEnums.MessageType.shareContact) {
            packet.setValue("number", message.getReadFlag());
        } else if (message.getMessageType() == MessageEnums.MessageType.file) {
            packet.setValue("file_name", message.getReadFlag());
            packet.setValue("file_size", String.valueOf(message.getSortOrder()));
        } else if (message.getMessageType() == MessageEnums.MessageType.voicemail) {
            packet.setValue("duration", String.valueOf(message.getFileSize()));
        } else if (message.getMessageType() == MessageEnums.MessageType.lixi) {
            packet.setValue("amount", message.getAttachmentsJson());
        } else if (message.getMessageType() == MessageEnums.MessageType.poll_create) {
            packet.setValue("poll_id", message.getFileId());
        }
        // Zero or a negative value means an ordinary message and writes no read_time element.
        if (message.getReadTimeSeconds() > 0) {
            // a timed message: the seconds it stays once seen
            packet.setValue("read_time", String.valueOf(message.getReadTimeSeconds()));
        }
        packet.setReplyDetail(message.getReplyDetail());
        if (message.getMessageType() == MessageEnums.MessageType.voiceSticker) {
            packet.setSticker(message.getReadFlag(), String.valueOf(message.getMediaId()));
        }
        packet.setTimestamp(message.getTimestamp());
        address(packet, thread);
        return packet;
    }

    public CallMessageHandler buildReengMessage(ChatMessage2 message, ThreadModel thread) {
        ContentPacket packet = fromMessage(message, thread);
        // an invite to listen to a song or watch a video together carries the link of its media
        // (a song's stream when it has one, which the friend's player plays)
        if (TextUtils.isEmpty(message.getServerUrl()) && !TextUtils.isEmpty(message.getMediaJson())
                && (message.getMessageType() == MessageEnums.MessageType.inviteShareMusic
                || message.getMessageType() == MessageEnums.MessageType.watch_video)) {
            // Here the media link replaces the raw JSON set in fromMessage. Only a music invite
            // with a non-empty media_url uses that stream; a watch_video invite, or a music invite
            // without one, gets the media's url. Nothing changes when the message already has a
            // server URL.
            MediaModel media = new Gson().fromJson(message.getMediaJson(), MediaModel.class);
            boolean stream = message.getMessageType() == MessageEnums.MessageType.inviteShareMusic
                    && !TextUtils.isEmpty(media.getMedia_url());
            packet.setMediaUrl(stream ? media.getMedia_url() : media.getUrl());
        }
        return packet;
    }

    public CallMessageHandler buildImageMessage(ChatMessage2 message, MediaModel image, ThreadModel thread) {
        ContentPacket packet = fromMessage(message, thread);
        // A message that already has a server URL keeps the media JSON from fromMessage as its
        // link; otherwise the image's media_url replaces it, and a null image changes nothing.
        if (image != null && TextUtils.isEmpty(message.getServerUrl())) {
            packet.setMediaUrl(image.getMedia_url());
        }
        return packet;
    }

    public CallMessageHandler buildVideoMessage(ChatMessage2 message, MediaModel video, ThreadModel thread) {
        ContentPacket packet = fromMessage(message, thread);
        // Same rule as for images, using the video's media_url.
        if (video != null && TextUtils.isEmpty(message.getServerUrl())) {
            packet.setMediaUrl(video.getMedia_url());
        }
        return packet;
    }

    /**
     * A call signalling message. A new packet id is made unless only the regarding id is wanted;
     * the cursor is left out when asked.
     */
    public CallPacket buildCallMessage(CallMessage message, ThreadModel thread, boolean onlyRegardingId,
                                       boolean removeCursor, boolean restore) {
        CallPacket packet = new CallPacket();
        // The call id is used only when onlyRegardingId is set and the id is non-empty; in every
        // other case a fresh id is generated from the call status.
        packet.setPacketId(onlyRegardingId && !TextUtils.isEmpty(message.getCallId()) ? message.getCallId()
                : ChatManager.getInstance().generatePacketId("call", message.getCallStatus()));
        packet.setEventType(restore ? CallMessageHandler.ChatEventType.restore
                : CallMessageHandler.ChatEventType.call_in);
        packet.setCallData(message.getSdp());
        address(packet, thread);
        if (removeCursor) {
            // Cleared after addressing, so the packet carries no cursor whatever was set before.
            packet.setCursor(null);
        }
        return packet;
    }

    public CallOutMessage buildCallOutMessage(CallEventMessage message, ThreadModel thread) {
        CallOutMessage packet = new CallOutMessage();
        // A null call status gives an empty string as the id's second part instead of failing on
        // name(); the null status itself is still stored on the packet.
        packet.setPacketId(ChatManager.getInstance().generatePacketId("call_out",
                message.getCallStatus() == null ? "" : message.getCallStatus().name()));
        packet.setEventType(CallMessageHandler.ChatEventType.call_out);
        packet.setCallStatus(message.getCallStatus());
        packet.setCallResult(message.getCallResult());
        packet.setCallData(message.getSdp());
        address(packet, thread);
        return packet;
    }
}
