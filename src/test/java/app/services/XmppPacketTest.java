/*
 * Round-trips chat stanzas. A message built by PacketBuilder is serialised to XML, parsed back
 * with PacketParser, and compared field by field. A hand-written incoming stanza is passed to
 * MessageListener to check which thread stores it and with what fields. The parse helper places an
 * XmlPullParser on the root element before handing it over.
 */
package app.services;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import app.call.model.CallMessageHandler;
import app.message.MessageManager;
import app.xmpp.MessageListener;
import app.xmpp.PacketBuilder;
import app.xmpp.PacketParser;
import constants.MessageEnums;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** The chat stanzas: as the program builds them, as it reads them back, and where a received one goes. */
@RunWith(RobolectricTestRunner.class)
public class XmppPacketTest {

    private ApplicationController app;
    private MessageManager messages;

    @Before
    public void setUp() throws Exception {
        app = Services.ready();
        messages = app.getMessageManager();
    }

    private static PacketBuilder.ContentPacket parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // nextTag moves from the start of the document to the message element, so the parser
        // starts there.
        parser.nextTag();
        return (PacketBuilder.ContentPacket) PacketParser.parseMessage(parser, null, null, null);
    }

    @Test
    public void aMessageStanzaReadsBackToTheSameFields() throws Exception {
        ThreadModel thread = messages.createThread("84901000020", "An", MessageManager.TYPE_SOLO);
        // The text holds &, < and >, so the round trip checks that escaping on build is undone on
        // parse.
        ChatMessage2 message = Services.received(thread, "fish & <chips>");
        message.setContentText("pkt-20");
        message.setTimestamp(1700000000000L);

        CallMessageHandler built = messages.getPacketBuilder().buildReengMessage(message, thread);
        PacketBuilder.ContentPacket back = parse(built.toXml());

        assertEquals("pkt-20", back.getPacketId());
        // The receiver is the thread's number followed by @reeng/reeng.
        assertEquals("84901000020@reeng/reeng", back.getReceiver());
        assertEquals(CallMessageHandler.CallMessageCallback.chat, back.getType());
        assertEquals("the body is the message text", "fish & <chips>", back.getBody());
        // Serialising the parsed packet must give the same XML, so no field is lost or changed.
        assertEquals(built.toXml(), back.toXml());
    }

    @Test
    public void aReceivedChatMessageIsStoredInTheSendersThread() throws Exception {
        PacketBuilder.ContentPacket packet = parse("<message id=\"pkt-21\" from=\"84901000021@reeng/phone\""
                + " to=\"84900000004@reeng\" type=\"chat\"><content_type>text</content_type>"
                + "<body>hello there</body><timestamp>1700000000000</timestamp></message>");

        // Handles the packet as if it had arrived; the asserts below expect it to be stored in the
        // thread for the sender's number.
        new MessageListener(app).processPacket(packet);

        ThreadModel thread = messages.getThreadByNumber("84901000021");
        // One sort id means exactly one stored message.
        assertEquals(1, messages.getSortIdsOfThread(thread.getThreadId()).size());
        ChatMessage2 stored = thread.getMessages().get(0);
        assertEquals("hello there", stored.getText());
        assertEquals("pkt-21", stored.getPacketId());
        // The sender is the bare number, without the @reeng/phone part of the from address.
        assertEquals("84901000021", stored.getSender());
        assertEquals(MessageEnums.MessageDirection.received, stored.getDirection());
    }
}
