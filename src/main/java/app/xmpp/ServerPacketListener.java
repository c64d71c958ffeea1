/*
 * Logs each server packet and passes it as an ErrorIq to the message manager's onErrorIqReceived.
 * Only the manager is kept from the application, read once at construction. A packet of any other
 * type makes the cast throw ClassCastException.
 */
package app.xmpp;

import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;

import app.call.model.ErrorIq;
import org.jivesoftware.smack.packet.Packet;

import org.jivesoftware.smack.PacketListener;

import app.util3.LogHelper;

public class ServerPacketListener implements PacketListener {
    private static final String TAG = "ServerPacketListener";
    private final MessageManager messageHandler;

    public ServerPacketListener(ApplicationController application) {
        messageHandler = application.getMessageManager();
    }

    @Override
    public void processPacket(Packet packet) {
        LogHelper.logVerbose(TAG, packet.toXML() + "");
        ErrorIq errorIq = (ErrorIq) packet;
        messageHandler.onErrorIqReceived(errorIq);
    }
}
