/*
 * Checks both directions of the typing signal in a person chat. Putting text in the input box must
 * send exactly one typing packet to the friend. A typing packet from the friend must show the
 * typing label in the open chat, and the label must go away on its own. Outgoing traffic is
 * captured by a sending listener that reflection attaches to the app's own XMPP connection.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: typing in the chat screen tells the friend; the friend's typing shows in the open chat for a while. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void typingGoesToTheFriendAndTheFriendsTypingShowsInTheChat() throws Exception {
        ApplicationController app = Jobs.connect("0912300181");
        friend = Jobs.xmppClient("0912300182");
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");
        // what goes out from here (the receipt of the friend's first message went before)
        List<String> sent = new CopyOnWriteArrayList<>();
        // Reads the private field named `connection` from the XMPP manager object. If that field
        // is renamed, `getDeclaredField` throws `NoSuchFieldException` and the test fails before
        // any checks run.
        java.lang.reflect.Field field = app.getXmppManager().getClass().getDeclaredField("connection");
        field.setAccessible(true);
        ((XMPPConnection) field.get(app.getXmppManager())).addPacketSendingListener(p -> sent.add(p.toXML()), null);
        // Only `Message` packets are collected, so other packet types reaching the friend do not
        // fill the inbox.
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));

        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Chờ chút");
        // Setting the text is the only trigger here, and no send button is tapped. The typing
        // event therefore has to come from the text change itself.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend got the typing event", got);
        assertTrue(got.getFrom().startsWith("0912300181@reeng"));
        // The typing event arrives as a message carrying a receipts extension whose `type`
        // attribute is "error".
        assertEquals("error", ((DefaultPacketExtension) got.getExtension("received", "urn:xmpp:receipts")).getValue("type"));
        // One `setText` must produce exactly one outgoing packet. A second packet would mean the
        // typing signal is repeated or something else was sent.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("subtype=\"typing\"") && sent.get(0).contains("<to>0912300182@reeng/reeng</to>"));

        String typing = app.getString(R.string.typing);
        // The label is checked as absent first, so its later appearance can only come from the
        // friend's packet.
        assertFalse(AppStart.texts(chat).contains(typing));
        Jobs.send(friend, "<message to=\"0912300181@reeng/reeng\" type=\"chat\" subtype=\"typing\">"
                + "<received xmlns=\"urn:xmpp:receipts\" type=\"error\" mode=\"0\"></received></message>");
        assertTrue("the friend's typing shows", Jobs.idleUntil(() -> AppStart.texts(chat).contains(typing)));
        // Advances 6 seconds of looper time without real waiting. The label must have been hidden
        // by a delayed task posted within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse("and goes after a while", AppStart.texts(chat).contains(typing));
    }
}
