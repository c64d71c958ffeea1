package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import app.message.CallHistoryManager;
import app.message.CallManager;
import app.model.call.CallHistory;

import backend.LocalServers;

import com.jalrolix.mocha.activity.CallHistoryActivity;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

import packet.CallPacket;

/** Job 33: a one-to-one call, its signalling over the XMPP server to the other account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneToOneCallTest {

    private ReengXMPPConnection peer;
    /** The call items (type and data) that reached the other account. */
    private final List<JSONObject> atPeer = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.disconnect();
        ((ApplicationController) RuntimeEnvironment.getApplication()).getXmppManager().disconnect();
        Calls.signOut();
    }

    /** This account signed in and logged in to the XMPP server; the other account logged in beside it. */
    private ApplicationController bothOnline(String me, String other) throws Exception {
        Calls.signIn(me);
        ApplicationController app = Jobs.app();
        LocalServers servers = LocalServers.start(app);
        String token = servers.getBackend().getAccounts().get(me).getString("token");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        app.getPreferences().edit().putBoolean("is_request_for_call", true).commit();
        // the domain settings are a process singleton that an earlier test may have pointed already
        app.getChatClient().changeConfig();
        app.getXmppManager().connectByToken(app, me, token, me, null);
        assertTrue("logged in to the XMPP server", app.getXmppManager().isAuthenticated());

        String[] address = servers.getXmpp().getAddress().split(":");
        ReengConnectionConfiguration config = new ReengConnectionConfiguration(address[0], Integer.parseInt(address[1]), "reeng");
        config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
        config.setUsername(other);
        config.setPassword(servers.getBackend().getAccounts().create(other).getString("token"));
        config.setResource("peer");
        peer = new ReengXMPPConnection(config, app);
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
        assertTrue(peer.isAuthenticated());
        return app;
    }

    /** The other account sends one call item to this one. */
    private void peerSends(String to, String type, String data) throws Exception {
        CallPacket packet = new CallPacket();
        packet.setReceiver(to + "@reeng");
        packet.setType(app.call.model.CallMessageHandler.CallMessageCallback.chat);
        packet.setEventType(app.call.model.CallMessageHandler.ChatEventType.call_in);
        packet.setCallData(new JSONObject().put("type", type).put("data", data).toString());
        peer.sendPacket(packet);
    }

    private boolean peerGot(String type) {
        return atPeer.stream().anyMatch(item -> type.equals(item.optString("type")));
    }

    /** The screen that the call manager started, brought up as Android would. */
    private static Activity started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(MochaCallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MochaCallActivity.class, next).setup().get();
    }

    @Test
    public void anOutgoingCallRingsIsAnsweredAndEndsInTheHistory() throws Exception {
        ApplicationController app = bothOnline("0987006001", "0987006002");
        CallManager calls = app.getReportManager();
        CallHistoryActivity home = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();

        calls.startCall(home, "0987006002", false);
        assertTrue(Jobs.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity screen = started(home);

        assertTrue("the offer reached the other account", Jobs.idleUntil(() -> peerGot("sdp")));
        peerSends("0987006001", "ringing", "{}");
        assertTrue(Jobs.idleUntil(() -> calls.getCallState() == CallManager.STATE_RINGING));
        peerSends("0987006001", "accept", "{}");
        assertTrue(Jobs.idleUntil(() -> calls.isCallAccepted()));
        peerSends("0987006001", "end", "{}");
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));

        CallHistoryManager history = CallHistoryManager.getInstance();
        history.initData();
        assertTrue(Jobs.idleUntil(() -> history.isDataReady() && !history.getCallHistories().isEmpty()));
        CallHistory last = history.getCallHistories().get(0);
        assertEquals("0987006002", last.getFriend());
        assertTrue("the call screen closes", Jobs.idleUntil(screen::isFinishing));
        backend.BackendServer server = Jobs.backend();
        assertTrue("the call's logs reach the back end", Jobs.idleUntil(() -> server.getLog().containsAll(java.util.Arrays.asList(
                "POST /ReengBackendBiz/api/logger_call", "POST /ReengBackendBiz/api/logger_call_quality"))));
    }

    @Test
    public void anIncomingCallDeclinedTellsTheCaller() throws Exception {
        ApplicationController app = bothOnline("0987006003", "0987006004");
        CallManager calls = app.getReportManager();

        peerSends("0987006003", "sdp", new JSONObject().put("sdp", "v=0\r\nm=audio 9 RTP/AVP 0\r\n").put("type", 0).toString());
        assertTrue(Jobs.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, incoming.getIntExtra("type_fragment", 0));
        Robolectric.buildActivity(MochaCallActivity.class, incoming).setup().get();
        assertTrue("the callee's phone rings", Jobs.idleUntil(() -> peerGot("ringing")));
        assertEquals(CallManager.STATE_RINGING, calls.getCallState());

        // the notification's decline action
        app.sendBroadcast(new Intent(app, com.jalrolix.mocha.broadcast.DeclineCallReceiver.class));
        assertTrue("the caller hears the refusal", Jobs.idleUntil(() -> peerGot("reject")));
        assertTrue(Jobs.idleUntil(() -> !calls.isCallExist()));
    }

    @Test
    public void noCallStartsWhileThePhoneRings() throws Exception {
        Calls.signIn("0987006005");
        ApplicationController app = Jobs.app();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CallHistoryActivity home = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
        Intent ringing = new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", "0911222333");
        app.sendBroadcast(ringing);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        app.getReportManager().startCall(home, "0987006006", false);

        assertEquals(home.getString(com.jalrolix.mocha35.R.string.call_state_busy),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertNull(shadowOf(home).peekNextStartedActivity());
    }
}
