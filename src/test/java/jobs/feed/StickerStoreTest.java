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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 43: the sticker store, opened from a chat's sticker panel, lists the back end's collections on
 * its first open; a collection is downloaded, updated once the back end publishes an update, and
 * deleted from my stickers.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** The store, as the chat's sticker panel opens it. */
    private static Activity store(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.person_chat_emoticons_btn).performClick();
        chat.findViewById(R.id.sticker_more).performClick();
        return Jobs.next(chat);
    }

    /** The download (or update, or delete) button of the listed collection with that name, once it is listed. */
    private static View button(Activity store, String name) throws Exception {
        View[] found = new View[1];
        assertTrue(AppStart.texts(store) + " " + Jobs.backend().getLog().size(), Jobs.idleUntil(() -> {
            ListView list = store.findViewById(R.id.all_sticker_store);
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 480);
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
        Activity store = store(chat);
        button(store, "Lazy cats").performClick();
        StickerCollection cats = stickers.findCollectionByServerId(7);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(cats::isDownloaded));
        List<StickerItem> offered = stickers.getStickersByCollection(7);
        assertEquals(3, offered.size());
        assertTrue(new File(offered.get(0).getImagePath()).exists());
        store.finish();

        // an update published: the store, empty of what is new, lists the collection again to update
        area.updateStickerCollection(7);
        Activity again = store(chat);
        button(again, "Lazy cats").performClick();
        assertTrue(Jobs.idleUntil(() -> !stickers.getUpdatableCollections().contains(cats)));

        // my stickers (the store's settings button): delete, cancelled once by mistake, then confirmed
        again.findViewById(R.id.tool_bar).findViewById(R.id.ab_more_btn).performClick();
        button(again, "Lazy cats").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_negative).performClick();
        assertTrue(stickers.findCollectionByServerId(7).isDownloaded());
        button(again, "Lazy cats").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive).performClick();
        assertTrue(Jobs.idleUntil(() -> !stickers.findCollectionByServerId(7).isDownloaded()));
        assertFalse(new File(offered.get(0).getImagePath()).exists());
    }
}
