/*
 * Two Robolectric tests of the video player activity. The first has a connected friend send a
 * shareVideo message, taps it in the chat, builds the player from the intent the tap started, and
 * checks that the player starts the video at the back end's base URL joined to the message's media
 * path. The second builds the player with no intent extras and expects it to finish at once. The
 * friend's XMPP connection is kept in a field so the After method can close it once the test ends.
 */
package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.VideoMochaActivity;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** Job 41: a video message from a friend, tapped in the chat, plays in the video player from the media server. */
@RunWith(RobolectricTestRunner.class)
public class VideoMessageTest {

    /**
     * Set only by the first test, so it is still null when tearDown runs after the second.
     */
    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aReceivedVideoTappedPlays() throws Exception {
        // Every media source the shadow player is asked about reports a 60000 ms duration and no
        // preparation delay, so the VideoView can reach its started state without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Jobs.connect("0912300411");
        friend = Jobs.xmppClient("0912300412");
        // The message XML carries the shareVideo type and a media path relative to the server
        // rather than a full URL.
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>shareVideo</content_type>"
                + "<body>Our trip</body><media>/media/videos/trip.mp4</media>");
        assertTrue(Jobs.idleUntil(() -> chat.findViewById(R.id.layout_play_video) != null));
        Jobs.tap(chat.findViewById(R.id.layout_play_video));

        // Robolectric records the started intent instead of launching it, so the test builds the
        // player itself from that same intent.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoMochaActivity.class.getName(), started.getComponent().getClassName());
        VideoMochaActivity player = Robolectric.buildActivity(VideoMochaActivity.class, started).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        // Polls until the shadow reports START before it checks which path was played.
        assertTrue(Jobs.idleUntil(() -> video.getCurrentVideoState() == ShadowVideoView.START));
        assertEquals(Jobs.backend().getBaseUrl() + "/media/videos/trip.mp4", video.getVideoPath());
    }

    /** The player started without a message, as Android may start it, closes instead of playing. */
    @Test
    public void aPlayerStartedWithoutAMessageCloses() throws Exception {
        Jobs.app();
        // Built with no intent at all, so the player has no message to play.
        VideoMochaActivity player = Robolectric.buildActivity(VideoMochaActivity.class).setup().get();
        assertTrue(player.isFinishing());
    }
}
