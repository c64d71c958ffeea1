/*
 * Drives the chat screen under Robolectric to delete one message or a whole conversation, then
 * checks two outcomes. Tapping undo in the sheet keeps everything. Letting the countdown run out
 * removes the rows and the stored messages and adds an entry to the test backend's chat area. Each
 * test follows the same order: deleteAsked or deleteAllAsked brings up the confirmation dialog,
 * the test taps its buttons, then undo or a six-second idle of the main looper settles the sheet.
 * The bus reset before each test and the disconnect after it keep one test's state out of the
 * next.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.message.MessageManager;
import app.start.AppStart;
import backend.ChatArea;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: deleting a message in the chat, or a conversation from its settings, each with five seconds to undo. */
@RunWith(RobolectricTestRunner.class)
public class DeleteWithUndoTest {

    /**
     * The friend's XMPP client, assigned only in the first test; in the other tests it is still
     * null when tearDown hands it to Jobs.disconnect.
     */
    private XMPPConnection friend;

    /** Chat screens that earlier test classes left started stay on the process-wide bus; this test starts with its own. */
    @Before
    public void freshBus() throws Exception {
        // Nulling the static field by reflection makes the next EventBus.getDefault() build a new
        // bus, so subscribers registered on the old bus no longer get this test's events.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** A text of the sender, received in the thread and stored as the chat service stores it. */
    public static ChatMessage2 say(MessageManager messages, ThreadModel thread, String sender, String id, String text) {
        // Builds a received text message and stores it straight into the message manager, with no
        // network involved; the id goes into contentText, the same field the first test later
        // reads back as the packet id it looks up.
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(sender);
        message.setContentText(id);
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        messages.addMessage(message, thread);
        return message;
    }

    /** The message's options (long press on its bubble), "delete" picked: the confirmation. */
    private static Dialog deleteAsked(ChatActivity chat, String text) {
        // Only the rows currently laid out as children are searched, and every row whose text
        // matches gets a long press on its bubble, so two equal texts would both be pressed.
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.message_text_content);
            if (shown != null && text.equals(shown.getText().toString())) {
                Jobs.longPress(list.getChildAt(i).findViewById(R.id.message_received_border_bgr));
            }
        }
        // Idling lets the long press's options dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // The options come as an AlertDialog list, and the entry is found by the localized
        // "delete" string rather than by position.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getChildCount(); i++) {
            if (chat.getString(R.string.delete).equals(((TextView) options.getChildAt(i)).getText().toString())) Jobs.tap(options.getChildAt(i));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // a list runs its row's click once the row has shown pressed
        // The latest dialog is now the confirmation that the delete entry opened, not the options
        // list.
        return ShadowDialog.getLatestDialog();
    }

    /** The conversation's settings, from the chat header: "delete conversation". */
    private static Dialog deleteAllAsked(ChatActivity chat) {
        // Opens the conversation's settings from the header and taps its delete row; the idle lets
        // the confirmation dialog show before it is returned.
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_delete));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a label of the dialog by view id; an id absent from the dialog fails the test with a
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The undo sheet (DeleteMessageDialog), shown by the chat screen or by its message list. */
    private static DialogFragment sheet(ChatActivity chat) {
        // Looks in the activity's own fragment manager first, then in each top-level fragment's
        // child manager; the null check keeps the first sheet found.
        Fragment sheet = chat.getSupportFragmentManager().findFragmentByTag("delete_message");
        for (Fragment shown : chat.getSupportFragmentManager().getFragments()) {
            if (sheet == null) sheet = shown.getChildFragmentManager().findFragmentByTag("delete_message");
        }
        assertNotNull("the undo sheet shows", sheet);
        return (DialogFragment) sheet;
    }

    private static void undo(ChatActivity chat) {
        // Idling first commits the sheet's fragment transaction so the lookup in sheet finds it.
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.tap(sheet(chat).getDialog().findViewById(R.id.layout_undo));
        // Six seconds is past the five-second countdown, so a deletion that undo failed to cancel
        // would have run before the checks that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void aMessageGoesAfterTheCountDownForTheFriendTooAndUndoKeepsIt() throws Exception {
        ApplicationController app = Jobs.connect("0912300190");
        friend = Jobs.xmppClient("0912300191");
        ChatArea server = Jobs.backend().area(ChatArea.class);
        MessageManager messages = app.getMessageManager();
        // The friend's message arrives over XMPP with packet id del-1; idleUntil waits until the
        // app has stored it.
        Jobs.send(friend, "<message id=\"del-1\" to=\"0912300190@reeng/reeng\" type=\"chat\"><body>Alo</body></message>");
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("del-1") != null));
        ChatActivity chat = Jobs.chatFromHome(messages.getThreadByNumber("0912300191"));
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Gửi nhầm người");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        // Waits until the stored copy of the sent text has status 1, the same value the media
        // store test gives its sent messages.
        assertTrue(Jobs.idleUntil(() -> messages.getThreadByNumber("0912300191").getMessages().stream()
                .anyMatch(m -> "Gửi nhầm người".equals(m.getText()) && m.getStatus() == 1)));

        // the friend's message picked by mistake: undone, it stays
        Dialog asked = deleteAsked(chat, "Alo");
        assertFalse("the friend's message can't be taken back from the friend", asked.findViewById(R.id.cb).isShown());
        // Confirms the delete of the friend's message, and undo then taps the sheet's undo before
        // the countdown ends.
        Jobs.tap(asked.findViewById(R.id.btnRight));
        undo(chat);
        assertNotNull(messages.findMessageByPacketId("del-1"));
        assertTrue(AppStart.texts(chat).contains("Alo"));

        String sent = null;
        // Takes the contentText of the matching message, which is the id later given to
        // findMessageByPacketId and expected in the server's entry.
        for (ChatMessage2 message : messages.getThreadByNumber("0912300191").getMessages()) {
            if ("Gửi nhầm người".equals(message.getText())) sent = message.getContentText();
        }
        asked = deleteAsked(chat, "Gửi nhầm người");
        assertEquals(chat.getString(R.string.delete_message), text(asked, R.id.txtTitle));
        assertEquals(chat.getString(R.string.cancel), text(asked, R.id.btnLeft));
        assertEquals(chat.getString(R.string.delete), text(asked, R.id.btnRight));
        // The checkbox label is the also_delete_for string formatted with the friend's number.
        assertEquals(chat.getString(R.string.also_delete_for, "0912300191"), text(asked, R.id.cb));
        // Ticks the box before confirming; the server entry expected below is owner, friend,
        // packet id and 1, joined by single spaces.
        Jobs.tap(asked.findViewById(R.id.cb));
        Jobs.tap(asked.findViewById(R.id.btnRight));
        // Checked right after confirming: the row is still on screen while the countdown runs.
        assertTrue("the row stays during the count-down", AppStart.texts(chat).contains("Gửi nhầm người"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // idleUntil rather than a single check, because the row's removal may be posted after the
        // timer fires.
        assertTrue(Jobs.idleUntil(() -> !AppStart.texts(chat).contains("Gửi nhầm người")));
        assertNull("gone from the store", messages.findMessageByPacketId(sent));
        assertTrue("the server takes it back from the friend",
                server.deleted().contains("0912300190 0912300191 " + sent + " 1"));
        assertTrue(AppStart.texts(chat).contains("Alo"));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void undoingAConversationsDeleteKeepsTheChatOpenAndLettingItRunDeletesItForTheFriendToo() throws Exception {
        // This test and the next sign in without an XMPP friend, and the thread and its messages
        // are put into the store directly through say.
        AppStart.installProviders(org.robolectric.RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        ChatArea server = Jobs.backend().area(ChatArea.class);
        Jobs.signIn("0912300192");
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300193");
        say(messages, thread, "0912300193", "pkt-del-1", "xoá tôi đi");
        say(messages, thread, "0912300193", "pkt-del-2", "cả tin này");
        ChatActivity chat = Jobs.chatFromHome(thread);

        Dialog asked = deleteAllAsked(chat);
        assertEquals(chat.getString(R.string.delete_conversation), text(asked, R.id.txtTitle));
        assertEquals(chat.getString(R.string.cancel), text(asked, R.id.btnLeft));
        assertEquals(chat.getString(R.string.delete), text(asked, R.id.btnRight));
        Jobs.tap(asked.findViewById(R.id.btnRight));
        shadowOf(Looper.getMainLooper()).idle();
        undo(chat);
        // Two sort ids means both messages stored by say are still in the thread.
        assertEquals("undo keeps the messages", 2, messages.getSortIdsOfThread(thread.getThreadId()).size());
        assertFalse("undo keeps the chat open", chat.isFinishing());

        asked = deleteAllAsked(chat);
        // With the box ticked, the server entry expected is the owner, the word chat, the friend
        // and 1.
        Jobs.tap(asked.findViewById(R.id.cb));
        Jobs.tap(asked.findViewById(R.id.btnRight));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The chat closes on its own once the deletion has run; idleUntil waits for that.
        assertTrue("the chat closes once the messages are gone", Jobs.idleUntil(chat::isFinishing));
        assertTrue(messages.getSortIdsOfThread(thread.getThreadId()).isEmpty());
        assertTrue(server.deleted().contains("0912300192 chat 0912300193 1"));
    }

    @Test
    public void aGroupsConversationIsDeletedForAllItsMembers() throws Exception {
        AppStart.installProviders(org.robolectric.RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        ChatArea server = Jobs.backend().area(ChatArea.class);
        Jobs.signIn("0912300194");
        MessageManager messages = app.getMessageManager();
        // Creates a group thread from a code, a name and a one-member list; the two arguments
        // after the list are passed as they stand.
        ThreadModel group = messages.createThread("grp194", "Tổ 3", new ArrayList<>(Arrays.asList("0912300195")), 0, false);
        // The signed-in account is made the group's admin before the chat opens, so the dialog
        // checked below is built for that thread state.
        group.setAdmin(true);
        group.setAdminIds(new ArrayList<>(Arrays.asList("0912300194")));
        group.setQuotedMessageId("1700000000");   // the group has a photo
        say(messages, group, "0912300195", "pkt-del-3", "họp nhé");
        ChatActivity chat = Jobs.chatFromHome(group);

        Dialog asked = deleteAllAsked(chat);
        assertEquals(chat.getString(R.string.delete_all_msg_in_group), text(asked, R.id.txtTitle));
        // For the group no checkbox is offered, and the server entry uses the word groupchat and
        // the group's code.
        assertFalse(asked.findViewById(R.id.cb).isShown());
        Jobs.tap(asked.findViewById(R.id.btnRight));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(Jobs.idleUntil(chat::isFinishing));
        assertTrue(messages.getSortIdsOfThread(group.getThreadId()).isEmpty());
        assertTrue(server.deleted().contains("0912300194 groupchat grp194 1"));
    }
}
