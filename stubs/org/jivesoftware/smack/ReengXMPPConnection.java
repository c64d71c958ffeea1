// Stand-in for the connection class of the app's patched Smack fork: not part of upstream Smack
// and not the real fork. Upstream XMPPConnection (Smack 3.2.1) plus the fork's calls: built with
// an Android Context, logs in by token on connect when the configuration holds credentials, and
// takes the fork's long login. The fork's extra login fields are kept on the configuration; the
// upstream login sends user, secret and resource only. Like the fork's packet reader, it reads the
// IQs of the app's own namespaces into the app's packet classes (IQ_READERS below): listeners and
// collectors of this connection get the app's packet in place of upstream's; an answer to one of
// the app's IQs that no reader takes reaches the app's collector as an IqPacket (ErrorIq if refused).
package org.jivesoftware.smack;

import android.content.Context;

import app.call.iq.CallFilter;
import app.call.model.ErrorIq;
import app.call.model.IqPacket;
import app.call.model.XmppError;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class ReengXMPPConnection extends XMPPConnection {

    /** Reads an IQ's child element (the parser stands on its start tag; leave it on its end tag). */
    public interface IqReader {
        IqPacket read(XmlPullParser parser) throws Exception;
    }

    /** The app's IQ types, by "element namespace" of the IQ's child: one line each. */
    private static final Map<String, IqReader> IQ_READERS = new ConcurrentHashMap<>();

    static {
        // the account's token, pushed by the server after a login by code and on renewal (TokenListener)
        addIqReader("query", "reeng:iq:token", parser -> {
            CallFilter token = new CallFilter();
            token.setToken(childText(parser, "token"));
            return token;
        });
    }

    public static void addIqReader(final String element, final String namespace, final IqReader reader) {
        IQ_READERS.put(element + " " + namespace, reader);
        ProviderManager.getInstance().addIQProvider(element, namespace,
                (org.jivesoftware.smack.provider.IQProvider) parser -> new AppIQ(reader.read(parser)));
    }

    /** The text of the named child of the element the parser stands on; the parser ends on that element's end tag. */
    public static String childText(XmlPullParser parser, String child) throws Exception {
        String text = null;
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            if (event == XmlPullParser.START_TAG && child.equals(parser.getName()) && text == null) {
                text = parser.nextText();
            }
        }
        return text;
    }

    /** Carries an app packet through upstream's reader, which only hands on its own IQ class. */
    private static class AppIQ extends IQ {
        private final IqPacket packet;

        AppIQ(IqPacket packet) {
            this.packet = packet;
        }

        IqPacket unwrap() {
            packet.setPacketID(getPacketID());
            packet.setFrom(getFrom());
            packet.setTo(getTo());
            packet.setType(IqPacket.PacketType.fromString(getType().toString()));
            return packet;
        }

        @Override
        public String getChildElementXML() {
            return packet.getChildElementXml();
        }
    }

    private static Packet read(Packet packet) {
        return packet instanceof AppIQ ? ((AppIQ) packet).unwrap() : packet;
    }

    private final ReengConnectionConfiguration configuration;

    public ReengXMPPConnection(ReengConnectionConfiguration config, Context context) {
        super(config);
        this.configuration = config;
    }

    /** Ids of the app's own IQs sent on this connection. */
    private final Set<String> appIqIds = ConcurrentHashMap.newKeySet();

    @Override
    public void sendPacket(Packet packet) {
        if (packet instanceof IqPacket) appIqIds.add(packet.getPacketID());
        super.sendPacket(packet);
    }

    /** An answer to one of the app's IQs that no reader took (e.g. an empty result) as the app's IqPacket. */
    private Packet answer(Packet packet) {
        if (!(packet instanceof IQ) || !appIqIds.contains(packet.getPacketID())) return packet;
        IQ iq = (IQ) packet;
        IqPacket answer = new IqPacket();
        if (iq.getError() != null) {
            ErrorIq error = new ErrorIq();
            error.setXmppError(new XmppError(iq.getError().getCode(), iq.getError().getCondition(), iq.getError().getMessage()));
            answer = error;
        }
        answer.setPacketID(iq.getPacketID());
        answer.setFrom(iq.getFrom());
        answer.setTo(iq.getTo());
        answer.setType(IqPacket.PacketType.fromString(iq.getType().toString()));
        return answer;
    }

    @Override
    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter) {
            @Override
            protected synchronized void processPacket(Packet packet) {
                super.processPacket(answer(read(packet)));
            }
        };
        collectors.add(collector);
        return collector;
    }

    @Override
    public void addPacketListener(final PacketListener listener, final PacketFilter filter) {
        if (listener == null) throw new NullPointerException("Packet listener is null.");
        recvListeners.put(listener, new ListenerWrapper(packet -> listener.processPacket(read(packet)),
                filter == null ? null : packet -> filter.accept(read(packet))));
    }

    /** Connects; when the configuration holds a user and token, also logs in with them. */
    @Override
    public void connect() throws XMPPException {
        super.connect();
        String username = configuration.getUsername();
        String password = configuration.getPassword();
        if (username != null && password != null && !isAuthenticated()) {
            // the server's SASL mechanisms come after the stream opens; without them Smack would
            // try the old jabber:iq:auth login, which the server refuses
            for (int i = 0; i < 250 && !getSASLAuthentication().hasNonAnonymousAuthentication(); i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            login(username, password, configuration.getResource());
        }
    }

    /** The fork's login: stores the client details on the configuration, then logs in. */
    public synchronized void login(String username, String password, String resource, String language,
                                   String revision, String fullName, String phone, String cloudToken,
                                   String code, String userPassword) throws XMPPException {
        configuration.setUsername(username);
        configuration.setPassword(password);
        configuration.setResource(resource);
        configuration.setRevision(revision);
        configuration.setFullName(fullName);
        configuration.setCode(code);
        configuration.setUserPassword(userPassword);
        if (!isConnected()) {
            super.connect();
        }
        if (!isAuthenticated()) {
            login(username, password, resource);
        }
    }

    /** Sends the given (unavailable) presence stanza, then closes the connection. */
    public void disconnect(Packet unavailablePresence) {
        if (isConnected() && unavailablePresence != null) {
            sendPacket(unavailablePresence);
        }
        disconnect();
    }
}
