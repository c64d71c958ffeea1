package app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import java.util.regex.Pattern;

import app.message.ContactBusiness;

/**
 * Phone number helpers (libphonenumber): parsing in the account's region, validation, and the
 * app's standard form of a number. Numbers of the home country (+84) are kept in national form
 * with a leading 0 ("0912345678"); other numbers stay in E.164 ("+14155550100").
 */
public class ContactManager {

    private static final String HOME_COUNTRY_PREFIX = "+84";
    private static final String DEFAULT_REGION = "VN";
    /** Service numbers of the operator are short codes. */
    private static final int MAX_OPERATOR_NUMBER_LENGTH = 6;
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{3,15}$");

    private static ContactManager instance;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /** The helper that parses and validates numbers (this class). */
    public static ContactManager getPhoneNumberHelper() {
        return getInstance();
    }

    private static PhoneNumberUtil util(Context context) {
        if (context instanceof ApplicationController) {
            return ((ApplicationController) context).getPhoneNumberUtil();
        }
        return PhoneNumberUtil.getInstance();
    }

    private static String region() {
        ApplicationController app = ApplicationController.getInstance();
        String region = app != null && app.getAccountManager() != null ? app.getAccountManager().getRegionCode() : null;
        return TextUtils.isEmpty(region) ? DEFAULT_REGION : region;
    }

    // ---- parsing and validation

    public Phonenumber.PhoneNumber parsePhoneNumber(PhoneNumberUtil util, String number, String regionCode) {
        if (util == null || TextUtils.isEmpty(number)) return null;
        try {
            return util.parse(number.trim(), TextUtils.isEmpty(regionCode) ? DEFAULT_REGION : regionCode);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public Phonenumber.PhoneNumber parseNumber(PhoneNumberUtil util, String number, String regionCode) {
        return parsePhoneNumber(util, number, regionCode);
    }

    public boolean isValidPhoneNumber(PhoneNumberUtil util, Phonenumber.PhoneNumber number) {
        return util != null && number != null && util.isValidNumber(number);
    }

    public boolean isValidNumber(PhoneNumberUtil util, Phonenumber.PhoneNumber number) {
        return isValidPhoneNumber(util, number);
    }

    /** A valid number in the account's region. */
    public boolean isValidPhoneNumber(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        return isValidPhoneNumber(util, parsePhoneNumber(util, number, region()));
    }

    /** Text that looks like a phone number and is valid in the account's region. */
    public static boolean isValidNumber(String number) {
        if (TextUtils.isEmpty(number) || !PHONE.matcher(number.trim().replace(" ", "")).matches()) {
            return false;
        }
        return getInstance().isValidPhoneNumber(number);
    }

    public boolean isValidNumber(Context context, String number) {
        return isValidNumber(number);
    }

    /** Only digits, optionally after a +, of a phone number's length. */
    public boolean isValidFormat(String number) {
        return number != null && PHONE.matcher(number.trim()).matches();
    }

    public boolean isRegisteredNumber(Context context, String number) {
        return isValidNumber(context, number);
    }

    /** Operator service numbers (short codes), e.g. "1080". */
    public static boolean isOperatorNumber(String number) {
        return number != null && DIGITS.matcher(number).matches()
                && number.length() <= MAX_OPERATOR_NUMBER_LENGTH;
    }

    /** A mobile number of any region. */
    public boolean isMobileNumber(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber parsed = parsePhoneNumber(util, number, region());
        if (parsed == null) return false;
        PhoneNumberUtil.PhoneNumberType type = util.getNumberType(parsed);
        return type == PhoneNumberUtil.PhoneNumberType.MOBILE
                || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
    }

    public Pattern getPhoneNumberPattern() {
        return DIGITS;
    }

    // ---- the app's standard form

    /** An E.164 number in the app's form: "+84912345678" gives "0912345678". */
    public String normalizeNumber(String e164) {
        if (TextUtils.isEmpty(e164)) return e164;
        String number = e164.trim();
        if (number.startsWith(HOME_COUNTRY_PREFIX)) {
            return "0" + number.substring(HOME_COUNTRY_PREFIX.length());
        }
        return number;
    }

    public String toStandardNumber(String e164) {
        return normalizeNumber(e164);
    }

    public String getRawNumber(String e164) {
        return normalizeNumber(e164);
    }

    /** The app's form of any written number in the region, or null when it is not valid. */
    private String standardOf(Context context, String number) {
        PhoneNumberUtil util = util(context);
        Phonenumber.PhoneNumber parsed = parsePhoneNumber(util, number, region());
        if (!isValidPhoneNumber(util, parsed)) return null;
        return normalizeNumber(util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164));
    }

    public String getJidNumber(Context context, String number) {
        return standardOf(context, number);
    }

    public String getNormalizedNumber(Context context, String number) {
        return standardOf(context, number);
    }

    /** Digits only, for numeric ids, or "" when the number is not valid. */
    public String getNormalizedNumber(String number) {
        String standard = standardOf(null, number);
        return standard == null ? "" : standard.replaceAll("[^0-9]", "");
    }

    public String findNormalizedNumber(Context context, String number) {
        return standardOf(context, number);
    }

    public String lookupNumberKey(Context context, String number) {
        return standardOf(context, number);
    }

    public String getFormattedNumber(Context context, String number) {
        return standardOf(context, number);
    }

    public String formatPhoneNumber(Context context, String number) {
        return standardOf(context, number);
    }

    /** Shown to users: national format in the home region, international otherwise. */
    public String formatNumber(PhoneNumberUtil util, Phonenumber.PhoneNumber number, String regionCode) {
        if (util == null || number == null) return null;
        String numberRegion = util.getRegionCodeForNumber(number);
        PhoneNumberUtil.PhoneNumberFormat format = numberRegion != null && numberRegion.equalsIgnoreCase(regionCode)
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
        return util.format(number, format);
    }

    public String formatDisplayNumber(Context context, String number) {
        PhoneNumberUtil util = util(context);
        Phonenumber.PhoneNumber parsed = parsePhoneNumber(util, number, region());
        String formatted = formatNumber(util, parsed, region());
        return formatted == null ? number : formatted;
    }

    public String getPrettyNumber(String number) {
        return formatDisplayNumber(null, number);
    }

    /** The number as sent in an invite SMS: E.164, or as written when it cannot be read. */
    public String formatForInvite(PhoneNumberUtil util, String number, String regionCode) {
        Phonenumber.PhoneNumber parsed = parsePhoneNumber(util, number, regionCode);
        if (parsed == null) return number;
        return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    // ---- names and avatars

    /** The contact's name in the app's phone book, else in the device, else the number. */
    public String getDisplayName(ApplicationController app, String number) {
        if (TextUtils.isEmpty(number)) return "";
        if (app != null && app.getContactManager() != null) {
            Contact contact = app.getContactManager().getPhoneNumberByNumber(number);
            if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                return contact.getName();
            }
        }
        String name = null;
        if (app != null) {
            try {
                name = ContactBusiness.getContactNameByNumber(app, number);
            } catch (SecurityException ignored) {
            }
        }
        return TextUtils.isEmpty(name) ? getPrettyNumber(number) : name;
    }

    public String getContactName(String number) {
        return getDisplayName(ApplicationController.getInstance(), number);
    }

    /** The avatar URL of a number known in the phone book with an avatar, else null. */
    public String getAvatarUrl(ApplicationController app, String number) {
        if (app == null || TextUtils.isEmpty(number) || app.getContactManager() == null) return null;
        Contact contact = app.getContactManager().getPhoneNumberByNumber(number);
        if (contact == null || TextUtils.isEmpty(contact.getLastChangeAvatar())) return null;
        return app.getCallManager().getAvatarUrl(contact.getLastChangeAvatar(), number,
                app.getResources().getDimensionPixelSize(R.dimen.avatar_small_size));
    }
}
