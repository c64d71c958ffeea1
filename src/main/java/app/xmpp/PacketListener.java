package app.xmpp;

import com.jalrolix.mocha.app.ApplicationController;

import org.jivesoftware.smack.packet.Packet;

import app.call.model.JsonStreamReader;
import app.helper.GameEventPublisher;

/**
 * Presence stanzas: a contact's state (online, status, avatar ...) goes to the contacts, a feed
 * presence to the feed, a room's presence to the music session, and a live game's counters to the
 * game's screen.
 */
public class PacketListener implements org.jivesoftware.smack.PacketListener {

    private final ApplicationController application;

    public PacketListener(ApplicationController application) {
        this.application = application;
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof JsonStreamReader)) {
            return;
        }
        JsonStreamReader presence = (JsonStreamReader) packet;
        if (presence.getIdGame() != null) {
            GameEventPublisher.getInstance(application).postGameEvent(presence);
        } else if (presence.getFeedData() != null) {
            application.getInviteManager().onFeedPresenceReceived(presence);
        } else if (presence.getRoomName() != null) {
            application.getMediaManager().applyThreadState(presence);
        } else if (presence.getJsonContent() != null) {
            application.getContactManager().updateContactAfterPresenceV3(presence);
        } else {
            application.getContactManager().updateContactAfterPresence(presence);
        }
    }
}
