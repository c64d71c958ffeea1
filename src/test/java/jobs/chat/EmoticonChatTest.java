package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import adapter.StickerGridAdapter;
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

/** Job 10: an emoticon picked in the input bar's panel goes to the friend as its code; the friend's codes show as their images. */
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
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Alo</body>");
        chat.findViewById(R.id.person_chat_emoticons_btn).performClick();
        ViewPager pager = chat.findViewById(R.id.chat_detail_emoticons_pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoticons = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if (!(page.getAdapter() instanceof StickerGridAdapter) && page.getAdapter().getCount() > 0) emoticons = page;
        }
        emoticons.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        emoticons.layout(0, 0, 320, 400);
        EditText input = chat.findViewById(R.id.person_chat_detail_input_text);
        input.getText().append("Cảm ơn ");
        input.setSelection(input.length());
        emoticons.getChildAt(0).findViewById(R.id.layout_emo_item).performClick();
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        chat.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        Message got = null;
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
        java.util.Set<String> drawn = new java.util.TreeSet<>();
        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            drawn.add(text.subSequence(text.getSpanStart(image), text.getSpanEnd(image)) + "=" + image.getSource());
        }
        assertEquals("Không có gì <3 :(", text.toString());
        assertEquals("[:(=emoticon/sad.png, <3=emoticon/heart.png]", drawn.toString());
    }
}
