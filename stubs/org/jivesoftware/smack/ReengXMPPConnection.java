// Stand-in for the connection class of the app's patched Smack fork: not part of upstream Smack
// and not the real fork. Upstream XMPPConnection (Smack 3.2.1) plus the fork's calls: built with
// an Android Context, logs in by token on connect when the configuration holds credentials, and
// takes the fork's long login. The fork's extra login fields are kept on the configuration; the
// upstream login sends user, secret and resource only.
package org.jivesoftware.smack;

import android.content.Context;

import org.jivesoftware.smack.packet.Packet;

public class ReengXMPPConnection extends XMPPConnection {
    private final ReengConnectionConfiguration configuration;

    public ReengXMPPConnection(ReengConnectionConfiguration config, Context context) {
        super(config);
        this.configuration = config;
    }

    /** Connects; when the configuration holds a user and token, also logs in with them. */
    @Override
    public void connect() throws XMPPException {
        super.connect();
        String username = configuration.getUsername();
        String password = configuration.getPassword();
        if (username != null && password != null && !isAuthenticated()) {
            login(username, password, configuration.getResource());
        }
    }

    /** The fork's login: stores the client details on the configuration, then logs in. */
    public synchronized void login(String username, String password, String resource, String language,
                                   String revision, String fullName, String phone, String cloudToken,
                                   String code, String userPassword) throws XMPPException {
        configuration.setUsername(username);
        configuration.setPassword(password);
        configuration.setResource(resource);
        configuration.setRevision(revision);
        configuration.setFullName(fullName);
        configuration.setCode(code);
        configuration.setUserPassword(userPassword);
        if (!isConnected()) {
            super.connect();
        }
        if (!isAuthenticated()) {
            login(username, password, resource);
        }
    }

    /** Sends the given (unavailable) presence stanza, then closes the connection. */
    public void disconnect(Packet unavailablePresence) {
        if (isConnected() && unavailablePresence != null) {
            sendPacket(unavailablePresence);
        }
        disconnect();
    }
}
