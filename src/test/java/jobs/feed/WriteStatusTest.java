package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import backend.FeedMediaArea;

import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.start.AppStart;
import jobs.Jobs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 39: a status with an image, uploaded, posted and then on the writer's timeline. */
@RunWith(RobolectricTestRunner.class)
public class WriteStatusTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void statusWithAnImageIsUploadedAndOnTheTimeline() throws Exception {
        Jobs.signIn("0900000011").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        File photo = new File(Jobs.app().getFilesDir(), "lake.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(photo.getPath());
        Intent intent = new Intent(Jobs.app(), OnMediaActivityNew.class)
                .putExtra("type_fragment", 10).putExtra("action_type", 1).putStringArrayListExtra("list_image", images);
        Activity screen = Robolectric.buildActivity(OnMediaActivityNew.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.edt_write_status)).setText("At the lake");
        screen.findViewById(R.id.tvPost).performClick();

        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(() -> area.getFeeds().size() > 2 && screen.isFinishing()));
        List<FeedModelOnMedia> mine = new ArrayList<>();
        new OnMediaApi(Jobs.app()).getUserTimeline("0900000011", "", model -> mine.addAll(model.getData()), null);
        assertTrue(Jobs.idleUntil(() -> !mine.isEmpty()));
        assertEquals("At the lake", mine.get(0).getFeedContent().getContentStatus());
        assertEquals(1, mine.get(0).getFeedContent().getListImage().size());
    }
}
