/*
 * Drives one-to-one calls end to end under Robolectric. Most tests call bothOnline, which logs
 * this number in to a local XMPP server and logs a second account in beside it on a raw connection
 * whose listener keeps the JSON of every call packet it receives in atPeer. The test then plays
 * the other side: it sends call items such as sdp, ringing, accept and end with peerSends. It
 * polls peerGot and the call manager through Jobs.idleUntil to see what the app sent back and how
 * its state changed. Robolectric only records the screens the app starts, so started and ringing
 * build them from the recorded intents.
 */
package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.message.CallHistoryManager;
import app.message.CallManager;
import app.message.StringeeCallManager;
import app.model.call.CallHistory;
import app.profile.HomeContactsFragment;
import app.start.AppStart;

import backend.AccountArea;
import backend.LocalServers;

import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.activity.RecallActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMServiceNew;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;
import com.stringee.StringeeCallListener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jobs.Jobs;

import org.jivesoftware.smack.ReengConnectionConfiguration;
import org.jivesoftware.smack.ReengXMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import packet.CallPacket;

/** Job 33: a one-to-one call, its signalling over the XMPP server to the other account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneToOneCallTest {

    /**
     * The other account's own XMPP connection, made only by bothOnline. It stays null in tests
     * that never call it, which is why tearDown checks it before disconnecting.
     */
    private ReengXMPPConnection peer;
    /** The call items (type and data) that reached the other account. */
    private final List<JSONObject> atPeer = new CopyOnWriteArrayList<>();

    /**
     * Runs after every test, including one that failed midway, so each step must work whatever
     * state the test reached.
     */
    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.disconnect();
        ((ApplicationController) RuntimeEnvironment.getApplication()).getXmppManager().disconnect();
        // Signs the number out, so the next test's signIn starts from no session.
        Calls.signOut();
        // The video test puts this setting in the back end's account config, and it is removed
        // again here so that later logins do not receive it.
        Jobs.backend().area(AccountArea.class).config.remove("call.zero.bw.end.call");
    }

    /** This account signed in and logged in to the XMPP server; the other account logged in beside it. */
    private ApplicationController bothOnline(String me, String other) throws Exception {
        Calls.signIn(me);
        ApplicationController app = Jobs.app();
        // Starts the local back end and XMPP server for the app. The token the back end holds for
        // this number is then this account's XMPP credential.
        LocalServers servers = LocalServers.start(app);
        String token = servers.getBackend().getAccounts().get(me).getString("token");
        // Both permissions are granted before any call, so a call screen here never stops on a
        // system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        app.getPreferences().edit().putBoolean("is_request_for_call", true).commit();
        // the domain settings are a process singleton that an earlier test may have pointed already
        app.getChatClient().changeConfig();
        app.getXmppManager().connectByToken(app, me, token, me, null);
        // Failing here stops the test at the login, rather than later as a timeout while waiting
        // for a call item.
        assertTrue("logged in to the XMPP server", app.getXmppManager().isAuthenticated());

        // The server's address comes as host:port. For example, an address ending in :5222 splits
        // into the host and the string "5222", which parseInt turns into the port.
        String[] address = servers.getXmpp().getAddress().split(":");
        ReengConnectionConfiguration config = new ReengConnectionConfiguration(address[0], Integer.parseInt(address[1]), "reeng");
        // The peer's connection uses no TLS.
        config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
        config.setUsername(other);
        // create registers the other account at the back end and returns its record, whose token
        // becomes the peer's password.
        config.setPassword(servers.getBackend().getAccounts().create(other).getString("token"));
        config.setResource("peer");
        peer = new ReengXMPPConnection(config, app);
        // The listener keeps only CallPacket items. It parses each one's call data as JSON, and
        // data that is not JSON throws IllegalStateException on the connection's thread. The
        // listener is added before connect, so it is already in place when the peer comes online.
        peer.addPacketListener(packet -> {
            if (packet instanceof CallPacket) {
                try {
                    atPeer.add(new JSONObject(((CallPacket) packet).getCallData()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, null);
        peer.connect();
        // The peer must be authenticated before any test sends through it.
        assertTrue(peer.isAuthenticated());
        return app;
    }

    /** The other account sends one call item to this one. */
    private void peerSends(String to, String type, String data) throws Exception {
        // Builds the packet the other side's app would send: a chat call_in event addressed to the
        // number at the reeng domain. For example, peerSends("0987006001", "accept", "{}") sends
        // call data {"type":"accept","data":"{}"} to 0987006001@reeng, with data kept as a string
        // inside the JSON.
        CallPacket packet = new CallPacket();
        packet.setReceiver(to + "@reeng");
        packet.setType(app.call.model.CallMessageHandler.CallMessageCallback.chat);
        packet.setEventType(app.call.model.CallMessageHandler.ChatEventType.call_in);
        packet.setCallData(new JSONObject().put("type", type).put("data", data).toString());
        peer.sendPacket(packet);
    }

    /**
     * True once any kept item has that type. An item without a type reads as an empty string, so
     * it never matches. atPeer is a copy-on-write list, so this stream can run on the test thread
     * while the listener adds to it.
     */
    private boolean peerGot(String type) {
        return atPeer.stream().anyMatch(item -> type.equals(item.optString("type")));
    }

    /** The screen that the call manager started, brought up as Android would. */
    private static Activity started(Activity from) {
        // getNextStartedActivity also takes the intent off Robolectric's queue, so each started
        // screen can be taken only once. The intent must name the call screen, and setup then
        // brings it through create, start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(MochaCallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MochaCallActivity.class, next).setup().get();
    }

    /**
     * The home, where the other account is in the phone book: its row on the chat tab's contacts
     * page, and there the call (holder_contact_action_call) or video call button tapped.
     */
    private static Activity fromContacts(String me, String other, int button) throws Exception {
        ApplicationController app = Jobs.app();
        // The phone book is only readable with this permission, so it is granted before the
        // contacts load.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Puts the other number in the phone book under the display name that the list row is
        // later found by.
        Jobs.phoneBook("Bạn Hà", other);
        app.getContactBusiness().loadAllContacts();
        app.getAccountManager().prepareAccount(app, me, null);
        Activity home = AppStart.start(null, null);
        RecyclerView list = jobs.groups.People.page(home, TabMobileFragment.PAGE_CONTACTS, HomeContactsFragment.class)
                .requireView().findViewById(R.id.recycler_view);
        // the contacts' sync finds an app user
        String contacts = home.getString(R.string.menu_contacts);
        // Waits for the contacts section's header row, then taps its description before any
        // contact row is looked for.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, contacts) != null));
        Jobs.tap(Jobs.row(list, contacts).findViewById(R.id.holder_section_desc));
        // The wait needs three things: the phone-book entry for the other number, that entry
        // marked as an app user by isMochaUser, and its row in the list. Only then is the row's
        // call button tapped.
        assertTrue(Jobs.idleUntil(() -> app.getContactBusiness().getPhoneNumberByNumber(other) != null
                && app.getContactBusiness().getPhoneNumberByNumber(other).isMochaUser() && Jobs.row(list, "Bạn Hà") != null));
        // The button decides between an audio and a video call. The home is returned because
        // callers observe what the tap started, a screen or a permission prompt, on it.
        Jobs.tap(Jobs.row(list, "Bạn Hà").findViewById(button));
        return home;
    }

    @Test
    public void anOutgoingCallRingsIsAnsweredAndEndsInTheHistory() throws Exception {
        ApplicationController app = bothOnline("0987006001", "0987006002");
        // getReportManager returns the app's CallManager, whose state the test polls throughout.
        CallManager calls = app.getReportManager();
        Activity screen = Jobs.next(fromContacts("0987006001", "0987006002", R.id.holder_contact_action_call));
        assertEquals(MochaCallActivity.class, screen.getClass());

        // The app's offer goes out as an sdp item. Only after the peer has it does the test answer
        // with ringing, accept and end. Each item waits for its effect before the next is sent, so
        // the manager sees them in the order a callee sends them.
        assertTrue("the offer reached the other account", Jobs.idleUntil(() -> peerGot("sdp")));
        peerSends("0987006001", "ringing", "{}");
        assertTrue(Jobs.idleUntil(() -> calls.getCallState() == CallManager.STATE_RINGING));
        peerSends("0987006001", "accept", "{}");
        assertTrue(Jobs.idleUntil(() -> calls.isCallAccepted()));
        peerSends("0987006001", "end", "{}");
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));

        // initData reloads the history, which is polled until it is ready and not empty. The entry
        // at index 0 is taken as the latest, and it must name the callee.
        CallHistoryManager history = CallHistoryManager.getInstance();
        history.initData();
        assertTrue(Jobs.idleUntil(() -> history.isDataReady() && !history.getCallHistories().isEmpty()));
        CallHistory last = history.getCallHistories().get(0);
        assertEquals("0987006002", last.getFriend());
        assertTrue("the call screen closes", Jobs.idleUntil(screen::isFinishing));
        backend.BackendServer server = Jobs.backend();
        // containsAll needs each of the two logger posts at least once, in any order and among any
        // other requests in the back end's log.
        assertTrue("the call's logs reach the back end", Jobs.idleUntil(() -> server.getLog().containsAll(java.util.Arrays.asList(
                "POST /ReengBackendBiz/api/logger_call", "POST /ReengBackendBiz/api/logger_call_quality"))));
    }

    /** The other account calls this one; the incoming call screen comes up and rings. */
    private Activity ringing(String me) throws Exception {
        // Items from an earlier call are cleared, so the peerGot("ringing") below can only be
        // satisfied by this call's reply. This matters when a test rings twice.
        atPeer.clear();
        // The incoming offer carries an audio-only SDP inside its data.
        peerSends(me, "sdp", new JSONObject().put("sdp", "v=0\r\nm=audio 9 RTP/AVP 0\r\n").put("type", 0).toString());
        // The app starts the incoming screen from its application context, so the intent is looked
        // for there rather than on an activity. The intent must carry type_fragment 2.
        assertTrue(Jobs.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, incoming.getIntExtra("type_fragment", 0));
        Activity screen = Robolectric.buildActivity(MochaCallActivity.class, incoming).setup().get();
        // The callee's side answers the offer by sending ringing back to the caller.
        assertTrue("the callee's phone rings", Jobs.idleUntil(() -> peerGot("ringing")));
        return screen;
    }

    /** The phone network's call state, as Android broadcasts it. */
    private static void phone(String state, String number) {
        // Sends the broadcast Android sends when the phone's call state changes, with the state
        // and the incoming number. Draining the main looper afterwards makes the receivers run
        // before the method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest call history entry with that number. */
    private static CallHistory lastWith(String number) throws Exception {
        CallHistoryManager history = CallHistoryManager.getInstance();
        history.initData();
        // The wait is for an entry with that number, not just for ready data, because the history
        // may already hold entries from the test's earlier calls.
        assertTrue(Jobs.idleUntil(() -> history.isDataReady()
                && history.getCallHistories().stream().anyMatch(h -> number.equals(h.getFriend()))));
        // findFirst takes the first match in list order, which the tests treat as the latest. get
        // cannot fail, because the wait above proved that a match exists.
        return history.getCallHistories().stream().filter(h -> number.equals(h.getFriend())).findFirst().get();
    }

    @Test
    public void anIncomingCallDeclinedTellsTheCaller() throws Exception {
        ApplicationController app = bothOnline("0987006003", "0987006004");
        CallManager calls = app.getReportManager();

        // ringing has already idled the looper, so the manager's state can be checked at once.
        ringing("0987006003");
        assertEquals(CallManager.STATE_RINGING, calls.getCallState());

        // the notification's decline action
        app.sendBroadcast(new Intent(app, com.jalrolix.mocha.broadcast.DeclineCallReceiver.class));
        // The decline must first send reject to the caller, and only then does the call leave the
        // manager.
        assertTrue("the caller hears the refusal", Jobs.idleUntil(() -> peerGot("reject")));
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));
    }

    @Test
    public void noCallStartsWhileThePhoneRings() throws Exception {
        // Neither side logs in to the XMPP server here. The other account only has to exist at the
        // back end for the contact sync to find it.
        Calls.signIn("0987006005");
        Jobs.backend().getAccounts().create("0987006006");
        ApplicationController app = Jobs.app();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The phone network is put in the ringing state before the call button is tapped.
        Intent ringing = new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", "0911222333");
        app.sendBroadcast(ringing);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Activity home = fromContacts("0987006005", "0987006006", R.id.holder_contact_action_call);

        // The busy text must be the latest toast. Neither the home nor the application may have
        // started any screen.
        assertEquals(home.getString(com.jalrolix.mocha35.R.string.call_state_busy),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertNull(shadowOf(home).peekNextStartedActivity());
        org.junit.Assert.assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aCallHungUpWhileRingingIsMissedAndAPhoneCallMakesTheNextBusy() throws Exception {
        ApplicationController app = bothOnline("0987006007", "0987006008");
        CallManager calls = app.getReportManager();

        ringing("0987006007");
        // The caller ends the call while it is still ringing, unanswered. Its history entry under
        // the caller's number must then hold call state 3.
        peerSends("0987006007", "end", "{}");
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));
        CallHistory missed = lastWith("0987006008");
        assertEquals(3, missed.getCallState());

        ringing("0987006007");
        // During a second incoming call, the phone network rings. The app must answer the caller
        // with busy and end the app call.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "0911222444");
        assertTrue("the caller hears busy", Jobs.idleUntil(() -> peerGot("busy")));
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));
    }

    @Test
    public void aHeadsetOrAPhoneCallDuringAnAnsweredCall() throws Exception {
        ApplicationController app = bothOnline("0987006009", "0987006010");
        CallManager calls = app.getReportManager();
        // the IM service's work, as the job scheduler runs it, listens for headsets
        IMServiceNew service = Robolectric.buildService(IMServiceNew.class).create().get();
        Method work = IMServiceNew.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, IMServiceNew.class));

        Activity screen = ringing("0987006009");
        // The call is answered from the screen, which sends accept. The speaker is then switched
        // on so that the headset can be seen turning it off.
        Jobs.tap(screen.findViewById(R.id.call_answer));
        assertTrue(Jobs.idleUntil(() -> peerGot("accept")));
        Jobs.tap(screen.findViewById(R.id.call_speaker_layout));
        assertTrue(calls.isSpeakerOn());

        // The state extra 1 reports a wired headset plugged in. The speaker must go off, and its
        // button must be disabled.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(Jobs.idleUntil(() -> !calls.isSpeakerOn() && !screen.findViewById(R.id.call_speaker_layout).isEnabled()));

        // A phone call ringing during an answered call only mutes the microphone, and the app call
        // stays up. When the phone goes idle the microphone comes back, and the phone call is then
        // in the history under its number with state 3.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "0911222555");
        assertTrue("the phone call mutes the microphone", calls.isMicMuted());
        assertTrue(calls.isCallExist());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(calls.isMicMuted());
        assertEquals(3, lastWith("0911222555").getCallState());
    }

    /** An answered call that the user moved to a Bluetooth headset: once it ends, the voice leaves the headset. */
    @Test
    public void aCallOnABluetoothHeadsetLeavesItWhenItEnds() throws Exception {
        ApplicationController app = bothOnline("0987006013", "0987006014");
        CallManager calls = app.getReportManager();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);   // a headset is connected

        Activity screen = ringing("0987006013");
        Jobs.tap(screen.findViewById(R.id.call_answer));
        assertTrue(Jobs.idleUntil(() -> peerGot("accept")));
        // connected, the screen asks for Bluetooth, which the user allows
        StringeeCallManager.getInstance(app).onChangeConnectionState(StringeeCallListener.StringeeConnectionState.CONNECTED);
        assertTrue(Jobs.idleUntil(() -> shadowOf(screen).getLastRequestedPermission() != null));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue("the voice goes to the headset", audio.isBluetoothScoOn());

        // Ending the call from the other side must also turn Bluetooth SCO off.
        peerSends("0987006013", "end", "{}");
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));
        assertFalse("the voice is back on the phone", audio.isBluetoothScoOn());
    }

    @Test
    public void aVideoCallWithoutMediaEndsAndOffersARecall() throws Exception {
        // the server's config, which the login gets: a call ends after two seconds without received media
        Jobs.backend().area(AccountArea.class).config.put("call.zero.bw.end.call", "2000");
        ApplicationController app = bothOnline("0987006011", "0987006012");
        CallManager calls = app.getReportManager();
        // The video button is tapped, so the offer the peer receives must hold an m=video line.
        Activity home = fromContacts("0987006011", "0987006012", R.id.holder_contact_action_video);
        assertTrue(Jobs.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        // started takes the call screen's intent off the home's queue and brings the screen up.
        started(home);
        assertTrue("the offer carries video", Jobs.idleUntil(() -> atPeer.stream()
                .anyMatch(item -> item.optString("data").contains("m=video"))));
        peerSends("0987006011", "accept", "{}");
        assertTrue(Jobs.idleUntil(calls::isCallAccepted));
        // the engine's media path comes up; the stand-in then reports no bytes received
        StringeeCallManager.getInstance(app).onChangeConnectionState(StringeeCallListener.StringeeConnectionState.CONNECTED);

        // the screen asks for Bluetooth once connected; the recall screen comes after the call ends
        Intent[] recall = new Intent[1];
        // Each call to the supplier takes the next started intent off the application's queue. It
        // keeps the first RecallActivity intent in recall[0] and drops intents for any other
        // screen, so that screen's intent is never lost once seen.
        BooleanSupplier recallStarted = () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(RecallActivity.class.getName())) {
                recall[0] = next;
            }
            return recall[0] != null;
        };
        // The second wait runs only if the first returned false. This gives the recall screen
        // twice the idle time.
        assertTrue(Jobs.idleUntil(recallStarted) || Jobs.idleUntil(recallStarted));
        // By then the app, as the caller, has sent end to the peer.
        assertTrue("the caller hung up", peerGot("end"));
        Activity offer = Robolectric.buildActivity(RecallActivity.class, recall[0]).setup().get();
        // The recall screen is titled for a video call. Its call-back button must start a new call
        // screen, with video enabled on the manager.
        assertEquals(offer.getString(R.string.call_video), ((TextView) offer.findViewById(R.id.ab_title)).getText().toString());

        Jobs.tap(offer.findViewById(R.id.tvCallBack));
        assertTrue(Jobs.idleUntil(() -> shadowOf(offer).peekNextStartedActivity() != null));
        started(offer);
        assertTrue(calls.isVideoCallEnabled());
    }

    /** The microphone refused for good: the screen that explains the permissions, and the phone turned while it shows. */
    @Test
    public void theMicrophoneScreenOfARefusedCallIsNotLeftEmptyWhenThePhoneTurns() throws Exception {
        Calls.signIn("0987006015");
        Jobs.backend().getAccounts().create("0987006016");
        // No permission was granted in this test, so the call button leads to the system prompt
        // awaited below.
        Activity home = fromContacts("0987006015", "0987006016", R.id.holder_contact_action_call);
        // the system prompt, which the user refuses
        assertTrue(Jobs.idleUntil(() -> shadowOf(home).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Every requested permission is answered as denied, however many were asked.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The dialog that explains the refused permissions lists three items.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.permission_listview)).getCount());

        // recreate plays the phone being turned. After the main looper drains, the newest dialog
        // must either be gone or still list all three items, never be shown empty.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog left = ShadowDialog.getLatestDialog();
        assertTrue("a screen left after the turn lists what the permissions unlock",
                !left.isShowing() || ((ListView) left.findViewById(R.id.permission_listview)).getCount() == 3);
    }
}
