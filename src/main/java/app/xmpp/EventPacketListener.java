/*
 * Forwards every chat packet to the message manager, which is read from the application on each
 * call. The cast assumes only ChatPacketFilter packets are routed here; any other type throws
 * ClassCastException.
 */
package app.xmpp;

import com.jalrolix.mocha.app.ApplicationController;

import org.jivesoftware.smack.packet.Packet;

import org.jivesoftware.smack.PacketListener;

import app.call.model.ChatPacketFilter;

public class EventPacketListener implements PacketListener {

    private final ApplicationController application;

    public EventPacketListener(ApplicationController application) {
        this.application = application;
    }

    @Override
    public void processPacket(Packet packet) {
        ChatPacketFilter chatPacketFilter = (ChatPacketFilter) packet;
        application.getMessageManager().processReceivedPacket(application, chatPacketFilter);
    }
}
