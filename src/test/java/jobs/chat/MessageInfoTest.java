/*
 * Checks that the info screen of a sent message moves from sent to delivered to seen as the
 * friend's receipts arrive over XMPP. The test sends a text from the chat and takes its packet id
 * from the friend's inbox. For each state it then sends a receipt with receipt(), waits for the
 * stored status to change, and rebuilds the info screen with info() to compare its texts.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.helper.TimeUtils;
import app.message.MessageManager;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.MessageDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the info of a sent message shows its delivered, then seen state, as the friend's receipts come back over XMPP. */
@RunWith(RobolectricTestRunner.class)
public class MessageInfoTest {

    /**
     * The one friend connection of the test, closed in tearDown.
     */
    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    private static void receipt(XMPPConnection friend, String type, String packetId) {
        // The receipt is addressed to the number this file's test signs in with. Its own id is rc-
        // plus the type, and the acknowledged packet id goes in the id child.
        Jobs.send(friend, "<message id=\"rc-" + type + "\" to=\"0912300201@reeng/reeng\" type=\"chat\"><received xmlns=\"urn:xmpp:receipts\""
                + " type=\"" + type + "\" status=\"" + type + "\" mode=\"0\"><id>" + packetId + "</id></received></message>");
    }

    /** A tap on the sent text opens its info; the texts the screen shows (the friend heads it). */
    private static List<String> info(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // Taps the text of the newest row, which is my sent message.
        Jobs.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_text_content));
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertNotNull("the info screen opens", opened);
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the screen is built from that intent and
        // set up here; the idle that follows lets it fill in its texts.
        MessageDetailActivity screen = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return AppStart.texts(screen);
    }

    @Test
    public void theInfoOfASentMessageShowsItSentDeliveredThenSeen() throws Exception {
        ApplicationController app = Jobs.connect("0912300201");
        friend = Jobs.xmppClient("0912300202");
        MessageManager messages = app.getMessageManager();
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Đã nhận hàng chưa?");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 10 s for the friend to receive the text.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend got the message", got);
        ChatMessage2 sent = messages.findMessageByPacketId(got.getPacketID());
        // The expected time suffix is a space followed by the message's formatted timestamp. It
        // stays the same across all three states because only the status changes.
        String time = " " + TimeUtils.formatTime(sent.getTimestamp());
        // The screen shows two texts: the friend's number as its head, then the state label with
        // the time.
        assertEquals(Arrays.asList("0912300202", app.getString(R.string.sent) + time), info(chat));

        receipt(friend, "delivered", got.getPacketID());
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId(got.getPacketID()).getStatus() == MessageManager.ChatStatus.DELIVERED));
        assertEquals(Arrays.asList("0912300202", app.getString(R.string.delivered) + time), info(chat));

        receipt(friend, "seen", got.getPacketID());
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId(got.getPacketID()).getStatus() == MessageManager.ChatStatus.SEEN));
        assertEquals(Arrays.asList("0912300202", app.getString(R.string.seen) + time), info(chat));
    }
}
