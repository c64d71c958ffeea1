package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrolix.mocha.app.IMService;
import com.jalrolix.mocha.database.model.MediaModel;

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

/** Job 42: an album from the media service played, then paused and skipped from the notification's controls. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        // Robolectric's player plays any source of three minutes, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private static void control(ServiceController<IMService> service, int action) {
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), IMService.class)
                .setAction("com.jalrolix.mocha.keeng").putExtra("com.jalrolix.mocha.action", action)).startCommand(0, 1);
    }

    @Test
    public void albumPlaysPausesAndSkipsFromTheNotification() throws Exception {
        Jobs.signIn("0900000042").setActive(true);
        Jobs.backend();
        MusicPlayer player = Jobs.app().getMediaCache();
        MediaModel album = new MediaModel();
        album.setId("900");
        album.setType(2);
        player.loadAndPlay(album);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(player::isPlaying));
        assertEquals("Lake at dawn", player.getCurrentSong().getName());
        assertTrue(player.getCurrentSong().getMedia_url().startsWith(Jobs.backend().getBaseUrl()));

        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create();
        control(service, 2);
        assertFalse(player.isPlaying());
        control(service, 1);
        assertTrue(Jobs.idleUntil(player::isPlaying));
        assertEquals("Rain on the roof", player.getCurrentSong().getName());
    }
}
