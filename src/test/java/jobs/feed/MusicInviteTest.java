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

import app.chat.CountDownManager;
import app.chat.holder.InviteMusicSendHolder;
import app.chat.holder.ReceivedMusicInviteHolder;

import app.message.MessageManager;
import app.start.AppStart;
import jobs.Jobs;
import music.MusicPlayer;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.time.Duration;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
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
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        // the invites' countdown is a singleton that would keep an earlier test's application
        java.lang.reflect.Field instance = CountDownManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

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

    }

    /** As the inviter, "Invite again" (inviteAgain): the friend accepts, my invite says so and its song plays for me too. */
    @Test
    public void theFriendAcceptsMyInviteAgainAndTheSongPlaysForMeToo() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ApplicationController app = Jobs.connect("0912300423");
        friend = Jobs.xmppClient("0912300424");
        String id = inviteAgain();
        // the answer that the app sends when accepting: it names my invite and its music, the invite's id
        Jobs.send(friend, "<message to=\"0912300423@reeng/reeng\" type=\"chat\" subtype=\"music_action_response\">"
                + "<extra1>" + id + "</extra1><extra2>" + id + "</extra2></message>");
        MusicPlayer player = app.getMediaCache();
        assertTrue("the song plays for me too", Jobs.idleUntil(() -> player.isPlaying()
                && "Rain on the roof".equals(player.getCurrentSong().getName())));
        assertTrue("accepted, my invite says so and offers no more", Jobs.idleUntil(() ->
                !mine(id).findViewById(R.id.btn_cancel_music).isShown()
                && !mine(id).findViewById(R.id.btn_reinvite_music).isShown()));
        assertTrue(AppStart.texts(chat).contains("0912300424 accepted the invitation to listen together"));
        assertEquals("with its song", "Rain on the roof", songOf(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));   // past the two minutes that my invite counted down
        assertFalse("and stays accepted", mine(id).findViewById(R.id.btn_reinvite_music).isShown());
    }

    /** As the inviter, "Invite again" (inviteAgain): the friend declines, and my invite says so and offers to invite again. */
    @Test
    public void theFriendDeclinesMyInviteAgain() throws Exception {
        Jobs.connect("0912300425");
        friend = Jobs.xmppClient("0912300426");
        String id = inviteAgain();
        // the friend leaves my invite's music session (named by the invite's id) unjoined, as the app leaves one
        Jobs.send(friend, "<message to=\"0912300425@reeng/reeng\" type=\"chat\" subtype=\"music_leave\">"
                + "<extra2>" + id + "</extra2></message>");
        assertTrue("declined, my invite offers to invite again", Jobs.idleUntil(() ->
                mine(id).findViewById(R.id.btn_reinvite_music).isShown()
                && !mine(id).findViewById(R.id.btn_cancel_music).isShown()));
        assertTrue(AppStart.texts(chat).contains("0912300426 declined the invitation to listen together"));
        assertEquals("with its song", "Rain on the roof", songOf(id));
        // my declined invite's "Invite again" invites the friend to its song once more
        PacketCollector inbox = Jobs.inbox(friend);
        Jobs.tap(mine(id).findViewById(R.id.btn_reinvite_music));
        Message again = (Message) inbox.nextResult(10000);
        assertNotNull("the friend is invited once more", again);
        assertEquals("Rain on the roof", again.getBody());
    }

    /** As the inviter, "Invite again" (inviteAgain): my invite shows the time left to accept it. */
    @Test
    public void myInviteAgainShowsTheTimeLeft() throws Exception {
        Jobs.connect("0912300427");
        friend = Jobs.xmppClient("0912300428");
        TextView left = mine(inviteAgain()).findViewById(R.id.count_down_time);
        assertTrue("the time left shows", left.isShown());
        assertTrue(left.getText().toString(), left.getText().toString().matches("0[01]:\\d\\d"));
    }

    /**
     * The chat with the friend, opened from the home, shows the friend's invite sent five minutes ago, so expired: it offers
     * "Invite again", whose tap invites the friend to its song; my invite then counts down. Its packet id.
     */
    private String inviteAgain() throws Exception {
        String number = friend.getUser().split("@")[0];
        chat = Jobs.chatFromHome(friend, "<content_type>inviteShareMusic</content_type><body>Rain on the roof</body><media>"
                + Jobs.backend().getBaseUrl() + "/feed/media/rain-on-the-roof.mp3</media><timestamp>"
                + (System.currentTimeMillis() - 300000) + "</timestamp>");
        assertTrue("the expired invite offers to invite again", Jobs.idleUntil(() -> inviteRow(chat, "first-" + number) != null
                && inviteRow(chat, "first-" + number).findViewById(R.id.btn_reinvite_music).isShown()));
        TextView again = inviteRow(chat, "first-" + number).findViewById(R.id.btn_reinvite_music);
        assertEquals(chat.getString(R.string.btn_reinvite_music), again.getText().toString());
        assertEquals(chat.getString(R.string.btn_reinvite_via_fb),
                ((TextView) inviteRow(chat, "first-" + number).findViewById(R.id.btn_reinvite_via_fb)).getText().toString());
        Jobs.assertReadable(again);
        PacketCollector inbox = Jobs.inbox(friend);
        Jobs.tap(again);
        Message invite = (Message) inbox.nextResult(10000);
        assertNotNull("the friend is invited again", invite);
        assertEquals("Rain on the roof", invite.getBody());
        assertTrue("my invite counts down", Jobs.idleUntil(() -> mine(invite.getPacketID()) != null
                && mine(invite.getPacketID()).findViewById(R.id.btn_cancel_music).isShown()));
        return invite.getPacketID();
    }

    /** The song that my invite's row names. */
    private String songOf(String id) {
        return ((TextView) mine(id).findViewById(R.id.message_share_music_send_song_name)).getText().toString();
    }

    /** The row of the friend's invite (by its packet id) on the chat screen, scrolled to. */
    private static View inviteRow(ChatActivity chat, String id) {
        return row(chat, id, ReceivedMusicInviteHolder.class);
    }

    /** The row of my invite (by its packet id) on this test's chat screen, scrolled to. */
    private View mine(String id) {
        return row(chat, id, InviteMusicSendHolder.class);
    }

    /** The row of a message (by its packet id) drawn by this holder on the chat screen, scrolled to. */
    private static View row(ChatActivity chat, String id, Class<?> holder) {
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getCount(); i++) {
            if (!id.equals(((ChatMessage2) rows.getItemAtPosition(i)).getPacketId())) continue;
            rows.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
            return row != null && holder.isInstance(row.getTag()) ? row : null;
        }
        return null;
    }
}
