/*
 * Stores message rows directly through the message manager, with no server involved, and checks
 * what comes back. The tests look at the fields of file and voice-mail rows after a page read, at
 * a message left sending when the app reloads, at the text sizes for each level, and at a tap on a
 * sent call row. outgoing builds every row as a sent message of the given type and status at a
 * fixed time; the tests then change the fields they care about before calling addMessage.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.database.AppDatabase;
import app.helper.MessageHelper;
import app.message.MessageManager;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a stored message row gives back when the chat screen loads it, what a restart does to it, and the size its text is drawn at. */
@RunWith(RobolectricTestRunner.class)
public class MessageRowTest {

    /**
     * Builds a sent message whose packet id goes in through setContentText, with empty text and a
     * fixed time so the rows are the same on every run.
     */
    private static ChatMessage2 outgoing(ThreadModel thread, MessageEnums.MessageType type, String packetId, int status) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(type);
        message.setThreadId(thread.getThreadId());
        message.setSender("me");
        message.setContentText(packetId);
        message.setDirection(MessageEnums.MessageDirection.send);
        message.setText("");
        message.setTime(1700000000000L);
        message.setStatus(status);
        return message;
    }

    @Test
    public void aFileAndAVoiceMailKeepNameSizeAndLengthThroughTheStore() throws Exception {
        MessageManager messages = Jobs.app().getMessageBusiness();
        ThreadModel thread = messages.createThread("84901000011", "An", MessageManager.TYPE_SOLO);
        ChatMessage2 file = outgoing(thread, MessageEnums.MessageType.file, "pkt-file", 1);
        file.setReadFlag("report.pdf");   // the file rows show the name and size from these fields
        file.setSortOrder(2048);
        file.setStickerItemsJson("/sdcard/report.pdf");
        messages.addMessage(file, thread);
        ChatMessage2 voice = outgoing(thread, MessageEnums.MessageType.voicemail, "pkt-voice", 1);
        voice.setFileSize(17);            // the voice-mail row shows its length from this field
        messages.addMessage(voice, thread);

        // The first and last sort ids bound the page so it covers both messages. The assertions
        // expect the file at index 0 and the voice mail at 1, the order in which they were added.
        List<Integer> ids = messages.getSortIdsOfThread(thread.getThreadId());
        List<ChatMessage2> page = messages.getMessagesPage(thread.getThreadId(), ids.get(0), ids.get(ids.size() - 1));
        assertEquals("report.pdf", page.get(0).getReadFlag());
        assertEquals(2048, page.get(0).getSortOrder());
        assertEquals("/sdcard/report.pdf", page.get(0).getStickerItemsText());
        assertEquals(17, page.get(1).getFileSize());
    }

    @Test
    public void aMessageStillSendingWhenTheAppStoppedIsFailedAtTheNextStart() throws Exception {
        MessageManager messages = Jobs.app().getMessageBusiness();
        ThreadModel thread = messages.createThread("84901000012", "Binh", MessageManager.TYPE_SOLO);
        ChatMessage2 left = outgoing(thread, MessageEnums.MessageType.text, "pkt-left", MessageManager.ChatStatus.SENDING);
        left.setText("still going");
        messages.addMessage(left, thread);

        // Reloads everything as a fresh start would, and that reload turns the still-sending
        // message into a failed one.
        messages.loadAllData();

        List<ChatMessage2> loaded = messages.getThreadByNumber("84901000012").getMessages();
        assertEquals(MessageManager.ChatStatus.FAILED, loaded.get(loaded.size() - 1).getStatus());
        // Reads the stored row itself, to show the failed status was written to the database and
        // not only changed in memory.
        try (Cursor row = AppDatabase.getReadableDb().rawQuery("SELECT status FROM message WHERE packet_id = ?",
                new String[]{"pkt-left"})) {
            row.moveToFirst();
            assertEquals(MessageManager.ChatStatus.FAILED, row.getInt(0));
        }
    }

    @Test
    public void theRowsTextSizesCanBeReadAndRiseWithTheLevel() throws Exception {
        android.content.res.Resources res = Jobs.app().getResources();
        float previous = 0;
        for (int level : new int[]{1, 2, 3, 4, 5, 6, 7, 9}) {   // the levels that the holders ask MessageHelper.getTextSize for
            // Divides the pixel size by scaledDensity to get sp. For example, 28 px at a
            // scaledDensity of 2 is 14 sp.
            float sp = MessageHelper.getTextSize(Jobs.app(), level) / res.getDisplayMetrics().scaledDensity;
            // Each level must be at least 11 sp and strictly larger than the one before. Since
            // previous starts at 0, the first level only has to meet the 11 sp floor.
            assertTrue("level " + level + " is " + sp + "sp", sp >= 11 && sp > previous);
            previous = sp;
        }
    }

    @Test
    public void aTapOnASentCallRowDialsTheFriendBack() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Jobs.signIn("0912300061");
        MessageManager messages = Jobs.app().getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300062");
        ChatMessage2 call = outgoing(thread, MessageEnums.MessageType.call, "pkt-call", 1);
        call.setMediaId(2);   // a call that was answered
        messages.addMessage(call, thread);

        ChatActivity chat = Jobs.chatFromHome(thread);
        // Finds the row that shows the call-back label, which is the call message.
        View row = Chats.row(chat.findViewById(R.id.person_chat_detail_content), chat.getString(R.string.holder_call_back));
        Jobs.tap(row.findViewById(R.id.message_received_border_bgr));

        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent holds the friend's number as a tel: URI.
        assertEquals("tel:0912300062", dial.getDataString());
    }
}
