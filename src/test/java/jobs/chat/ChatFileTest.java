/*
 * Covers the file attachment both ways: a picked document is sent, a missing one is refused, and a
 * received file is saved when its download control is tapped. The sending tests answer the
 * ACTION_OPEN_DOCUMENT request themselves with a file URI under the app's external files folder.
 * The receiving test stores bytes in the back end first and has the friend send a message that
 * points at the returned link. Bytes are compared end to end, against the back end's chat area or
 * the saved file; where nothing may be sent, the thread's message count must stay the same.
 */
package jobs.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import app.chat.holder.FileReceivedHolder;
import app.helper.AppConstants;
import app.message.MessageManager;
import backend.ChatArea;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 11: files and documents in a chat, sent from the document picker and downloaded on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileTest {

    /**
     * Set by each test before its assertions, so tearDown disconnects the friend after a failed
     * assertion too.
     */
    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aDocumentPickedInTheChatIsUploadedAndReachesTheFriendWithItsName() throws Exception {
        ApplicationController app = Jobs.connect("0912300131");
        friend = Jobs.xmppClient("0912300132");
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Gửi báo cáo nhé</body>");
        // Written under the app's external files folder, so the URI handed back points at a
        // readable file whose length is later checked against file_size.
        File document = new File(app.getExternalFilesDir(null), "bao-cao.pdf");
        Files.write(document.toPath(), "PDF báo cáo quý".getBytes("UTF-8"));

        Chats.attach(chat, R.id.attach_file);
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, opened.intent.getAction());
        // Plays the document picker by returning the file's URI as the result's data.
        shadowOf(chat).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        Message got = null;
        // Up to 40 rounds of idling the main looper and then waiting 250 ms for the friend's
        // packet; got stays null on timeout.
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        assertNotNull("the friend got the file", got);
        assertEquals("file", Jobs.element(got, "content_type"));
        assertEquals("bao-cao.pdf", Jobs.element(got, "file_name"));
        // file_size is the file's byte length as decimal text, e.g. a 20-byte file is sent as
        // "20".
        assertEquals(String.valueOf(document.length()), Jobs.element(got, "file_size"));
        assertArrayEquals(Files.readAllBytes(document.toPath()),
                Jobs.backend().area(ChatArea.class).media(Jobs.element(got, "media")));
        // Checked only after the friend has the message, so the row has had time to leave the
        // uploading state.
        assertTrue("once the friend has it, its row shows no upload ring", Chats.deliveredWithNoRing(chat, friend, got.getPacketID()));
    }

    @Test
    public void aDocumentThatIsGoneIsNotSent() throws Exception {
        ApplicationController app = Jobs.connect("0912300135");
        friend = Jobs.xmppClient("0912300136");
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Tài liệu đâu?</body>");
        ThreadModel thread = app.getMessageManager().getThreadByNumber("0912300136");
        int messages = thread.getMessages().size();
        Chats.attach(chat, R.id.attach_file);
        // The URI names a file that was never written, so the app has nothing to read.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getExternalFilesDir(null), "da-xoa.pdf"))));
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is shown as the file-not-found toast.
        assertEquals(app.getString(R.string.e668_file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("no message is made", messages, thread.getMessages().size());
    }

    @Test
    public void aFileFromTheFriendIsDownloadedWhenTheUserTapsItsRow() throws Exception {
        ApplicationController app = Jobs.connect("0912300133");
        friend = Jobs.xmppClient("0912300134");
        // Creates the app's folders before the download, since the saved file is expected in
        // AppPaths.FILE_DIR.
        app.createAppDirectories();
        byte[] bytes = "DOCX thực đơn".getBytes("UTF-8");
        // Stores the bytes in the back end under the friend's number; the returned link goes in
        // the media element of the friend's message.
        String link = Jobs.backend().area(ChatArea.class).store("0912300134", "1.file", bytes);
        Jobs.send(friend, "<message id=\"pkt-file-1\" to=\"0912300133@reeng/reeng\" type=\"chat\"><content_type>file</content_type>"
                + "<media>" + link + "</media><file_name>thuc-don.docx</file_name><file_size>" + bytes.length + "</file_size></message>");
        MessageManager messages = app.getMessageManager();
        assertTrue("the file message is stored", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-file-1") != null));
        ChatMessage2 received = messages.findMessageByPacketId("pkt-file-1");
        // The stored message is expected to carry the file name in getReadFlag and the byte count
        // in getSortOrder.
        assertEquals("thuc-don.docx", received.getReadFlag());
        assertEquals(bytes.length, received.getSortOrder());

        ListView rows = Jobs.chatFromHome("0912300134").findViewById(R.id.person_chat_detail_content);
        assertTrue(Jobs.idleUntil(() -> rows.getChildCount() > 0));
        // The file message is the newest, so it is expected in the last row.
        android.view.View row = rows.getChildAt(rows.getChildCount() - 1);
        assertTrue("a file row", row.getTag() instanceof FileReceivedHolder);
        assertEquals("thuc-don.docx", ((android.widget.TextView) row.findViewById(R.id.message_file_name)).getText().toString());
        Jobs.tap(row.findViewById(R.id.message_file_download));

        // getStickerItemsText stays null until the download finishes, then holds the saved file's
        // path.
        assertTrue("the file is downloaded", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-file-1").getStickerItemsText() != null));
        File saved = new File(messages.findMessageByPacketId("pkt-file-1").getStickerItemsText());
        assertEquals(new File(AppConstants.AppPaths.FILE_DIR, "thuc-don.docx"), saved);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        // The same link sent as a voice mail checks that the duration element, 7, is kept in
        // getFileSize.
        Jobs.send(friend, "<message id=\"pkt-voice-1\" to=\"0912300133@reeng/reeng\" type=\"chat\"><content_type>voicemail</content_type>"
                + "<media>" + link + "</media><duration>7</duration></message>");
        assertTrue("a voice mail keeps its length", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-voice-1") != null
                && messages.findMessageByPacketId("pkt-voice-1").getFileSize() == 7));
    }
}
