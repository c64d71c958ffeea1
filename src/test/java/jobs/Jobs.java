package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import backend.LocalServers;
import backend.XmppServer;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the program as Robolectric starts it, its servers on this machine, a signed-in account. */
public final class Jobs {

    private Jobs() {
    }

    /** The application, once its start-up load is done. */
    public static ApplicationController app() throws InterruptedException {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !app.isDataReady(); i++) Thread.sleep(50);
        assertTrue("the start-up load finished", app.isDataReady());
        return app;
    }

    /** The back end on this machine, with the program pointed at it (the README's -Dstart.servers). */
    public static BackendServer backend() throws Exception {
        return LocalServers.start(app()).getBackend();
    }

    /** An account made at the back end and kept by the program, as sign-in leaves it. */
    public static UserInfo2 signIn(String msisdn) throws Exception {
        JSONObject account = backend().getAccounts().create(msisdn);
        UserInfo2 user = new UserInfo2();
        user.setJidNumber(msisdn);
        user.setToken(account.getString("token"));
        app().getAccountManager().saveUserInfo(user);
        return user;
    }

    /**
     * A second account, made at the back end as sign-in makes it, and its own XMPP client (upstream
     * Smack, no TLS) logged in to the XMPP server with its token; disconnect it when done.
     */
    public static XMPPConnection xmppClient(String msisdn) throws Exception {
        JSONObject account = backend().getAccounts().create(msisdn);
        XmppServer xmpp = LocalServers.start(app()).getXmpp();
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmpp.getPort(), XmppServer.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // a loaded machine answers the login steps slower than Smack's default five seconds
        org.jivesoftware.smack.SmackConfiguration.setPacketReplyTimeout(20000);
        XMPPConnection client = new XMPPConnection(config);
        client.connect();
        // the server's login mechanisms come just after the stream opens
        for (int i = 0; i < 250 && !client.getSASLAuthentication().hasNonAnonymousAuthentication(); i++) Thread.sleep(20);
        client.login(msisdn, account.getString("token"), "test");
        return client;
    }

    /** Runs the main looper, while background threads go on, until done or about ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
