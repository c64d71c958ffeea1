package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.holder.ReceivedMusicInviteHolder;

import app.call.model.MusicMessage;
import app.message.MessageManager;
import app.message.MusicSessionManager;
import app.start.AppStart;
import jobs.Jobs;
import music.MusicPlayer;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 42: "listen together" invites, carrying their song, between the app and a second account over XMPP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicInviteTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aSongSharedCarriesItsStreamAndTheFriendsInviteAcceptedPlaysInTheMusicPlayer() throws Exception {
        // Robolectric's player plays any source of three minutes, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ApplicationController app = Jobs.connect("0912300421");
        friend = Jobs.xmppClient("0912300422");
        app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        String base = Jobs.backend().getBaseUrl();
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        MediaModel song = new MediaModel();
        song.setName("Lake at dawn");
        song.setUrl("http://127.0.0.1/songs/101");
        song.setMedia_url(base + "/feed/media/lake-at-dawn.mp3");
        // as the share screen sends it once a friend is picked for the song
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300422");
        app.getMessageManager().shareMusic(thread, song, null);
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend got the invite", got);
        assertEquals("Lake at dawn", got.getBody());
        assertEquals("inviteShareMusic", Jobs.element(got, "content_type"));
        assertEquals("the song's stream, which the friend's player plays", base + "/feed/media/lake-at-dawn.mp3", Jobs.element(got, "media"));

        Jobs.send(friend, "<message id=\"inv-1\" to=\"0912300421@reeng/reeng\" type=\"chat\"><content_type>inviteShareMusic</content_type>"
                + "<body>Rain on the roof</body><media>" + base + "/feed/media/rain-on-the-roof.mp3</media></message>");
        MessageManager messages = app.getMessageManager();
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("inv-1") != null));
        ChatActivity chat = Jobs.chatFromHome("0912300422");
        assertTrue("the invite shows with its song", Jobs.idleUntil(() -> inviteRow(chat, "inv-1") != null
                && AppStart.texts(chat).contains("Rain on the roof")));
        View accept = inviteRow(chat, "inv-1").findViewById(R.id.btn_accept_music);
        assertTrue("it offers to accept", accept.isShown());
        assertFalse(inviteRow(chat, "inv-1").findViewById(R.id.btn_reinvite_music).isShown());

        PacketCollector answers = Jobs.inbox(friend);
        Jobs.tap(accept);
        Message answer = (Message) answers.nextResult(10000);
        assertNotNull("the inviter is answered", answer);
        assertTrue(answer.getFrom().startsWith("0912300421@reeng"));
        assertNull("an answer, not a text", answer.getBody());
        assertEquals("it names the invite it answers", "inv-1", Jobs.element(answer, "extra1"));
        assertEquals("and the music, the invite's", "inv-1", Jobs.element(answer, "extra2"));
        MusicPlayer player = app.getMediaCache();
        assertTrue("the song plays", Jobs.idleUntil(player::isPlaying));
        assertEquals("Rain on the roof", player.getCurrentSong().getName());
        assertEquals(base + "/feed/media/rain-on-the-roof.mp3", player.getCurrentSong().getMedia_url());
        assertTrue("accepted, it offers no more", Jobs.idleUntil(() -> !inviteRow(chat, "inv-1").findViewById(R.id.btn_accept_music).isShown()));

        // a second invite, accepted while the first song still plays: the second song plays
        Jobs.send(friend, "<message id=\"inv-2\" to=\"0912300421@reeng/reeng\" type=\"chat\"><content_type>inviteShareMusic</content_type>"
                + "<body>Wind in the pines</body><media>" + base + "/feed/media/wind-in-the-pines.mp3</media></message>");
        assertTrue(Jobs.idleUntil(() -> inviteRow(chat, "inv-2") != null));
        Jobs.tap(inviteRow(chat, "inv-2").findViewById(R.id.btn_accept_music));
        assertTrue("the second song plays", Jobs.idleUntil(() -> player.isPlaying()
                && "Wind in the pines".equals(player.getCurrentSong().getName())));

        // an invite sent three minutes ago, expired
        Jobs.send(friend, "<message id=\"inv-3\" to=\"0912300421@reeng/reeng\" type=\"chat\"><content_type>inviteShareMusic</content_type>"
                + "<body>Snow at night</body><media>" + base + "/feed/media/snow-at-night.mp3</media><timestamp>"
                + (System.currentTimeMillis() - 180000) + "</timestamp></message>");
        assertTrue(Jobs.idleUntil(() -> inviteRow(chat, "inv-3") != null));
        // the friend's next line redraws the list: the expired invite offers to invite again
        Jobs.send(friend, "<message id=\"txt-4\" to=\"0912300421@reeng/reeng\" type=\"chat\"><content_type>text</content_type>"
                + "<body>Still there?</body></message>");
        assertTrue("it offers to invite again", Jobs.idleUntil(() -> inviteRow(chat, "inv-3") != null
                && inviteRow(chat, "inv-3").findViewById(R.id.btn_reinvite_music).getHeight() > 0));
        TextView again = inviteRow(chat, "inv-3").findViewById(R.id.btn_reinvite_music);
        assertEquals(chat.getString(R.string.btn_reinvite_music), again.getText().toString());
        assertEquals(chat.getString(R.string.btn_reinvite_via_fb),
                ((TextView) inviteRow(chat, "inv-3").findViewById(R.id.btn_reinvite_via_fb)).getText().toString());
        Jobs.assertReadable(again);
        PacketCollector invites = friend.createPacketCollector(p -> p.getExtension("content_type", "jabber:client") != null);
        Jobs.tap(again);
        Message reinvite = (Message) invites.nextResult(10000);
        assertNotNull("the friend is invited again", reinvite);
        assertEquals("inviteShareMusic", Jobs.element(reinvite, "content_type"));
        assertEquals("Snow at night", reinvite.getBody());
    }

    /** As the inviter: the friend's answer to the app's pending request resolves it, and the session's listeners are told. */
    @Test
    public void theFriendsAnswerResolvesTheAppsPendingRequest() throws Exception {
        ApplicationController app = Jobs.connect("0912300423");
        friend = Jobs.xmppClient("0912300424");
        MusicSessionManager session = app.getMediaManager();
        MusicMessage request = new MusicMessage();   // kept for its answer, as sendMusicChangeRequest keeps it
        request.setPacketId("req-1");
        session.setRoomJid("0912300424");
        session.cachePendingRequest(request);
        List<MusicMessage> told = new CopyOnWriteArrayList<>();
        MusicSessionManager.PlaybackListener listener = new MusicSessionManager.PlaybackListener() {
            @Override public void onPlaybackAction(MusicMessage resp) { told.add(resp); }
            @Override public void onMessageChanged(MusicMessage resp) { }
        };
        MusicSessionManager.addListener(listener);
        try {
            Jobs.send(friend, "<message to=\"0912300423@reeng/reeng\" type=\"chat\" subtype=\"music_action_response\">"
                    + "<extra1>req-1</extra1><extra2>req-1</extra2></message>");
            assertTrue("the listeners are told of the answered request", Jobs.idleUntil(() -> told.contains(request)));
            assertNull("it is no longer pending", session.removePendingRequest("req-1"));
        } finally {
            MusicSessionManager.removeListener(listener);
        }
    }

    /** The row of the friend's invite (by its packet id) on the chat screen, scrolled to. */
    private static View inviteRow(ChatActivity chat, String id) {
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getCount(); i++) {
            if (!id.equals(((ChatMessage2) rows.getItemAtPosition(i)).getPacketId())) continue;
            rows.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
            return row != null && row.getTag() instanceof ReceivedMusicInviteHolder ? row : null;
        }
        return null;
    }
}
