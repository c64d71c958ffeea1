package app.call.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A delivery receipt (or seen/reaction receipt) for received messages: which message it answers,
 * to whom, in which kind of conversation, with the paging cursor of the chat.
 */
public class DeliveryMessage extends CallMessageHandler {

    /** What the receipt reports. */
    public enum DeliveryType {
        delivered, seen, error, react
    }

    /** The state a group receipt reports. */
    public enum ReceiptStatus {
        delivered, seen
    }

    private final ArrayList<String> receivers = new ArrayList<>();
    private DeliveryType deliveryType = DeliveryType.delivered;
    private ReceiptStatus receiptStatus;
    private String receiptId;
    private String caption;
    private int deliveryMode;
    private boolean notify;
    private String oaId;
    private String oaName;
    private int reaction = -1;
    private int otherReaction = -1;
    private String signature;

    /** A receipt is a chat event unless the sender marks it otherwise (no_route). */
    public DeliveryMessage() {
        setEventType(ChatEventType.event);
    }

    public void addReceiver(String receiver) {
        if (!TextUtils.isEmpty(receiver) && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        // the stanza goes to its first receiver; the <to> elements name them all
        if (TextUtils.isEmpty(getReceiver())) {
            setReceiver(receiver);
        }
    }

    public ArrayList<String> getReceivers() {
        return receivers;
    }

    public CallMessageCallback getThreadType() {
        return getType();
    }

    public void setThreadType(CallMessageCallback type) {
        setType(type);
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public ReceiptStatus getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(ReceiptStatus receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** 0 normal, 1 a seen receipt (it reports the status seen), -1 not to be stored by the server. */
    public void setDeliveryMode(int deliveryMode) {
        this.deliveryMode = deliveryMode;
        if (deliveryMode == 1) receiptStatus = ReceiptStatus.seen;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setOaId(String oaId) {
        this.oaId = oaId;
    }

    public void setOaName(String oaName) {
        this.oaName = oaName;
    }

    public int getReaction() {
        return reaction;
    }

    public int getOtherReaction() {
        return otherReaction;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public void setOtherReaction(int otherReaction) {
        this.otherReaction = otherReaction;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toXml() {
        String message = super.toXml();
        StringBuilder extra = new StringBuilder();
        extra.append("<received xmlns=\"urn:xmpp:receipts\" type=\"").append(deliveryType.name()).append('"');
        if (receiptStatus != null) {
            extra.append(" status=\"").append(receiptStatus.name()).append('"');
        }
        extra.append(" mode=\"").append(deliveryMode).append('"');
        if (notify) {
            extra.append(" notify=\"1\"");
        }
        if (reaction >= 0) {
            extra.append(" reaction=\"").append(reaction).append('"');
        }
        if (otherReaction >= 0) {
            extra.append(" other_reaction=\"").append(otherReaction).append('"');
        }
        extra.append('>');
        // the id of the message it answers: its own, as the app sends receipts, unless told apart
        String answered = TextUtils.isEmpty(receiptId) ? getPacketId() : receiptId;
        if (!TextUtils.isEmpty(answered)) {
            extra.append("<id>").append(Packet.xmlEscape(answered)).append("</id>");
        }
        for (String receiver : receivers) {
            extra.append("<to>").append(Packet.xmlEscape(receiver)).append("</to>");
        }
        if (!TextUtils.isEmpty(caption)) {
            extra.append("<caption>").append(Packet.xmlEscape(caption)).append("</caption>");
        }
        if (!TextUtils.isEmpty(oaId)) {
            extra.append("<oa id=\"").append(Packet.xmlEscape(oaId)).append("\">")
                    .append(Packet.xmlEscape(oaName)).append("</oa>");
        }
        if (!TextUtils.isEmpty(signature)) {
            extra.append("<signature>").append(Packet.xmlEscape(signature)).append("</signature>");
        }
        extra.append("</received>");
        int end = message.lastIndexOf("</message>");
        return end < 0 ? message : message.substring(0, end) + extra + "</message>";
    }
}
