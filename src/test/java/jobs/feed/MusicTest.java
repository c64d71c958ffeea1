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
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.chat.holder.ReceivedMusicInviteHolder;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMService;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;
import music.MusicPlayer;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 42: a friend's song, accepted in the chat, plays with its song on the notification; paused
 * there, replaced by the friend's next song, and closed there. The notification's buttons send
 * their intents to the program's service, which Android starts for the first of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private XMPPConnection friend;
    /** The program's service, once an intent has started it. */
    private ServiceController<IMService> service;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** The player's notification as it is shown, or null when there is none. */
    private static Notification shown() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2147483646);
    }

    /** The notification (expanded or not) as the device's notification shade lays it out. */
    private static View notificationView(boolean expanded) {
        Application app = RuntimeEnvironment.getApplication();
        RemoteViews views = expanded ? shown().bigContentView : shown().contentView;
        return views.apply(app, new FrameLayout(app));
    }

    /**
     * A button of the shown notification pressed: the shade sends the button's pending intent,
     * which starts the program's service (created by Android for the first intent) with it.
     */
    private void press(boolean expanded, int button) {
        Application app = RuntimeEnvironment.getApplication();
        View pressed = notificationView(expanded).findViewById(button);
        assertEquals("the notification shows the button", View.VISIBLE, pressed.getVisibility());
        shadowOf(app).clearStartedServices();   // what the program started before (its job service)
        pressed.performClick();   // the shade's own click: it sends the button's PendingIntent
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IMService.class.getName(), started.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(IMService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(app).getNextStoppedService() != null) service.destroy();
    }

    /** The row of the friend's invite with that packet id on the chat screen, scrolled to. */
    private static View inviteRow(ChatActivity chat, String packetId) {
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getCount(); i++) {
            if (packetId.equals(((ChatMessage2) rows.getItemAtPosition(i)).getPacketId())) {
                rows.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
                return row != null && row.getTag() instanceof ReceivedMusicInviteHolder ? row : null;
            }
        }
        return null;
    }

    /** The friend's invite to listen to a song, with its stream on the back end. */
    private static String invite(String packetId, String song, String stream) throws Exception {
        return "<message id=\"" + packetId + "\" to=\"0912300431@reeng/reeng\" type=\"chat\"><content_type>inviteShareMusic</content_type>"
                + "<body>" + song + "</body><media>" + Jobs.backend().getBaseUrl() + "/feed/media/" + stream + "</media></message>";
    }

    @Test
    public void aFriendsSongPlaysAndIsPausedReplacedAndClosedFromTheNotification() throws Exception {
        // Robolectric's player plays any source of three minutes, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ApplicationController app = Jobs.connect("0912300431");
        friend = Jobs.xmppClient("0912300432");
        app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        Jobs.send(friend, invite("song-1", "Lake at dawn", "lake-at-dawn.mp3"));
        assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("song-1") != null));
        ChatActivity chat = Jobs.chatFromHome("0912300432");
        assertTrue("the invite shows", Jobs.idleUntil(() -> inviteRow(chat, "song-1") != null));
        Jobs.tap(inviteRow(chat, "song-1").findViewById(R.id.btn_accept_music));

        MusicPlayer player = app.getMediaCache();
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(player::isPlaying));
        assertEquals("Lake at dawn", player.getCurrentSong().getName());
        assertTrue(player.getCurrentSong().getMedia_url().startsWith(Jobs.backend().getBaseUrl()));
        View expanded = notificationView(true);
        assertEquals("Lake at dawn", ((TextView) expanded.findViewById(R.id.title)).getText().toString());
        // one song: the notification offers no next song
        assertFalse(expanded.findViewById(R.id.play_next).getVisibility() == View.VISIBLE);
        press(false, R.id.play_pause);
        assertFalse(player.isPlaying());

        // the friend's next song, accepted, takes the paused one's place
        Jobs.send(friend, invite("song-2", "Rain on the roof", "rain-on-the-roof.mp3"));
        assertTrue(Jobs.idleUntil(() -> inviteRow(chat, "song-2") != null));
        Jobs.tap(inviteRow(chat, "song-2").findViewById(R.id.btn_accept_music));
        assertTrue(Jobs.idleUntil(player::isPlaying));
        assertEquals("Rain on the roof", player.getCurrentSong().getName());
        assertEquals("Rain on the roof", ((TextView) notificationView(true).findViewById(R.id.title)).getText().toString());
        press(true, R.id.play_close);
        assertFalse(player.isPlaying());
        assertNull(shown());
    }
}
