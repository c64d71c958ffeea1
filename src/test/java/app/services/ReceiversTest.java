/*
 * Sends the broadcasts that Android and the program deliver to the manifest's receivers, and
 * checks the state each one leaves behind. Phone-state changes drive the call state, connectivity
 * changes reach the network listeners, a swipe-away resets the notification style, and a
 * notification's remote input yields a stored reply. sendBroadcast delivers through the main
 * looper, so each send is followed by idling it; calling onReceive directly runs the receiver at
 * once. Services.ready clears the shared singletons and existing threads before every test.
 */
package app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.app.RemoteInput;

import app.callbacks.ToggleCallback;
import app.helper.NetworkUtils;
import app.message.MessageManager;
import app.notification.MessageNotifier;
import calls.CallStateManager;
import constants.MessageEnums;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.DeleteNotificationReceiver;
import com.jalrolix.mocha.broadcast.NetworkReceiver;
import com.jalrolix.mocha.broadcast.PhoneCallReceiver;
import com.jalrolix.mocha.broadcast.ReplyNotificationReceiver;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's broadcast receivers, sent the intents Android and the program send them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private ApplicationController app;

    @Before
    public void setUp() throws Exception {
        app = Services.ready();
    }

    @Test
    public void phoneCallStatesAreTrackedFromRingingToIdle() {
        CallStateManager state = CallStateManager.getInstance(app);
        // The ringing intent carries the caller's number; the later intents carry none.
        app.sendBroadcast(Services.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0901234567"));
        // Runs the queued broadcast so the receiver has updated CallStateManager before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.isRinging());
        assertEquals("0901234567", state.getIncomingNumber());

        app.sendBroadcast(Services.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Going off-hook after ringing counts as the call being answered.
        assertTrue("answered", state.isCallReceived());

        app.sendBroadcast(Services.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Idle clears the number and the answered flag, so the next call starts clean.
        assertNull(state.getIncomingNumber());
        assertFalse(state.isCallReceived());

        // the next call rings and is missed: its ringing ends with it
        new PhoneCallReceiver().onReceive(app, Services.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0907654321"));
        // onReceive is called directly here and runs synchronously, so no looper idle is needed.
        new PhoneCallReceiver().onReceive(app, Services.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertFalse(state.isRinging());
        assertNull(state.getIncomingNumber());
    }

    @Test
    public void theNetworkReceiverTellsTheListenersWhenTheConnectionChanges() {
        List<String> heard = new ArrayList<>();
        // Records each callback as connected/type, for example true/1 for Wi-Fi connected and
        // false/-1 after a disconnect.
        ToggleCallback listener = (connected, type) -> heard.add(connected + "/" + type);
        NetworkUtils.addNetworkListener(listener);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        try {
            // The sequence is connected, disconnected, connected, connected; the final repeat must
            // add no entry, so the last two entries are the disconnect and the reconnect.
            for (NetworkInfo info : new NetworkInfo[]{wifi, none, wifi, wifi}) {
                shadowOf(cm).setActiveNetworkInfo(info);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Removed in finally, so a failing loop does not leave the listener registered with
            // NetworkUtils for later tests.
            NetworkUtils.removeNetworkListener(listener);
        }
        // Only the last two entries are compared, so any callbacks before them do not matter.
        assertEquals("told of each change, not of a repeat", List.of("false/-1", "true/1"),
                heard.subList(heard.size() - 2, heard.size()));
    }

    @Test
    public void aSwipedAwayNotificationStartsAgainFromOneMessage() {
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.createThread("84901000010", "An", MessageManager.TYPE_SOLO);
        MessageNotifier notifier = MessageNotifier.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.notifyNewMessage(thread, Services.received(thread, "one"));
        notifier.notifyNewMessage(thread, Services.received(thread, "two"));
        // Two messages on one thread give an inbox-style notification, identified by the template
        // class name in its extras.
        assertEquals("android.app.Notification$InboxStyle",
                shadowOf(nm).getNotification(thread.getThreadId()).extras.getString(Notification.EXTRA_TEMPLATE));

        // The delete intent names the notification by the thread id, the same id the notification
        // was posted under.
        Intent delete = new Intent(app, DeleteNotificationReceiver.class).putExtra("id", thread.getThreadId());
        new DeleteNotificationReceiver().onReceive(app, delete);

        notifier.notifyNewMessage(thread, Services.received(thread, "three"));
        // After the swipe-away the count starts again, so a single new message gets the big-text
        // style instead of inbox.
        assertEquals("android.app.Notification$BigTextStyle",
                shadowOf(nm).getNotification(thread.getThreadId()).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void aReplyFromTheNotificationIsStoredOnceAndSent() throws Exception {
        // A logged-in account is needed, and its number is expected as the reply's caption.
        Services.logIn(app, "84900000001");
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.createThread("84901000011", "Binh", MessageManager.TYPE_SOLO);
        Intent intent = ReplyNotificationReceiver.createReplyIntent(app, thread.getThreadId(), thread.getThreadId());
        Bundle results = new Bundle();
        results.putCharSequence("reply_message", "ok, see you");
        // Attaches the typed text under the key reply_message, as the system does when the user
        // replies from the notification.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply_message").build()}, intent, results);

        new ReplyNotificationReceiver().onReceive(app, intent);
        // The reply is stored while background threads work, so the test pumps the looper until
        // the thread has a message.
        Services.waitFor(() -> !thread.getMessages().isEmpty());

        ChatMessage2 reply = thread.getMessages().get(0);
        assertEquals("ok, see you", reply.getText());
        assertEquals("84900000001", reply.getCaption());
        assertEquals(MessageEnums.MessageDirection.send, reply.getDirection());
        // A single sort id for the thread shows the reply was not stored twice.
        assertEquals("stored once", 1, messages.getSortIdsOfThread(thread.getThreadId()).size());
    }
}
