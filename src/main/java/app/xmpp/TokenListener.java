/*
 * Applies a token pushed by the server. The packet is read as a CallFilter, and a non-empty token
 * is written into the current user record and flagged as changed. The record is then saved through
 * the account manager, and the token is set as the chat client's resource. An empty token only
 * gets a verbose log and leaves stored state unchanged.
 */
package app.xmpp;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import org.jivesoftware.smack.packet.Packet;

import org.jivesoftware.smack.PacketListener;

import app.util3.LogHelper;

import app.call.iq.CallFilter;

public class TokenListener implements PacketListener {
    private static final String TAG = "TokenListener";

    private final ApplicationController application;

    public TokenListener(ApplicationController application) {
        this.application = application;
    }

    @Override
    public void processPacket(Packet packet) {
        CallFilter filter = (CallFilter) packet;
        String newToken = filter.getToken();
        XmppManager clientHandler = application.getChatClient();

        // TextUtils.isEmpty treats both null and "" as empty, so neither one reaches the account
        // update.
        if (!TextUtils.isEmpty(newToken)) {
            // update token
            UserInfo2 userInfo = application.getAccountManager().getCurrentUser();
            userInfo.setToken(newToken);
            userInfo.setTokenChanged(true);
            application.getAccountManager().updateUserInfo(userInfo);
            // The new token is also the password of the client's next login.
            clientHandler.setResource(newToken);

        } else {
            LogHelper.logVerbose(TAG, "received empty token");
        }
    }
}
