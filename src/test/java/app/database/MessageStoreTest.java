/*
 * Exercises the message store through MessageManager in the running application. Set-up waits for
 * the start-up load and empties every thread, so each test starts with no stored messages. The
 * tests check that a message is read back through the chat screen's paging calls, that thread
 * listing follows a reload, which messages count as unsent, and which thread types show when
 * empty.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.message.MessageManager;
import constants.MessageEnums;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages and threads stored on the device, through the program's MessageManager over
 * MessageDao and ThreadDao on the real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    private ApplicationController app;
    private MessageManager messages;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Polls for about 10 s before the assert below fails the run.
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the start-up load finished", app.isDataReady());
        messages = app.getMessageBusiness();
        messages.clearAllThreads();
    }

    private static ChatMessage2 textMessage(ThreadModel thread, String text, String packetId,
                                            MessageEnums.MessageDirection direction, int status) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        // A sent message has "me" as its sender; a received one has the thread's code.
        message.setSender(direction == MessageEnums.MessageDirection.send ? "me" : thread.getThreadCode());
        message.setContentText(packetId);
        message.setDirection(direction);
        message.setText(text);
        // A fixed time so the value read back can be compared exactly.
        message.setTime(1700000000000L);
        message.setStatus(status);
        return message;
    }

    @Test
    public void aMessageAddedToAThreadIsStoredEncryptedAndReadBackAsTheChatScreenLoadsIt() {
        ThreadModel thread = messages.createThread("84901000001", "An", MessageManager.TYPE_SOLO);
        ChatMessage2 sent = textMessage(thread, "xin chào", "pkt-1", MessageEnums.MessageDirection.send, 1);
        // addMessage records the new row's id in the message's position, which is checked against
        // the first sort id.
        messages.addMessage(sent, thread);

        // as ThreadDetailFragment loads a thread: its message ids, then the page between two ids
        ArrayList<Integer> ids = messages.getSortIdsOfThread(thread.getThreadId());
        assertEquals(1, ids.size());
        assertEquals("the message knows its row", (int) ids.get(0), sent.getPosition());
        // Equal start and end ids give a page holding only that message.
        List<ChatMessage2> page = messages.getMessagesPage(thread.getThreadId(), ids.get(0), ids.get(0));
        assertEquals(1, page.size());
        ChatMessage2 back = page.get(0);
        assertEquals("xin chào", back.getText());
        assertEquals("pkt-1", back.getPacketId());
        assertEquals("me", back.getSender());
        assertEquals(MessageEnums.MessageDirection.send, back.getDirection());
        assertEquals(MessageEnums.MessageType.text, back.getMessageType());
        assertEquals(thread.getThreadId(), back.getThreadId());
        assertEquals(1700000000000L, back.getTime());

        // Raw SQL skips the DAO's decryption: the stored content must differ from the text, and
        // is_encrypt must be 1.
        try (Cursor row = AppDatabase.getReadableDb().rawQuery(
                "SELECT content, is_encrypt FROM message WHERE id = ?", new String[]{String.valueOf(ids.get(0))})) {
            assertTrue(row.moveToFirst());
            assertNotEquals("text is not stored in the clear", "xin chào", row.getString(0));
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void aThreadWithAMessageShowsInTheThreadListAfterTheStartUpLoad() {
        ThreadModel thread = messages.createThread("84901000002", "Binh", MessageManager.TYPE_SOLO);
        ThreadModel empty = messages.createThread("84901000003", "Cuong", MessageManager.TYPE_SOLO);
        messages.addMessage(textMessage(thread, "hello", "pkt-2", MessageEnums.MessageDirection.received, 0), thread);

        // Rebuilds the in-memory threads from the database, as start-up does.
        messages.loadAllData();

        ThreadModel loaded = messages.getThreadByNumber("84901000002");
        assertEquals(thread.getThreadId(), loaded.getThreadId());
        assertEquals("Binh", loaded.getThreadName());
        // The newest message is the last one in the loaded list.
        assertEquals("hello", loaded.getMessages().get(loaded.getMessages().size() - 1).getText());
        // With false, solo threads without messages are left out; with true they are included.
        ArrayList<ThreadModel> shown = messages.getListedThreads(false);
        assertTrue(shown.contains(loaded));
        ThreadModel loadedEmpty = messages.getThreadByNumber("84901000003");
        assertEquals(empty.getThreadId(), loadedEmpty.getThreadId());
        assertFalse("a one-to-one thread without messages is not listed", shown.contains(loadedEmpty));
        assertTrue(messages.getListedThreads(true).contains(loadedEmpty));
    }

    @Test
    public void aMessageSentWithoutAConnectionWaitsAmongTheUnsentMessages() {
        ThreadModel thread = messages.createThread("84901000004", "Dung", MessageManager.TYPE_SOLO);
        // Sent through the manager with status 0 and no connection, so it stays stored as not
        // sent.
        messages.sendMessage(textMessage(thread, "are you there", "pkt-out", MessageEnums.MessageDirection.send, 0), thread);
        MessageDao dao = MessageDao.getInstance(app);
        // not waiting: a message already sent (1), and one received while its status reads sending
        dao.insertMessage(textMessage(thread, "done", "pkt-sent", MessageEnums.MessageDirection.send, 1));
        dao.insertMessage(textMessage(thread, "incoming", "pkt-in", MessageEnums.MessageDirection.received, 6));
        // waiting for its upload (7)
        dao.insertMessage(textMessage(thread, "photo", "pkt-upload", MessageEnums.MessageDirection.send, 7));

        List<String> unsent = new ArrayList<>();
        // As the inserted rows show: sent messages with status 0 or 7 come back, in insertion
        // order, while a sent one with status 1 and a received one with status 6 do not.
        for (ChatMessage2 message : dao.getUnsentMessages()) {
            unsent.add(message.getPacketId());
        }
        assertEquals(List.of("pkt-out", "pkt-upload"), unsent);
    }

    @Test
    public void whichThreadsTheListShowsDependsOnTheThreadType() {
        ChatMessage2 message = new ChatMessage2();
        // Types 0, 1 and 2 hide when empty and show once they hold either a draft or a message.
        for (int type : new int[]{0, 1, 2}) {
            ThreadModel thread = thread(type);
            assertFalse("empty, type " + type, thread.canDisplayFor(messages));
            thread.setDraftMessage("draft");
            assertTrue("draft, type " + type, thread.canDisplayFor(messages));
            thread = thread(type);
            thread.getMessages().add(message);
            assertTrue("message, type " + type, thread.canDisplayFor(messages));
        }
        ThreadModel stranger = thread(0);
        // A last-message state of -100 keeps an empty type 0 thread listed.
        stranger.setLastMessageState(-100);
        assertTrue("an emptied stranger thread stays", stranger.canDisplayFor(messages));

        // Type 3 uses its status instead of its content: hidden at 1, shown at 2.
        ThreadModel room = thread(3);
        room.setStatus(1);
        assertFalse(room.canDisplayFor(messages));
        room.setStatus(2);
        assertTrue("a room in state 0 or 2 shows without messages", room.canDisplayFor(messages));
        assertTrue("other types always show", thread(4).canDisplayFor(messages));
    }

    /**
     * A bare thread with only the type set: no messages, no draft, default status.
     */
    private static ThreadModel thread(int type) {
        ThreadModel thread = new ThreadModel();
        thread.setThreadType(type);
        return thread;
    }
}
