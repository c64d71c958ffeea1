/*
 * Downloads a sticker collection through StickerChatTest.downloadCats and has the friend send a
 * voiceSticker packet naming a collection and a sticker. It then checks that the last chat row
 * shows a playing GIF, by holder type and drawable class. Next it taps a cell of the sticker panel
 * and checks both that the new row plays and that the packet reaching the friend names the same
 * collection and sticker.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.chat.holder.SendVoiceStickerHolder;
import app.chat.holder.VoiceStickerReceivedHolder;

import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Job 12, GIFs: a sticker of a downloaded collection that is a GIF plays in the chat, the friend's
 * and mine, sent from the sticker panel.
 */
@RunWith(RobolectricTestRunner.class)
public class GifStickerTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void gifStickersPlayInTheChat() throws Exception {
        Jobs.connect("0912300151");
        friend = Jobs.xmppClient("0912300152");
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Có gif mèo đấy</body>");
        StickerChatTest.downloadCats(chat);
        Jobs.send(friend, "<message id=\"gif-1\" to=\"0912300151@reeng/reeng\" type=\"chat\"><content_type>voiceSticker</content_type>"
                + "<body></body><sticker_collection>7</sticker_collection><sticker_id>3</sticker_id></message>");
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        assertTrue("the friend's gif plays in the chat", Jobs.idleUntil(() -> lastRowPlays(list, VoiceStickerReceivedHolder.class)));

        // the gif tapped in the sticker panel goes to the friend and plays in the chat
        PacketCollector inbox = Jobs.inbox(friend);
        // Cell 2 on panel page 3 is tapped; the asserts below expect the packet to carry
        // collection 7 and sticker 3, the same values the friend sent.
        Jobs.tap(Chats.cell(Chats.stickerPage(chat, 3), 2));
        assertTrue("my gif plays in the chat", Jobs.idleUntil(() -> lastRowPlays(list, SendVoiceStickerHolder.class)));
        Message got;   // past the receipts of the friend's gif
        // Packets without a sticker_id extension are skipped; nextResult gives null after ten
        // seconds, and the getExtension call on that null fails the test.
        do got = (Message) inbox.nextResult(10000); while (got.getExtension("sticker_id", "jabber:client") == null);
        assertEquals("7", Jobs.element(got, "sticker_collection"));
        assertEquals("3", Jobs.element(got, "sticker_id"));
    }

    /**
     * The row's tag is the holder, whose class tells a received row from a sent one; null checks
     * cover a list not yet laid out, for which the method returns false.
     */
    private static boolean lastRowPlays(ListView list, Class<?> holder) {
        View row = list.getChildAt(list.getChildCount() - 1);
        ImageView image = row == null ? null : row.findViewById(R.id.message_detail_file_item_content);
        return image != null && holder.isInstance(row.getTag()) && image.isShown() && image.getDrawable() instanceof GifDrawable;
    }
}
