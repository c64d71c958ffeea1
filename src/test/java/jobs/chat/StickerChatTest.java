/*
 * A Robolectric test drives the chat's sticker panel against a friend on the XMPP server.
 * downloadCats opens the sticker store from the panel, downloads collection 7, and comes back
 * until the panel shows a fourth tab. The test then taps an emoticon, a built-in sticker and a
 * downloaded sticker, and reads the friend's stanzas with next and text. Last, it receives a
 * built-in sticker from the friend, checks how it is stored and shown, and taps it to play its
 * voice through a shadowed MediaPlayer.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import app.message.MessageManager;
import app.message.StickerManager;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    /**
     * Collection 7 of the back end's sticker store ("Lazy cats"), downloaded in the store that the
     * chat's sticker panel opens; back in the chat, the panel shows its page.
     */
    static void downloadCats(ChatActivity chat) throws Exception {
        // External storage is reported as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StickerManager stickers = ((ApplicationController) chat.getApplication()).getLocalStore();
        Jobs.tap(chat.findViewById(R.id.person_chat_emoticons_btn));
        Jobs.tap(chat.findViewById(R.id.sticker_more));
        // The store is the next activity the chat started. Chats.covered and Chats.uncovered
        // bracket the time the store is in front of the chat.
        Activity store = Jobs.next(chat);
        Chats.covered(chat);
        ListView collections = store.findViewById(R.id.all_sticker_store);
        assertTrue("the store lists Lazy cats", Jobs.idleUntil(() -> Chats.row(collections, "Lazy cats") != null));
        Jobs.tap(Chats.row(collections, "Lazy cats").findViewById(R.id.more_sticker_download_button));
        // Polls the app's local store until server collection 7 is marked downloaded.
        assertTrue(Jobs.idleUntil(() -> stickers.findCollectionByServerId(7).isDownloaded()));
        Chats.back(store);
        Chats.uncovered(chat);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.indicator)).getChildAt(0);
        // Four tabs are expected once the collection is added. The page indexes used in the test
        // (1 to 3) depend on this layout.
        assertEquals("the panel has the collection's tab", 4, tabs.getChildCount());
    }

    /**
     * The same polling as in the other chat tests: main looper drained, then a wait of up to 250
     * ms, for at most 40 rounds (about 10 s).
     */
    private static Message next(PacketCollector inbox) {
        Message got = null;
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got the sticker", got);
        return got;
    }

    /**
     * Each field of the app's stanza is an extension element in the jabber:client namespace, whose
     * value sits under the name "text".
     */
    private static String text(Message message, String element) {
        return ((DefaultPacketExtension) message.getExtension(element, "jabber:client")).getValue("text");
    }

    @Test
    public void aStickerTappedInThePanelReachesTheFriendAndTheFriendsStickerShows() throws Exception {
        ApplicationController app = Jobs.connect("0912300121");
        friend = Jobs.xmppClient("0912300122");
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Có sticker mới không?</body>");
        downloadCats(chat);

        assertTrue(chat.findViewById(R.id.include_voice_sticker).isShown());
        // On page 2, cell 0 is an emoticon. Tapping it types ":)" into the input instead of
        // sending anything.
        Jobs.tap(Chats.cell(Chats.stickerPage(chat, 2), 0));
        assertEquals(":)", ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).getText().toString());
        // On page 1, cell 1 sends a built-in sticker: collection "-1", id "2".
        Jobs.tap(Chats.cell(Chats.stickerPage(chat, 1), 1));
        Message got = next(inbox);
        assertEquals("voiceSticker", text(got, "content_type"));
        assertEquals("-1", text(got, "sticker_collection"));
        assertEquals("2", text(got, "sticker_id"));
        // Page 3 holds the downloaded collection. Its first cell goes out as collection "7", id
        // "1".
        Jobs.tap(Chats.cell(Chats.stickerPage(chat, 3), 0));
        got = next(inbox);
        assertEquals("7", text(got, "sticker_collection"));
        assertEquals("1", text(got, "sticker_id"));

        // An incoming built-in sticker: collection -1, id 3, with an empty body.
        Jobs.send(friend, "<message id=\"pkt-st-1\" to=\"0912300121@reeng/reeng\" type=\"chat\"><content_type>voiceSticker</content_type>"
                + "<body></body><sticker_collection>-1</sticker_collection><sticker_id>3</sticker_id></message>");
        MessageManager messages = app.getMessageManager();
        assertTrue("the sticker is stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-st-1") != null));
        ChatMessage2 sticker = messages.findMessageByPacketId("pkt-st-1");
        assertEquals(MessageEnums.MessageType.voiceSticker, sticker.getMessageType());
        // The collection is stored in the read flag field, and the sticker id as the media id.
        assertEquals("-1", sticker.getReadFlag());
        assertEquals(3, sticker.getMediaId());
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // The newest row is the last child. It must show a drawable in its file item view and hold
        // a note_download view.
        assertTrue("the sticker shows in the chat", Jobs.idleUntil(() -> {
            View row = list.getChildAt(list.getChildCount() - 1);
            ImageView image = row == null ? null : row.findViewById(R.id.message_detail_file_item_content);
            return image != null && image.isShown() && image.getDrawable() != null && row.findViewById(R.id.note_download) != null;
        }));

        // a tap on the sticker plays its voice from the assets (another source would throw)
        long voice = app.getAssets().openFd("sticker/3.mp3").getStartOffset();
        // Each file descriptor source is named by its offset. A player fed from that asset then
        // matches the media info registered on the next line.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset at " + voice), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player created from here on. The first one must be started
        // by the tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Jobs.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_detail_file_item_content));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
