/*
 * Robolectric tests cover text chat with a second account on the XMPP server. They check an
 * outgoing text with its delivered and seen receipts, and a reply shown in the thread. They also
 * check incoming ids where one is a prefix of the other, replies typed into a notification, and
 * notifications cleared when the chat opens. Two tests check the "seen" receipts the app sends,
 * through sentBy: it reaches the app's own XMPP connection by reflection and records each outgoing
 * stanza as XML, so that seen receipts can be found by their subtype="event" and received markers.
 * The friend is kept in a field so that tearDown closes it after each test.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import android.widget.EditText;

import app.message.MessageManager;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.broadcast.ReplyNotificationReceiver;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 10: text chat on the chat screen with a second account on the XMPP server, a test's own
 * Smack client that speaks the app's message stanzas.
 */
@RunWith(RobolectricTestRunner.class)
public class TextChatTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aTextGoesToTheFriendItsReceiptsComeBackAndTheReplyShowsInTheThread() throws Exception {
        ApplicationController app = Jobs.connect("0912300101");
        friend = Jobs.xmppClient("0912300102");
        MessageManager messages = app.getMessageManager();
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");
        ThreadModel thread = messages.getThreadByNumber("0912300102");

        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Tối nay đi ăn phở nhé 🍜");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));

        // Waits up to 10 s for the first Message stanza in the friend's inbox.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend got the message", got);
        assertEquals("Tối nay đi ăn phở nhé 🍜", got.getBody());
        assertTrue(got.getFrom().startsWith("0912300101@reeng"));
        String packetId = got.getPacketID();
        // Before any receipt comes back, the stored message is only SENT.
        assertEquals("handed to the connection", MessageManager.ChatStatus.SENT, messages.findMessageByPacketId(packetId).getStatus());

        // A receipt in the urn:xmpp:receipts namespace names the message through its id child.
        // Delivered is sent first and waited for, then seen, so each status change is seen in
        // turn.
        Jobs.send(friend, "<message id=\"rc-1\" to=\"0912300101@reeng/reeng\" type=\"chat\"><received xmlns=\"urn:xmpp:receipts\""
                + " type=\"delivered\" status=\"delivered\" mode=\"0\"><id>" + packetId + "</id></received></message>");
        assertTrue("delivered", Jobs.idleUntil(() ->
                messages.findMessageByPacketId(packetId).getStatus() == MessageManager.ChatStatus.DELIVERED));
        Jobs.send(friend, "<message id=\"rc-2\" to=\"0912300101@reeng/reeng\" type=\"chat\"><received xmlns=\"urn:xmpp:receipts\""
                + " type=\"seen\" status=\"seen\" mode=\"0\"><id>" + packetId + "</id></received></message>");
        assertTrue("seen", Jobs.idleUntil(() ->
                messages.findMessageByPacketId(packetId).getStatus() == MessageManager.ChatStatus.SEEN));

        Jobs.send(friend, "<message id=\"pkt-reply-1\" to=\"0912300101@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>Ok, 7 giờ :)</body></message>");
        assertTrue("the reply is stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-reply-1") != null));
        ChatMessage2 reply = messages.findMessageByPacketId("pkt-reply-1");
        assertEquals("Ok, 7 giờ :)", reply.getText());
        assertEquals("0912300102", reply.getSender());
        // The reply joins the thread that was looked up by the friend's number before it arrived.
        assertEquals(thread.getThreadId(), reply.getThreadId());
        assertTrue("the reply shows on the chat screen", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Ok, 7 giờ :)")));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // While this chat is open, no notification may carry the reply's text.
        assertTrue("the open chat's reply raises no notification", notifications.getAllNotifications().stream()
                .noneMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Ok, 7 giờ")));
    }

    /**
     * Job 10: the friend's ids, the one within the other ("x-15", then "x-1"), are two messages,
     * both shown and stored; the friend's reaction to "x-1" marks that one.
     */
    @Test
    public void twoMessagesWhoseIdsHoldOneAnotherAreBothKeptAndAReceiptMarksTheOneItNames() throws Exception {
        ApplicationController app = Jobs.connect("0912300107");
        friend = Jobs.xmppClient("0912300108");
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");
        MessageManager messages = app.getMessageManager();
        // "x-15" goes first, and each message is waited for on screen before the next, so lookups
        // must match whole ids, not prefixes.
        for (String[] sent : new String[][]{{"x-15", "Mười lăm"}, {"x-1", "Một"}}) {
            Jobs.send(friend, "<message id=\"" + sent[0] + "\" to=\"0912300107@reeng/reeng\" type=\"chat\">"
                    + "<content_type>text</content_type><body>" + sent[1] + "</body></message>");
            assertTrue(sent[1] + " shows", Jobs.idleUntil(() -> AppStart.texts(chat).contains(sent[1])));
        }
        assertEquals("Mười lăm", messages.findMessageByPacketId("x-15").getText());
        assertEquals("Một", messages.findMessageByPacketId("x-1").getText());

        // A receipt of type react with reaction "1" that names only x-1.
        Jobs.send(friend, "<message id=\"rc-x\" to=\"0912300107@reeng/reeng\" type=\"chat\"><received xmlns=\"urn:xmpp:receipts\""
                + " type=\"react\" reaction=\"1\" mode=\"0\"><id>x-1</id></received></message>");
        assertTrue("the reaction marks x-1", Jobs.idleUntil(() -> !messages.findMessageByPacketId("x-1").getLikedUserIds().isEmpty()));
        assertEquals(java.util.Arrays.asList(0, 1), messages.findMessageByPacketId("x-1").getLikedUserIds());
        assertTrue("and not x-15", messages.findMessageByPacketId("x-15").getLikedUserIds().isEmpty());
    }

    /** Job 21: a message that came in shows a notification; the reply typed into it goes to the friend. */
    @Test
    public void aReplyTypedIntoTheNotificationGoesToTheFriendAndClearsIt() throws Exception {
        ApplicationController app = Jobs.connect("0912300103");
        friend = Jobs.xmppClient("0912300104");
        app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        Jobs.send(friend, "<message id=\"pkt-n-1\" to=\"0912300103@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>Mai họp lúc mấy giờ?</body></message>");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue("a notification shows", Jobs.idleUntil(() -> !notifications.getAllNotifications().isEmpty()));

        // Only one message came in, so the first notification is the one for it.
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("it shows the message's text", "Mai họp lúc mấy giờ?",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        NotificationCompat.Action reply = null;
        // The reply action is the one with remote inputs. If there are several, the last one found
        // is kept.
        for (int i = 0; i < NotificationCompat.getActionCount(shown); i++) {
            if (NotificationCompat.getAction(shown, i).getRemoteInputs() != null) reply = NotificationCompat.getAction(shown, i);
        }
        assertNotNull("the notification offers a reply", reply);
        // Copies the intent saved in the action's PendingIntent, as the system would fire it.
        Intent typed = new Intent(shadowOf(reply.getActionIntent()).getSavedIntent());
        Bundle text = new Bundle();
        text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "9 giờ nhé");
        // Puts the typed text under the remote input's result key, as the system does when the
        // user types into the notification.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        // The receiver is called directly, not through a broadcast, so it runs at once on this
        // thread.
        new ReplyNotificationReceiver().onReceive(app, typed);

        Message got = null;
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got the reply", got);
        assertEquals("9 giờ nhé", got.getBody());
        // Checked right after the reply reaches the friend, so the clearing must happen no later
        // than the send.
        assertTrue("the notification is cleared", notifications.getAllNotifications().isEmpty());
    }

    /** Opening the chat from the home clears its notification; the next one shows only the new message. */
    @Test
    public void openingTheChatClearsItsNotification() throws Exception {
        ApplicationController app = Jobs.connect("0912300471");
        friend = Jobs.xmppClient("0912300472");
        app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Jobs.send(friend, "<message id=\"pkt-o-1\" to=\"0912300471@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>Đọc chưa?</body></message>");
        assertTrue("a notification shows", Jobs.idleUntil(() -> !notifications.getAllNotifications().isEmpty()));

        // Opening the thread from the home and closing it must clear the notification before any
        // new message comes in.
        Chats.close(Jobs.chatFromHome("0912300472"));
        assertTrue("opening the chat clears it", notifications.getAllNotifications().isEmpty());
        Jobs.send(friend, "<message id=\"pkt-o-2\" to=\"0912300471@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>Tin mới</body></message>");
        assertTrue("the next one shows", Jobs.idleUntil(() -> notifications.getAllNotifications().stream()
                .anyMatch(n -> "Tin mới".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))));
        // No EXTRA_TEXT_LINES means the notification lists no earlier lines, so the read message
        // is not carried over.
        assertEquals("without the read one", null, notifications.getAllNotifications().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    /** The stanzas that the app's XMPP connection sends from now on, as it sends them. */
    private static java.util.List<String> sentBy(ApplicationController app) throws Exception {
        // The listener may be called from the connection's sending thread while the test reads the
        // list, so a copy-on-write list is used.
        java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Depends on the XMPP manager's class having a field named connection.
        java.lang.reflect.Field field = app.getXmppManager().getClass().getDeclaredField("connection");
        field.setAccessible(true);
        ((XMPPConnection) field.get(app.getXmppManager())).addPacketSendingListener(p -> sent.add(p.toXML()), null);
        return sent;
    }

    /** Job 10: opening a thread sends the friend "seen" for what came in, unless the privacy option is off. */
    @Test
    public void openingTheThreadSendsSeenUnlessThePrivacyOptionIsOff() throws Exception {
        ApplicationController app = Jobs.connect("0912300105");
        friend = Jobs.xmppClient("0912300106");
        java.util.List<String> sent = sentBy(app);
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        // Seen is switched off for pkt-s-1 and on for pkt-s-2. Each message is stored, then its
        // thread is opened and closed, so the second round reopens the same thread.
        for (String id : new String[]{"pkt-s-1", "pkt-s-2"}) {
            app.getContactCache().setEnableSeen(id.equals("pkt-s-2"));   // as the privacy screen's switch keeps it
            Jobs.send(friend, "<message id=\"" + id + "\" to=\"0912300105@reeng/reeng\" type=\"chat\">"
                    + "<content_type>text</content_type><body>Xem chưa?</body></message>");
            assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId(id) != null));
            Chats.close(Jobs.chatFromHome("0912300106"));   // opened from the thread list, then closed; the second is a reopen
        }
        java.util.List<String> seen = new java.util.ArrayList<>();
        // Seen receipts are the outgoing stanzas that carry both subtype="event" and a received
        // element.
        for (String xml : sent) if (xml.contains("subtype=\"event\"") && xml.contains("<received")) seen.add(xml);
        assertEquals("one seen receipt, none while the option was off", 1, seen.size());
        assertTrue(seen.get(0), seen.get(0).contains("id=\"pkt-s-2\"") && seen.get(0).contains("<to>0912300106@reeng/reeng</to>"));
        // The receipt's own message id is taken from its XML, so that the same packet can be found
        // among the friend's incoming stanzas.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("<message id=\"([^\"]+)\"").matcher(seen.get(0));
        assertTrue(id.find());
        Packet reached = null;
        // Reads packets, waiting up to 5 s for each, skipping the ones with other ids, until a
        // match is found or the wait runs out.
        for (Packet got; reached == null && (got = inbox.nextResult(5000)) != null; ) if (id.group(1).equals(got.getPacketID())) reached = got;
        assertNotNull("the seen receipt reaches the friend", reached);
        assertEquals("and reads as seen", "seen", ((org.jivesoftware.smack.packet.DefaultPacketExtension)
                reached.getExtension("received", "urn:xmpp:receipts")).getValue("status"));
    }

    /**
     * Two friends' messages count as unread on their rows, on the home's Chats tab and in
     * the notification; the chat page's "Mark all as read" clears them and tells each friend "seen".
     */
    @Test
    public void unreadMessagesShowUntilTheChatMenuMarksAllAsRead() throws Exception {
        ApplicationController app = Jobs.connect("0912300109");
        app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        XMPPConnection second = Jobs.xmppClient("0912300111");
        friend = Jobs.xmppClient("0912300110");
        java.util.List<String> sent = sentBy(app);
        for (XMPPConnection from : new XMPPConnection[]{friend, second}) {
            // The friend's number is the part of its user id before the "@".
            String number = from.getUser().split("@")[0];
            for (int i = 1; i <= 2; i++) {
                // Ids are "u-<number>-1" and "u-<number>-2": two messages from each of two
                // friends, four in all.
                String id = "u-" + number + "-" + i;
                Jobs.send(from, "<message id=\"" + id + "\" to=\"0912300109@reeng/reeng\" type=\"chat\">"
                        + "<content_type>text</content_type><body>Tin " + i + "</body></message>");
                assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId(id) != null));
            }
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Four messages came in, yet the first notification's number field is expected to be 2.
        assertEquals("the notification counts two", 2, notifications.getAllNotifications().get(0).number);

        android.app.Activity home = AppStart.start(null, null);
        Jobs.tapTab(home, R.string.tab_mobile);
        // The Chats tab's fragment is found by its tag, tab_chat, and its list is the
        // recycler_view inside it.
        androidx.fragment.app.Fragment chats = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("tab_chat");
        androidx.recyclerview.widget.RecyclerView rows = chats.requireView().findViewById(R.id.recycler_view);
        for (String number : new String[]{"0912300110", "0912300111"}) {
            assertTrue(number, Jobs.idleUntil(() -> Jobs.row(rows, number) != null));
            android.widget.TextView unread = Jobs.row(rows, number).findViewById(R.id.thread_number_unread);
            assertTrue("the row shows 2", unread.isShown() && "2".equals(unread.getText().toString()));
        }
        android.widget.TextView badge = (android.widget.TextView) ((com.ashokvarma.bottomnavigation.BottomNavigationBar)
                home.findViewById(R.id.home_fragment_bottom_navigation_bar)).getBottomNavigationTabs().get(1).getChildAt(1);
        // The badge is the sum of both rows: 2 + 2 = 4.
        assertTrue("the Chats tab counts four", badge.isShown() && "4".equals(badge.getText().toString()));

        Jobs.tap(chats.requireView().findViewById(R.id.ab_more_btn));
        // The "more" button opens a dialog whose list holds the menu rows, found by their text.
        androidx.recyclerview.widget.RecyclerView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        Jobs.tap(Jobs.row(menu, home.getString(R.string.menu_mark_read_all)));
        assertTrue("all read", Jobs.idleUntil(() -> app.getMessageManager().getUnreadMessageCount() == 0));
        assertTrue("the notifications are gone", Jobs.idleUntil(() -> notifications.getAllNotifications().isEmpty()));
        for (String number : new String[]{"0912300110", "0912300111"}) {
            // Each friend must get a seen receipt that names that friend's latest message,
            // "u-<number>-2".
            assertTrue(number + " gets seen", Jobs.idleUntil(() -> sent.stream().anyMatch(xml -> xml.contains("subtype=\"event\"")
                    && xml.contains("<received") && xml.contains("id=\"u-" + number + "-2\""))));
            assertTrue("the row's count is gone", Jobs.idleUntil(() -> !Jobs.row(rows, number).findViewById(R.id.thread_number_unread).isShown()));
        }
        assertTrue("and the tab's", Jobs.idleUntil(() -> !badge.isShown()));
        Jobs.disconnect(second);
    }
}
