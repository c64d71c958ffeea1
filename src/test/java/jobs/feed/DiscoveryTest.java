/*
 * Opens the discovery screen directly through its intent with the `type_fragment` extra and checks
 * the videos listed from the test back end. The first test opens a wrong tile, closes it with
 * back, and then opens the intended one by its picture. The second test fixes every media length
 * at 5 s and checks that stepping to an item without a video leaves the picture shown once the
 * earlier video's time has passed. Each test first installs the providers on the Robolectric
 * application.
 */
package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha35.R;

import app.onmedia.comment.DiscoveryFragment;
import app.start.AppStart;
import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Job 41: the discovery videos from the back end, one opened (nothing in the program opens this screen: started by its intent). */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void discoveryListsTheServersVideosAndOpensOne() throws Exception {
        Jobs.signIn("0900000041").setActive(true);
        Jobs.backend();
        // The extra value 13 has to put a `DiscoveryFragment` into `fragment_container`. Otherwise
        // the cast below throws `ClassCastException`.
        Intent intent = new Intent(Jobs.app(), OnMediaActivityNew.class).putExtra("type_fragment", 13);
        Activity screen = Robolectric.buildActivity(OnMediaActivityNew.class, intent).setup().get();
        // The failure message joins the screen's texts with the back end's log, so an empty list
        // shows whether the request was ever served.
        assertTrue(AppStart.texts(screen) + " " + Jobs.backend().getLog(),
                Jobs.idleUntil(() -> AppStart.texts(screen).contains("Street food in Hanoi")));

        DiscoveryFragment fragment = (DiscoveryFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = screen.findViewById(R.id.list);
        // another video tapped by mistake: back closes it, and the list stays
        Jobs.tap(Jobs.row(list, "Sunrise over Ha Long Bay"));
        assertTrue(Jobs.idleUntil(fragment::isDetailShowing));
        // While a detail is open, back must close only the detail: the fragment stops showing it
        // and the activity is not finishing.
        screen.onBackPressed();
        assertFalse(fragment.isDetailShowing());
        assertFalse(screen.isFinishing());
        // the tile shows its picture from the back end, which is tapped, over its whole title
        View tile = Jobs.row(list, "Street food in Hanoi");
        ImageView picture = tile.findViewById(R.id.img_thumb_content_discovery);
        // The thumbnail counts as loaded once its drawable is a `BitmapDrawable`, meaning the
        // image came back from the back end.
        assertTrue(Jobs.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
        TextView title = tile.findViewById(R.id.tvw_title_content_discovery);
        // If the view's height is at least its text layout's height, no line of the title is
        // clipped.
        assertTrue(title.getHeight() >= title.getLayout().getHeight());
        Jobs.tap(picture);
        assertTrue(Jobs.idleUntil(fragment::isDetailShowing));
    }

    @Test
    public void nextToAPictureWithoutVideoStopsTheVideoBefore() throws Exception {
        // Every media source reports a 5000 ms duration with no preparation delay, so each video
        // plays for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Jobs.signIn("0900000041").setActive(true);
        Jobs.backend();
        Intent intent = new Intent(Jobs.app(), OnMediaActivityNew.class).putExtra("type_fragment", 13);
        Activity screen = Robolectric.buildActivity(OnMediaActivityNew.class, intent).setup().get();
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(screen).contains("Street food in Hanoi")));
        Jobs.tap(Jobs.row(screen.findViewById(R.id.list), "Street food in Hanoi"));
        Jobs.tap(screen.findViewById(R.id.view_next));
        // longer than the video of the street food: the picture after it stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View detail = screen.findViewById(R.id.layout_detail);
        // The detail now shows the next item's title, its thumbnail is visible, and the video
        // loading indicator is hidden.
        assertEquals("Ha Long Bay by night", ((TextView) detail.findViewById(R.id.tvRead)).getText().toString());
        assertTrue(detail.findViewById(R.id.img_thumb_content_discovery).isShown());
        assertFalse(detail.findViewById(R.id.view_progress_loading_video).isShown());
    }
}
