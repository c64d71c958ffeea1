/*
 * Answers group chat messages with a delivered receipt and hands every other group packet to the
 * media manager. Each packet is cast to GroupPacketFilter. For a normal message with a group id, a
 * DeliveryMessage is built whose receipt id is the incoming packet id. It is sent over the chat
 * client to the sender's full address, unless the sender's number is the account's own.
 */
package app.xmpp;

import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;

import app.call.model.GroupPacketFilter;
import org.jivesoftware.smack.packet.Packet;
import app.call.model.DeliveryMessage;
import app.call.model.CallMessageHandler;

import org.jivesoftware.smack.PacketListener;

import app.chat.ChatManager;

import app.util3.LogHelper;

public class DeliveryReceiptListener implements PacketListener {
    private static final String TAG = "DeliveryReceiptListener";
    private final ApplicationController application;

    private final MessageManager messageHandler;

    public DeliveryReceiptListener(ApplicationController application) {
        this.application = application;
        messageHandler = application.getMessageManager();
    }

    @Override
    public void processPacket(Packet packet) {
        LogHelper.logVerbose(TAG, packet.toXML() + "");
        GroupPacketFilter groupPacketFilter = (GroupPacketFilter) packet;
        if (groupPacketFilter.getType() == CallMessageHandler.CallMessageCallback.normal
                && groupPacketFilter.getGroupId() != null) {
            String to = groupPacketFilter.getFrom();
            // Only the part before '@' of the sender address is compared with the account phone
            // number; for "12345@host/res" it is "12345".
            String phoneFrom = to.split("@")[0];
            DeliveryMessage deliveryMessage = new DeliveryMessage();
            deliveryMessage.setEventType(CallMessageHandler.ChatEventType.event);
            deliveryMessage.setReceiptStatus(DeliveryMessage.ReceiptStatus.delivered);
            deliveryMessage.setPacketId(ChatManager.getInstance().generatePacketId(deliveryMessage.getEventType().toString(), deliveryMessage.getReceiptStatus().toString()));
            // The receipt id ties the receipt to the message it acknowledges; the receipt's own
            // packet id was generated from its event type and status.
            deliveryMessage.setReceiptId(groupPacketFilter.getPacketId());
            deliveryMessage.setGroupId(groupPacketFilter.getGroupId());

            // mine send delivery to group -> ignore
            String myNumber = application.getAccountManager().getPhoneNumber();
            // A null account number never matches, so in that case the receipt is sent.
            if (myNumber != null && myNumber.equals(phoneFrom)) {
                return;
            }
            // send delivery
            deliveryMessage.setTo(to);
            application.getChatClient().sendXmppPacket(deliveryMessage);
        } else {
            // Packets that are not of normal type or have no group id are passed on here instead
            // of being acknowledged.
            messageHandler.getMediaManager().handlePacket(application, groupPacketFilter);
        }
    }
}
