package app.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;

import org.jivesoftware.smack.packet.Packet;

import app.call.model.CallMessageHandler;
import app.call.model.ChatPacketFilter;
import app.call.model.GroupPacketFilter;
import app.call.model.MusicMessage;
import packet.CallPacket;

/**
 * Message stanzas other than one-to-one and group messages (which have their own listeners):
 * official-account, room and event messages go to the message manager; an answer to a music
 * request, and a friend's leave of a music session, go to the music session.
 */
public class MessageListener implements org.jivesoftware.smack.PacketListener {

    private final ApplicationController application;
    /** The music session and its player run on the main thread. */
    private final Handler main = new Handler(Looper.getMainLooper());

    public MessageListener(ApplicationController application) {
        this.application = application;
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof CallMessageHandler) || packet instanceof ChatPacketFilter
                || packet instanceof GroupPacketFilter) {
            return;
        }
        if (packet instanceof CallPacket) {
            String from = packet.getFrom();
            application.getReportManager().onCallPacketReceived(from == null ? null : from.split("@")[0],
                    ((CallPacket) packet).getCallData());
            return;
        }
        CallMessageHandler message = (CallMessageHandler) packet;
        if (message.getEventType() == CallMessageHandler.ChatEventType.music_action_response
                && message instanceof PacketBuilder.ContentPacket) {
            // the answer to one of this account's music requests, named by its first extra
            MusicMessage answer = new MusicMessage();
            answer.setRequestId(((PacketBuilder.ContentPacket) message).getValue("extra1"));
            answer.setSenderJid(((PacketBuilder.ContentPacket) message).getValue("extra2"));
            main.post(() -> application.getMediaManager().onMessageResponse(answer, message.getFrom().split("@")[0], null));
            return;
        }
        if (message.getEventType() == CallMessageHandler.ChatEventType.music_leave
                && message instanceof PacketBuilder.ContentPacket) {
            // the friend left a music session, named by its music id: before joining, that declines my invite
            main.post(() -> application.getMediaManager().onInviteDeclined(((PacketBuilder.ContentPacket) message).getValue("extra2"),
                    message.getFrom().split("@")[0]));
            return;
        }
        if (message.getType() == CallMessageHandler.CallMessageCallback.offical) {
            application.getMessageManager().processIncomingOfficialMessage(application, message);
        } else {
            application.getMessageManager().processReceivedPacket(application, message);
        }
    }
}
