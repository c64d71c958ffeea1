// Stand-in for the connection class of the app's patched Smack fork: not part of upstream Smack
// and not the real fork. Upstream XMPPConnection (Smack 3.2.1) plus the fork's calls: built with
// an Android Context, logs in by token on connect when the configuration holds credentials (a
// closed connection drops its own), and takes the fork's long login, whose refusal comes as an
// XMPPError (a wrong code: 401 not-authorized). The fork's extra login fields are kept on the configuration; the
// upstream login sends user, secret and resource only (a change of number puts its fields in the secret). Like the fork's packet reader, it reads the
// IQs of the app's own namespaces into the app's packet classes (IQ_READERS below): listeners and
// collectors of this connection get the app's packet in place of upstream's; an answer to one of
// the app's IQs that no reader takes reaches the app's collector as an IqPacket (ErrorIq if refused).
// Message stanzas are read the same way into the app's message packets (readMessage), and a live
// game's counters (a presence with a reeng:game element) into its presence packet (readGame).
package org.jivesoftware.smack;

import android.content.Context;

import app.call.iq.CallFilter;
import app.call.model.BonusPointsIq;
import app.call.model.CallMessageHandler;
import app.call.model.DeliveryMessage;
import app.call.model.ErrorIq;
import app.call.model.IqPacket;
import app.call.model.IqRequest;
import app.call.model.JsonStreamReader;
import app.call.model.XmppError;
import app.xmpp.PacketBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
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
        // the daily online reward (CydeNexManager): the points earned and the day's claims before it
        addIqReader("query", "reeng:iq:bonus", parser -> {
            BonusPointsIq bonus = new BonusPointsIq();
            int depth = parser.getDepth();
            for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "earned".equals(parser.getName())) bonus.setEarnedPoints(Integer.parseInt(parser.nextText().trim()));
                else if (event == XmlPullParser.START_TAG && "total".equals(parser.getName())) bonus.setTotalPoints(Integer.parseInt(parser.nextText().trim()));
            }
            return bonus;
        });
        // the answer to a group request (MessageManager.sendGroupRequest) and the server's config
        // (XmppManager.loadConfig): their fields, as a request carries them
        for (String namespace : new String[]{"reeng:iq:group", "reeng:iq:config"}) {
            addIqReader("query", namespace, parser -> {
                IqRequest answer = new IqRequest(namespace);
                int depth = parser.getDepth();
                for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) answer.addParam(parser.getName(), parser.nextText());
                }
                return answer;
            });
        }
    }

    /** The message's values that ContentPacket keeps by name (a location, a contact's number, a file, a voice mail's length, a timed message's seconds, a sealed text's mark, a lucky-money gift's amount, a new poll's id, a group notice's group: its name, avatar stamp, members and admins, and a music message's extras: the request a music answer answers and its music id). */
    private static final String[] VALUES = {"lat", "lng", "number", "file_name", "file_size", "duration", "read_time", "target_id_e2e", "amount", "poll_id",
            "group_name", "avatar", "members", "admins", "extra1", "extra2"};

    /** The app's own elements of a message stanza, which upstream's message parser hands to providers. */
    static {
        List<String> elements = new ArrayList<>(Arrays.asList(
                "content_type", "timestamp", "media", "reply", "sticker_collection", "sticker_id", "subtype"));
        elements.addAll(Arrays.asList(VALUES));
        for (final String element : elements) {
            ProviderManager.getInstance().addExtensionProvider(element, "jabber:client",
                    (org.jivesoftware.smack.provider.PacketExtensionProvider) parser -> {
                        DefaultPacketExtension text = new DefaultPacketExtension(element, "jabber:client");
                        text.setValue("text", parser.nextText());
                        return text;
                    });
        }
        // the group a group message came from (the server names it as it relays the message to the members)
        ProviderManager.getInstance().addExtensionProvider("group", "jabber:client",
                (org.jivesoftware.smack.provider.PacketExtensionProvider) parser -> {
                    DefaultPacketExtension group = new DefaultPacketExtension("group", "jabber:client");
                    group.setValue("id", parser.getAttributeValue("", "id"));
                    int depth = parser.getDepth();
                    for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
                        // to the element's end tag
                    }
                    return group;
                });
        // a delivered / seen / reaction receipt (DeliveryMessage): its attributes and the id it answers
        ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts",
                (org.jivesoftware.smack.provider.PacketExtensionProvider) parser -> {
                    DefaultPacketExtension receipt = new DefaultPacketExtension("received", "urn:xmpp:receipts");
                    for (String name : new String[]{"type", "status", "reaction", "other_reaction"}) {
                        if (parser.getAttributeValue("", name) != null) {
                            receipt.setValue(name, parser.getAttributeValue("", name));
                        }
                    }
                    receipt.setValue("id", childText(parser, "id"));
                    return receipt;
                });
    }

    /** A message stanza as the app's packet: a receipt (DeliveryMessage) or a message with content. */
    private static Packet readMessage(Message message) {
        CallMessageHandler packet;
        DefaultPacketExtension receipt = (DefaultPacketExtension) message.getExtension("received", "urn:xmpp:receipts");
        if (receipt != null) {
            DeliveryMessage delivery = new DeliveryMessage();
            delivery.setDeliveryType(DeliveryMessage.DeliveryType.valueOf(receipt.getValue("type")));
            if (receipt.getValue("status") != null) {
                delivery.setReceiptStatus(DeliveryMessage.ReceiptStatus.valueOf(receipt.getValue("status")));
            }
            delivery.setReceiptId(receipt.getValue("id"));
            if (receipt.getValue("reaction") != null) delivery.setReaction(Integer.parseInt(receipt.getValue("reaction")));
            if (receipt.getValue("other_reaction") != null) delivery.setOtherReaction(Integer.parseInt(receipt.getValue("other_reaction")));
            packet = delivery;
        } else {
            PacketBuilder.ContentPacket content = new PacketBuilder.ContentPacket();
            content.setBody(message.getBody());
            content.setContentType(text(message, "content_type"));
            content.setMediaUrl(text(message, "media"));
            for (String value : VALUES) {
                content.setValue(value, text(message, value));
            }
            content.setReplyDetail(text(message, "reply"));
            content.setSticker(text(message, "sticker_collection"), text(message, "sticker_id"));
            String timestamp = text(message, "timestamp");
            content.setTimestamp(timestamp == null ? 0 : Long.parseLong(timestamp.trim()));
            packet = content;
        }
        DefaultPacketExtension group = (DefaultPacketExtension) message.getExtension("group", "jabber:client");
        packet.setGroupId(group == null ? null : group.getValue("id"));
        if (text(message, "subtype") != null) {
            packet.setEventType(CallMessageHandler.ChatEventType.fromValue(text(message, "subtype")));
        }
        packet.setPacketId(message.getPacketID());
        packet.setFrom(message.getFrom());
        packet.setReceiver(message.getTo());
        try {
            packet.setType(CallMessageHandler.CallMessageCallback.valueOf(message.getType().name()));
        } catch (IllegalArgumentException e) {
            packet.setType(CallMessageHandler.CallMessageCallback.normal);
        }
        return packet;
    }

    private static String text(Message message, String element) {
        DefaultPacketExtension extension = (DefaultPacketExtension) message.getExtension(element, "jabber:client");
        return extension == null ? null : extension.getValue("text");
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

    /** The fork's call-data extension: a message's call element, whose text is the signalling item. */
    static {
        ProviderManager.getInstance().addExtensionProvider("call", "jabber:client",
                (org.jivesoftware.smack.provider.PacketExtensionProvider) parser -> {
                    org.jivesoftware.smack.packet.DefaultPacketExtension call =
                            new org.jivesoftware.smack.packet.DefaultPacketExtension("call", "jabber:client");
                    call.setValue("data", parser.nextText());
                    return call;
                });
    }

    /** A message carrying call data, as the app's call packet. */
    private static Packet readCall(org.jivesoftware.smack.packet.Message message) {
        packet.CallPacket call = new packet.CallPacket();
        call.setPacketId(message.getPacketID());
        call.setFrom(message.getFrom());
        call.setReceiver(message.getTo());
        call.setCallData(((org.jivesoftware.smack.packet.DefaultPacketExtension)
                message.getExtension("call", "jabber:client")).getValue("data"));
        return call;
    }

    /** A presence with a live game's counters (a game event), as the app's presence packet. */
    private static Packet readGame(Presence presence) {
        DefaultPacketExtension game = (DefaultPacketExtension) presence.getExtension("game", "reeng:game");
        JsonStreamReader event = new JsonStreamReader(JsonStreamReader.PresenceType.available);
        event.setFrom(presence.getFrom());
        event.setIdGame(game.getValue("id"));
        event.setPlayNumb(Long.parseLong(game.getValue("play")));
        event.setViewNumb(Long.parseLong(game.getValue("view")));
        return event;
    }

    private static Packet read(Packet packet) {
        if (packet instanceof org.jivesoftware.smack.packet.Message
                && packet.getExtension("call", "jabber:client") != null) {
            return readCall((org.jivesoftware.smack.packet.Message) packet);
        }
        if (packet instanceof Message) return readMessage((Message) packet);
        if (packet instanceof Presence && packet.getExtension("game", "reeng:game") != null) {
            return readGame((Presence) packet);
        }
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
            // a login of type "changenumber" (XmppManager passes the type where the fork takes the
            // language) sends its type, the code, and the account's current number and token
            try {
                login(username, "changenumber".equals(language) ? language + " " + password + " " + phone + " " + cloudToken
                        : password, resource);
            } catch (XMPPException e) {
                // the fork hands on the server's refusal as its error: a wrong code or token (SASL's
                // not-authorized) is an XMPPError of code 401, which the app's login labels
                if (e.getXMPPError() == null && String.valueOf(e.getMessage()).endsWith("not-authorized")) {
                    throw new XMPPException(e.getMessage(), new XMPPError(XMPPError.Condition.not_authorized));
                }
                throw e;
            }
        }
    }

    /**
     * The fork's reader takes a message's subtype attribute (the event it carries, as typing);
     * upstream's parser drops the attributes it does not know, so the stream read hands the
     * subtype on as the message's first element, which the "subtype" provider above reads.
     */
    @Override
    protected void initDebugger() {
        super.initDebugger();
        reader = new SubtypeReader(reader);
    }

    private class SubtypeReader extends java.io.Reader {
        private static final java.util.regex.Pattern MESSAGE = java.util.regex.Pattern.compile("<message(\\s[^>]*)?>");
        private static final java.util.regex.Pattern SUBTYPE = java.util.regex.Pattern.compile("\\ssubtype=(['\"])([^'\"]*)\\1");
        private final java.io.Reader in;
        /** Read but not handed on: from a tag's start whose end is still to come. */
        private final StringBuilder held = new StringBuilder();
        private final StringBuilder ready = new StringBuilder();

        SubtypeReader(java.io.Reader in) {
            this.in = in;
        }

        @Override
        public int read(char[] buf, int off, int len) throws java.io.IOException {
            char[] chunk = new char[4096];
            while (ready.length() == 0) {
                int n = in.read(chunk);
                if (n < 0) {
                    ready.append(held);
                    held.setLength(0);
                    if (ready.length() == 0) return -1;
                    break;
                }
                held.append(chunk, 0, n);
                int end = held.lastIndexOf("<") > held.lastIndexOf(">") ? held.lastIndexOf("<") : held.length();
                java.util.regex.Matcher tag = MESSAGE.matcher(held.substring(0, end));
                int from = 0;
                while (tag.find()) {
                    ready.append(held, from, tag.end());
                    java.util.regex.Matcher subtype = SUBTYPE.matcher(tag.group());
                    if (!tag.group().endsWith("/>") && subtype.find()) {
                        ready.append("<subtype>").append(subtype.group(2)).append("</subtype>");
                    }
                    from = tag.end();
                }
                ready.append(held, from, end);
                held.delete(0, end);
            }
            int n = Math.min(len, ready.length());
            ready.getChars(0, n, buf, off);
            ready.delete(0, n);
            return n;
        }

        /**
         * Closes the socket before the reader (upstream's shutdown closes it after): the packet
         * reader's read holds the reader's lock until the stream ends, so a server that does not
         * answer the close, or Smack's writer that never sends it, would keep the close waiting.
         */
        @Override
        public void close() throws java.io.IOException {
            socket.close();
            in.close();
        }
    }

    /**
     * Closes the connection and drops the login it was made with (a user and token or code) from
     * the configuration, which the app keeps for its next connection: a connect by token sets its
     * own login, and a login by code first connects without one (XmppManager.connectAnonymously).
     */
    @Override
    public synchronized void disconnect(Presence unavailablePresence) {
        configuration.setUsername(null);
        configuration.setPassword(null);
        super.disconnect(unavailablePresence);
    }

    /** Sends the given (unavailable) presence stanza, then closes the connection. */
    public void disconnect(Packet unavailablePresence) {
        if (isConnected() && unavailablePresence != null) {
            sendPacket(unavailablePresence);
        }
        disconnect();
    }
}
