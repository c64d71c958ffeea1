/*
 * Loads the country-code string array into a list of CountryCode objects at construction and looks
 * entries up by region code, returning list positions. It also performs the code-based login.
 * sendRequest optionally prepares the account, calls the XMPP login, and turns the outcome into a
 * PacketInfo status plus a localized label. Any status other than 200 is logged and triggers a
 * disconnect and a disconnected notification before the PacketInfo is returned.
 */
package app.message;

import android.content.res.Resources;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;
import app.xmpp.PacketInfo;
import app.xmpp.XmppManager;
import app.call.model.XmppError;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;

public class CountryCodes {

    private static final String TAG = "CountryCodes";
    private final ApplicationController app;
    private Resources resources;
    private ArrayList<CountryCode> countryCodes;

    public CountryCodes(ApplicationController app) {
        this.app = app;
        this.resources = app.getResources();
        loadCountryCodes();
    }

    private void loadCountryCodes() {
        this.resources = app.getResources();
        // Each string in the array becomes one CountryCode in the same order, so returned indexes
        // match positions in the resource array.
        String[] arrSz = resources.getStringArray(R.array.country_codes);
        this.countryCodes = new ArrayList<>();
        if (arrSz != null) {
            for (String str : arrSz) {
                this.countryCodes.add(new CountryCode(str));
            }
        }
    }

    public ArrayList<CountryCode> getCountryCodes() {
        return countryCodes;
    }

    public ArrayList<CountryCode> getCountries() {
        return getCountryCodes();
    }

    public int getCountryIndex(String regionCode) {
        return indexOfCountryCode(regionCode);
    }

    public int getCountryCodePosition(String regionCode) {
        return indexOfCountryCode(regionCode);
    }

    /** Logs in (or changes number) with the code the user received. */
    public PacketInfo loginByCode(ApplicationController application, String number, String code, String regionCode,
                                  boolean prepareAccount, String type, String captcha, String domain) {
        // All arguments pass through unchanged to sendRequest.
        return sendRequest(application, number, code, regionCode, prepareAccount, type, captcha, domain);
    }

    public int indexOfCountryCode(String regionCode) {
        if (this.countryCodes == null) {
            this.loadCountryCodes();
        }
        int i = 0;
        // regionCode must be non-null; upper-casing lets a lower-case "ab" match an entry whose
        // region code is "AB".
        regionCode = regionCode.toUpperCase();
        int size = this.countryCodes.size();
        while (i < size) {
            if (regionCode.equals(this.countryCodes.get(i).getRegionCode())) {
                return i;
            }
            ++i;
        }
        // No match also yields 0, the same as a match on the first entry, so callers cannot tell
        // the two apart.
        return 0;
    }

    public PacketInfo sendRequest(ApplicationController application, String number, String code, String regionCode, boolean prepareAccount, String type_, String gCaptcha_, String domain_) {
        String type = type_;
        // A null or empty type falls back to "code".
        if (TextUtils.isEmpty(type_)){
            type = "code";
        }
        else{
            type = type_;
        }

        XmppManager xmppManager = application.getXmppManager();
        PacketInfo packetInfo = new PacketInfo();
        try {
            // Account preparation runs before login; if it throws, login is skipped and the
            // matching catch fills the result.
            if (prepareAccount) {
                this.app.getAccountManager().prepareAccount(application, number, regionCode);
            }
            xmppManager.login(this.app, number, code, regionCode, type, gCaptcha_, domain_);
            packetInfo.setStatus(200);
        }
        catch (IllegalStateException illegalStateException) {
            packetInfo.setStatus(604);
            packetInfo.setLabel(resources.getString(R.string.e604_error_connect_server));
            LogHelper.logInfo(TAG, "IllegalStateException  ", illegalStateException);
        }
        catch (XMPPException xMPPException) {
            LogHelper.logInfo(TAG, "Exception", xMPPException);
            org.jivesoftware.smack.packet.XMPPError xmppError = xMPPException.getXMPPError();
            if (xmppError != null) {
                int n = xmppError.getCode();
                packetInfo.setStatus(n);
                
                // Codes 401 and 409 get their own message, e.g. 401 gives status 401 with the
                // unauthorized text. Any other code, e.g. 500, keeps its status but shows the 603
                // lock text when the condition is CLIENT_LOCKED, otherwise the connect-server
                // text.
                if (n != 401 && n != 409) {
                    if (XmppError.ErrorCondition.CLIENT_LOCKED.toString().equals(xmppError.getCondition())) {
                        packetInfo.setLabel(application.getString(ErrorMessages.getErrorStringRes(603)));
                    } else {
                        packetInfo.setLabel(resources.getString(R.string.e604_error_connect_server));
                    }
                } else {
                    packetInfo.setLabel(application.getString(ErrorMessages.getErrorStringRes(n)));
                }
            } else if (xMPPException.getMessage() != null) {
                packetInfo.setLabel(ErrorMessages.getErrorMessage(application, xMPPException.getMessage()));
            } else {
                packetInfo.setLabel(resources.getString(R.string.e604_error_connect_server));
            }
            LogHelper.logInfo(TAG, "XMPPException ", xMPPException);
        }
        catch (Exception exception) {
            // Other exceptions are only logged; no status or label is set here.
            LogHelper.logInfo(TAG, "Exception", exception);
        }
        // Each non-200 outcome is reported through logException with its label, then the
        // connection is dropped and the disconnect is announced.
        if (packetInfo.getStatus() != 200) {
            application.logException("" + packetInfo.getLabel(), false);
            xmppManager.disconnect();
            XmppManager.notifyDisconnected();
        }
        return packetInfo;
    }
}
