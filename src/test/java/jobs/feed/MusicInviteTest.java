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

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 42: "listen together" invites, carrying their song, between the app and a second account over XMPP. */
@RunWith(RobolectricTestRunner.class)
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
        assertTrue("the invite shows with its song", Jobs.idleUntil(() -> inviteRow(chat) != null
                && AppStart.texts(chat).contains("Rain on the roof")));
        View accept = inviteRow(chat).findViewById(R.id.btn_accept_music);
        assertTrue("it offers to accept", accept.isShown());
        assertFalse(inviteRow(chat).findViewById(R.id.btn_reinvite_music).isShown());

        PacketCollector answers = Jobs.inbox(friend);
        Jobs.tap(accept);
        Message answer = (Message) answers.nextResult(10000);
        assertNotNull("the inviter is answered", answer);
        assertTrue(answer.getFrom().startsWith("0912300421@reeng"));
        assertNull("an answer, not a text", answer.getBody());
        MusicPlayer player = app.getMediaCache();
        assertTrue("the song plays", Jobs.idleUntil(player::isPlaying));
        assertEquals("Rain on the roof", player.getCurrentSong().getName());
        assertEquals(base + "/feed/media/rain-on-the-roof.mp3", player.getCurrentSong().getMedia_url());
        assertTrue("accepted, it offers no more", Jobs.idleUntil(() -> !inviteRow(chat).findViewById(R.id.btn_accept_music).isShown()));
    }

    /** The row of the friend's invite on the chat screen, scrolled to. */
    private static View inviteRow(ChatActivity chat) {
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getCount(); i++) {
            if ("inv-1".equals(((ChatMessage2) rows.getItemAtPosition(i)).getPacketId())) rows.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof ReceivedMusicInviteHolder) return rows.getChildAt(i);
        }
        return null;
    }
}
