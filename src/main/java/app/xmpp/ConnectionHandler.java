/*
 * Listens to an XMPP connection's lifecycle through Smack's ConnectionListener, logging each event
 * and telling XmppManager the connection is gone when it closes or a reconnect fails. Only a close
 * caused by an error also asks the application to start over.
 */
package app.xmpp;

import com.jalrolix.mocha.app.ApplicationController;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import app.report.ErrorReporter;
import app.util3.LogHelper;

/**
 * Watches the chat connection: when it drops, the app is told it is disconnected and a new
 * connection is started (now, or once the data is loaded).
 */
public class ConnectionHandler implements ConnectionListener {

    private static final String TAG = "ConnectionHandler";

    private final ApplicationController application;
    private final XMPPConnection connection;
    private final XmppManager manager;

    public ConnectionHandler(ApplicationController application, XMPPConnection connection, XmppManager manager) {
        this.application = application;
        this.connection = connection;
        this.manager = manager;
    }

    @Override
    public void connectionClosed() {
        LogHelper.logDebug(TAG, "connection closed");
        // A normal close only reports the disconnect; no reconnect is requested.
        XmppManager.notifyDisconnected();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogHelper.logInfo(TAG, "connection closed on error", e);
        // The exception's toString text goes into the error report. The disconnect is reported
        // before the reconnect request.
        ErrorReporter.getInstance(application).log("connectionClosedOnError: " + e);
        XmppManager.notifyDisconnected();
        application.reconnectOrWaitNow();
    }

    @Override
    public void reconnectingIn(int seconds) {
        LogHelper.logDebug(TAG, "reconnecting in " + seconds);
    }

    @Override
    public void reconnectionSuccessful() {
        LogHelper.logDebug(TAG, "reconnected");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogHelper.logInfo(TAG, "reconnection failed", e);
        // Reported as disconnected, but nothing new is started here.
        XmppManager.notifyDisconnected();
    }
}
