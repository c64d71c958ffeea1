package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crypto.CryptoUtils;
import app.message.MessageManager;
import app.start.AppStart;

import backend.ChatArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Arrays;

import jobs.Jobs;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18, live: a member's group message sealed with the group's master key arrives over XMPP
 * marked "encrypt", waits for the key from the back end (masterKey/update) and then shows opened
 * in the group's chat, opened from the home's thread list; one that the key cannot open, arriving
 * at once with it, is kept too, with the code's placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedChatTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    private static String sealed(String id, String code, String body) {
        return said(id, code, body).replace("</message>", "<target_id_e2e>encrypt</target_id_e2e></message>");
    }

    private static String said(String id, String code, String body) {
        return "<message id=\"" + id + "\" to=\"" + code + "@muc.reeng/reeng\" type=\"groupchat\"><content_type>text</content_type>"
                + "<body>" + body + "</body></message>";
    }

    @Test
    public void twoSealedGroupMessagesAtOnceAreBothKeptOneOpenedOneNot() throws Exception {
        ApplicationController app = Jobs.connect("0901000181");
        friend = Jobs.xmppClient("0912000182");
        MessageManager messages = app.getMessageManager();
        ThreadModel group = (ThreadModel) messages.createGroup("Trip", new ArrayList<>(Arrays.asList("0912000182"))).getPayload();
        // the friend gave the group's key first; this member knows its time from the group list
        Jobs.backend().area(ChatArea.class).masterKeys.put(group.getThreadCode(),
                new JSONObject().put("keytime", "1700000000500").put("gkey", "key-of-the-trip"));
        group.setKeyGeneratedTime("1700000000500");
        // a greeting in the clear first, which lists the group on the home's thread list
        Jobs.send(friend, said("e2e-0", group.getThreadCode(), "Chào cả nhóm"));
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("e2e-0") != null));
        ChatActivity chat = Jobs.chatFromHome(group);

        String cipher = CryptoUtils.encrypt("Hẹn 7 giờ ở ga", "key-of-the-trip");
        Jobs.send(friend, sealed("e2e-1", group.getThreadCode(), cipher));
        // damaged on the way: no whole block left to open
        Jobs.send(friend, sealed("e2e-2", group.getThreadCode(), cipher.substring(0, cipher.length() - 4)));

        assertTrue("the opened text shows", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Hẹn 7 giờ ở ga")));
        // the store keeps each with its own state: opened, and flagged as one the key cannot open
        assertTrue(Jobs.idleUntil(() -> "".equals(messages.findMessageByPacketId("e2e-1").getQuoteText())
                && messages.findMessageByPacketId("e2e-2") != null && messages.findMessageByPacketId("e2e-2").isCannotDecrypt()));
        assertEquals("Hẹn 7 giờ ở ga", messages.findMessageByPacketId("e2e-1").getText());
        assertTrue(AppStart.texts(chat).contains(chat.getString(R.string.encrypt_message)));
        assertFalse(AppStart.texts(chat).contains(cipher));
    }
}
