/*
 * Sends a text with an emoticon picked from the input bar's panel over a live XMPP connection and
 * reads the copy that reaches the friend. Then it has the friend send emoticon codes and checks
 * that the chat row draws them as image spans. The Chats helpers choose the panel page and cell,
 * and the test ends by checking that back closes the panel before the chat.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: an emoticon picked in the input bar's panel goes to the friend as its code; the friend's codes show as their images; back closes the panel before the chat. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonChatTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void anEmoticonGoesAsItsCodeAndTheFriendsCodesShowAsImages() throws Exception {
        ApplicationController app = Jobs.connect("0912300203");
        friend = Jobs.xmppClient("0912300204");
        // The collector is created before anything is sent, since a smack PacketCollector only
        // gathers packets that arrive after it exists.
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");
        Jobs.tap(chat.findViewById(R.id.person_chat_emoticons_btn));
        // Page 2 of the panel holds the emoticon grid whose first cell is tapped below.
        GridView emoticons = Chats.stickerPage(chat, 2);
        EditText input = chat.findViewById(R.id.person_chat_detail_input_text);
        input.getText().append("Cảm ơn ");
        // Putting the caret at the end makes the emoticon go in after the typed words.
        input.setSelection(input.length());
        Jobs.tap(Chats.cell(emoticons, 0));
        // Exactly one ImageSpan shows the picked emoticon drawn as a picture in the input.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_send_reeng_text));
        Message got = null;
        // Up to 40 polls of 250 ms, about ten seconds, with the main looper idled before each so
        // the send can run.
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got the text", got);
        assertEquals("Cảm ơn :)", got.getBody());

        Jobs.send(friend, "<message id=\"pkt-emo-1\" to=\"0912300203@reeng/reeng\" type=\"chat\">"
                + "<content_type>text</content_type><body>Không có gì &lt;3 :(</body></message>");
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Không có gì <3 :(")));
        TextView shown = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_text_content);
        Spanned text = (Spanned) shown.getText();
        // A TreeSet sorts the code=source pairs, so the comparison does not depend on the order
        // getSpans returns them.
        java.util.Set<String> drawn = new java.util.TreeSet<>();
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            drawn.add(text.subSequence(text.getSpanStart(image), text.getSpanEnd(image)) + "=" + image.getSource());
        }
        // The text keeps the codes themselves; the images are spans laid over those characters.
        assertEquals("Không có gì <3 :(", text.toString());
        assertEquals("[:(=emoticon/sad.png, <3=emoticon/heart.png]", drawn.toString());

        // back closes the panel, still open, first; a second back closes the chat
        assertTrue(chat.findViewById(R.id.include_voice_sticker).isShown());
        chat.onBackPressed();
        assertFalse("the panel closes", chat.findViewById(R.id.include_voice_sticker).isShown());
        assertFalse("the chat stays", chat.isFinishing());
        Chats.back(chat);
    }
}
