package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import adapter.StickerGridAdapter;
import app.message.MessageManager;
import app.message.StickerManager;
import app.start.AppStart;
import backend.LocalServers;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: the sticker panel of the chat screen (built-in stickers and emoticons from the app's
 * tables, a collection downloaded from the back end's store) with a friend on the XMPP server.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerChatTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** Collection 7 of the back end's sticker store, downloaded as the store screen does. */
    static void downloadCats(ApplicationController app) throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StickerManager stickers = app.getLocalStore();
        stickers.fetchStickersFromServer(true);
        assertTrue(Jobs.idleUntil(() -> stickers.findCollectionByServerId(7) != null));
        Robolectric.buildActivity(StickerActivity.class, new Intent(app, StickerActivity.class).putExtra("sticker_collection_id", 7))
                .setup().get().findViewById(R.id.more_sticker_download_button).performClick();
        assertTrue(Jobs.idleUntil(() -> stickers.findCollectionByServerId(7).isDownloaded()));
    }

    /** The laid-out grid of the panel's sticker page (built-in stickers) or its emoticon page. */
    static GridView page(ViewPager pager, int position, boolean stickers) {
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if ((page.getAdapter() instanceof StickerGridAdapter) == stickers && page.getAdapter().getCount() > 0) grid = page;
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        return grid;
    }

    private static Message next(PacketCollector inbox) {
        Message got = null;
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got the sticker", got);
        return got;
    }

    private static String text(Message message, String element) {
        return ((DefaultPacketExtension) message.getExtension(element, "jabber:client")).getValue("text");
    }

    @Test
    public void aStickerTappedInThePanelReachesTheFriendAndTheFriendsStickerShows() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        LocalServers.start(app);
        UserInfo2 me = Jobs.signIn("0912300121");
        me.setActive(true);
        app.getXmppManager().connectByToken(app, "0912300121", me.getToken(), "", null);
        downloadCats(app);
        friend = Jobs.xmppClient("0912300122");
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Có sticker mới không?</body>");

        chat.findViewById(R.id.person_chat_emoticons_btn).performClick();
        assertTrue(chat.findViewById(R.id.include_voice_sticker).isShown());
        ViewPager pager = chat.findViewById(R.id.chat_detail_emoticons_pager);
        page(pager, 2, false).getChildAt(0).findViewById(R.id.layout_emo_item).performClick();
        assertEquals(":)", ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).getText().toString());
        page(pager, 1, true).getChildAt(1).findViewById(R.id.layout_emo_item).performClick();
        Message got = next(inbox);
        assertEquals("voiceSticker", text(got, "content_type"));
        assertEquals("-1", text(got, "sticker_collection"));
        assertEquals("2", text(got, "sticker_id"));
        page(pager, 3, true).getChildAt(0).findViewById(R.id.layout_emo_item).performClick();
        got = next(inbox);
        assertEquals("7", text(got, "sticker_collection"));
        assertEquals("1", text(got, "sticker_id"));

        Jobs.send(friend, "<message id=\"pkt-st-1\" to=\"0912300121@reeng/reeng\" type=\"chat\"><content_type>voiceSticker</content_type>"
                + "<body></body><sticker_collection>-1</sticker_collection><sticker_id>3</sticker_id></message>");
        MessageManager messages = app.getMessageManager();
        assertTrue("the sticker is stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-st-1") != null));
        ChatMessage2 sticker = messages.findMessageByPacketId("pkt-st-1");
        assertEquals(MessageEnums.MessageType.voiceSticker, sticker.getMessageType());
        assertEquals("-1", sticker.getReadFlag());
        assertEquals(3, sticker.getMediaId());
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        assertTrue("the sticker shows in the chat", Jobs.idleUntil(() -> {
            View row = list.getChildAt(list.getChildCount() - 1);
            ImageView image = row == null ? null : row.findViewById(R.id.message_detail_file_item_content);
            return image != null && image.isShown() && image.getDrawable() != null && row.findViewById(R.id.note_download) != null;
        }));

        // a tap on the sticker plays its voice from the assets (another source would throw)
        long voice = app.getAssets().openFd("sticker/3.mp3").getStartOffset();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset at " + voice), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_detail_file_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
