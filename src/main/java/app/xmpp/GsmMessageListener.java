/*
 * Logs each error response received over XMPP and passes it to the message manager. The manager
 * reference is taken once in the constructor, so a manager set on the application later is not
 * seen. A packet that is not an ErrorResponse makes the cast throw ClassCastException.
 */
package app.xmpp;

import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;

import app.call.model.ErrorResponse;

import org.jivesoftware.smack.packet.Packet;

import org.jivesoftware.smack.PacketListener;

import app.util3.LogHelper;

public class GsmMessageListener implements PacketListener {
    private final ApplicationController application;
    private final MessageManager messageHandler;

    public GsmMessageListener(ApplicationController application) {
        this.application = application;
        messageHandler = application.getMessageManager();
    }

    @Override
    public void processPacket(Packet packet) {
        ErrorResponse errorResponse = (ErrorResponse) packet;
        LogHelper.logVerbose("GSMMessageListener", errorResponse.toXml() + "");
        messageHandler.onErrorReceived(errorResponse);
    }
}
