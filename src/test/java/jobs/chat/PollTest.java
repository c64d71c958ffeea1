/*
 * Drives one poll from creation to vote under Robolectric. The app account makes a group with two
 * XMPP member connections and opens its chat from home once a member's greeting lists it. It then
 * builds a poll on PollMessageActivity's screens, sends it, votes on it from the chat row, and
 * opens the voters sheet. Each step is checked in three places: the backend ChatArea's stored poll
 * JSON, the packet a member's collector catches, and the app's own message store and PollManager.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.PollManager;
import app.message.MessageManager;
import app.start.AppStart;
import backend.ChatArea;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.PollMessageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.message.PollCreateFragmentV2;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 17: a poll made on the poll screens that a group chat's settings open (the chat opened from
 * the home's thread list), sent to the group's members and shown in the chat, then voted on from
 * its row; the server keeps it and the vote; the option's voters are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /**
     * Member connection whose collector catches the poll packet; it is a field, as is minh, so
     * tearDown can close both after a failure.
     */
    private XMPPConnection lan;
    private XMPPConnection minh;

    @After
    public void tearDown() throws Exception {
        // Runs whether the test passed or not; either field may still be null if the test failed
        // before that connection was made.
        Jobs.disconnect(lan, minh);
    }

    /**
     * Types one option into the add field and confirms it. The add row ll_add_vote may be hidden,
     * and only then is the list's "Add" row tapped to open it, so consecutive calls work whether
     * or not the last add left the field open.
     */
    private static void addOption(PollMessageActivity screen, String option) {
        if (!screen.findViewById(R.id.ll_add_vote).isShown()) {
            // the option's field opens from the list's "Add" row
            Jobs.tap(Jobs.row(screen.findViewById(R.id.rec_options), screen.getString(R.string.poll_detail_add)));
        }
        ((EditText) screen.findViewById(R.id.et_add)).setText(option);
        Jobs.tap(screen.findViewById(R.id.tv_add));
    }

    @Test
    public void aPollMadeOnThePollScreensReachesTheMembersShowsInTheChatAndIsVotedOn() throws Exception {
        // The app signs in as the poll's creator, the number the server later records as
        // "creator".
        ApplicationController app = Jobs.connect("0912300017");
        lan = Jobs.xmppClient("0912300018");
        minh = Jobs.xmppClient("0912300019");
        ChatArea server = Jobs.backend().area(ChatArea.class);
        MessageManager messages = app.getMessageManager();
        // The group's ThreadModel supplies the thread code used to address the greeting and the id
        // used to look up the poll in PollManager.
        ThreadModel group = (ThreadModel) messages.createGroup("Lớp 12A",
                new ArrayList<>(List.of("0912300018", "0912300019"))).getPayload();
        // The collector is registered before anything is sent so an early poll packet is not
        // missed; its filter keeps only packets that carry a poll_id extension.
        PacketCollector lanPolls = lan.createPacketCollector(p -> p.getExtension("poll_id", "jabber:client") != null);
        // a member's greeting, which lists the group on the home's thread list
        Jobs.send(minh, "<message id=\"pkt-17\" to=\"" + group.getThreadCode() + "@muc.reeng/reeng\" type=\"groupchat\">"
                + "<content_type>text</content_type><body>Chào cả lớp</body></message>");
        // Waits until the greeting is stored, since that is what puts the group on the home list
        // that chatFromHome opens.
        assertTrue(Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-17") != null));
        ChatActivity chat = Jobs.chatFromHome(group);
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_create_poll));

        PollMessageActivity screen = (PollMessageActivity) Jobs.next(chat);
        ((EditText) screen.findViewById(R.id.et_name)).setText("Đi đâu cuối tuần?");
        addOption(screen, "Biển");
        // With only one option, "next" is refused: the latest toast asks for another option and
        // the container still holds PollCreateFragmentV2.
        Jobs.tap(screen.getToolBarView().findViewById(R.id.ab_agree_text));   // next, with one option: refused
        assertEquals(screen.getString(R.string.poll_create_notify_please_add_the_option), ShadowToast.getTextOfLatestToast());
        assertTrue("the settings step is not opened", screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof PollCreateFragmentV2);
        // A second option makes two, which lets the same toolbar button move on to the settings
        // step.
        addOption(screen, "Núi");
        Jobs.tap(screen.getToolBarView().findViewById(R.id.ab_agree_text));   // next: the settings
        // each setting's switch is named for what it sets
        assertEquals(List.of(screen.getString(R.string.poll_setting_multiple_options), screen.getString(R.string.poll_setting_ballot),
                screen.getString(R.string.poll_setting_allow_more_options), screen.getString(R.string.poll_setting_survey_time_limits)),
                Stream.of(R.id.tb_allows_multiple_options, R.id.tb_ballot, R.id.tb_allow_more_options, R.id.tb_survey_time_limits)
                        .map(id -> String.valueOf(screen.findViewById(id).getContentDescription())).collect(Collectors.toList()));
        // The third tap of the same toolbar button, now on the settings step, sends the poll with
        // every switch left as it was.
        Jobs.tap(screen.getToolBarView().findViewById(R.id.ab_agree_text));   // send
        // Waits for both the server's stored poll and the thread's poll_create row, because either
        // can arrive first.
        assertTrue(Jobs.idleUntil(() -> server.poll("poll1") != null && pollMessage(group) != null));

        JSONObject kept = server.poll("poll1");
        assertEquals("Đi đâu cuối tuần?", kept.getString("title"));
        assertEquals(2, kept.getJSONArray("options").length());
        assertEquals("0912300017", kept.getString("creator"));
        ChatMessage2 row = pollMessage(group);
        assertEquals("poll1", row.getFileId());
        // Waits up to 10000 ms for a packet matching the poll_id filter and yields null if none
        // arrives.
        Message got = (Message) lanPolls.nextResult(10000);
        assertNotNull("a member got the poll", got);
        assertEquals("poll_create", Jobs.element(got, "content_type"));
        assertEquals("poll1", Jobs.element(got, "poll_id"));
        assertEquals("Đi đâu cuối tuần?", got.getBody());
        // The packet id on the wire must map back to the stored row, which carries poll1 as its
        // file id.
        assertEquals("the store keeps the poll's row by the packet id sent", "poll1",
                messages.findMessageByPacketId(got.getPacketID()).getFileId());
        assertTrue("the chat shows the poll's row", Jobs.idleUntil(() -> AppStart.texts(chat).contains("Đi đâu cuối tuần?")));

        Jobs.tap(chat.findViewById(R.id.iv_back));   // from the group's settings back to the chat
        // tvPollDetail on the poll's row opens the vote screen as a new PollMessageActivity.
        Jobs.tap(chat.findViewById(R.id.tvPollDetail));   // the row's detail: the vote
        PollMessageActivity vote = (PollMessageActivity) Jobs.next(chat);
        RecyclerView options = vote.findViewById(R.id.rec_poll);
        // Options load asynchronously, so the row is awaited before it is tapped.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(options, "Núi") != null));
        Jobs.tap(Jobs.row(options, "Núi").findViewById(R.id.root_item_poll_detail));
        Jobs.tap(vote.getToolBarView().findViewById(R.id.ab_agree_text));   // save
        // "Núi" was added second, after "Biển", so it sits at index 1 of the server's options
        // array. The wait only needs a non-empty voters list; the next assertion then pins its
        // exact content.
        assertTrue("the vote reaches the server", Jobs.idleUntil(() -> server.poll("poll1").optJSONArray("options")
                .optJSONObject(1).optJSONArray("voters").length() > 0));
        assertEquals("[\"0912300017\"]", server.poll("poll1").getJSONArray("options").getJSONObject(1)
                .getJSONArray("voters").toString());
        // The vote must also reach the app's local PollManager copy, looked up by poll id and
        // group id.
        assertTrue("the app keeps the vote", Jobs.idleUntil(() -> PollManager.getInstance(app).getPoll("poll1", group.getId())
                .getItems().stream().anyMatch(option -> option.getTitle().equals("Núi") && option.getVoters().equals(List.of("0912300017")))));

        // the poll opened again from its row: an option's voters button lists who chose it
        Jobs.tap(chat.findViewById(R.id.tvPollDetail));
        PollMessageActivity again = (PollMessageActivity) Jobs.next(chat);
        RecyclerView shown = again.findViewById(R.id.rec_poll);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(shown, "Núi") != null));
        // The voters button on the "Núi" row opens the sheet listing who chose that option.
        Jobs.tap(Jobs.row(shown, "Núi").findViewById(R.id.ivPollViewDetailVote));
        assertTrue("the voters sheet names the option and its voter, by the initial on the avatar and by name",
                AppStart.texts(again).containsAll(List.of("Núi (1)", "Y", again.getString(R.string.you))));
    }

    /** The poll's message in the thread. */
    private static ChatMessage2 pollMessage(ThreadModel thread) {
        // Returns the first poll_create message in the thread, or null; inside idleUntil, null
        // means "not yet".
        for (ChatMessage2 message : thread.getAllMessages()) {
            if (message.getMessageType() == MessageEnums.MessageType.poll_create) return message;
        }
        return null;
    }
}
