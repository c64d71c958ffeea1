package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.message.MessageManager;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 42: "listen together" invites, carrying their song, between the app and a second account over XMPP. */
@RunWith(RobolectricTestRunner.class)
public class MusicInviteTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aSongSharedInvitesTheFriendAndTheFriendsInviteShowsWithItsSong() throws Exception {
        ApplicationController app = Jobs.connect("0912300421");
        friend = Jobs.xmppClient("0912300422");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        MediaModel song = new MediaModel();
        song.setName("Lake at dawn");
        song.setUrl("http://127.0.0.1/songs/101");
        // as the share screen sends it once a friend is picked for the song
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300422");
        app.getMessageManager().shareMusic(thread, song, null);
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend got the invite", got);
        assertEquals("Lake at dawn", got.getBody());
        assertTrue(got.toXML(), got.toXML().contains("inviteShareMusic") && got.toXML().contains("http://127.0.0.1/songs/101"));

        Intent open = new Intent(app, ChatActivity.class).putExtra("id", thread.getThreadId()).putExtra("THREAD_IS_GROUP", 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        Jobs.send(friend, "<message id=\"inv-1\" to=\"0912300421@reeng/reeng\" type=\"chat\"><content_type>inviteShareMusic</content_type>"
                + "<body>Rain on the roof</body><media>http://127.0.0.1/songs/102</media></message>");
        MessageManager messages = app.getMessageManager();
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("inv-1") != null));
        ChatMessage2 invite = messages.findMessageByPacketId("inv-1");
        assertEquals("http://127.0.0.1/songs/102", invite.getMediaModel(app.getMediaManager()).getUrl());
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Rain on the roof")));
    }
}
