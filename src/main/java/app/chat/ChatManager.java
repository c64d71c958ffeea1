package app.chat;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the ids that identify outgoing packets: the packet id each message keeps (as its content
 * text) and the signature stamped on receipts and presences. An id joins the thread type (or
 * packet type), the message or event type, a per-process counter and the send time, so two ids
 * made on one device never repeat.
 */
public class ChatManager {

    private static ChatManager instance;

    /** Random per-install part, so ids of two devices do not collide either. */
    private final String deviceTag;
    private final AtomicLong counter = new AtomicLong();

    private ChatManager() {
        deviceTag = UUID.randomUUID().toString().substring(0, 8);
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    private String build(String first, String second) {
        StringBuilder sb = new StringBuilder(deviceTag);
        if (!TextUtils.isEmpty(first)) {
            sb.append('-').append(first);
        }
        if (!TextUtils.isEmpty(second)) {
            sb.append('-').append(second);
        }
        sb.append('-').append(counter.incrementAndGet()).append('-').append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Packet id of a new message of the given thread type; type is the message type name, or null.
     */
    public String getContentText(int threadType, String type) {
        return build(String.valueOf(threadType), type);
    }

    /**
     * Packet id of a message whose content is rebuilt before it is sent again.
     */
    public String buildContent(int threadType, String type) {
        return getContentText(threadType, type);
    }

    /**
     * Packet id of an event message (call in/out, group events) of the given thread type.
     */
    public String getEventText(int threadType, String eventType) {
        return getContentText(threadType, eventType);
    }

    public String newThreadPacketId(int threadType, String type) {
        return getContentText(threadType, type);
    }

    public String newPacketId() {
        return build(null, null);
    }

    /**
     * Packet id of a receipt: its event type and receipt status.
     */
    public String generatePacketId(String eventType, String status) {
        return build(eventType, status);
    }

    /**
     * Packet id of a music-room packet: its packet type and sub type.
     */
    public String newMusicPacketId(String type, String subType) {
        return build(type, subType);
    }

    /**
     * Signature of a stanza: SHA-1 (hex) of its two type fields, this install's tag and the time,
     * so every stanza carries a fresh value.
     */
    public String buildSignature(String type, String subType) {
        String source = type + ":" + subType + ":" + deviceTag + ":" + System.currentTimeMillis();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(source.hashCode());
        }
    }
}
