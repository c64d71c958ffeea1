/*
 * Checks that a message timer chosen in a person chat is sent with each message and that timed
 * messages in both directions disappear from the screen and from the message store after their
 * time. The test signs in, opens a chat with a second XMPP client, picks the timer through the
 * attach dialog, sends a text, and takes the friend's timed reply. It then sends a seen receipt
 * for its own message and polls the screen on the wall clock with `within`. The `friend`
 * connection is kept in a field so `tearDown` can close it even when an assertion fails midway.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import app.message.MessageManager;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.WheelView;
import com.jalrolix.mocha35.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: timed messages. The timer set for a person chat travels with each message; a message goes
 * from the screen and the store once its time is up, counted from when it is seen.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedMessageTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so the friend's connection opened in the
        // test does not stay open into the next test.
        Jobs.disconnect(friend);
    }

    @Test
    public void timedMessagesGoFromScreenAndStoreWhenTheirTimeIsUpBothWays() throws Exception {
        ApplicationController app = Jobs.connect("0912300201");
        friend = Jobs.xmppClient("0912300202");
        MessageManager messages = app.getMessageManager();
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");

        Jobs.tap(chat.findViewById(R.id.person_chat_detail_attach));
        Jobs.tap(chat.findViewById(R.id.attach_timed_msg));
        Dialog timer = ShadowDialog.getLatestDialog();
        ((WheelView) timer.findViewById(R.id.pickerTimer)).setSeletion(1);   // "10 s", as the wheel stops there
        Jobs.tap(timer.findViewById(R.id.btnSetTimer));
        // The notice text is built from the same two string resources that the chat uses, so it
        // matches in any locale.
        assertTrue("the chat tells the timer", Jobs.idleUntil(() -> AppStart.texts(chat).contains(chat.getString(R.string.timed_msg_notify, chat.getString(R.string.timed_msg_10s)))));

        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Đọc xong là mất");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        // Drains the main looper so the send queued by the tap runs before the inbox is read.
        shadowOf(Looper.getMainLooper()).idle();
        // `nextResult` waits at most 10000 ms and returns null on timeout, which the next
        // assertion reports.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend got the message", got);
        // The timer is carried as a `read_time` element holding the seconds: the 10 s choice comes
        // out as the string "10".
        assertEquals("10", Jobs.element(got, "read_time"));
        // The packet id is kept because the seen receipt and the later store lookups both refer to
        // the message by it.
        String mine = got.getPacketID();

        Jobs.send(friend, "<message id=\"pkt-t-1\" to=\"0912300201@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>Tin nhắn tự huỷ</body><read_time>10</read_time></message>");
        assertTrue("the friend's message shows", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Tin nhắn tự huỷ")));
        // A receipt of type "seen" that names `mine` marks my message as seen, and the countdown
        // runs from that point.
        Jobs.send(friend, "<message id=\"rc-t-1\" to=\"0912300201@reeng/reeng\" type=\"chat\"><received xmlns=\"urn:xmpp:receipts\""
                + " type=\"seen\" status=\"seen\" mode=\"0\"><id>" + mine + "</id></received></message>");
        assertTrue("seen", Jobs.idleUntil(() -> messages.findMessageByPacketId(mine).getStatus() == MessageManager.ChatStatus.SEEN));

        // For the first 5 seconds both texts must stay on the screen. The condition turns true as
        // soon as either text goes, so `within` returns early and the assertion fails.
        assertFalse("none goes before its time", within(5, () -> !AppStart.texts(chat).contains("Tin nhắn tự huỷ")
                || !AppStart.texts(chat).contains("Đọc xong là mất")));
        // Both texts get up to 10 more seconds, which is about 15 s after the seen receipt in
        // total. That gives slack around the 10 s timer.
        assertTrue("both leave the screen", within(10, () -> !AppStart.texts(chat).contains("Tin nhắn tự huỷ")
                && !AppStart.texts(chat).contains("Đọc xong là mất")));
        // Gone from the screen is not enough: the store lookup by packet id must also find
        // nothing.
        assertNull("and the store", messages.findMessageByPacketId("pkt-t-1"));
        assertNull(messages.findMessageByPacketId(mine));
    }

    /** Runs the device until done or the seconds are up (the countdown reads the wall clock, so they pass for real). */
    private static boolean within(int seconds, BooleanSupplier done) throws InterruptedException {
        // With 5 seconds, `end` is now + 5000 ms and each pass takes at least 100 ms, so the loop
        // runs at most about 50 times. It stops at the first pass where `done` holds.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Advances Robolectric's looper clock by the same 100 ms, so posted UI work keeps pace
            // with the real time being slept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Checks `done` once more after the loop. A loop that ran out of time can still report
        // success if the last idle made the condition true.
        return done.getAsBoolean();
    }
}
