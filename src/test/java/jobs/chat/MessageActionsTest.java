/*
 * Drives the chat screen under Robolectric against live XMPP friend connections to check what a
 * long press on a message offers: reacting, copying, replying with a quote, forwarding through the
 * contact chooser, the options on my own group message (info, pin, note), translating and editing.
 * Each test signs an account in with Jobs.connect and opens friend connections through friend(),
 * which records them so tearDown closes every one. A PacketCollector on a friend's connection
 * catches what the app sends. chatWithTextFrom puts a received text on screen and long-presses it,
 * options and pickOption read and tap the dialog that opens, and next waits for the app's next
 * message while letting plain receipts pass. Incoming stanzas are written as raw XML on the
 * friend's side.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.MessageDetailActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: react to, reply to, copy and forward a message on the chat screen, with friends on the XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /**
     * Every connection opened through friend() during one test, kept so that tearDown can close
     * them even when an assertion fails partway through.
     */
    private final List<XMPPConnection> friends = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Runs after each test, passed or failed, and hands all of that test's connections to
        // Jobs.disconnect in a single call.
        Jobs.disconnect(friends.toArray(new XMPPConnection[0]));
    }

    /**
     * Opens an XMPP client for the number and registers it for teardown, so no friend connection
     * outlives its test.
     */
    private XMPPConnection friend(String number) throws Exception {
        XMPPConnection friend = Jobs.xmppClient(number);
        friends.add(friend);
        return friend;
    }

    /** The friend's text, shown in the chat; its row long-pressed opens the reactions and the options. */
    private static ChatActivity chatWithTextFrom(ApplicationController app, XMPPConnection friend, String number,
                                                 String id, String text) throws Exception {
        // The stanza goes to the signed-in account's JID number at reeng/reeng and carries the
        // caller's packet id, so the later lookups by findMessageByPacketId can find the stored
        // message.
        Jobs.send(friend, "<message id=\"" + id + "\" to=\"" + app.getAccountManager().getJidNumber() + "@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>" + text + "</body></message>");
        // Waits until the message is stored before the chat is opened, so its thread exists and
        // the row is present when the screen loads.
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId(id) != null));
        ChatActivity chat = Jobs.chatFromHome(app.getMessageManager().getOrCreateThread(number));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains(text)));
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // The list's last visible child is the newest row, which is the friend's text just
        // received, and its bubble background is the view that takes the long press.
        Jobs.longPress(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_received_border_bgr));
        return chat;
    }

    /** The options the long press opened, as their rows read. */
    private static List<String> options() {
        // Takes the latest dialog shown and expects it to be the AlertDialog the long press
        // opened; the cast fails if some other kind of dialog came last.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> shown = new ArrayList<>();
        // Reads the labels through the adapter rather than the child views, so options scrolled
        // out of view are still counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(String.valueOf(list.getAdapter().getItem(i)));
        return shown;
    }

    private static void pickOption(int item) throws InterruptedException {
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the option's adapter index by its label, then subtracts the first visible position
        // because getChildAt counts only the views on screen. For example, with position 2 shown
        // first, the option at index 5 is child 3.
        Jobs.tap(options.getListView().getChildAt(options().indexOf(RuntimeEnvironment.getApplication().getString(item))
                - options.getListView().getFirstVisiblePosition()));
        // Waits until the dialog has closed, so the option's effect has run before the caller goes
        // on.
        assertTrue("the options close", Jobs.idleUntil(() -> !options.isShowing()));
    }

    /** The friend's next message or reaction; the delivered and seen receipts of the friend's own texts pass by. */
    private static Message next(PacketCollector inbox) {
        Message got = null;
        // Makes up to 40 tries of 250 ms each, about 10 s in all, and idles the main looper before
        // each one so the app's queued work can send.
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
            DefaultPacketExtension receipt = got == null ? null : (DefaultPacketExtension) got.getExtension("received", "urn:xmpp:receipts");
            // A delivered or seen receipt is set back to null so the loop keeps waiting. A react
            // receipt is kept, and so is any message with no receipt extension.
            if (receipt != null && !"react".equals(receipt.getValue("type"))) got = null;
        }
        // Fails the test when only plain receipts, or nothing at all, arrived within the 40 tries.
        assertNotNull(got);
        return got;
    }

    @Test
    public void aReactionGoesToTheFriendAndTheFriendsReactionShowsOnTheMessage() throws Exception {
        ApplicationController app = Jobs.connect("0912300141");
        XMPPConnection friend = friend("0912300142");
        // The collector is made before the text arrives, so nothing the app sends afterwards is
        // missed.
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = chatWithTextFrom(app, friend, "0912300142", "pkt-r-1", "Ảnh đẹp quá");

        // Besides the options dialog, the long press opened a popup window of reactions, and
        // tapping its love item sends the reaction.
        Jobs.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.love_item));

        // The reaction travels as a receipt extension of type react. It carries reaction 1 and, as
        // its id, the packet id of the message reacted to.
        DefaultPacketExtension react = (DefaultPacketExtension) next(inbox).getExtension("received", "urn:xmpp:receipts");
        assertEquals("react", react.getValue("type"));
        assertEquals("1", react.getValue("reaction"));
        assertEquals("pkt-r-1", react.getValue("id"));
        MessageManager messages = app.getMessageManager();
        // My own reaction is also stored on the message, with the same value 1 that was sent.
        assertEquals(1, messages.findMessageByPacketId("pkt-r-1").getMyReaction());

        // the friend likes the same message too: two reactions under it
        Jobs.send(friend, "<message id=\"pkt-r-1\" to=\"0912300141@reeng/reeng\" type=\"chat\"><received xmlns=\"urn:xmpp:receipts\""
                + " type=\"react\" reaction=\"0\" mode=\"0\"><id>pkt-r-1</id></received></message>");
        // The friend's react receipt with reaction 0 for the same packet id adds a second liker,
        // mine and theirs, which makes two ids.
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-r-1").getLikedUserIds().size() == 2));
        TextView count = chat.findViewById(R.id.tv_reaction_count);
        // The count must both read 2 and be visible, not just hold the text.
        assertTrue(Jobs.idleUntil(() -> "2".equals(count.getText().toString()) && count.isShown()));
    }

    @Test
    public void aReplyCarriesTheQuotedMessageBothWaysAndCopyFillsTheClipboard() throws Exception {
        ApplicationController app = Jobs.connect("0912300143");
        XMPPConnection friend = friend("0912300144");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = chatWithTextFrom(app, friend, "0912300144", "pkt-q-1", "Mấy giờ họp?");

        // The options dialog opened by chatWithTextFrom is still showing, so copy is picked
        // straight away.
        pickOption(R.string.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Mấy giờ họp?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // Picking copy closed the dialog, so the message is long-pressed again before reply.
        Jobs.longPress(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_received_border_bgr));
        pickOption(R.string.reply);
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("9 giờ");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        Message got = next(inbox);
        assertEquals("9 giờ", got.getBody());
        // The quote rides in a reply extension in the jabber:client namespace, whose text value is
        // a JSON object. Its member is the friend's number because the quoted message was theirs.
        JSONObject quote = new JSONObject(((DefaultPacketExtension) got.getExtension("reply", "jabber:client")).getValue("text"));
        assertEquals("Mấy giờ họp?", quote.getString("body"));
        assertEquals("pkt-q-1", quote.getString("msgId"));
        assertEquals("0912300144", quote.getString("member"));

        // The friend answers with a reply element that quotes my message by the packet id the app
        // gave it, which lets the app link the quote to my row.
        Jobs.send(friend, "<message id=\"pkt-q-2\" to=\"0912300143@reeng/reeng\" type=\"chat\"><content_type>text</content_type>"
                + "<body>Ok</body><reply>{\"subtype\":\"event\",\"member\":\"0912300143\",\"body\":\"9 giờ\",\"msgId\":\""
                + got.getPacketID() + "\"}</reply></message>");
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Ok")));
        // The newest row is now the friend's Ok, and its reply view must show my quoted text.
        TextView quoted = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_reply_content);
        assertTrue("the quote shows above the friend's answer", quoted.isShown() && "9 giờ".equals(quoted.getText().toString()));
    }

    @Test
    public void aMessageForwardedThroughTheContactChooserReachesTheOtherContact() throws Exception {
        ApplicationController app = Jobs.connect("0912300145");
        XMPPConnection first = friend("0912300146");
        XMPPConnection second = friend("0912300147");
        // A first message from the second friend creates a thread with them, so the chooser has a
        // row to pick.
        Jobs.send(second, "<message id=\"pkt-f-0\" to=\"0912300145@reeng/reeng\" type=\"chat\"><body>Chào</body></message>");
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("pkt-f-0") != null));
        ThreadModel target = app.getMessageManager().getOrCreateThread("0912300147");
        // This collector is made after that greeting, so it catches only what the app sends to the
        // second contact.
        PacketCollector inbox = second.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = chatWithTextFrom(app, first, "0912300146", "pkt-f-1", "Số tài khoản 0123456789");

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        pickOption(R.string.forward);
        // Jobs.next gives the activity that the chat started, here the contact chooser.
        Activity chooser = Jobs.next(chat);
        Intent choose = chooser.getIntent();
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
        RecyclerView targets = chooser.findViewById(R.id.message_list_recycleview);
        // The chooser's row is matched by the target thread's name as resolveThreadName gives it,
        // and the test waits until that row shows.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(targets, app.getMessageManager().resolveThreadName(target)) != null));
        Jobs.tap(Jobs.row(targets, app.getMessageManager().resolveThreadName(target)));
        // Tapping a target finishes the chooser, which leaves its result intent set.
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver an activity result by itself, so the chooser's result is
        // handed to the chat by hand, with the starting intent as the request.
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        Message got = next(inbox);
        assertEquals("Số tài khoản 0123456789", got.getBody());
        // The copy must come from my account's JID, not the first friend's.
        assertTrue(got.getFrom().startsWith("0912300145@reeng"));
        // the copy is a message of its own: the friend's stays in the first chat
        MessageManager messages = app.getMessageManager();
        assertEquals(messages.getThreadByNumber("0912300146").getThreadId(), messages.findMessageByPacketId("pkt-f-1").getThreadId());
        // The target thread holds two messages, the greeting and the forwarded copy, while the
        // first thread keeps only the friend's original.
        assertEquals(2, messages.getSortIdsOfThread(target.getThreadId()).size());
        assertEquals(1, messages.getSortIdsOfThread(messages.getThreadByNumber("0912300146").getThreadId()).size());
    }

    /**
     * The options of my message in a group I made are those MessageHelper.buildMenuItems
     * gives; its info opens, it is saved as a note and pinned.
     */
    @Test
    public void myGroupMessagesOptionsOpenItsInfoSaveItAsANoteAndPinIt() throws Exception {
        ApplicationController app = Jobs.connect("0912300148");
        XMPPConnection lan = friend("0912300149");
        friend("0912300150");
        PacketCollector inbox = Jobs.inbox(lan);
        MessageManager messages = app.getMessageManager();
        // createGroup returns a result whose payload is taken to be the new group's thread.
        ThreadModel group = (ThreadModel) messages.createGroup("Lớp 12A", new ArrayList<>(java.util.Arrays.asList("0912300149", "0912300150"))).getPayload();
        // Group messages go to the group's thread code at the muc.reeng domain with type
        // groupchat.
        Jobs.send(lan, "<message id=\"grp-a-1\" to=\"" + group.getThreadCode() + "@muc.reeng/reeng\" type=\"groupchat\">"
                + "<content_type>text</content_type><body>Chào cả lớp</body></message>");
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("grp-a-1") != null));
        ChatActivity chat = Jobs.chatFromHome(group);
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("Họp lớp thứ bảy");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        Message told = next(inbox);   // first the new group's notice to its members
        while (!"Họp lớp thứ bảy".equals(told.getBody())) told = next(inbox);
        // told is reassigned in the loop, so it is copied into an effectively final variable the
        // lambda can use.
        Message got = told;
        // Waits for SENT status so the options offered are those of a sent message.
        assertTrue("sent", Jobs.idleUntil(() -> messages.findMessageByPacketId(got.getPacketID()).getStatus() == MessageManager.ChatStatus.SENT));
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // Sent rows use the same bubble id as received ones, and the newest row is my text.
        View mine = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_received_border_bgr);
        Jobs.longPress(mine);
        List<String> expected = new ArrayList<>();
        // assertEquals on lists compares order too, so the dialog must list exactly these nine
        // options in this order.
        for (int option : new int[]{R.string.view_detail_deliver, R.string.delete, R.string.copy, R.string.forward, R.string.restore_msg,
                R.string.pin_msg, R.string.reply, R.string.note, R.string.text_edit}) expected.add(app.getString(option));
        assertEquals(expected, options());

        pickOption(R.string.view_detail_deliver);
        // Pops the intent that the info option started.
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen learns which message to show from its position in the id extra. The -1
        // default makes a missing extra fail.
        assertEquals(messages.findMessageByPacketId(got.getPacketID()).getPosition(), opened.getIntExtra("id", -1));

        // Each option closes the dialog, so my message is long-pressed again before every further
        // option.
        Jobs.longPress(mine);
        pickOption(R.string.pin_msg);
        assertEquals("Họp lớp thứ bảy", messages.getThreadById(group.getThreadId()).getPinMessage().getContent());
        // The pin goes out to the members as a message whose content_type is pin_message.
        assertEquals("the members are told", "pin_message", Jobs.element(next(inbox), "content_type"));
        assertTrue("the chat's notice reads as a pinned message", Jobs.idleUntil(() -> AppStart.texts(chat).contains("You pinned a message")));

        Jobs.longPress(mine);
        pickOption(R.string.note);
        SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.setting_note_message));
        assertTrue("the notes list it", Jobs.idleUntil(() -> AppStart.texts(settings).contains("Họp lớp thứ bảy")));
    }

    /** Translate shows the friend's text in my language on its message; a tap there turns it back. */
    @Test
    public void translateShowsTheFriendsTextInMyLanguageAndATapTurnsItBack() throws Exception {
        ApplicationController app = Jobs.connect("0912347101");
        XMPPConnection friend = friend("0912347102");
        ChatActivity chat = chatWithTextFrom(app, friend, "0912347102", "pkt-t-1", "Chào bạn, gặp lại nhé");
        pickOption(R.string.menu_translate);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Hello friend, meet again okay")));

        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // A tap on the translated text turns it back to the original.
        Jobs.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_text_content));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Chào bạn, gặp lại nhé")));
        // This tap must open nothing, although a tap on a sent text opens its info.
        assertNull("no detail opens", shadowOf(chat).getNextStartedActivity());
    }

    /**
     * Edit changes my sent text in its own row, marked edited, in the store and at the
     * friend (the new text under the message's id); the friend's edit changes my copy of theirs.
     */
    @Test
    public void editChangesMyTextInPlaceAndAtTheFriendAndTheFriendsEditChangesMine() throws Exception {
        ApplicationController app = Jobs.connect("0912347103");
        XMPPConnection friend = friend("0912347104");
        PacketCollector inbox = Jobs.inbox(friend);
        MessageManager messages = app.getMessageManager();
        // The friend's opening text is later edited by the id first-0912347104, which the
        // assertions on that id show this helper's message carries.
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Mấy giờ họp?</body>");
        EditText input = chat.findViewById(R.id.person_chat_detail_input_text);
        input.setText("Họp lúc 9 giờ");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        String id = next(inbox).getPacketID();
        assertTrue("sent", Jobs.idleUntil(() -> messages.findMessageByPacketId(id).getStatus() == MessageManager.ChatStatus.SENT));
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // The row count before the edit, kept to prove the edit adds no row.
        int rows = list.getCount();

        Jobs.longPress(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_received_border_bgr));
        pickOption(R.string.text_edit);
        // The edit option loads my sent text into the input box.
        assertEquals("Họp lúc 9 giờ", input.getText().toString());
        input.setText("Họp lúc 10 giờ");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        Message edit = next(inbox);
        // The edit reuses the original message's packet id instead of sending a new message.
        assertEquals("the friend gets the edit of that message", id, edit.getPacketID());
        assertEquals("Họp lúc 10 giờ", edit.getBody());
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Họp lúc 10 giờ")));
        assertEquals("no new row", rows, list.getCount());
        TextView edited = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_status);
        assertTrue(edited.isShown() && app.getString(R.string.edited).equals(edited.getText().toString()));
        assertEquals("Họp lúc 10 giờ", messages.findMessageByPacketId(id).getText());
        assertTrue(messages.findMessageByPacketId(id).isEditMsg());
        // The thread still has just two messages, the friend's and mine.
        assertEquals(2, messages.getSortIdsOfThread(messages.getThreadByNumber("0912347104").getThreadId()).size());

        // The friend's edit targets their first message by its id, with subtype edit.
        Jobs.send(friend, "<message id=\"first-0912347104\" to=\"0912347103@reeng/reeng\" type=\"chat\" subtype=\"edit\">"
                + "<content_type>text</content_type><body>Mai mấy giờ họp?</body></message>");
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Mai mấy giờ họp?")));
        // Their row sits second from the end, just above mine.
        TextView theirs = list.getChildAt(list.getChildCount() - 2).findViewById(R.id.tv_status);
        assertTrue(theirs.isShown() && app.getString(R.string.edited).equals(theirs.getText().toString()));
        assertTrue(messages.findMessageByPacketId("first-0912347104").isEditMsg());
        assertEquals(2, messages.getSortIdsOfThread(messages.getThreadByNumber("0912347104").getThreadId()).size());
    }
}
