/*
 * Feeds Firebase push messages straight to the app's messaging service and checks which
 * notifications appear, that a new token reaches the back end over XMPP, and that a wake-up push
 * reconnects. push wraps a code, the receiver and the text "push <code>" plus extra key-value
 * pairs into JSON under the "content" data key. shown searches every posted notification for an
 * exact text. setUp starts the back end, refreshes the chat config and signs in before the service
 * is created, and the @After hook clears the account.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import backend.AccountArea;
import jobs.Jobs;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMServiceNew;
import com.jalrolix.mocha.firebase.MochaFirebaseMessagingService;
import com.jalrolix.mocha35.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 68: each push code reaches what the code hands it to; a wake-up push brings the XMPP connection back. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Every push is addressed to this number, the account signed in by setUp.
     */
    private static final String ME = "84906800001";
    private ApplicationController app;
    private NotificationManager notifications;
    private MochaFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        Jobs.backend();
        app.getChatClient().changeConfig();
        AfterLoginTest.signIn(ME);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(MochaFirebaseMessagingService.class).create().get();
    }

    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /**
     * pairs alternates keys and values; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void push(String code, String... pairs) throws Exception {
        JSONObject content = new JSONObject().put("code", code).put("receiver", ME).put("content", "push " + code);
        for (int i = 0; i < pairs.length; i += 2) content.put(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("content", content.toString()).build());
    }

    /** Whether a notification shows that text (others, such as the music player's, may show too). */
    private boolean shown(String text) {
        // String.valueOf turns a missing text into "null", so a notification without text never
        // matches.
        return shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void eachCodeIsShownAsItsNotification() throws Exception {
        // The first entry of each row is the push code; the rest are key-value pairs added to its
        // JSON.
        String[][] pushes = {
                {"203", "smsto", "0901234567@reeng"},
                {"205", "msisdn", "84906800002", "feed_id", "f1", "action", "comment"},
                {"206"},
                {"207", "name", "v7"},
                {"208", "msisdn", "84906800003", "name", "Lan"},
                {"209", "msisdn", "84906800004"},
                {"210", "name", "v10", "url_video", "http://127.0.0.1/v10"},
                {"212", "name", "s12", "url", "http://127.0.0.1/s12"},
                {"213", "name", "e13", "url", "http://127.0.0.1/e13"},
                {"214", "name", "g14", "url", "http://127.0.0.1/g14"},
                {"215", "name", "n15", "url", "http://127.0.0.1/n15"}};
        for (String[] each : pushes) {
            // copyOfRange drops the code and passes only the pairs.
            push(each[0], java.util.Arrays.copyOfRange(each, 1, each.length));
            // The code is the assertion's message, so a failure names the push that showed
            // nothing.
            assertTrue(each[0], Jobs.idleUntil(() -> shown("push " + each[0])));
        }
        // a link push without its link is dropped
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("content",
                new JSONObject().put("code", "214").put("receiver", ME).put("content", "dropped").put("name", "g").toString()).build());
        // Waiting until a later push is shown gives the app time to handle the dropped one before
        // its absence is asserted.
        push("206");
        assertTrue(Jobs.idleUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "push 206".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).count() > 0));
        assertTrue(!shown("dropped"));
    }

    /** A token that Firebase hands over reaches the server over XMPP (reeng:iq:gcm). */
    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        // The token is sent over XMPP, so a session is connected first with the signed-in
        // account's token.
        app.getXmppManager().connectByToken(app, ME, app.getAccountManager().getToken(), "", null);
        try {
            service.onNewToken("fcm-token-1");
        } catch (IllegalStateException noFirebaseApp) {
            // its subscription to the app's topic then needs Firebase's default app, which a build
            // sets up from the Firebase project's settings; this host has none
            assertTrue(noFirebaseApp.getMessage().contains("FirebaseApp is not initialized"));
        }
        AccountArea area = Jobs.backend().area(AccountArea.class);
        // The back end keeps tokens by number; the wait passes once ME's entry holds the new
        // token.
        assertTrue(Jobs.idleUntil(() -> "fcm-token-1".equals(area.pushTokens.get(ME))));
        app.getXmppManager().disconnect();
    }

    @Test
    public void aWakeUpPushReconnectsAndSaysThatMessagesWait() throws Exception {
        // The session starts unauthenticated, so the later authentication is the push's doing.
        assertTrue(!app.getXmppManager().isAuthenticated());
        push("201");
        // Code 201 is expected to post the "new messages" notification before the reconnect
        // finishes.
        assertTrue(Jobs.idleUntil(() -> shown(app.getString(R.string.you_have_new_msg))));
        // the work that the reconnect enqueues, as the job scheduler runs it
        IMServiceNew work = Robolectric.buildService(IMServiceNew.class).create().get();
        java.lang.reflect.Method run = IMServiceNew.class.getDeclaredMethod("onHandleWork", android.content.Intent.class);
        run.setAccessible(true);
        // Reflection runs onHandleWork directly and synchronously on the test's thread.
        run.invoke(work, new android.content.Intent(app, IMServiceNew.class));

        assertTrue(Jobs.idleUntil(() -> app.getXmppManager().isAuthenticated()));
    }
}
