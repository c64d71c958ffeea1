package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.chat.room.PollManager;
import app.message.MessageManager;
import app.start.AppStart;
import app.viettel.game.ApiCallback;
import backend.ChatArea;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.PollMessageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.fragment.message.PollCreateFragmentV2;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 17: a poll made on the poll screens that a group chat's settings open, voted on, its result
 * back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    private static PollMessageActivity openCreate(ApplicationController app, ThreadModel group) {
        Intent intent = new Intent(app, PollMessageActivity.class).putExtra("thread_id", group.getThreadId())
                .putExtra("data_type", 1);
        return Robolectric.buildActivity(PollMessageActivity.class, intent).setup().get();
    }

    private static void addOption(PollMessageActivity screen, String option) {
        ((EditText) screen.findViewById(R.id.et_add)).setText(option);
        screen.findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes the next click once the looper has run
    }

    @Test
    public void aPollMadeOnThePollScreensIsKeptAtTheServerVotedOnAndShownInTheThread() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ChatArea server = Jobs.backend().area(ChatArea.class);
        Jobs.signIn("0912300017");
        ApplicationController app = Jobs.app();
        MessageManager messages = app.getMessageManager();
        ThreadModel group = messages.createThread("group17@muc", "Lớp 12A",
                new ArrayList<>(List.of("0912300017", "0912300018")), 0, false);
        group.setAdmin(true);
        group.setAdminIds(new ArrayList<>(List.of("0912300017")));
        ChatMessage2 hello = new ChatMessage2();
        hello.setMessageType(MessageEnums.MessageType.text);
        hello.setThreadId(group.getThreadId());
        hello.setContentText("pkt-17");
        hello.setText("Chào cả lớp");
        hello.setTime(System.currentTimeMillis());
        messages.addMessage(hello, group);
        ChatActivity chat = Jobs.chatFromHome(group);
        Jobs.settingsFromHeader(chat);
        chat.findViewById(R.id.layout_create_poll).performClick();

        PollMessageActivity screen = (PollMessageActivity) Jobs.next(chat);
        ((EditText) screen.findViewById(R.id.et_name)).setText("Đi đâu cuối tuần?");
        addOption(screen, "Biển");
        addOption(screen, "biển ");   // the same option again: refused
        addOption(screen, "Núi");
        screen.getToolBarView().findViewById(R.id.ab_agree_text).performClick();   // next: the settings
        shadowOf(Looper.getMainLooper()).idle();
        screen.getToolBarView().findViewById(R.id.ab_agree_text).performClick();   // send
        assertTrue(Jobs.idleUntil(() -> server.poll("poll1") != null && pollMessage(group) != null));

        JSONObject kept = server.poll("poll1");
        assertEquals("Đi đâu cuối tuần?", kept.getString("title"));
        assertEquals(2, kept.getJSONArray("options").length());
        assertEquals("0912300017", kept.getString("creator"));
        assertEquals("poll1", pollMessage(group).getFileId());

        AtomicReference<Poll> voted = new AtomicReference<>();
        PollManager.getInstance(app).votePoll("poll1", new ArrayList<>(List.of("poll1-2")), new ArrayList<>(), false,
                callback(voted), group.getId());
        assertTrue(Jobs.idleUntil(() -> voted.get() != null));
        assertEquals(List.of("0912300017"), voted.get().getItems().get(1).getVoters());
        assertEquals("[\"0912300017\"]", server.poll("poll1").getJSONArray("options").getJSONObject(1)
                .getJSONArray("voters").toString());
    }

    @Test
    public void aPollWithOneOptionIsNotSent() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        ThreadModel group = app.getMessageManager().createThread("group18@muc", "Lớp 12B",
                new ArrayList<>(List.of("0912300017")), 0, false);

        PollMessageActivity screen = openCreate(app, group);
        ((EditText) screen.findViewById(R.id.et_name)).setText("Ăn gì?");
        addOption(screen, "Phở");
        screen.getToolBarView().findViewById(R.id.ab_agree_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.poll_create_notify_please_add_the_option), ShadowToast.getTextOfLatestToast());
        assertTrue("the settings step is not opened", screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof PollCreateFragmentV2);
    }

    /** The poll's message shown in the thread. */
    private static ChatMessage2 pollMessage(ThreadModel thread) {
        for (ChatMessage2 message : thread.getAllMessages()) {
            if (message.getMessageType() == MessageEnums.MessageType.poll_create) return message;
        }
        return null;
    }

    private static ApiCallback<Poll> callback(AtomicReference<Poll> into) {
        return new ApiCallback<Poll>() {
            @Override
            public void onSuccess(String s, Poll poll) {
                into.set(poll);
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
