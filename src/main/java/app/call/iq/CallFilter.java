package app.call.iq;

import android.text.TextUtils;

import app.call.model.IqPacket;

/**
 * The IQ the server pushes when it renews the account's token.
 */
public class CallFilter extends IqPacket {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getChildElementXml() {
        return TextUtils.isEmpty(token) ? "<query xmlns=\"reeng:iq:token\"/>"
                : "<query xmlns=\"reeng:iq:token\"><token>" + token + "</token></query>";
    }
}
