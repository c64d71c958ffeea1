/*
 * Sends ACTION_SEND intents to HomeActivityV2 the way another app would, and checks where each
 * share lands. Text and a vCard with no target open ChooseContactActivity, with the content packed
 * as ChatMessage2 entries in a MessageList extra. A vCard with chooser-target extras opens
 * ChatActivity instead, and the card is stored in that thread. A PNG passes through the thread
 * picker to a friend's XMPP connection as an image message whose media link the backend holds.
 * Only the photo test connects the app; the others use Jobs.app() after installing providers.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.MessageList;
import app.start.AppStart;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: another app shares into the home screen, to the contact picker or a direct-share thread. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {

    @Test
    public void sharedTextGoesToTheContactPickerAsAMessage() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, HomeActivityV2.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://127.0.0.1/bai-hat").putExtra(Intent.EXTRA_SUBJECT, "Nghe thử");

        HomeActivityV2 home = Robolectric.buildActivity(HomeActivityV2.class, share).setup().get();

        // Returns the intent home started during setup, which here must be the contact picker.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is expected to receive action_type 29; -1 is only the default if the extra is
        // missing.
        assertEquals(29, picker.getIntExtra("action_type", -1));
        List<ChatMessage2> messages = ((MessageList) picker.getSerializableExtra("array_message")).getMessages();
        // Subject and text are joined into one message, subject first, separated by a newline.
        assertEquals("Nghe thử\nhttps://127.0.0.1/bai-hat", messages.get(0).getText());
    }

    @Test
    public void aVcard21CardWithAQuotedPrintableNameGoesToTheContactPicker() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        File card = new File(app.getCacheDir(), "lan21.vcf");
        // The card is vCard 2.1 with a quoted-printable FN, written as UTF-8; the test expects the
        // picker's message to hold the decoded name.
        Files.write(card.toPath(), ("BEGIN:VCARD\nVERSION:2.1\nFN;ENCODING=QUOTED-PRINTABLE:Lan=20Nguy=E1=BB=85n\n"
                + "TEL;CELL:0987654321\nEND:VCARD\n").getBytes(StandardCharsets.UTF_8));
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, HomeActivityV2.class).setType("text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card));

        HomeActivityV2 home = Robolectric.buildActivity(HomeActivityV2.class, share).setup().get();

        Intent picker = shadowOf(home).getNextStartedActivity();
        assertNotNull("the card goes to the contact picker", picker);
        ChatMessage2 contact = ((MessageList) picker.getSerializableExtra("array_message")).getMessages().get(0);
        assertEquals("Lan Nguyễn", contact.getText());
        // The card's phone number travels in the message's read-flag field rather than in its
        // text.
        assertEquals("0987654321", contact.getReadFlag());
    }

    @Test
    public void aContactCardSharedToADirectShareTargetIsSentInThatThread() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300022");
        File card = new File(app.getCacheDir(), "lan.vcf");
        // The phone here is written with spaces, and the sent message is expected to hold it with
        // the spaces removed.
        Files.write(card.toPath(), ("BEGIN:VCARD\nVERSION:3.0\nFN:Lan Nguyễn\nTEL;TYPE=CELL:0987 654 321\nEND:VCARD\n")
                .getBytes(StandardCharsets.UTF_8));
        // These two extras tie the share to one thread, so home opens ChatActivity directly
        // instead of the picker.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, HomeActivityV2.class).setType("text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card))
                .putExtra("from_chooser_target", true).putExtra("chooser_target_thread_id", thread.getThreadId());

        HomeActivityV2 home = Robolectric.buildActivity(HomeActivityV2.class, share).setup().get();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is actually built from the started intent; the card is only awaited in the
        // thread after this.
        org.robolectric.android.controller.ActivityController<ChatActivity> screen =
                Robolectric.buildActivity(ChatActivity.class, chat).setup();

        assertTrue(Jobs.idleUntil(() -> !app.getMessageManager().getSortIdsOfThread(thread.getThreadId()).isEmpty()));
        List<Integer> ids = app.getMessageManager().getSortIdsOfThread(thread.getThreadId());
        // Passing the same sort id as both bounds fetches just that one message, the first in the
        // thread.
        ChatMessage2 sent = app.getMessageManager().getMessagesPage(thread.getThreadId(), ids.get(0), ids.get(0)).get(0);
        assertEquals(MessageEnums.MessageType.shareContact, sent.getMessageType());
        assertEquals("Lan Nguyễn", sent.getText());
        assertEquals("0987654321", sent.getReadFlag());
        // Takes the chat through its lifecycle to destruction so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    /**
     * Job 22: a photo another app shares reaches the thread picked (past a search that found no
     * one) as an image message with the link of its upload.
     */
    @Test
    public void aSharedPhotoReachesThePickedFriendWithTheLinkOfItsUpload() throws Exception {
        ApplicationController app = Jobs.connect("0912300221");
        XMPPConnection friend = Jobs.xmppClient("0912300222");
        try {
            // Marks the account active, as a finished sign-in would leave it.
            app.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
            // The friend's message creates the thread, so the friend appears in the picker's
            // thread list.
            Jobs.send(friend, "<message id=\"share-1\" to=\"0912300221@reeng/reeng\" type=\"chat\">"
                    + "<content_type>text</content_type><body>Gửi ảnh đi</body></message>");
            assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("share-1") != null));
            // The friend's inbox collector is opened before the share, so the photo message cannot
            // arrive unseen.
            PacketCollector inbox = Jobs.inbox(friend);
            File photo = new File(app.getCacheDir(), "pho.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent share = new Intent(Intent.ACTION_SEND).setClass(app, HomeActivityV2.class).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));

            // Launches home with the share, then takes the activity it starts, which is the thread
            // picker.
            Activity picker = Jobs.next(AppStart.launch(share));
            RecyclerView threads = picker.findViewById(R.id.message_list_recycleview);
            EditText search = picker.findViewById(R.id.ab_search_view);
            // A search for a name no one has empties the friend's row; clearing it must bring the
            // row back before it is tapped.
            search.setText("Lan");   // no one by that name
            assertTrue(Jobs.idleUntil(() -> Jobs.row(threads, "0912300222") == null));
            search.setText("");
            assertTrue(Jobs.idleUntil(() -> Jobs.row(threads, "0912300222") != null));
            Jobs.tap(Jobs.row(threads, "0912300222"));
            assertTrue(Jobs.next(picker) instanceof ChatActivity);

            Message got = null;
            // Up to 60 rounds, each idling the main looper so posted work runs and then waiting
            // 250 ms for a packet, about 15 seconds in all.
            for (int i = 0; i < 60 && got == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                got = (Message) inbox.nextResult(250);
            }
            assertNotNull("the friend got the photo", got);
            assertEquals("image", Jobs.element(got, "content_type"));
            String link = Jobs.element(got, "media");
            // The media link must be a path under /chat/media/ followed by the sender's number;
            // the link itself is the failure message.
            assertTrue(link, link.startsWith("/chat/media/0912300221/"));
            assertTrue("the back end holds it", Jobs.backend().area(backend.ChatArea.class).media(link) != null);
        } finally {
            // The friend connection is closed in finally so a failed assertion still releases it.
            Jobs.disconnect(friend);
        }
    }
}
