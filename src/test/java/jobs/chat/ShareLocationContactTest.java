package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
