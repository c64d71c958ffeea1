package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.message.MessageManager;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.SearchMessageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: search inside a conversation, from the thread's settings that the chat header opens. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchTest {

    private static void say(MessageManager messages, ThreadModel thread, String text) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(thread.getThreadCode());
        message.setContentText("pkt-" + text.hashCode());
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setTime(System.currentTimeMillis());
        messages.addMessage(message, thread);
    }

    private static ListView search(Activity screen, String keyword) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(keyword);
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.person_chat_search_results);
    }

    @Test
    public void theMessagesHoldingTheWordAreListed() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300010");
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300015");
        say(messages, thread, "Hẹn gặp ở quán cà phê");
        say(messages, thread, "ok");
        say(messages, thread, "quán đóng cửa rồi");

        ChatActivity chat = Jobs.chatFromHome(thread);
        Jobs.settingsFromHeader(chat);
        chat.findViewById(R.id.layout_header_search).performClick();
        Activity screen = Jobs.next(chat);
        ListView results = search(screen, "QUÁN");

        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Hẹn gặp ở quán cà phê", ((ChatMessage2) results.getAdapter().getItem(0)).getText());
        assertTrue(AppStart.texts(screen).contains(screen.getString(R.string.search_message_results_description, "QUÁN")));
    }

    @Test
    public void aWordNoMessageHoldsShowsTheEmptyView() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300016");
        say(app.getMessageManager(), thread, "xin chào");

        Intent intent = new Intent(app, SearchMessageActivity.class).putExtra("thread_message_id", thread.getThreadId());
        Activity screen = Robolectric.buildActivity(SearchMessageActivity.class, intent).setup().get();
        ListView results = search(screen, "tạm biệt");

        assertEquals(0, results.getAdapter().getCount());
        assertTrue(screen.findViewById(R.id.tvDataEmpty).isShown());
        assertFalse(screen.findViewById(R.id.search_layout).isShown());
    }
}
