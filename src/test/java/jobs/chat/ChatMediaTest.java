/*
 * Checks photos and videos in a chat end to end against a local back end and an XMPP friend
 * client. For sending, the gallery screen is backed by a fake media-store provider that lists the
 * files in the static gallery list. The test ticks every item and hands the result back to the
 * chat, then reads what the friend's inbox receives and what the back end stored. One test
 * replaces the account's token and expects the upload to be tried but nothing to reach the friend.
 * For receiving, the friend sends a link to a file stored on the back end, and the test checks the
 * downloaded bytes, the progress callbacks and the row that shows the photo.
 */
package jobs.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.EventDispatcher;
import app.message.MessageManager;
import app.start.AppStart;
import app.transfer.DownloadListener;
import app.transfer.DownloadRequest;
import backend.BackendServer;
import backend.ChatArea;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ImageBrowserActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 11: photos and videos in a chat, uploaded to the back end and sent to the friend, and the friend's photo downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Closed by the teardown after each test.
     */
    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aPhotoAndAVideoPickedFromTheGalleryAreUploadedAndReachTheFriend() throws Exception {
        ApplicationController app = Jobs.connect("0912300111");
        friend = Jobs.xmppClient("0912300112");
        // The back end's chat area, used later to read the bytes kept at each media link.
        ChatArea backend = Jobs.backend().area(ChatArea.class);
        PacketCollector inbox = Jobs.inbox(friend);
        // Opens the chat from the home list after the friend has sent a text, so a thread with the
        // friend exists.
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Gửi ảnh đi</body>");
        File photo = new File(app.getExternalFilesDir(null), "pho.jpg");
        Files.write(photo.toPath(), "JPEG bát phở".getBytes("UTF-8"));
        File video = new File(app.getExternalFilesDir(null), "pho.mp4");
        Files.write(video.toPath(), "MP4 nấu phở".getBytes("UTF-8"));
        // The static gallery list is what the fake provider returns. This test only appends, so
        // the files appear as the gallery's rows in the order added.
        gallery.add(photo);
        gallery.add(video);

        pickFromGallery(chat);

        Map<String, Message> got = new HashMap<>();
        // Polls at most 80 times, running the main looper and waiting up to 250 ms for a packet,
        // which is about 20 s in all. It stops once two content types are seen. Keying by
        // content_type makes a repeated type overwrite rather than add, so a size of 2 means one
        // "image" and one "shareVideo".
        for (int i = 0; i < 80 && got.size() < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Message next = (Message) inbox.nextResult(250);
            if (next != null) got.put(Jobs.element(next, "content_type"), next);
        }
        assertEquals("the friend got the photo and the video, once each", 2, got.size());
        for (File file : new File[]{photo, video}) {
            // The photo's message is the one of type "image" and the video's is "shareVideo".
            Message message = got.get(file == photo ? "image" : "shareVideo");
            String link = Jobs.element(message, "media");
            // The bytes the back end keeps at the link in the message must equal the local file's
            // bytes.
            assertArrayEquals("the back end keeps the file at the link sent", Files.readAllBytes(file.toPath()), backend.media(link));
            // The sender's own copy of the message stores that same link as its media JSON.
            assertEquals(link, app.getMessageManager().findMessageByPacketId(message.getPacketID()).getMediaJson());
        }
        // A further 500 ms of silence shows neither file was sent twice.
        assertTrue("nothing more is sent", inbox.nextResult(500) == null);
        // The friend's delivered receipt is sent, and the wait lasts until no row shows its upload
        // ring and the message's status is DELIVERED.
        assertTrue("once the friend has it, the photo shows no upload ring", Chats.deliveredWithNoRing(chat, friend, got.get("image").getPacketID()));
    }

    /** The device's media store, as the gallery screen queries it: the files of {@link #gallery}, photos and videos. */
    public static class MediaStoreProvider extends Jobs.ReadOnlyProvider {
        /**
         * MatrixCursor takes its columns from the projection the gallery asks for. Each row's
         * values must match that projection in count and order, or addRow throws
         * IllegalArgumentException.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Built afresh on each query, so it reflects the gallery list at that moment.
            MatrixCursor rows = new MatrixCursor(projection);
            for (File file : gallery) {
                // Only the ".mp4" extension marks a video. A video gets a nonzero value in the
                // fourth slot where a photo gets 0, and takes the video media type.
                boolean video = file.getName().endsWith(".mp4");
                // The last value is the row's id, taken from the count so far. The first file gets
                // 1 and the second gets 2.
                rows.addRow(new Object[]{file.getPath(), file.getName(), file.lastModified(), video ? 12000 : 0, file.length(),
                        "Camera", video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                        rows.getCount() + 1});
            }
            return rows;
        }
    }

    /**
     * Static, because the provider instance is created by Robolectric and not by the test. Its
     * contents therefore last across tests in the same run until cleared.
     */
    public static final List<File> gallery = new ArrayList<>();

    /** The chat's gallery button; on the gallery screen it opens, every item is ticked and sent back. */
    private static void pickFromGallery(ChatActivity chat) throws Exception {
        // Media read permissions come before the gallery queries the store.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Registers the fake under MediaStore.AUTHORITY, so the gallery's media-store queries land
        // in MediaStoreProvider.query.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the device's media list is a singleton that would keep an earlier test's application and albums
        java.lang.reflect.Field media = app.mediastore.ImageLocalHolder.class.getDeclaredField("instance");
        // Setting the static "instance" field to null, with no target object, makes the next use
        // build the media list afresh.
        media.setAccessible(true);
        media.set(null, null);
        Chats.attach(chat, R.id.attach_gallery);
        // The attach entry starts the gallery for a result. The recorded intent is kept, because
        // the result must be matched back to it.
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        // Launches the browser from that intent, as Android would, so it gets the same extras the
        // chat sent.
        ImageBrowserActivity browser = (ImageBrowserActivity) AppStart.launch(opened.intent);
        // the grid shows once the device's albums are read, off the main thread
        assertTrue("the gallery lists the device's media", Jobs.idleUntil(() -> browser.findViewById(R.id.recyclerview_directory) != null
                && ((RecyclerView) browser.findViewById(R.id.recyclerview_directory)).getChildCount() >= gallery.size()));
        RecyclerView grid = browser.findViewById(R.id.recyclerview_directory);
        for (int i = 0; i < gallery.size(); i++) {
            // The adapter may still have pending updates from the directory load. The holder
            // lookup for a position waits until they settle.
            Jobs.idleUntil(() -> !grid.hasPendingAdapterUpdates());
            Jobs.tap(grid.findViewHolderForAdapterPosition(i).itemView);
        }
        // Done finishes the browser with its result code and intent, which the next line forwards
        // to the chat.
        Jobs.tap(browser.findViewById(R.id.tvDone));
        // Delivers the browser's result to the chat under the original intent, so the chat's
        // request code matches.
        shadowOf(chat).receiveResult(opened.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    @Test
    public void aPhotoTheBackEndRefusesIsNotSent() throws Exception {
        ApplicationController app = Jobs.connect("0912300115");
        friend = Jobs.xmppClient("0912300116");
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Gửi ảnh đi</body>");
        // The thread with the friend, whose last message is checked at the end.
        ThreadModel thread = app.getMessageManager().getThreadByNumber("0912300116");
        // The token is replaced before the pick. The test expects the upload to be tried yet
        // nothing to reach the friend.
        app.getAccountManager().getCurrentAccount().setToken("stale");
        File photo = new File(app.getExternalFilesDir(null), "xoi.jpg");
        Files.write(photo.toPath(), "JPEG xôi".getBytes("UTF-8"));

        BackendServer server = Jobs.backend();
        // Cleared so that the gallery lists only this test's single photo, whatever an earlier
        // test added.
        gallery.clear();
        gallery.add(photo);
        pickFromGallery(chat);
        // Polls the back end's request log until the upload path appears, which shows the attempt
        // was made.
        assertTrue("the upload was tried", Jobs.idleUntil(() -> server.getLog().toString().contains("/api/media/upload-v2")));
        Message got = null;
        // Up to 20 rounds of looper and 150 ms waits, about 3 s, to give a stray send a chance to
        // arrive.
        for (int i = 0; i < 20 && got == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(150);
        }
        assertTrue("nothing reaches the friend", got == null);
        // The photo's message is the thread's newest. It keeps the image type but has no media
        // link.
        ChatMessage2 photoMessage = thread.getMessages().get(thread.getMessages().size() - 1);
        assertEquals(MessageEnums.MessageType.image, photoMessage.getMessageType());
        assertTrue("no link is kept", android.text.TextUtils.isEmpty(photoMessage.getMediaJson()));
    }

    @Test
    public void aPhotoFromTheFriendIsDownloadedAndStoredWithItsPath() throws Exception {
        ApplicationController app = Jobs.connect("0912300113");
        friend = Jobs.xmppClient("0912300114");
        app.createAppDirectories();   // as sign-in does once storage may be written
        // "JPEG bún chả" is 15 bytes in UTF-8: ten ASCII characters, two bytes for "ú" and three
        // for "ả". Repeated 1000 times, that makes 15000 bytes.
        byte[] bytes = "JPEG bún chả".repeat(1000).getBytes("UTF-8");
        // Stores the bytes on the back end under the friend's number and returns the link the
        // friend then sends.
        String link = Jobs.backend().area(ChatArea.class).store("0912300114", "bun.jpg", bytes);
        // A concurrent list, so the listener can append from whichever thread runs the download
        // while the test thread reads.
        List<long[]> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Registered on the shared dispatcher before the message is sent, so no progress call is
        // missed. Only onProgress records anything.
        EventDispatcher.getInstance().addTransferListener(new DownloadListener() {
            public void onComplete(DownloadRequest request) { }
            public void onError(DownloadRequest request, int code, String message) { }
            public void onProgress(DownloadRequest request, long done, long total, int percent) {
                progress.add(new long[]{done, total, percent});
            }
        });
        // An incoming image message with no body, only the content type and the media link.
        Jobs.send(friend, "<message id=\"pkt-img-1\" to=\"0912300113@reeng/reeng\" type=\"chat\">"
                + "<content_type>image</content_type><media>" + link + "</media></message>");
        MessageManager messages = app.getMessageManager();
        // The message is found as soon as it arrives, but the local path is set only after the
        // download. The wait needs both.
        assertTrue("the photo is downloaded", Jobs.idleUntil(() -> messages.findMessageByPacketId("pkt-img-1") != null
                && messages.findMessageByPacketId("pkt-img-1").getStickerItemsText() != null));
        ChatMessage2 received = messages.findMessageByPacketId("pkt-img-1");
        assertEquals(MessageEnums.MessageType.image, received.getMessageType());
        assertEquals("0912300114", received.getSender());
        // The file at the stored path must hold exactly the 15000 bytes the back end kept.
        assertArrayEquals(bytes, Files.readAllBytes(new File(received.getStickerItemsText()).toPath()));
        assertTrue("its progress is told on the way", progress.size() > 1);
        // Every progress call reports the full 15000 bytes as its total.
        for (long[] told : progress) assertEquals("of the file's size", bytes.length, told[1]);
        // The last call must be {15000, 15000, 100}: all bytes done, at 100 percent.
        assertArrayEquals(new long[]{bytes.length, bytes.length, 100}, progress.get(progress.size() - 1));
        ListView rows = Jobs.chatFromHome("0912300114").findViewById(R.id.person_chat_detail_content);
        Jobs.idleUntil(() -> rows.getChildCount() > 0);
        // The thread's last visible row must be bound to a received-image holder, which is the
        // row's tag.
        assertTrue("the photo shows in the thread",
                rows.getChildAt(rows.getChildCount() - 1).getTag() instanceof app.chat.holder.ReceivedImageHolder);
    }
}
