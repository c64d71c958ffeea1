package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import backend.FeedMediaArea;

import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.start.AppStart;
import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 39: two photos another app shares to the home screen go to a status ("share on OnMedia" in
 * the contact picker), are uploaded and posted in the order picked, and the writer's timeline
 * shows them from the image domain; a photo that the server refuses stops the post, and the user
 * is told.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteStatusTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    /** A photo of that size, as a camera leaves a JPEG file. */
    private static Uri photo(String name, int width, int height) throws Exception {
        File file = new File(Jobs.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The status screen that photos shared to the home by another app open ("share on OnMedia"). */
    private static Activity writeStatus(ArrayList<Uri> photos) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(Jobs.app(), HomeActivityV2.class)
                .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        Activity picker = Jobs.next(Robolectric.buildActivity(HomeActivityV2.class, share).setup().get());
        assertTrue(picker.findViewById(R.id.layout_share_onmedia).isShown());
        Jobs.tap(picker.findViewById(R.id.layout_share_onmedia));
        return Jobs.next(picker);
    }

    /** The size of a posted image, fetched where the app's timeline shows it from (the image domain). */
    private static BitmapFactory.Options shown(FeedModelOnMedia post, int i) throws Exception {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = new URL(post.getFeedContent().getListImage().get(i).getThumbUrl(Jobs.app())).openStream()) {
            BitmapFactory.decodeStream(in, null, size);
        }
        return size;
    }

    @Test
    public void twoSharedPhotosArePostedInTheirOrderAndShownOnTheTimeline() throws Exception {
        UserInfo2 me = Jobs.signIn("0900000011");
        me.setActive(true);
        me.setName("Thu Hà");
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        // the first, larger, photo takes longer to resize than the second
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo("lake.jpg", 2400, 1600));
        photos.add(photo("boat.jpg", 30, 40));
        Activity status = writeStatus(photos);
        // the writer is named by the account's name, not its number
        assertEquals("Thu Hà", ((TextView) status.findViewById(R.id.tvw_my_name)).getText().toString());

        ((EditText) status.findViewById(R.id.edt_write_status)).setText("At the lake");
        // back by mistake: the draft is kept when its dialog is cancelled
        status.onBackPressed();
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_negative));
        assertFalse(status.isFinishing());
        Jobs.tap(status.findViewById(R.id.tvPost));

        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(() -> area.getFeeds().size() > 3 && status.isFinishing()));
        // the post on the writer's timeline: its two pictures, in the order picked
        List<FeedModelOnMedia> mine = new ArrayList<>();
        new OnMediaApi(Jobs.app()).getUserTimeline("0900000011", "", model -> mine.addAll(model.getData()), null);
        assertTrue(Jobs.idleUntil(() -> !mine.isEmpty()));
        assertEquals("At the lake", mine.get(0).getFeedContent().getContentStatus());
        assertEquals(2, mine.get(0).getFeedContent().getListImage().size());
        assertTrue("the lake first", shown(mine.get(0), 0).outWidth > shown(mine.get(0), 0).outHeight);
        assertTrue("the boat second", shown(mine.get(0), 1).outWidth < shown(mine.get(0), 1).outHeight);
    }

    @Test
    public void aPhotoTheServerRefusesStopsThePostAndTheUserIsTold() throws Exception {
        Jobs.signIn("0900000012").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        int feeds = area.getFeeds().size();
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo("boat.jpg", 30, 40));
        // too large for the server (over 512 KB) once the app has resized it
        photos.add(Uri.fromFile(Jobs.noisePhoto("noise.jpg")));
        Activity status = writeStatus(photos);
        ((EditText) status.findViewById(R.id.edt_write_status)).setText("Sunset");
        Jobs.tap(status.findViewById(R.id.tvPost));

        String told = Jobs.app().getString(R.string.e601_error_but_undefined);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(() -> told.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse("the progress is closed", ShadowDialog.getLatestDialog().isShowing());
        assertTrue("posting again is possible", status.findViewById(R.id.tvPost).isEnabled());
        assertFalse(status.isFinishing());
        assertEquals(feeds, area.getFeeds().size());
    }
}
