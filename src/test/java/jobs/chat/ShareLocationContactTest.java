package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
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
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: a location and a contact card shared in a chat, both ways. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationContactTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        if (friend != null) friend.disconnect();
        Jobs.app().getXmppManager().disconnect();
    }

    private ApplicationController connect(String me, String other) throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        UserInfo2 user = Jobs.signIn(me);
        app.getXmppManager().connectByToken(app, me, user.getToken(), "", null);
        assertTrue("the app is logged in to the XMPP server", app.getXmppManager().isAuthenticated());
        friend = Jobs.xmppClient(other);
        return app;
    }

    private ChatActivity openChat(ApplicationController app, ThreadModel thread) {
        Intent open = new Intent(app, ChatActivity.class).putExtra("id", thread.getThreadId()).putExtra("THREAD_IS_GROUP", 0);
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    /** Taps an attachment of the chat and answers the screen it opens with what that screen returns. */
    private Message pickAndSend(ChatActivity chat, PacketCollector inbox, int attachment, Class<?> picker, Intent picked) throws Exception {
        chat.findViewById(attachment).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(picker.getName(), opened.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(opened.intent, Activity.RESULT_OK, picked);
        Message got = null;
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got it", got);
        return got;
    }

    private static String element(Message message, String name) {
        return ((DefaultPacketExtension) message.getExtension(name, "jabber:client")).getValue("text");
    }

    @Test
    public void aLocationAndAContactCardGoToTheFriend() throws Exception {
        ApplicationController app = connect("0912300121", "0912300122");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChat(app, app.getMessageManager().getOrCreateThread("0912300122"));

        Message location = pickAndSend(chat, inbox, R.id.attach_location, ShareLocationActivity.class, new Intent()
                .putExtra("data_location_address", "Hồ Hoàn Kiếm, Hà Nội")
                .putExtra("data_location_latitude", "21.0287").putExtra("data_location_longitude", "105.8523"));
        assertEquals("shareLocation", element(location, "content_type"));
        assertEquals("Hồ Hoàn Kiếm, Hà Nội", location.getBody());
        assertEquals("21.0287", element(location, "lat"));
        assertEquals("105.8523", element(location, "lng"));

        Message card = pickAndSend(chat, inbox, R.id.attach_contact, ChooseContactActivity.class, new Intent()
                .putExtra("contact_name", "Chị Lan").putExtra("contact_number", "0912300199"));
        assertEquals("shareContact", element(card, "content_type"));
        assertEquals("Chị Lan", card.getBody());
        assertEquals("0912300199", element(card, "number"));
    }

    @Test
    public void aLocationAndAContactCardFromTheFriendAreStoredAndShown() throws Exception {
        ApplicationController app = connect("0912300123", "0912300124");
        friend.sendPacket(stanza("<message id=\"pkt-loc-1\" to=\"0912300123@reeng/reeng\" type=\"chat\"><content_type>shareLocation</content_type>"
                + "<body>Chợ Bến Thành</body><lat>10.7725</lat><lng>106.698</lng></message>"));
        friend.sendPacket(stanza("<message id=\"pkt-card-1\" to=\"0912300123@reeng/reeng\" type=\"chat\"><content_type>shareContact</content_type>"
                + "<body>Anh Minh</body><number>0912300188</number></message>"));
        MessageManager messages = app.getMessageManager();
        assertTrue("both are stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-card-1") != null
                && messages.findMessageByPacketId("pkt-loc-1") != null));

        ChatMessage2 location = messages.findMessageByPacketId("pkt-loc-1");
        assertEquals(MessageEnums.MessageType.shareLocation, location.getMessageType());
        assertEquals("Chợ Bến Thành", location.getText());
        assertEquals("10.7725", location.getStickerItemsText());
        assertEquals("106.698", location.getAttachmentsJson());
        ChatMessage2 card = messages.findMessageByPacketId("pkt-card-1");
        assertEquals(MessageEnums.MessageType.shareContact, card.getMessageType());
        assertEquals("0912300188", card.getReadFlag());

        ChatActivity chat = openChat(app, messages.getThreadById(card.getThreadId()));
        assertTrue("both show in the thread", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Chợ Bến Thành")
                && AppStart.texts(chat).contains("Anh Minh")));
        android.widget.ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof app.chat.holder.ShareLocationHolder) {
                rows.getChildAt(i).findViewById(R.id.message_share_location_thumbnail).performClick();
            }
        }
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals("a tap on the location opens the map", ShareLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("10.7725", map.getStringExtra("data_location_latitude"));
    }

    @Test
    public void aContactPickedFromThePhoneBookReachesTheFriendAsACard() throws Exception {
        ApplicationController app = connect("0912300125", "0912300126");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        app.getContactBusiness().loadAllContacts();
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChat(app, app.getMessageManager().getOrCreateThread("0912300126"));

        chat.findViewById(R.id.attach_contact).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        ChooseContactActivity picker = Robolectric.buildActivity(ChooseContactActivity.class, opened.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.fragment_container).findViewById(R.id.fragment_choose_number_listview);
        assertTrue("the phone book is listed", Jobs.idleUntil(() -> {
            if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row(list, "Cô Hoa") != null;
        }));
        row(list, "Cô Hoa").performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_confirm_button_positive).performClick();
        shadowOf(chat).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Message card = null;
        for (int i = 0; i < 40 && card == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            card = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got the card", card);
        assertEquals("shareContact", element(card, "content_type"));
        assertEquals("Cô Hoa", card.getBody());
        assertEquals("0912300177", element(card, "number"));
    }

    /** The list's row that shows this name, or null. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    /** The device's phone book: one contact. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                people.addRow(new Object[]{"1", "Cô Hoa", 0, 1});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED});
            phones.addRow(new Object[]{"0912300177", "10", "1", "Cô Hoa", 0});
            return phones;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Packet stanza(String xml) {
        return new Packet() {
            @Override
            public String toXML() {
                return xml;
            }
        };
    }
}
