package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.FeedMediaArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.List;

import app.message.StickerManager;
import app.start.AppStart;
import jobs.Jobs;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 43: the sticker store, opened from a chat's sticker panel, lists the back end's collections on
 * its first open; a collection is downloaded, updated once the back end publishes an update, and
 * deleted from my stickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerStoreTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** The store, as the chat's sticker panel (open) opens it. */
    private static Activity store(ChatActivity chat) throws Exception {
        Jobs.tap(chat.findViewById(R.id.sticker_more));
        return Jobs.next(chat);
    }

    /** The download (or update, or delete) button of the listed collection with that name, once it is listed. */
    private static View button(Activity store, String name) throws Exception {
        View[] found = new View[1];
        assertTrue(AppStart.texts(store) + " " + Jobs.backend().getLog().size(), Jobs.idleUntil(() -> {
            ListView list = store.findViewById(R.id.all_sticker_store);
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.more_sticker_name)).getText().toString())) {
                    found[0] = row.findViewById(R.id.more_sticker_download_button);
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void theStoreListsItsCollectionsOnFirstOpenAndAfterAnUpdate() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Jobs.connect("0900000043");
        friend = Jobs.xmppClient("0900000044");
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        StickerManager stickers = Jobs.app().getLocalStore();
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Có sticker mèo mới đó</body>");

        // the first open: the store asks the back end and lists what it answers
        Jobs.tap(chat.findViewById(R.id.person_chat_emoticons_btn));
        Activity store = store(chat);
        Jobs.assertReadable((TextView) button(store, "Lazy cats"));
        Jobs.tap(button(store, "Lazy cats"));
        StickerCollection cats = stickers.findCollectionByServerId(7);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(cats::isDownloaded));
        List<StickerItem> offered = stickers.getStickersByCollection(7);
        assertEquals(3, offered.size());
        assertTrue(new File(offered.get(0).getImagePath()).exists());
        store.onBackPressed();
        assertTrue(store.isFinishing());

        // an update published: the store, empty of what is new, lists the collection again to update
        // (from the panel, still open in the chat)
        area.updateStickerCollection(7);
        Activity again = store(chat);
        Jobs.tap(button(again, "Lazy cats"));
        assertTrue(Jobs.idleUntil(() -> !stickers.getUpdatableCollections().contains(cats)));

        // my stickers (the store's settings button): delete, cancelled once by mistake, then confirmed
        Jobs.tap(again.findViewById(R.id.tool_bar).findViewById(R.id.ab_more_btn));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(again).contains("My stickers")));
        Jobs.assertReadable((TextView) button(again, "Lazy cats"));
        Jobs.tap(button(again, "Lazy cats"));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_negative));
        assertTrue(stickers.findCollectionByServerId(7).isDownloaded());
        Jobs.tap(button(again, "Lazy cats"));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive));
        assertTrue(Jobs.idleUntil(() -> !stickers.findCollectionByServerId(7).isDownloaded()));
        assertFalse(new File(offered.get(0).getImagePath()).exists());
    }
}
