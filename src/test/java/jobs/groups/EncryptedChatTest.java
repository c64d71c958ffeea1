package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18, live: a member's group message sealed with the group's master key arrives over XMPP
 * marked "encrypt", waits for the key from the back end (masterKey/update) and then shows opened
 * in the open group; one that the key cannot open keeps the code's placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedChatTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    private static String sealed(String id, String code, String body) {
        return "<message id=\"" + id + "\" to=\"" + code + "@muc.reeng/reeng\" type=\"groupchat\"><content_type>text</content_type>"
                + "<body>" + body + "</body><target_id_e2e>encrypt</target_id_e2e></message>";
    }

    @Test
    public void aSealedGroupMessageOpensWithTheGroupsKeyAndShowsInTheThread() throws Exception {
        ApplicationController app = Jobs.connect("0901000181");
        friend = Jobs.xmppClient("0912000182");
        MessageManager messages = app.getMessageManager();
        ThreadModel group = (ThreadModel) messages.createGroup("Trip", new ArrayList<>(Arrays.asList("0912000182"))).getPayload();
        // the friend gave the group's key first; this member knows its time from the group list
        Jobs.backend().area(ChatArea.class).masterKeys.put(group.getThreadCode(),
                new JSONObject().put("keytime", "1700000000500").put("gkey", "key-of-the-trip"));
        group.setKeyGeneratedTime("1700000000500");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("id", group.getThreadId()).putExtra("THREAD_IS_GROUP", 1)).setup().get();

        String cipher = CryptoUtils.encrypt("Hẹn 7 giờ ở ga", "key-of-the-trip");
        Jobs.send(friend, sealed("e2e-1", group.getThreadCode(), cipher));
        // damaged on the way: no whole block left to open
        Jobs.send(friend, sealed("e2e-2", group.getThreadCode(), cipher.substring(0, cipher.length() - 4)));

        assertTrue("the opened text shows", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Hẹn 7 giờ ở ga")));
        assertEquals("", messages.findMessageByPacketId("e2e-1").getQuoteText());
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("e2e-2") != null
                && messages.findMessageByPacketId("e2e-2").isCannotDecrypt()));
        assertTrue(AppStart.texts(chat).contains(chat.getString(R.string.encrypt_message)));
        assertFalse(AppStart.texts(chat).contains(cipher));
    }
}
