/*
 * Drives a signed-in chat under Robolectric to check the two capture attachments: a voice mail
 * recorded by holding the voice-mail wheel, and a photo returned through the camera intent. Each
 * test connects the app as one account and an XMPP client as the friend, opens the chat from home
 * and grants the permission it needs. It then acts through the attach menu and touch events
 * dispatched to the window. Microphone makes a stopped recorder write VOICE to its output path, so
 * the upload can be compared byte for byte with what the back end stores. Delivery is checked by
 * polling the friend's packet collector while idling the main looper.
 */
package jobs.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.helper.AppConstants;
import backend.ChatArea;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Job 11: a voice mail recorded and a photo taken with the camera in a chat, uploaded to the back end and sent to the friend. */
// the app's folder is fixed at its first start (AppConstants) while each test gets a new shared storage, whose
// root the camera's file URI must name: the camera's test runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatCaptureTest.Microphone.class)
public class ChatCaptureTest {

    /**
     * Fixed recording content: the voice-mail test compares the back end's stored media with these
     * exact bytes.
     */
    private static final byte[] VOICE = "AAC chào buổi sáng".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    /**
     * Set by each test before its assertions, so tearDown disconnects the friend after a failed
     * assertion too.
     */
    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    /** The device's recorder: when it stops, the sound is in the file it was told to write. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The base shadow's stop runs first; then the file at the path the app passed to
            // setOutputFile is filled.
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), VOICE);
            } catch (IOException e) {
                // An unwritable output path fails the test at once instead of leaving an empty
                // recording to be uploaded.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void aVoiceMailHeldOnTheWheelIsUploadedAndReachesTheFriendWithItsDuration() throws Exception {
        ApplicationController app = Jobs.connect("0912300171");
        friend = Jobs.xmppClient("0912300172");
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Gửi tin thoại nhé</body>");
        // Granted on the application's shadow before the wheel is touched, so the app's permission
        // check for recording passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Chats.attach(chat, R.id.attach_voicemail);
        View wheel = chat.findViewById(R.id.progress_voicemail);
        TextView stopwatch = chat.findViewById(R.id.voicemail_send_stopwatch);
        // A width of zero means the panel is not laid out yet; touch needs a visible rectangle, so
        // the press waits for layout.
        assertTrue("the voice-mail panel shows", Jobs.idleUntil(() -> wheel.getWidth() > 0));
        touch(wheel, MotionEvent.ACTION_DOWN);
        // The hold lasts until the stopwatch reads 00:01, a full second; the other test shows that
        // a release at 00:00 makes no message.
        assertTrue("held, it records a second", Jobs.idleUntil(() -> "00:01".contentEquals(stopwatch.getText())));
        // Releasing ends the hold; with Microphone that stop writes VOICE, which the app then
        // uploads and sends.
        touch(wheel, MotionEvent.ACTION_UP);

        Message got = received(inbox);
        assertNotNull("the friend got the voice mail", got);
        assertEquals("voicemail", Jobs.element(got, "content_type"));
        // The media element names the upload; the chat area returns the stored bytes for it, which
        // must equal what Microphone wrote.
        assertArrayEquals(VOICE, Jobs.backend().area(ChatArea.class).media(Jobs.element(got, "media")));
        // The sender's stored record keeps the duration in getFileSize; it must be at least 1 and
        // equal the sent duration element, e.g. 1 stored and "1" sent.
        int duration = app.getMessageManager().findMessageByPacketId(got.getPacketID()).getFileSize();
        assertTrue("a second or more", duration >= 1);
        assertEquals(String.valueOf(duration), Jobs.element(got, "duration"));
    }

    @Test
    public void aVoiceMailReleasedWithinASecondIsDroppedAndItsFileDeleted() throws Exception {
        ApplicationController app = Jobs.connect("0912300175");
        friend = Jobs.xmppClient("0912300176");
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Nói đi</body>");
        ThreadModel thread = app.getMessageManager().getThreadByNumber("0912300176");
        // The thread's message count before both attempts; each drop is judged by this count
        // staying the same.
        int messages = thread.getMessages().size();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Chats.attach(chat, R.id.attach_voicemail);
        View wheel = chat.findViewById(R.id.progress_voicemail);
        TextView stopwatch = chat.findViewById(R.id.voicemail_send_stopwatch);
        assertTrue(Jobs.idleUntil(() -> wheel.getWidth() > 0));
        File recordings = new File(AppConstants.StoragePaths.rootDir, ".Voicemails");
        // Recordings already in the folder are counted first, zero when it does not exist yet, so
        // a deleted recording shows as the count coming back to this value.
        int kept = recordings.exists() ? recordings.list().length : 0;
        touch(wheel, MotionEvent.ACTION_DOWN);
        // Released while the stopwatch still reads 00:00, so under a second.
        assertTrue("recording", Jobs.idleUntil(() -> "00:00".contentEquals(stopwatch.getText())));
        touch(wheel, MotionEvent.ACTION_UP);
        // Runs the release handling before the next press so the two holds do not overlap.
        shadowOf(Looper.getMainLooper()).idle();
        // a hold of a second that the system cancels (a call comes in) is dropped too
        touch(wheel, MotionEvent.ACTION_DOWN);
        assertTrue(Jobs.idleUntil(() -> "00:01".contentEquals(stopwatch.getText())));
        // The second hold reached 00:01, yet a cancel must drop it just like a short hold.
        touch(wheel, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("no message is made", messages, thread.getMessages().size());
        assertEquals("the recording is deleted", kept, recordings.list().length);
        // With the panel open, back only hides the panel and must not finish the activity.
        chat.onBackPressed();
        assertFalse("back closes the voice-mail panel", chat.findViewById(R.id.include_voice_mail).isShown());
        assertFalse("the chat stays", chat.isFinishing());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAndReachesTheFriend() throws Exception {
        ApplicationController app = Jobs.connect("0912300173");
        friend = Jobs.xmppClient("0912300174");
        PacketCollector inbox = Jobs.inbox(friend);
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>text</content_type><body>Chụp cho xem với</body>");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the photo goes to the app's folder there

        Chats.attach(chat, R.id.attach_camera);
        // The camera attachment starts an ACTION_IMAGE_CAPTURE activity for result; nothing runs
        // it, so the test plays the camera itself.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = "JPEG cà phê sữa đá".getBytes("UTF-8");
        // the camera writes the picture to the file behind the output URI (the provider's root "external": the shared storage)
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI's path begins with the provider root; stripping "/external/" leaves a path
        // relative to shared storage, e.g. /external/Pictures/a.jpg is written to
        // <storage>/Pictures/a.jpg.
        Files.write(Paths.get(Environment.getExternalStorageDirectory().getPath(), output.getPath().replaceFirst("^/external/", "")), photo);
        // The result carries an empty intent, so the app must find the photo through the output
        // URI it passed to the camera.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        Message got = received(inbox);
        assertNotNull("the friend got the photo", got);
        assertEquals("image", Jobs.element(got, "content_type"));
        assertArrayEquals(photo, Jobs.backend().area(ChatArea.class).media(Jobs.element(got, "media")));
    }

    /** A finger on the view, at its centre, through its window (a move, an up or a cancel goes to the view the finger went down on). */
    private static void touch(View view, int action) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // Fails if the view is not on screen; the rectangle is in window coordinates, so
        // dispatching from the root view reaches the view by hit testing as a real finger would.
        assertTrue(view.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at the rectangle's exact centre, with no meta
        // keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
        view.getRootView().dispatchTouchEvent(event);
        // The event is returned to the pool once dispatch has finished with it.
        event.recycle();
    }

    /**
     * Up to 40 rounds, each idling the main looper so the app can upload and send, then waiting
     * 250 ms for a packet: about ten seconds at most; null on timeout.
     */
    private static Message received(PacketCollector inbox) {
        Message got = null;
        for (int i = 0; i < 40 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            got = (Message) inbox.nextResult(250);
        }
        return got;
    }
}
