package app.xmpp;

import com.jalrolix.mocha.app.ApplicationController;

import app.call.model.CallMessageHandler;
import app.message.MessageManager;

/**
 * Hands a message that arrived outside the live connection (e.g. fetched with an official
 * account's actions) to the message manager, by the kind of conversation it belongs to.
 */
public class IncomingMessageProcessor {

    private final MessageManager manager;

    public IncomingMessageProcessor(MessageManager manager) {
        this.manager = manager;
    }

    public void processIncomingChatMessage(ApplicationController app, CallMessageHandler message) {
        manager.processReceivedPacket(app, message);
    }

    public void processIncomingGroupMessage(ApplicationController app, CallMessageHandler message) {
        manager.processReceivedPacket(app, message);
    }

    public void processIncomingRoomMessage(ApplicationController app, CallMessageHandler message) {
        manager.processReceivedPacket(app, message);
    }
}
