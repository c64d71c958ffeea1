/*
 * Checks what an XMPP session does once an account is signed in: it reads the server's config at
 * login, keeps the version the server acknowledges for the client info, and counts an answered
 * ping as news from the server. The @Before method signs in a number and logs in by its token on a
 * separate thread, waiting at most 15 seconds. Every test therefore starts with an authenticated
 * XmppManager in the fields.
 */
package jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.xmpp.XmppManager;
import backend.AccountArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import java.util.Map;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What keeps a signed-in account logged in: login by its token, the client info and the ping the server answers. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInSessionTest {

    private ApplicationController app;
    private XmppManager xmpp;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        UserInfo2 user = Jobs.signIn("0901000111");
        xmpp = app.getXmppManager();
        // as IMServiceNew does for a stored account, off the main thread
        Thread login = new Thread(() -> xmpp.connectByToken(app, user.getJidNumber(), user.getToken(), "", null));
        login.start();
        // The join is bounded; a login still running after 15 seconds leaves the connection
        // unauthenticated, and the assertion below fails.
        login.join(15000);
        assertTrue("logged in by the token", xmpp.isAuthenticated());
    }

    @Test
    public void theServerAcknowledgesTheClientInfo() throws Exception {
        xmpp.sendClientInfo("code", true, XmppManager.FirstTimeType.NORMAL.VALUE);
        // -1 is the default when nothing is stored; the test needs the stored version to equal 74.
        assertTrue("the acknowledged version is kept", Jobs.idleUntil(() -> app.getSharedPreferences(
                ApplicationController.PREF_NAME, Context.MODE_PRIVATE).getInt("PREF_CLIENT_INFO_CODE_VERSION", -1) == 74));
    }

    @Test
    public void eachLoginLoadsTheServersConfig() throws Exception {
        assertTrue("the server's switches", app.getSettingsManager().isGameEnabled() && app.getSettingsManager().isTimedMessageEnabled());
        assertFalse(app.getSettingsManager().isForceUpdateEnabled());

        // the server changes its config: the next session start reads it
        Map<String, String> config = Jobs.backend().area(AccountArea.class).config;
        // The change is undone in the finally block, so later tests again see the game enabled.
        config.put("function.game.enable", "0");
        try {
            xmpp.disconnect();
            // Here the reconnect runs on the test thread and returns before the check, so no wait
            // is needed.
            xmpp.connectByToken(app, "0901000111", app.getAccountManager().getToken(), "", null);
            assertFalse(app.getSettingsManager().isGameEnabled());
        } finally {
            config.put("function.game.enable", "1");
        }
    }

    @Test
    public void anAnsweredPingKeepsTheConnection() throws Exception {
        // Resetting to zero means any later activity time proves the ping's answer was received.
        xmpp.setLastReceivedTime(0);
        xmpp.sendPacketPing();
        assertTrue("the answer counts as news from the server", Jobs.idleUntil(() -> XmppManager.getLastActiveTime() > 0));
        assertTrue(xmpp.isAuthenticated());
        assertEquals(2, XmppManager.getConnectionState());
    }
}
