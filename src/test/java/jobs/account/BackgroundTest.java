package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import app.fcm.PushRegistrar;
import app.xmpp.XmppManager;
import jobs.Jobs;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMServiceNew;
import com.jalrolix.mocha.broadcast.AlarmReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReengConnectionConfiguration;
import org.jivesoftware.smack.ReengXMPPConnection;
import org.jivesoftware.smack.packet.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 67: the XMPP connection kept in the background (the push token sent over it: PushTest). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private ApplicationController app;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        Jobs.backend();
        // as at a start on these servers: the XMPP client takes the message domain they set
        app.getChatClient().changeConfig();
        // the program's singletons hold the application of the process; Robolectric makes one per test
        Field registrar = PushRegistrar.class.getDeclaredField("instance");
        registrar.setAccessible(true);
        registrar.set(null, null);
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /** The work that ApplicationController.startIMService enqueues, as the job scheduler runs it. */
    private void runServiceWork() throws Exception {
        IMServiceNew service = Robolectric.buildService(IMServiceNew.class).create().get();
        Method work = IMServiceNew.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, IMServiceNew.class));
    }

    /** Signed in, as the start finds the account: the program connects by its token. */
    private void connected(String msisdn) throws Exception {
        AfterLoginTest.signIn(msisdn);
        app.connectByToken(true);
        runServiceWork();
        // the login ends with the server's config: a test that drops the connection waits for it
        assertTrue("logged in to the XMPP server", Jobs.idleUntil(() -> app.getXmppManager().isAuthenticated()
                && XmppManager.getConnectionState() == 2));
    }

    @Test
    public void theConnectionComesBackWithTheNetwork() throws Exception {
        connected("84906700002");
        app.getXmppManager().manualDisconnect();
        assertFalse(app.getXmppManager().isAuthenticated());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        Jobs.idleUntil(() -> app.getXmppManager().isAuthenticated());
        runServiceWork();

        assertTrue(Jobs.idleUntil(() -> app.getXmppManager().isAuthenticated()));
    }

    @Test
    public void theConnectionIsDroppedAfterHalfAnHourInTheBackground() throws Exception {
        connected("84906700003");
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("mocha_alarm_id", 11111);
        app.getThreadCache().setBackground(true);

        // just gone to the background: the time is noted, the connection kept; the tick's ping is
        // answered before the last activity is set back (an answer after it would mark it active again)
        long sent = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, alarm);
        assertTrue(app.getXmppManager().isAuthenticated());
        assertTrue(Jobs.idleUntil(() -> XmppManager.getLastActiveTime() >= sent));

        app.getThreadCache().setLastPauseTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        Field active = app.getXmppManager().getClass().getDeclaredField("lastActiveTime");
        active.setAccessible(true);
        active.set(null, System.currentTimeMillis() - 6 * 60 * 1000L);
        new AlarmReceiver().onReceive(app, alarm);

        assertTrue(Jobs.idleUntil(() -> !app.getXmppManager().isAuthenticated()));
        assertEquals(0, app.getThreadCache().getLastPauseTime());
    }

    /**
     * A drop of the connection ends though the server neither closes its stream nor reads what is
     * sent (so Smack's writer, which would otherwise close the socket, stays in its write).
     */
    @Test
    public void aDisconnectEndsWithoutTheServersAnswer() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread answering = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getOutputStream().write(("<stream:stream xmlns='jabber:client' xmlns:stream="
                            + "'http://etherx.jabber.org/streams' id='s1' from='reeng'>").getBytes());
                    Thread.sleep(Long.MAX_VALUE);
                } catch (Exception e) {
                    // the test's end
                }
            });
            answering.start();
            ReengConnectionConfiguration config = new ReengConnectionConfiguration("127.0.0.1", server.getLocalPort(), "reeng");
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            ReengXMPPConnection connection = new ReengXMPPConnection(config, app);
            connection.connect();
            Message big = new Message("84906700004@reeng");
            big.setBody("x".repeat(1 << 20));
            for (int i = 0; i < 64; i++) connection.sendPacket(big);

            Thread closing = new Thread(connection::disconnect);
            closing.start();
            closing.join(10000);
            answering.interrupt();
            assertFalse("disconnected", closing.isAlive());
        }
    }
}
