/*
 * Checks search inside a single conversation, reached the way a user goes: home thread list, chat,
 * header, thread settings, then the search row. Messages are added straight through the message
 * manager. The search dialog is then driven by typing into its input and tapping its positive
 * button, and the result list and empty view are read. One test covers a match that differs in
 * case, a blank search that leaves the dialog open, and opening a result. The other covers a word
 * no message holds.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import app.message.MessageManager;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: search inside a conversation, from the thread's settings that the chat header opens. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchTest {

    /**
     * Adds a received text from the thread's own code. The packet id is "pkt-" plus the text's
     * hash, so two messages with the same text get the same id.
     */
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

    /**
     * Works on the most recent dialog, which must be the search prompt. It returns the result list
     * of the given screen.
     */
    private static ListView search(Activity screen, String keyword) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(keyword);
        Jobs.tap(dialog.findViewById(R.id.dialog_button_positive));
        // The list is read after the tap, once the search has run.
        return screen.findViewById(R.id.person_chat_search_results);
    }

    /** The thread's search screen as a user opens it: the chat from the home's thread list, its header, the settings' search row. */
    private static Activity searchScreen(ThreadModel thread) throws Exception {
        ChatActivity chat = Jobs.chatFromHome(thread);
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_header_search));
        // Returns the screen that the settings' search row started.
        return Jobs.next(chat);
    }

    @Test
    public void theMessagesHoldingTheWordAreListed() throws Exception {
        // Providers are installed before the app is fetched and signed in.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300010");
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300015");
        say(messages, thread, "Hẹn gặp ở quán cà phê");
        say(messages, thread, "ok");
        say(messages, thread, "quán đóng cửa rồi");
        // A file message sits among the texts. It must stay out of the results but show when a
        // result opens the conversation.
        ChatMessage2 file = new ChatMessage2();
        file.setMessageType(MessageEnums.MessageType.file);
        file.setThreadId(thread.getThreadId());
        file.setSender(thread.getThreadCode());
        file.setContentText("pkt-menu");
        file.setDirection(MessageEnums.MessageDirection.received);
        // The file's name and path are set through readFlag and stickerItemsJson.
        file.setReadFlag("menu.pdf");
        file.setStickerItemsJson("/sdcard/Download/menu.pdf");
        file.setTime(System.currentTimeMillis());
        messages.addMessage(file, thread);

        Activity screen = searchScreen(thread);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive));   // before a word is typed
        ListView results = screen.findViewById(R.id.person_chat_search_results);
        // A blank search lists nothing and leaves the dialog open for a word.
        assertEquals("nothing is searched for no word", 0, results.getAdapter().getCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // "QUÁN" is upper case while the messages have "quán". Two results mean matching ignores
        // case, accented letter included, and "ok" and the file do not match.
        results = search(screen, "QUÁN");

        assertEquals(2, results.getAdapter().getCount());
        // Results come in the order the messages were added, so the earlier "quán" message is
        // first.
        assertEquals("Hẹn gặp ở quán cà phê", ((ChatMessage2) results.getAdapter().getItem(0)).getText());
        // The description line repeats the keyword as typed.
        assertTrue(AppStart.texts(screen).contains(screen.getString(R.string.search_message_results_description, "QUÁN")));

        // the first result opens the conversation around it, the file among its messages
        Jobs.tap(results.getChildAt(0));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(screen).contains(screen.getString(R.string.file_message))));
        assertTrue(AppStart.texts(screen).contains("ok"));
    }

    @Test
    public void aWordNoMessageHoldsShowsTheEmptyView() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300010");
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300016");
        say(app.getMessageManager(), thread, "xin chào");

        Activity screen = searchScreen(thread);
        // "tạm biệt" appears in no message of the thread.
        ListView results = search(screen, "tạm biệt");

        assertEquals(0, results.getAdapter().getCount());
        // With no results, the empty view shows and the search layout is hidden.
        assertTrue(screen.findViewById(R.id.tvDataEmpty).isShown());
        assertFalse(screen.findViewById(R.id.search_layout).isShown());
    }
}
