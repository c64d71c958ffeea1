/*
 * Starts the two IM services through Robolectric's service controllers and checks which receivers
 * each one registers. Both register a headset receiver, and the job service also registers a
 * network receiver; both must unregister them on destroy. Counts are compared with the counts
 * taken before start, since receivers of those types may already be registered. The last test
 * feeds the push handler pushes that are malformed, sent to another number or empty, then one
 * valid push, and expects exactly one new notification with that push's text.
 */
package app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMService;
import com.jalrolix.mocha.app.IMServiceNew;
import com.jalrolix.mocha.broadcast.HeadsetPlugReceiver;
import com.jalrolix.mocha.broadcast.NetworkReceiver;
import com.jalrolix.mocha.firebase.MochaFirebaseMessagingService;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The IM services as Android starts them, and the push handler given the pushes the server sends. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private ApplicationController app;

    @Before
    public void setUp() throws Exception {
        app = Services.ready();
    }

    private long registered(Class<? extends BroadcastReceiver> type) {
        // Counts the receivers registered on the application whose object is an instance of the
        // given type, subclasses included.
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> type.isInstance(w.broadcastReceiver)).count();
    }

    @Test
    public void theImServiceRunsInTheForegroundWithItsHeadsetReceiverUntilStopped() {
        ServiceController<IMService> controller = Robolectric.buildService(IMService.class,
                new Intent(app, IMService.class).setAction("com.jalrolix.mocha.keeng").putExtra("com.jalrolix.mocha.action", 2));
        long before = registered(HeadsetPlugReceiver.class);
        IMService service = controller.create().startCommand(0, 1).get();
        assertTrue(IMService.isRunning());
        // A recorded foreground notification shows that the service called startForeground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(before + 1, registered(HeadsetPlugReceiver.class));

        // destroy runs onDestroy, after which the running flag must be off and the headset count
        // back to its value before start.
        controller.destroy();
        assertFalse(IMService.isRunning());
        assertEquals(before, registered(HeadsetPlugReceiver.class));
    }

    @Test
    public void theJobServiceListensForHeadsetAndNetworkWhileItRuns() throws Exception {
        ServiceController<IMServiceNew> controller = Robolectric.buildService(IMServiceNew.class);
        long headsets = registered(HeadsetPlugReceiver.class);
        long networks = registered(NetworkReceiver.class);
        IMServiceNew service = controller.create().get();
        // the work ApplicationController.startIMService enqueues, as the job scheduler runs it
        Method work = IMServiceNew.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, IMServiceNew.class));

        assertEquals(headsets + 1, registered(HeadsetPlugReceiver.class));
        assertEquals(networks + 1, registered(NetworkReceiver.class));
        // Destroying must unregister both receivers and bring each count back to its value before
        // start.
        controller.destroy();
        assertEquals(headsets, registered(HeadsetPlugReceiver.class));
        assertEquals(networks, registered(NetworkReceiver.class));
    }

    private static RemoteMessage push(String content) {
        // Only the sender id is set; the payload goes under the data key content, and that key is
        // left out entirely when the argument is null.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        if (content != null) {
            builder.addData("content", content);
        }
        return builder.build();
    }

    @Test
    public void aNewVersionPushToThisNumberIsShownAndOthersAreDropped() throws Exception {
        Services.logIn(app, "84900000002");
        MochaFirebaseMessagingService service = Robolectric.buildService(MochaFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications already posted are counted first, so the checks below look only at new
        // ones.
        int before = shadowOf(nm).size();

        // The first four pushes should all be dropped: one has no content, one has content that is
        // not JSON, one names a receiver other than the logged-in number, and one has empty
        // content.
        service.onMessageReceived(push(null));
        service.onMessageReceived(push("not json"));
        service.onMessageReceived(push("{\"code\":\"206\",\"receiver\":\"84900000003\",\"content\":\"other\"}"));
        service.onMessageReceived(push("{\"code\":\"206\",\"receiver\":\"84900000002\",\"content\":\"\"}"));
        service.onMessageReceived(push("{\"code\":\"206\",\"receiver\":\"84900000002\",\"content\":\"Version 2 is out\"}"));
        // The notification appears while background threads work, so the test pumps the looper
        // until one appears.
        Services.waitFor(() -> shadowOf(nm).size() > before);

        // Exactly one more than before: only the fifth push was shown.
        assertEquals(before + 1, shadowOf(nm).size());
        // The last notification in the list is taken as the newest.
        Notification shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        assertEquals("Version 2 is out", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
