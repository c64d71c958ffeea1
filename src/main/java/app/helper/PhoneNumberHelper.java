package app.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.Locale;

import app.util3.LogHelper;

/**
 * Phone numbers at login and search: the number and region of the device's SIM, and entered
 * numbers put in the app's standard form. Parsing, validation and the standard form are those of
 * ContactManager.
 */
public class PhoneNumberHelper {
    private static final String TAG = "PhoneNumberHelper";
    private static PhoneNumberHelper instance;

    private PhoneNumberHelper() {
    }

    public static synchronized PhoneNumberHelper getInstance() {
        if (instance == null) {
            instance = new PhoneNumberHelper();
        }
        return instance;
    }

    public Phonenumber.PhoneNumber parseNumber(PhoneNumberUtil util, String number, String regionCode) {
        return ContactManager.getInstance().parseNumber(util, number, regionCode);
    }

    public boolean isValidNumber(PhoneNumberUtil util, Phonenumber.PhoneNumber number) {
        return ContactManager.getInstance().isValidNumber(util, number);
    }

    /** An E.164 number in the app's standard form. */
    public String formatNumber(String e164) {
        return ContactManager.getInstance().normalizeNumber(e164);
    }

    public String formatE164(String e164) {
        return formatNumber(e164);
    }

    /**
     * A number typed in the given region, in the app's standard form; the text is returned as it
     * is when it cannot be parsed.
     */
    public String formatNumber(PhoneNumberUtil util, String number, String regionCode) {
        Phonenumber.PhoneNumber phoneNumber = parseNumber(util, number, regionCode);
        if (phoneNumber == null) {
            return number;
        }
        return formatNumber(util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
    }

    /** Region (ISO code, upper case) of the SIM, else of the network, else of the locale; null if none. */
    public String getRegionCode(ApplicationController app) {
        String region = null;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            region = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(region)) {
                region = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(region) ? null : region.toUpperCase(Locale.US);
    }

    /** The SIM's own number when the device tells it (and the app may read it), else null. */
    public Phonenumber.PhoneNumber getPhoneNumber(ApplicationController app) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) return null;
        String line;
        try {
            line = telephony.getLine1Number();
        } catch (SecurityException e) {
            LogHelper.logInfo(TAG, "getLine1Number", e);
            return null;
        }
        if (TextUtils.isEmpty(line)) return null;
        Phonenumber.PhoneNumber number = parseNumber(app.getPhoneNumberUtil(), line, getRegionCode(app));
        return isValidNumber(app.getPhoneNumberUtil(), number) ? number : null;
    }
}
