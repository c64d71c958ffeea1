package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import app.message.MessageManager;
import app.start.AppStart;
import chat.callback.StateHolder;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: deleting a conversation's messages from its settings, with five seconds to undo. */
@RunWith(RobolectricTestRunner.class)
public class DeleteWithUndoTest {

    /** Chat screens that earlier test classes left started stay on the process-wide bus; this test starts with its own. */
    @Before
    public void freshBus() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static ChatActivity openChat(ApplicationController app, ThreadModel thread) {
        Intent open = new Intent(app, ChatActivity.class).putExtra("id", thread.getThreadId()).putExtra("THREAD_IS_GROUP", 0);
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    @Test
    public void undoKeepsTheMessagesAndLettingTheCountDownRunDeletesThem() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300014");
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender("0912300014");
        message.setContentText("pkt-del-1");
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText("xoá tôi đi");
        messages.addMessage(message, thread);
        ChatActivity chat = openChat(app, thread);

        // the settings' delete confirmation (ThreadDetailSettingFragmentV5, action 678) posts this
        EventBus.getDefault().post(new StateHolder(5));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("delete_message");
        assertNotNull("the undo sheet shows", sheet);
        sheet.getDialog().findViewById(R.id.layout_undo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("undo keeps the messages", 1, messages.getSortIdsOfThread(thread.getThreadId()).size());
        assertFalse(chat.isFinishing());

        EventBus.getDefault().post(new StateHolder(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("the chat closes once the messages are gone", Jobs.idleUntil(chat::isFinishing));
        assertTrue(messages.getSortIdsOfThread(thread.getThreadId()).isEmpty());
    }
}
