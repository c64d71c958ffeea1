/*
 * Robolectric tests share a place and a contact card between the app and a second XMPP account, in
 * both directions. Each test signs the app in under one number and opens a Smack client for the
 * friend under another. The friend is kept in a field so that tearDown can close it. Outgoing
 * shares work like this: the test taps the chat's attach menu, answers the screen that the chat
 * started for a result through sendBack, and reads the stanza that lands in the friend's packet
 * collector. Incoming shares are sent as raw stanzas, then checked in MessageManager and in the
 * chat's list rows. Each collector is made before the share is sent, since a Smack collector only
 * holds packets that arrive after it exists.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ShareLocationActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: a location and a contact card shared in a chat, both ways. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationContactTest {

    /**
     * Set by each test and read by tearDown, which JUnit runs after every test, whether it passed
     * or failed.
     */
    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** Answers the screen that the chat opened for a result with what that screen returns, and takes the stanza that the friend gets. */
    private Message sendBack(ChatActivity chat, PacketCollector inbox, ShadowActivity.IntentForResult opened, Intent picked) throws Exception {
        // Hands the picked intent to the chat as a RESULT_OK answer to the very request that the
        // chat started, so the chat's result handling builds and sends the stanza.
        shadowOf(chat).receiveResult(opened.intent, Activity.RESULT_OK, picked);
        Message got = null;
        // Up to 40 rounds: each one drains the main looper so that the chat's posted work runs,
        // then waits up to 250 ms for a packet. That is about 10 s at most, and the first Message
        // the collector holds is returned.
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got it", got);
        return got;
    }

    /** Job 13: the map screen comes up (it looks up its map), and what it and the card picker return goes to the friend. */
    @Test
    public void aLocationAndAContactCardGoToTheFriend() throws Exception {
        ApplicationController app = Jobs.connect("0912300121");
        friend = Jobs.xmppClient("0912300122");
        // The friend's opening text is passed along with the friend's connection, so the chat that
        // opens is the thread with this friend.
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Gửi mình nhé</body>");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));

        Jobs.tap(chat.findViewById(R.id.person_chat_detail_attach));
        Jobs.tap(chat.findViewById(R.id.attach_location));
        // The started intent is kept, because sendBack must answer this same request later.
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        // The map screen is built from that intent only to check its state. The result given to
        // the chat further down is an intent made by the test, not anything this instance returns.
        Activity map = AppStart.launch(opened.intent);
        assertTrue("the map screen is up", map instanceof ShareLocationActivity && !map.isFinishing());
        // Passes only if the screen's first fragment holds the map fragment
        // fragment_send_location_map_layout in its child manager.
        assertNotNull(((ShareLocationActivity) map).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.fragment_send_location_map_layout));
        View send = map.findViewById(R.id.ab_agree_text);
        assertFalse("nothing to send before a place is found", send.isEnabled());
        // The send button is disabled, so the tap must neither send nor finish the screen.
        Jobs.tap(send);   // tapped too early: nothing is sent, the screen stays
        assertFalse(map.isFinishing());
        // Address, latitude and longitude all travel as strings. The stanza must carry the address
        // as its body and the two coordinates unchanged in its lat and lng elements.
        Message location = sendBack(chat, inbox, opened, new Intent()
                .putExtra("data_location_address", "Hồ Hoàn Kiếm, Hà Nội")
                .putExtra("data_location_latitude", "21.0287").putExtra("data_location_longitude", "105.8523"));
        assertEquals("shareLocation", Jobs.element(location, "content_type"));
        assertEquals("Hồ Hoàn Kiếm, Hà Nội", location.getBody());
        assertEquals("21.0287", Jobs.element(location, "lat"));
        assertEquals("105.8523", Jobs.element(location, "lng"));

        Jobs.tap(chat.findViewById(R.id.person_chat_detail_attach));
        Jobs.tap(chat.findViewById(R.id.attach_contact));
        opened = shadowOf(chat).getNextStartedActivityForResult();
        // Only the started class is checked here. The picker is not launched, and its answer below
        // is made by hand with the contact_name and contact_number extras.
        assertEquals(ChooseContactActivity.class.getName(), opened.intent.getComponent().getClassName());
        Message card = sendBack(chat, inbox, opened, new Intent()
                .putExtra("contact_name", "Chị Lan").putExtra("contact_number", "0912300199"));
        // A card goes out as content_type shareContact, with the name as its body and the phone
        // number in a number element.
        assertEquals("shareContact", Jobs.element(card, "content_type"));
        assertEquals("Chị Lan", card.getBody());
        assertEquals("0912300199", Jobs.element(card, "number"));
    }

    @Test
    public void aLocationAndAContactCardFromTheFriendAreStoredAndShown() throws Exception {
        ApplicationController app = Jobs.connect("0912300123");
        friend = Jobs.xmppClient("0912300124");
        // Raw stanzas to the app's account at resource reeng, with the app's own content_type,
        // lat, lng and number elements.
        Jobs.send(friend, "<message id=\"pkt-loc-1\" to=\"0912300123@reeng/reeng\" type=\"chat\"><content_type>shareLocation</content_type>"
                + "<body>Chợ Bến Thành</body><lat>10.7725</lat><lng>106.698</lng></message>");
        Jobs.send(friend, "<message id=\"pkt-card-1\" to=\"0912300123@reeng/reeng\" type=\"chat\"><content_type>shareContact</content_type>"
                + "<body>Anh Minh</body><number>0912300188</number></message>");
        MessageManager messages = app.getMessageManager();
        // Both ids are checked on every poll, so the order in which the two are stored does not
        // matter.
        assertTrue("both are stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-card-1") != null
                && messages.findMessageByPacketId("pkt-loc-1") != null));

        ChatMessage2 location = messages.findMessageByPacketId("pkt-loc-1");
        assertEquals(MessageEnums.MessageType.shareLocation, location.getMessageType());
        assertEquals("Chợ Bến Thành", location.getText());
        // The stored message keeps the latitude in its sticker-items text and the longitude in its
        // attachments JSON. For the card, the number is kept in the read flag. These assertions
        // pin that mapping of fields.
        assertEquals("10.7725", location.getStickerItemsText());
        assertEquals("106.698", location.getAttachmentsJson());
        ChatMessage2 card = messages.findMessageByPacketId("pkt-card-1");
        assertEquals(MessageEnums.MessageType.shareContact, card.getMessageType());
        assertEquals("0912300188", card.getReadFlag());

        // This time the thread already exists from the incoming stanzas, so only the friend's
        // number is given.
        ChatActivity chat = Jobs.chatFromHome("0912300124");
        assertTrue("both show in the thread", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Chợ Bến Thành")
                && AppStart.texts(chat).contains("Anh Minh")));
        android.widget.ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        View locationRow = null, cardRow = null;
        // Rows are told apart by the holder object in each view's tag. Only rows laid out as
        // children are seen, and the taps below need both rows to be found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof app.chat.holder.ShareLocationHolder) locationRow = rows.getChildAt(i);
            if (rows.getChildAt(i).getTag() instanceof app.chat.holder.ShareContactHolder) cardRow = rows.getChildAt(i);
        }
        View bubble = cardRow.findViewById(R.id.message_received_border_bgr);
        // A received bubble with a background and a left edge greater than 0 is laid out inset
        // from the list's edge.
        assertTrue("the card sits in its bubble, off the edge", bubble != null && bubble.getBackground() != null && bubble.getLeft() > 0);
        Jobs.tap(locationRow.findViewById(R.id.message_text_content));
        // Tapping the location's text starts the map screen. The stored latitude is passed back as
        // the string extra data_location_latitude.
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals("a tap on the location opens the map", ShareLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("10.7725", map.getStringExtra("data_location_latitude"));
    }

    /**
     * Job 13: the picker lists the phone book under its header, each contact with its number (the
     * provider answers its data rows' ids too); a tap on the header does nothing, one on a contact
     * sends its card.
     */
    @Test
    public void aContactPickedFromThePhoneBookReachesTheFriendAsACard() throws Exception {
        ApplicationController app = Jobs.connect("0912300125");
        friend = Jobs.xmppClient("0912300126");
        // Reading contacts is granted before the fake phone book is loaded into the app's contact
        // business.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two name and number pairs: "Cô Hoa" with 0912300177, and "Anh Tú" with 0912300178.
        Jobs.phoneBook("Cô Hoa", "0912300177", "Anh Tú", "0912300178");
        app.getContactBusiness().loadAllContacts();
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Gửi mình nhé</body>");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));

        Jobs.tap(chat.findViewById(R.id.person_chat_detail_attach));
        Jobs.tap(chat.findViewById(R.id.attach_contact));
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        // Unlike the first test, the picker is really launched here. The result that reaches the
        // chat is whatever this instance sets.
        ChooseContactActivity picker = (ChooseContactActivity) AppStart.launch(opened.intent);
        RecyclerView list = picker.findViewById(R.id.fragment_container).findViewById(R.id.fragment_choose_number_listview);
        // The list fills in after loading, so the test waits for the row before looking at the
        // header.
        assertTrue("the phone book is listed", Jobs.idleUntil(() -> Jobs.row(list, "Cô Hoa") != null));
        // Two contacts were added to the phone book, and the header text expects a count of 2.
        View header = Jobs.row(list, "Not on the app yet (2)");
        assertTrue("the header is a section row", list.getChildViewHolder(header) instanceof app.contact.ui.SectionHolder);
        assertNotNull("a contact's row shows its number", Jobs.row(list, "0912300177"));
        // The header must open no dialog. The latest dialog, checked by identity, must be the same
        // before and after the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        Jobs.tap(header);
        assertEquals("the header picks nothing", before, ShadowDialog.getLatestDialog());
        Jobs.tap(Jobs.row(list, "Cô Hoa"));
        // A tap on a contact opens a confirm dialog. Its positive button is what makes the picker
        // set its result.
        Jobs.tap(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_confirm_button_positive));

        // getResultIntent reads what the picker passed to setResult, so the card's name and number
        // come from the phone book row.
        Message card = sendBack(chat, inbox, opened, shadowOf(picker).getResultIntent());
        assertEquals("shareContact", Jobs.element(card, "content_type"));
        assertEquals("Cô Hoa", card.getBody());
        assertEquals("0912300177", Jobs.element(card, "number"));
    }
}
