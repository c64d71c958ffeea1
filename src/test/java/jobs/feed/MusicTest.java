package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalrolix.mocha.app.IMService;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha35.R;

import java.util.List;

import app.start.AppStart;
import jobs.Jobs;
import music.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 42: an album from the media service played, its song on the notification, then paused, skipped
 * and closed by the notification's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        // Robolectric's player plays any source of three minutes, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** The player's notification as it is shown, or null when there is none. */
    private static Notification shown() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2147483646);
    }

    /** A button of the shown notification (expanded or not) tapped: its intent goes to the service. */
    private static void tap(ServiceController<IMService> service, boolean expanded, int button) {
        Application app = RuntimeEnvironment.getApplication();
        RemoteViews views = expanded ? shown().bigContentView : shown().contentView;
        views.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
    }

    @Test
    public void albumPlaysPausesAndSkipsFromTheNotification() throws Exception {
        Jobs.signIn("0900000042").setActive(true);
        Jobs.backend();
        // the program's service, which the notification's buttons reach
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        MusicPlayer player = Jobs.app().getMediaCache();
        MediaModel album = new MediaModel();
        album.setId("900");
        album.setType(2);
        player.loadAndPlay(album);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(player::isPlaying));
        assertEquals("Lake at dawn", player.getCurrentSong().getName());
        assertTrue(player.getCurrentSong().getMedia_url().startsWith(Jobs.backend().getBaseUrl()));

        View expanded = shown().bigContentView.apply(Jobs.app(), new FrameLayout(Jobs.app()));
        assertEquals("Lake at dawn", ((TextView) expanded.findViewById(R.id.title)).getText().toString());
        tap(service, false, R.id.play_pause);
        assertFalse(player.isPlaying());
        tap(service, true, R.id.play_next);
        assertTrue(Jobs.idleUntil(player::isPlaying));
        assertEquals("Rain on the roof", player.getCurrentSong().getName());
        tap(service, false, R.id.play_close);
        assertFalse(player.isPlaying());
        assertNull(shown());
    }
}
