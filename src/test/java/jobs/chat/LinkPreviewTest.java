/*
 * Sends chat messages with links and checks the preview data each message gets from the test
 * backend's pages: the Gson-readable FeedContent JSON kept in stickerItemsText and the texts its
 * chat row shows. row scrolls to a message and finds its view through the holder's bound message,
 * and visibleTexts collects what a user would see in it. The native graphics mode lets the first
 * test draw bubbles into a bitmap and compare pixels. The second test calls
 * MessageHelper.fetchLinkMetadata directly on a message with no link.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.helper.MessageHelper;
import app.message.MessageManager;
import constants.MessageEnums;
import jobs.Jobs;

import com.google.gson.Gson;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha35.R;

import java.util.Arrays;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 19: a link in a chat message gets its preview from the page's Open Graph tags, as the chat rows ask for it. */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /**
     * Builds a received text whose sender is the thread code and whose contentText carries the
     * packet id, timestamped now, and stores it in the thread.
     */
    private static ChatMessage2 text(MessageManager messages, ThreadModel thread, String text, String packetId) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(thread.getThreadCode());
        message.setContentText(packetId);
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setTime(System.currentTimeMillis());
        messages.addMessage(message, thread);
        return message;
    }

    /** The texts shown on the chat's row of a message. */
    private static java.util.List<String> rowTexts(ChatActivity chat, String packetId) throws Exception {
        View row = row(chat, packetId);
        return row == null ? null : visibleTexts(row);
    }

    /** The chat's row of a message, scrolled to: the row whose holder binds it. */
    private static View row(ChatActivity chat, String packetId) throws Exception {
        // Selecting the matching position scrolls the list to it (the last match wins if several
        // share the id), and idling lays out the rows.
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getCount(); i++) {
            if (packetId.equals(((ChatMessage2) rows.getItemAtPosition(i)).getPacketId())) rows.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Child index and adapter position differ after scrolling, so each visible row's holder is
        // read by reflection through its private message field; null is returned when no laid-out
        // row binds the id.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            java.lang.reflect.Field bound = row.getTag().getClass().getDeclaredField("message");
            bound.setAccessible(true);
            if (packetId.equals(((ChatMessage2) bound.get(row.getTag())).getPacketId())) return row;
        }
        return null;
    }

    private static java.util.List<String> visibleTexts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // A hidden view drops its whole subtree; otherwise non-empty TextView texts are gathered
        // depth-first in layout order.
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Job 19: a friend's links while the chat is open: each row shows its own page's preview, which
     * its message keeps; a dead link's row shows none (its row reuses the view of the row before).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachLinkOfTheFriendShowsItsOwnPageAndADeadLinkNone() throws Exception {
        String base = Jobs.backend().getBaseUrl();
        ApplicationController app = Jobs.connect("0912300191");
        friend = Jobs.xmppClient("0912300192");
        app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        // Four bodies: no link, a backend page with a picture, a dead loopback link on port 9, and
        // a backend page without a picture.
        String[] bodies = {"Chào bạn", "xem " + base + "/chat/page.html nhé", "còn đây http://127.0.0.1:9/het-roi.html",
                "và " + base + "/feed/web/halong.html"};
        MessageManager messages = app.getMessageManager();
        ChatActivity chat = null;
        for (int i = 0; i < bodies.length; i++) {
            Jobs.send(friend, "<message id=\"og-" + i + "\" to=\"0912300191@reeng/reeng\" type=\"chat\">"
                    + "<content_type>text</content_type><body>" + bodies[i] + "</body></message>");
            String id = "og-" + i;
            assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId(id) != null));
            // The chat opens after the first message is stored, so the three links arrive while it
            // is open.
            if (chat == null) chat = Jobs.chatFromHome("0912300192");
        }
        // stickerItemsText is filled once a page has been read; the dead link's message is left
        // out of the wait because it never gets one.
        assertTrue("the pages are read", Jobs.idleUntil(() -> messages.findMessageByPacketId("og-1").getStickerItemsText() != null
                && messages.findMessageByPacketId("og-3").getStickerItemsText() != null));

        FeedContent pho = new Gson().fromJson(messages.findMessageByPacketId("og-1").getStickerItemsText(), FeedContent.class);
        assertEquals("Phở ngon Hà Nội", pho.getTitle());
        assertEquals("Mười quán phở nên thử", pho.getDescription());
        assertEquals(base + "/chat/pho.jpg", pho.getImageUrl());
        assertEquals("Ẩm thực", pho.getItemName());
        assertEquals("Ha Long Bay", new Gson().fromJson(messages.findMessageByPacketId("og-3").getStickerItemsText(),
                FeedContent.class).getTitle());
        // The dead link leaves stickerItemsText null, and its row below shows only the body.
        assertEquals(null, messages.findMessageByPacketId("og-2").getStickerItemsText());
        assertTrue(rowTexts(chat, "og-1").toString(), rowTexts(chat, "og-1").contains("Phở ngon Hà Nội"));
        assertEquals("the dead link shows no preview", Arrays.asList(bodies[2]), rowTexts(chat, "og-2"));
        assertEquals("a page without a picture shows none", Arrays.asList(bodies[3]), rowTexts(chat, "og-3"));

        // my own link's preview: its bubble and the friend's are rounded rectangles, filled to near their corners (not circles)
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("của mình " + base + "/chat/page.html");
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        ChatMessage2[] mine = new ChatMessage2[1];
        assertTrue(Jobs.idleUntil(() -> {
            for (ChatMessage2 m : messages.getThreadByNumber("0912300192").getAllMessages()) {
                if (m.getDirection() == MessageEnums.MessageDirection.send) mine[0] = m;
            }
            return mine[0] != null && mine[0].getStickerItemsText() != null;
        }));
        // Seven density-independent pixels in device pixels; at density 1.5, 7 × 1.5 = 10.5 rounds
        // to 11.
        int inset = Math.round(7 * chat.getResources().getDisplayMetrics().density);
        for (String id : new String[]{"og-1", mine[0].getPacketId()}) {
            View bubble = row(chat, id).findViewById(R.id.message_received_border_bgr);
            assertTrue(rowTexts(chat, id).contains("Phở ngon Hà Nội"));
            Bitmap drawn = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
            bubble.draw(new Canvas(drawn));
            // Compares the pixel near the top-left corner with the one at the same x halfway down;
            // equal colours mean the corner is filled as the side is, as a rounded rectangle would
            // be and a circle would not.
            assertEquals(id + ": the bubble's top corner is filled as its side", drawn.getPixel(inset, bubble.getHeight() / 2),
                    drawn.getPixel(inset, inset));
        }
    }

    @Test
    public void aMessageWithoutALinkIsMarkedSoItIsNotCheckedAgain() throws Exception {
        ApplicationController app = Jobs.app();
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300020");
        ChatMessage2 message = text(app.getMessageManager(), thread, "không có gì", "pkt-noog");

        new MessageHelper().fetchLinkMetadata(message, app);

        // A mediaId of -1 with no preview text is how a message without a link is marked as
        // already checked.
        assertEquals(-1, message.getMediaId());
        assertEquals(null, message.getStickerItemsText());
    }
}
