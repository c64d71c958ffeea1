package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import backend.FeedMediaArea;

import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.List;

import app.message.StickerManager;
import app.start.AppStart;
import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 43: a sticker collection listed by the back end, downloaded from its archive, offered in chat, updated and deleted. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    private Activity open(boolean update) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("sticker_collection_id", 7).putExtra("update_sticker", update);
        return Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
    }

    @Test
    public void collectionIsDownloadedOfferedUpdatedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Jobs.signIn("0900000043").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        StickerManager stickers = Jobs.app().getLocalStore();
        stickers.fetchStickersFromServer(true);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(() -> stickers.findCollectionByServerId(7) != null));
        StickerCollection cats = stickers.findCollectionByServerId(7);
        assertFalse(cats.isDownloaded());

        Activity detail = open(false);
        detail.findViewById(R.id.more_sticker_download_button).performClick();
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(cats::isDownloaded));
        List<StickerItem> offered = stickers.getStickersByCollection(7);
        assertEquals(3, offered.size());
        assertTrue(new File(offered.get(0).getImagePath()).exists());

        area.updateStickerCollection(7);
        stickers.fetchStickersFromServer(true);
        assertTrue(Jobs.idleUntil(() -> stickers.getUpdatableCollections().contains(cats)));
        open(true).findViewById(R.id.more_sticker_download_button).performClick();
        assertTrue(Jobs.idleUntil(() -> !stickers.getUpdatableCollections().contains(cats)));

        stickers.resetCollection(stickers.findCollectionByServerId(7));
        assertFalse(new File(offered.get(0).getImagePath()).exists());
        assertFalse(stickers.findCollectionByServerId(7).isDownloaded());
    }
}
