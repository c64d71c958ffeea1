/*
 * Turns device-scan results into displayable vulnerability entries, opens the matching Android
 * Settings screens, and manages the phone-number lists and SMS logs of a security module.
 * Vulnerability keys go through one chain: VulnerabilityLoader scans in the background,
 * createVulnerability turns each hit into a VulnerabilityModel with string and icon resources, and
 * openVulnerabilitySettings later sends the same key to a Settings screen. The firewall white list
 * and the spam black and white lists are read from PrefsStore, edited in memory and sent whole to
 * SecurityBackend, with a progress dialog and toasts on the activity. SMS logs are JSON arrays of
 * LogModel kept under two preference keys. Firewall logs are matched by destination and spam logs
 * by source, and each change is written back as a whole array.
 */
package app.security2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha35.R;

import scanner.Vulnerability;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import app.common.imageutil.AppLogger;
import app.common.imageutil.PrefsStore;

import app.helper.ContactManager;

import app.viettel.game.ApiCallback;

import org.greenrobot.eventbus.EventBus;

import app.state.PlaybackFlags;

import listener.ItemClickListener;

import scanner.VulnerabilityScanListener;
import scanner.VulnerabilityScanner;

/**
 * A static-only helper. Everything it shares lives in preferences under fixed keys such as
 * PREF_SECURITY_FIREWALL_WHITE_LIST, PREF_SECURITY_SPAM_BLACK_LIST, PREF_SECURITY_SPAM_WHITE_LIST,
 * PREF_SECURITY_FIREWALL_MODE and the two SMS-list keys, so every method reads fresh state from
 * storage on each call.
 */
public class SecurityHelper {

    /**
     * Builds a display model from a bare key string, matching the same five keys as
     * createVulnerability. The literal is the receiver of equals, so a null key does not throw
     * and, like any unknown key, yields null. For example, "ROOTED" gives a model with the
     * rooted-device name, hint, description, suggestion, icon and the open-setting button label.
     */
    public static VulnerabilityModel getVulnerabilityByKey(String key) {
        VulnerabilityModel vulnerabilityModel = null;
        if ("ADB_ENABLE".equals(key)) {// USB bật Debug
            vulnerabilityModel = new VulnerabilityModel(key);
            vulnerabilityModel.setResName(R.string.security_usb_debug);
            vulnerabilityModel.setResHint(R.string.security_usb_debug_hint);
            vulnerabilityModel.setResDescription(R.string.security_usb_debug_description);
            vulnerabilityModel.setResSuggestion(R.string.security_usb_debug_suggestion);
            vulnerabilityModel.setResIcon(R.drawable.ic_security_usb_debug_enable);
            vulnerabilityModel.setResButtonName(R.string.security_open_setting);
        } else if ("HIDDEN_APP".equals(key)) {// Ứng dụng lạ
            vulnerabilityModel = new VulnerabilityModel(key);
            vulnerabilityModel.setResName(R.string.security_hidden_app);
            vulnerabilityModel.setResHint(R.string.security_hidden_app_hint);
            vulnerabilityModel.setResDescription(R.string.security_hidden_app_description);
            vulnerabilityModel.setResSuggestion(R.string.security_hidden_app_suggestion);
            vulnerabilityModel.setResIcon(R.drawable.ic_security_hidden_app);
            // This is the only key whose button reads as viewing apps rather than opening
            // settings, matching the app list that openHiddenAppSettings launches.
            vulnerabilityModel.setResButtonName(R.string.security_view_apps);
        } else if ("INSTALL_NON_MARKET".equals(key)) {// Cho phép cài  đặt từ nguồn chưa biết
            vulnerabilityModel = new VulnerabilityModel(key);
            vulnerabilityModel.setResName(R.string.security_unknown_app);
            vulnerabilityModel.setResHint(R.string.security_unknown_app_hint);
            vulnerabilityModel.setResDescription(R.string.security_unknown_app_description);
            vulnerabilityModel.setResSuggestion(R.string.security_unknown_app_suggestion);
            vulnerabilityModel.setResIcon(R.drawable.ic_security_unknown_app);
            vulnerabilityModel.setResButtonName(R.string.security_open_setting);
        } else if ("ROOTED".equals(key)) {// Root điện thoại
            vulnerabilityModel = new VulnerabilityModel(key);
            vulnerabilityModel.setResName(R.string.security_rooted_device);
            vulnerabilityModel.setResHint(R.string.security_rooted_device_hint);
            vulnerabilityModel.setResDescription(R.string.security_rooted_device_description);
            vulnerabilityModel.setResSuggestion(R.string.security_rooted_device_suggestion);
            vulnerabilityModel.setResIcon(R.drawable.ic_security_rooted);
            vulnerabilityModel.setResButtonName(R.string.security_open_setting);
        } else if ("UNSAFE_WIFI".equals(key)) {// Wifi không an toàn
            vulnerabilityModel = new VulnerabilityModel(key);
            vulnerabilityModel.setResName(R.string.security_unsecured_wifi);
            vulnerabilityModel.setResHint(R.string.security_unsecured_wifi_hint);
            vulnerabilityModel.setResDescription(R.string.security_unsecured_wifi_description);
            vulnerabilityModel.setResSuggestion(R.string.security_unsecured_wifi_suggestion);
            vulnerabilityModel.setResIcon(R.drawable.ic_security_wifi_unsafe);
            vulnerabilityModel.setResButtonName(R.string.security_open_setting);
        }
        return vulnerabilityModel;
    }

    /**
     * Same mapping as getVulnerabilityByKey, but it takes the scanner's Vulnerability and reads
     * its key. A null item or an unrecognized key returns null, and VulnerabilityLoader drops
     * those entries. Adding a key means changing this chain, getVulnerabilityByKey and
     * openVulnerabilitySettings together, or the new entry will show without working or be
     * silently skipped.
     */
    public static VulnerabilityModel createVulnerability(Vulnerability item) {
        VulnerabilityModel vulnerabilityModel = null;
        if (item != null) {
            String key = item.getKey();
            if ("ADB_ENABLE".equals(key)) {// USB bật Debug
                vulnerabilityModel = new VulnerabilityModel(key);
                vulnerabilityModel.setResName(R.string.security_usb_debug);
                vulnerabilityModel.setResHint(R.string.security_usb_debug_hint);
                vulnerabilityModel.setResDescription(R.string.security_usb_debug_description);
                vulnerabilityModel.setResSuggestion(R.string.security_usb_debug_suggestion);
                vulnerabilityModel.setResIcon(R.drawable.ic_security_usb_debug_enable);
                vulnerabilityModel.setResButtonName(R.string.security_open_setting);
            } else if ("HIDDEN_APP".equals(key)) {// Ứng dụng lạ
                vulnerabilityModel = new VulnerabilityModel(key);
                vulnerabilityModel.setResName(R.string.security_hidden_app);
                vulnerabilityModel.setResHint(R.string.security_hidden_app_hint);
                vulnerabilityModel.setResDescription(R.string.security_hidden_app_description);
                vulnerabilityModel.setResSuggestion(R.string.security_hidden_app_suggestion);
                vulnerabilityModel.setResIcon(R.drawable.ic_security_hidden_app);
                vulnerabilityModel.setResButtonName(R.string.security_view_apps);
            } else if ("INSTALL_NON_MARKET".equals(key)) {// Cho phép cài  đặt từ nguồn chưa biết
                vulnerabilityModel = new VulnerabilityModel(key);
                vulnerabilityModel.setResName(R.string.security_unknown_app);
                vulnerabilityModel.setResHint(R.string.security_unknown_app_hint);
                vulnerabilityModel.setResDescription(R.string.security_unknown_app_description);
                vulnerabilityModel.setResSuggestion(R.string.security_unknown_app_suggestion);
                vulnerabilityModel.setResIcon(R.drawable.ic_security_unknown_app);
                vulnerabilityModel.setResButtonName(R.string.security_open_setting);
            } else if ("ROOTED".equals(key)) {// Root điện thoại
                vulnerabilityModel = new VulnerabilityModel(key);
                vulnerabilityModel.setResName(R.string.security_rooted_device);
                vulnerabilityModel.setResHint(R.string.security_rooted_device_hint);
                vulnerabilityModel.setResDescription(R.string.security_rooted_device_description);
                vulnerabilityModel.setResSuggestion(R.string.security_rooted_device_suggestion);
                vulnerabilityModel.setResIcon(R.drawable.ic_security_rooted);
                vulnerabilityModel.setResButtonName(R.string.security_open_setting);
            } else if ("UNSAFE_WIFI".equals(key)) {// Wifi không an toàn
                vulnerabilityModel = new VulnerabilityModel(key);
                vulnerabilityModel.setResName(R.string.security_unsecured_wifi);
                vulnerabilityModel.setResHint(R.string.security_unsecured_wifi_hint);
                vulnerabilityModel.setResDescription(R.string.security_unsecured_wifi_description);
                vulnerabilityModel.setResSuggestion(R.string.security_unsecured_wifi_suggestion);
                vulnerabilityModel.setResIcon(R.drawable.ic_security_wifi_unsafe);
                vulnerabilityModel.setResButtonName(R.string.security_open_setting);
            }
        }
        return vulnerabilityModel;
    }

    // Open setting
    public static boolean openVulnerabilitySettings(Context context, VulnerabilityModel item) {
        // Xử lý click để mở cài đặt thiết bị
        if (context != null && item != null) {
            // Sends the model's key to the helper that starts the matching Settings screen and
            // returns that helper's result. A null context, a null item or an unknown key skips
            // every branch and returns false without starting anything.
            String key = item.getKey();
            if ("ADB_ENABLE".equals(key)) {// USB bật Debug
                return openDeveloperSettings(context);
            } else if ("HIDDEN_APP".equals(key)) {// Ứng dụng lạ
                return openHiddenAppSettings(context);
            } else if ("INSTALL_NON_MARKET".equals(key)) {// Cho phép cài  đặt từ nguồn chưa biết
                return openSecuritySettings(context);
            } else if ("ROOTED".equals(key)) {// Root điện thoại
                return openRootSettings(context);
            } else if ("UNSAFE_WIFI".equals(key)) {// Wifi không an toàn
                return openWifiSettings(context);
            }
        }
        return false;
    }

    /**
     * Opens the developer-options screen, where USB debugging can be turned off. Returns true once
     * startActivity returns, and false if it throws, for example when the device has no activity
     * for this action.
     */
    private static boolean openDeveloperSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            // NEW_TASK lets the screen start from a non-Activity context such as the application
            // context; without it Android throws when starting an activity from such a context,
            // and the catch would turn that into false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The device's list of installed apps, where a hidden app shows and can be removed. */
    private static boolean openHiddenAppSettings(Context context) {
        // Same pattern as openDeveloperSettings: a new-task intent for the app-management screen,
        // true when it starts, false when startActivity throws.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the general system security screen for the unknown-sources key, with the same new-task
     * flag and the same true/false contract as the other openers.
     */
    private static boolean openSecuritySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts no screen, so openVulnerabilitySettings returns false for the ROOTED key.
     */
    private static boolean openRootSettings(Context context) {
        return false;
    }

    /**
     * Starts the system Wi-Fi settings screen for the unsafe-Wi-Fi key. Any exception from
     * startActivity is caught and printed rather than thrown to the caller.
     */
    private static boolean openWifiSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // A number may come in several formats: with or without the leading 0 or the country code.
    public static boolean isPhoneNumberValid(String number) {
        // Parses the number against the region code of the signed-in account, so local forms such
        // as a leading 0 are read in that region, and then asks ContactManager whether the result
        // is valid. The variable myNumber holds that region code, not a phone number. Any
        // exception, such as a null or unparseable number or a missing account, is swallowed and
        // the result is false.
        try {
            ApplicationController app = ApplicationController.getInstance();
            String myNumber = app.getAccountManager().getRegionCode();
            PhoneNumberUtil phoneUtil = app.getPhoneNumberUtil();
            Phonenumber.PhoneNumber phonenumber = ContactManager.getInstance().parsePhoneNumber(phoneUtil, number, myNumber);
            return ContactManager.getInstance().isValidPhoneNumber(phoneUtil, phonenumber);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Puts the calling code of the account's region in front of a number that does not already
     * start with it. For example, with calling code 44: "0912" loses the 0 and becomes "44912",
     * "912" becomes "44912", and "44912" is returned unchanged. On any exception, such as a null
     * phoneNumber failing at startsWith, the trace is printed and the input is returned as it came
     * in.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        try {
            ApplicationController app = ApplicationController.getInstance();
            String myNumber = app.getAccountManager().getRegionCode();
            // getCountryCodeForRegion returns 0 for a region the phone-number library does not
            // know, and the guard below then leaves the number untouched.
            int countrycode = app.getPhoneNumberUtil().getCountryCodeForRegion(myNumber);
            String countryCodePrefix = String.valueOf(countrycode);
            // The check is a plain string prefix test on the digits, so a number that already
            // starts with the code digits is treated as international and is not changed.
            if (countrycode > 0 && !phoneNumber.startsWith(countryCodePrefix)) {
                if (phoneNumber.startsWith("0")) {
                    phoneNumber = phoneNumber.substring(1);
                    phoneNumber = countryCodePrefix + phoneNumber;
                } else {
                    phoneNumber = countryCodePrefix + phoneNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Finds the address-book name for a number. The number is converted to the JID form, a leading
     * 0 is added when missing (for example "912345" becomes "0912345"), and the contact is looked
     * up with that form. An empty input or an unmatched number gives "", or the input number
     * itself when returnNumberIfEmpty is true, which can be null for a null input.
     */
    public static String getContactName(String number, boolean returnNumberIfEmpty) {
        String name = "";
        if (!TextUtils.isEmpty(number)) {
            String numberJid = ContactManager.getInstance().getJidNumber(ApplicationController.getInstance(), number);
            // The contact lookup is done with the 0-prefixed form, so this prefix is needed for
            // the lookup to match; an empty JID is passed on unchanged.
            if (!TextUtils.isEmpty(numberJid) && !numberJid.startsWith("0")) {
                numberJid = "0" + numberJid;
            }
            Contact contact = ApplicationController.getInstance().getContactManager().getContactFromNumber(numberJid);
            if (contact != null) {
                name = contact.getName();
            }
        }
        if (TextUtils.isEmpty(name) && returnNumberIfEmpty) {
            name = number;
        }
        return name;
    }

    /**
     * Adds one number to, or removes it from, the firewall white list and sends the whole
     * resulting list to the backend together with the stored firewall mode. The number is used
     * exactly as given, without normalizePhoneNumber. This method writes nothing back to
     * preferences. A null activity or an empty number does nothing and shows no progress dialog.
     */
    public static void updateFirewallWhiteList(final BaseSlidingFragmentActivity activity, final String phoneNumber, final boolean add) {
        if (activity != null && !TextUtils.isEmpty(phoneNumber)) {
            activity.showProgress("", R.string.processing);
            ArrayList<String> phoneList = PrefsStore.create(activity).getStringList("PREF_SECURITY_FIREWALL_WHITE_LIST");
            String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
            // An empty stored mode is replaced with "0", so the backend always receives a
            // non-empty mode string.
            if (TextUtils.isEmpty(mode)) mode = "0";
            // removeIf is a Java 8 default method that is only available from API 24, so older
            // devices use a manual loop. That loop runs backwards so removing an entry does not
            // shift the indexes still to be visited.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneList.removeIf(item -> TextUtils.isEmpty(item));
            } else {
                for (int i = phoneList.size() - 1; i >= 0; i--) {
                    String item = phoneList.get(i);
                    if (TextUtils.isEmpty(item)) {
                        phoneList.remove(i);
                    }
                }
            }
            if (add) {
                // Removing before inserting keeps the number from appearing twice and moves it to
                // the front. For example, stored ["a","b"] with add "b" gives ["b","a"], and
                // remove "b" gives ["a"]. remove(Object) deletes only the first match, so a
                // duplicate that was already stored survives.
                phoneList.remove(phoneNumber);
                phoneList.add(0, phoneNumber);
            } else {
                phoneList.remove(phoneNumber);
            }
            // The anonymous callback owns the UI follow-up: onComplete dismisses the progress
            // dialog shown above, onError shows the server message, and onSuccess picks the added
            // or deleted toast from the captured add flag.
            SecurityBackend.getInstance().setFirewallWhitelist(mode, phoneList, new ApiCallback<String>() {
                @Override
                public void onComplete() {
                    activity.dismissProgress();
                }

                @Override
                public void onError(String s) {
                    activity.showToastAlert(s);
                }

                @Override
                public void onSuccess(String result, String msg) throws JSONException {
                    if (add) {
                        activity.showToastOnUi(R.string.security_toast_add_phone_number_ignore);
                    } else {
                        activity.showToastOnUi(R.string.security_toast_delete_phone_number_ignore);
                    }
                }
            });
        }
    }

    /**
     * Batch form of updateFirewallWhiteList that hands the caller's callback straight to the
     * backend. The progress dialog is shown here, but only that callback can dismiss it, so
     * callers must dismiss in it, as updateFirewallSmsLogs does. A null or empty phoneNumbers list
     * returns at once, and in that case the callback is never invoked.
     */
    public static void saveFirewallWhiteList(final BaseSlidingFragmentActivity activity, ArrayList<String> phoneNumbers, final boolean add, ApiCallback callback) {
        if (activity != null && phoneNumbers != null && !phoneNumbers.isEmpty()) {
            activity.showProgress("", R.string.processing);
            ArrayList<String> phoneList = PrefsStore.create(activity).getStringList("PREF_SECURITY_FIREWALL_WHITE_LIST");
            String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
            if (TextUtils.isEmpty(mode)) mode = "0";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneList.removeIf(item -> TextUtils.isEmpty(item));
            } else {
                for (int i = phoneList.size() - 1; i >= 0; i--) {
                    String item = phoneList.get(i);
                    if (TextUtils.isEmpty(item)) {
                        phoneList.remove(i);
                    }
                }
            }
            // removeAll drops every stored copy of each given number, and addAll at index 0 puts
            // the given numbers first in their given order. For example, stored ["a","b","c"] with
            // add ["c","d"] gives ["c","d","a","b"]. Duplicates inside phoneNumbers itself are
            // kept.
            if (add) {
                phoneList.removeAll(phoneNumbers);
                phoneList.addAll(0, phoneNumbers);
            } else {
                phoneList.removeAll(phoneNumbers);
            }
            SecurityBackend.getInstance().setFirewallWhitelist(mode, phoneList, callback);
        }
    }

    /**
     * Like updateFirewallWhiteList, but it works on the spam black list, still sends the firewall
     * mode key's value, and normalizes the number first. Because removal also uses the normalized
     * form, an entry stored in another form, such as with its leading 0, is not matched and stays
     * in the list.
     */
    public static void updateSpamBlackList(final BaseSlidingFragmentActivity activity, final String phoneNumber, final boolean add) {
        if (activity != null && !TextUtils.isEmpty(phoneNumber)) {
            activity.showProgress("", R.string.processing);
            // The normalized value is the one logged, matched and sent; the caller's raw
            // phoneNumber is only used for the emptiness check.
            String num = normalizePhoneNumber(phoneNumber);
            AppLogger.log("SecurityHelper", "updateSpamBlackList phoneNumber: " + num);
            ArrayList<String> phoneList = PrefsStore.create(activity).getStringList("PREF_SECURITY_SPAM_BLACK_LIST");
            String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
            if (TextUtils.isEmpty(mode)) mode = "0";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneList.removeIf(item -> TextUtils.isEmpty(item));
            } else {
                for (int i = phoneList.size() - 1; i >= 0; i--) {
                    String item = phoneList.get(i);
                    if (TextUtils.isEmpty(item)) {
                        phoneList.remove(i);
                    }
                }
            }
            if (add) {
                phoneList.remove(num);
                phoneList.add(0, num);
            } else {
                phoneList.remove(num);
            }
            SecurityBackend.getInstance().setSpamBlacklist(mode, phoneList, new ApiCallback<String>() {
                @Override
                public void onComplete() {
                    activity.dismissProgress();
                }

                @Override
                public void onError(String s) {
                    activity.showToastAlert(s);
                }

                @Override
                public void onSuccess(String result, String msg) throws JSONException {
                    if (add) {
                        activity.showToastOnUi(R.string.security_toast_add_phone_number_block);
                    } else {
                        activity.showToastOnUi(R.string.security_toast_delete_phone_number_block);
                    }
                }
            });
        }
    }

    /**
     * Batch form for the spam black list. Unlike updateSpamBlackList, it does not normalize the
     * given numbers, so callers must pass them in the stored form for removeAll to match. As with
     * saveFirewallWhiteList, the caller's callback must dismiss the progress dialog shown here.
     */
    public static void saveSpamBlackList(final BaseSlidingFragmentActivity activity, ArrayList<String> phoneNumbers, final boolean add, ApiCallback callback) {
        if (activity != null && phoneNumbers != null && !phoneNumbers.isEmpty()) {
            activity.showProgress("", R.string.processing);
            ArrayList<String> phoneList = PrefsStore.create(activity).getStringList("PREF_SECURITY_SPAM_BLACK_LIST");
            String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
            if (TextUtils.isEmpty(mode)) mode = "0";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneList.removeIf(item -> TextUtils.isEmpty(item));
            } else {
                for (int i = phoneList.size() - 1; i >= 0; i--) {
                    String item = phoneList.get(i);
                    if (TextUtils.isEmpty(item)) {
                        phoneList.remove(i);
                    }
                }
            }
            if (add) {
                phoneList.removeAll(phoneNumbers);
                phoneList.addAll(0, phoneNumbers);
            } else {
                phoneList.removeAll(phoneNumbers);
            }
            SecurityBackend.getInstance().setSpamBlacklist(mode, phoneList, callback);
        }
    }

    /**
     * Single-number edit of the spam white list. The number is normalized and logged, the entry is
     * moved to the front or removed, and then the list is sent with the firewall mode. The
     * progress dialog appears only after the local edit, just before the backend call, and the
     * callback dismisses it in onComplete.
     */
    public static void updateSpamWhiteList(final BaseSlidingFragmentActivity activity, final String phoneNumber, final boolean add) {
        if (activity != null && !TextUtils.isEmpty(phoneNumber)) {
            String num = normalizePhoneNumber(phoneNumber);
            AppLogger.log("SecurityHelper", "updateSpamWhiteList phoneNumber: " + num);
            ArrayList<String> phoneList = PrefsStore.create(activity).getStringList("PREF_SECURITY_SPAM_WHITE_LIST");
            String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
            if (TextUtils.isEmpty(mode)) mode = "0";
            if (add) {
                phoneList.remove(num);
                phoneList.add(0, num);
            } else {
                phoneList.remove(num);
            }
            activity.showProgress("", R.string.processing);
            SecurityBackend.getInstance().setSpamWhitelist(mode, phoneList, new ApiCallback<String>() {
                @Override
                public void onComplete() {
                    activity.dismissProgress();
                }

                @Override
                public void onError(String s) {
                    activity.showToastAlert(s);
                }

                @Override
                public void onSuccess(String result, String msg) throws JSONException {
                    if (add) {
                        activity.showToastOnUi(R.string.security_toast_add_phone_number_ignore);
                    } else {
                        activity.showToastOnUi(R.string.security_toast_delete_phone_number_ignore);
                    }
                }
            });
        }
    }

    /**
     * Batch form for the spam white list. The progress dialog is shown only when a callback is
     * supplied, because the callback is the only thing that can dismiss it, so a caller passing
     * null gets no dialog left on screen.
     */
    public static void saveSpamWhiteList(final BaseSlidingFragmentActivity activity, ArrayList<String> phoneNumbers, final boolean add, ApiCallback callback) {
        if (activity != null && phoneNumbers != null && !phoneNumbers.isEmpty()) {
            if (callback != null) {
                activity.showProgress("", R.string.processing);
            }
            ArrayList<String> phoneList = PrefsStore.create(activity).getStringList("PREF_SECURITY_SPAM_WHITE_LIST");
            String mode = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_MODE", "");
            if (TextUtils.isEmpty(mode)) mode = "0";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneList.removeIf(item -> TextUtils.isEmpty(item));
            } else {
                for (int i = phoneList.size() - 1; i >= 0; i--) {
                    String item = phoneList.get(i);
                    if (TextUtils.isEmpty(item)) {
                        phoneList.remove(i);
                    }
                }
            }
            if (add) {
                phoneList.removeAll(phoneNumbers);
                phoneList.addAll(0, phoneNumbers);
            } else {
                phoneList.removeAll(phoneNumbers);
            }
            SecurityBackend.getInstance().setSpamWhitelist(mode, phoneList, callback);
        }
    }

    /**
     * Deletes every stored firewall SMS record whose destination equals the destination of any
     * item in smsList, then rewrites the JSON. Items with an empty destination are skipped. If the
     * stored JSON is missing, empty or fails to parse, recordArray stays null and nothing is
     * written. smsList must not be null.
     */
    public static void removeFirewallSmsLogs(BaseSlidingFragmentActivity activity, ArrayList<LogModel> smsList) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        ArrayList<LogModel> recordArray = null;
        try {
            String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
            // An empty stored string is left as null rather than parsed, and a parse exception is
            // swallowed, so both cases fall through to the null check below.
            if (!TextUtils.isEmpty(logJson)) {
                recordArray = gson.fromJson(logJson, listType);
            }
        } catch (Exception e) {
        }
        if (recordArray != null) {
            for (int i = 0; i < smsList.size(); i++) {
                LogModel item = smsList.get(i);
                String number = item.getDest();
                if (!TextUtils.isEmpty(number)) {
                    // The inner loop runs backwards so that remove(index) does not skip the record
                    // that slides into the freed slot. For example, records with destinations
                    // [X,X,Y] and number X leave [Y].
                    for (int j = recordArray.size() - 1; j >= 0; j--) {
                        LogModel log = recordArray.get(j);
                        if (log != null) {
                            if (number.equals(log.getDest())) {
                                recordArray.remove(j);
                            }
                        }
                    }
                }
            }
            // Saves even when nothing matched, so the stored JSON is rewritten in Gson's own
            // format.
            PrefsStore.create(activity).putString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(recordArray));
        }
    }

    /**
     * Spam counterpart of removeFirewallSmsLogs. Spam records are matched on the sender (getSrc)
     * rather than on the destination, and the spam SMS key is rewritten.
     */
    public static void removeSpamSmsLogs(BaseSlidingFragmentActivity activity, ArrayList<LogModel> smsList) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        ArrayList<LogModel> recordArray = null;
        try {
            String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
            if (!TextUtils.isEmpty(logJson)) {
                recordArray = gson.fromJson(logJson, listType);
            }
        } catch (Exception e) {
        }
        if (recordArray != null) {
            for (int i = 0; i < smsList.size(); i++) {
                LogModel item = smsList.get(i);
                String number = item.getSrc();
                if (!TextUtils.isEmpty(number)) {
                    for (int j = recordArray.size() - 1; j >= 0; j--) {
                        LogModel log = recordArray.get(j);
                        if (log != null) {
                            if (number.equals(log.getSrc())) {
                                recordArray.remove(j);
                            }
                        }
                    }
                }
            }
            PrefsStore.create(activity).putString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(recordArray));
        }
    }

    /**
     * Returns the stored firewall records whose destination equals number, in stored order, and
     * marks each of them read. The returned objects are the same instances held in recordArray, so
     * the flag is saved with the rewrite below. A null activity, an empty number or missing
     * storage gives an empty list.
     */
    public static ArrayList<LogModel> getFirewallSmsLogs(BaseSlidingFragmentActivity activity, String number) {
        ArrayList<LogModel> returnArray = new ArrayList<>();
        if (activity != null && !TextUtils.isEmpty(number)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<LogModel>>() {
            }.getType();
            ArrayList<LogModel> recordArray = null;
            try {
                String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
                if (!TextUtils.isEmpty(logJson)) {
                    recordArray = gson.fromJson(logJson, listType);
                }
            } catch (Exception e) {
            }
            if (recordArray != null) {
                for (int i = 0; i < recordArray.size(); i++) {
                    LogModel log = recordArray.get(i);
                    if (log != null) {
                        if (number.equals(log.getDest())) {
                            log.setReaded(true);
                            returnArray.add(log);
                        }
                    }
                }
                // The list is written back only when at least one record matched, so a lookup with
                // no match leaves storage untouched.
                if (!returnArray.isEmpty()) {
                    PrefsStore.create(activity).putString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(recordArray));
                    PlaybackFlags playbackFlags = new PlaybackFlags();
                    playbackFlags.setBuffering(true);
                    playbackFlags.setPosition(223);
                }
            }
        }
        return returnArray;
    }

    /**
     * Builds one summary record per destination from the firewall SMS log, keeping the record with
     * the largest getTimeInt. For example, (A,5),(A,9),(B,3) gives A→9 and B→3. On equal times the
     * earlier stored record stays. Result order follows HashMap iteration, not time, so callers
     * must sort it themselves. Records with a null destination share the single null key.
     */
    public static ArrayList<LogModel> getLatestFirewallSms(BaseSlidingFragmentActivity activity) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        ArrayList<LogModel> recordArray = null;
        try {
            String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
            if (!TextUtils.isEmpty(logJson)) {
                recordArray = gson.fromJson(logJson, listType);
            }
        } catch (Exception e) {
        }
        ArrayList<LogModel> returnArray;
        if (recordArray != null && !recordArray.isEmpty()) {
            Map<String, LogModel> mapLastest = new HashMap<>();
            for (int i = 0; i < recordArray.size(); i++) {
                LogModel log = recordArray.get(i);
                if (log != null) {
                    if (mapLastest.containsKey(log.getDest())) {
                        LogModel old = mapLastest.get(log.getDest());
                        // The comparison is strict, so a later record with the same time does not
                        // replace the one already kept.
                        if (old.getTimeInt() < log.getTimeInt()) {
                            mapLastest.put(log.getDest(), log);
                        }
                    } else {
                        mapLastest.put(log.getDest(), log);
                    }
                }
            }
            Collection<LogModel> collection = mapLastest.values();
            returnArray = new ArrayList<>(collection);
        } else {
            returnArray = new ArrayList<>();
        }
        return returnArray;
    }

    /**
     * Spam counterpart of getLatestFirewallSms: groups the spam SMS log by sender (getSrc) and
     * keeps the record with the largest getTimeInt per sender. The same rules for ties, ordering
     * and null keys apply.
     */
    public static ArrayList<LogModel> getLatestSpamSms(BaseSlidingFragmentActivity activity) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        ArrayList<LogModel> recordArray = null;
        try {
            String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
            if (!TextUtils.isEmpty(logJson)) {
                recordArray = gson.fromJson(logJson, listType);
            }
        } catch (Exception e) {
        }
        ArrayList<LogModel> returnArray;
        if (recordArray != null && !recordArray.isEmpty()) {
            Map<String, LogModel> mapLastest = new HashMap<>();
            for (int i = 0; i < recordArray.size(); i++) {
                LogModel log = recordArray.get(i);
                if (log != null) {
                    if (mapLastest.containsKey(log.getSrc())) {
                        LogModel old = mapLastest.get(log.getSrc());
                        if (old.getTimeInt() < log.getTimeInt()) {
                            mapLastest.put(log.getSrc(), log);
                        }
                    } else {
                        mapLastest.put(log.getSrc(), log);
                    }
                }
            }
            Collection<LogModel> collection = mapLastest.values();
            returnArray = new ArrayList<>(collection);
        } else {
            returnArray = new ArrayList<>();
        }
        return returnArray;
    }

    /**
     * Spam counterpart of getFirewallSmsLogs, matched on the sender. It returns the matching
     * records marked read, saves them when any matched, and then posts a PlaybackFlags event with
     * buffering set and position 224 on the default EventBus for subscribers to receive.
     */
    public static ArrayList<LogModel> getSpamSmsLogs(BaseSlidingFragmentActivity activity, String number) {
        ArrayList<LogModel> returnArray = new ArrayList<>();
        if (activity != null && !TextUtils.isEmpty(number)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<LogModel>>() {
            }.getType();
            ArrayList<LogModel> recordArray = null;
            try {
                String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
                if (!TextUtils.isEmpty(logJson)) {
                    recordArray = gson.fromJson(logJson, listType);
                }
            } catch (Exception e) {
            }
            if (recordArray != null) {
                for (int i = 0; i < recordArray.size(); i++) {
                    LogModel log = recordArray.get(i);
                    if (log != null) {
                        if (number.equals(log.getSrc())) {
                            log.setReaded(true);
                            returnArray.add(log);
                        }
                    }
                }
                if (!returnArray.isEmpty()) {
                    PrefsStore.create(activity).putString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(recordArray));
                    PlaybackFlags playbackFlags = new PlaybackFlags();
                    playbackFlags.setBuffering(true);
                    playbackFlags.setPosition(224);
                    // The event is posted after the save, so a subscriber that reloads from
                    // preferences sees the read flags.
                    EventBus.getDefault().post(playbackFlags);
                }
            }
        }
        return returnArray;
    }

    /**
     * Edits the firewall SMS log. With isAdd true, every record sharing a destination with any
     * given item is deleted, and those destinations, without duplicates, are added to the front of
     * the firewall white list through saveFirewallWhiteList. With isAdd false, only the given
     * items are removed. Afterwards the log is rewritten and a PlaybackFlags event with position
     * 223 is posted. Nothing happens when the activity is null, the list is empty, or nothing is
     * stored.
     */
    public static void updateFirewallSmsLogs(BaseSlidingFragmentActivity activity, ArrayList<LogModel> list, boolean isAdd) {
        if (activity != null && list != null && !list.isEmpty()) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<LogModel>>() {
            }.getType();
            ArrayList<LogModel> recordArray = null;
            try {
                String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
                if (!TextUtils.isEmpty(logJson)) {
                    recordArray = gson.fromJson(logJson, listType);
                }
            } catch (Exception e) {
            }
            if (recordArray != null) {
                ArrayList<String> addNumbers = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    LogModel item = list.get(i);
                    String number = item.getDest();
                    if (!TextUtils.isEmpty(number)) {
                        if (isAdd) {
                            // addNumbers keeps first-seen order without repeats, so two logs from
                            // the same destination push that number to the white list once.
                            if (!addNumbers.contains(number)) {
                                addNumbers.add(number);
                            }
                            for (int j = recordArray.size() - 1; j >= 0; j--) {
                                LogModel log = recordArray.get(j);
                                if (log != null) {
                                    if (number.equals(log.getDest())) {
                                        recordArray.remove(j);
                                    }
                                }
                            }
                        } else {
                            // remove(Object) deletes the first stored record equal to item
                            // according to LogModel.equals; since recordArray was freshly built
                            // from JSON, the caller's instance only matches through that equality,
                            // not by identity.
                            recordArray.remove(item);
                        }
                    }
                }
                if (isAdd) {
                    // This callback dismisses the progress dialog that saveFirewallWhiteList
                    // shows, and on success shows the toast for numbers added to the firewall.
                    saveFirewallWhiteList(activity, addNumbers, true, new ApiCallback<String>() {
                        @Override
                        public void onComplete() {
                            activity.dismissProgress();
                        }

                        @Override
                        public void onError(String s) {
                            activity.showToastAlert(s);
                        }

                        @Override
                        public void onSuccess(String result, String msg) throws JSONException {
                            activity.showToastOnUi(R.string.security_toast_add_exists_number_firewall);
                        }
                    });
                }
                // The log is saved right after the backend request is started, without waiting for
                // its result, so the local deletion stands even if the white-list request fails.
                PrefsStore.create(activity).putString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(recordArray));

                PlaybackFlags playbackFlags = new PlaybackFlags();
                playbackFlags.setBuffering(true);
                playbackFlags.setPosition(223);
                EventBus.getDefault().post(playbackFlags);
            }
        }
    }

    /**
     * Spam counterpart of updateFirewallSmsLogs, matched on the sender. With isRemove true, every
     * record from each given sender is deleted, and those senders are taken off the spam black
     * list through saveSpamBlackList with add=false. With isRemove false, only the given items are
     * removed. The log is then rewritten and a PlaybackFlags event with position 224 is posted.
     */
    public static void updateSpamSmsBlock(BaseSlidingFragmentActivity activity, ArrayList<LogModel> list, boolean isRemove) {
        if (activity != null && list != null && !list.isEmpty()) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<LogModel>>() {
            }.getType();
            ArrayList<LogModel> recordArray = null;
            try {
                String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
                if (!TextUtils.isEmpty(logJson)) {
                    recordArray = gson.fromJson(logJson, listType);
                }
            } catch (Exception e) {
            }
            if (recordArray != null) {
                ArrayList<String> removeNumbers = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    LogModel item = list.get(i);
                    String number = item.getSrc();
                    if (!TextUtils.isEmpty(number)) {
                        if (isRemove) {
                            if (!removeNumbers.contains(number)) {
                                removeNumbers.add(number);
                            }
                            for (int j = recordArray.size() - 1; j >= 0; j--) {
                                LogModel log = recordArray.get(j);
                                if (log != null) {
                                    if (number.equals(log.getSrc())) {
                                        recordArray.remove(j);
                                    }
                                }
                            }
                        } else {
                            recordArray.remove(item);
                        }
                    }
                }
                if (isRemove) {
                    activity.showProgress("", R.string.processing);
                    // The callback here dismisses the progress dialog and, on success, shows the
                    // toast for deleted blocked numbers. The sender values are passed as stored,
                    // without normalization, because saveSpamBlackList matches them exactly.
                    SecurityHelper.saveSpamBlackList(activity, removeNumbers, false, new ApiCallback() {
                        @Override
                        public void onComplete() {
                            activity.dismissProgress();
                        }

                        @Override
                        public void onError(String s) {
                            activity.showToastAlert(s);
                        }

                        @Override
                        public void onSuccess(String result, Object msg) throws JSONException {
                            activity.showToastOnUi(R.string.security_toast_delete_phone_number_block);
                        }
                    });
                }
                // As in the firewall variant, the local save does not wait for the backend result.
                PrefsStore.create(activity).putString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(recordArray));

                PlaybackFlags playbackFlags = new PlaybackFlags();
                playbackFlags.setBuffering(true);
                playbackFlags.setPosition(224);
                EventBus.getDefault().post(playbackFlags);

            }
        }
    }

    /**
     * Sets the read flag on every stored spam record whose sender matches any item in list, then
     * rewrites the JSON even when nothing matched. Items with an empty sender are ignored. When
     * nothing is stored or the JSON fails to parse, nothing happens.
     */
    public static void markSpamSmsRead(BaseSlidingFragmentActivity activity, ArrayList<LogModel> list) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        ArrayList<LogModel> recordArray = null;
        try {
            String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
            if (!TextUtils.isEmpty(logJson)) {
                recordArray = gson.fromJson(logJson, listType);
            }
        } catch (Exception e) {
        }
        if (recordArray != null) {
            for (int i = 0; i < list.size(); i++) {
                LogModel item = list.get(i);
                String number = item.getSrc();
                if (!TextUtils.isEmpty(number)) {
                    for (int j = recordArray.size() - 1; j >= 0; j--) {
                        LogModel log = recordArray.get(j);
                        if (log != null) {
                            if (number.equals(log.getSrc())) {
                                log.setReaded(true);
                            }
                        }
                    }
                }
            }

            PrefsStore.create(activity).putString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(recordArray));
        }
    }

    /**
     * Firewall counterpart of markSpamSmsRead: records are matched on the destination, and the
     * firewall SMS key is rewritten, with the same handling of empty or missing data.
     */
    public static void markFirewallSmsRead(BaseSlidingFragmentActivity activity, ArrayList<LogModel> list) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LogModel>>() {
        }.getType();
        ArrayList<LogModel> recordArray = null;
        try {
            String logJson = PrefsStore.create(activity).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
            if (!TextUtils.isEmpty(logJson)) {
                recordArray = gson.fromJson(logJson, listType);
            }
        } catch (Exception e) {
        }
        if (recordArray != null) {
            for (int i = 0; i < list.size(); i++) {
                LogModel item = list.get(i);
                String number = item.getDest();
                if (!TextUtils.isEmpty(number)) {
                    for (int j = recordArray.size() - 1; j >= 0; j--) {
                        LogModel log = recordArray.get(j);
                        if (log != null) {
                            if (number.equals(log.getDest())) {
                                log.setReaded(true);
                            }
                        }
                    }
                }
            }

            PrefsStore.create(activity).putString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(recordArray));
        }
    }

    /**
     * Reads the number list stored under key, which can be any of the list keys above, and builds
     * one PhoneNumberModel per non-empty entry. Each model keeps the raw number, and its display
     * name adds the contact's name in parentheses when one is found, for example "0912 (Office)".
     * A null stored list gives an empty result.
     */
    public static ArrayList<PhoneNumberModel> getPhoneNumberModels(BaseSlidingFragmentActivity activity, String key) {
        ArrayList<PhoneNumberModel> returnArray = new ArrayList<>();
        ArrayList<String> numbers = PrefsStore.create(activity).getStringList(key);
        if (numbers == null) return returnArray;
        for (int i = 0; i < numbers.size(); i++) {
            String number = numbers.get(i);
            if (!TextUtils.isEmpty(number)) {
                PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
                phoneNumberModel.setPhoneNumber(number);
                // Passing false means an unknown number gives "", so the display name stays the
                // bare number instead of repeating it in parentheses.
                String contactName = SecurityHelper.getContactName(number, false);
                if (!TextUtils.isEmpty(contactName)) {
                    number = number + " (" + contactName + ")";
                }
                phoneNumberModel.setName(number);
                returnArray.add(phoneNumberModel);

            }
        }
        return returnArray;
    }

    /**
     * Runs the device scan off the main thread and delivers the mapped models to a listener on the
     * main thread. setContext and setListener must be called before execute. Without a context, or
     * if the context has already been collected, the scan is skipped and an empty list is
     * delivered. Scan hits with keys unknown to createVulnerability are left out.
     */
    public static class VulnerabilityLoader extends AsyncTask<Void, Void, ArrayList<VulnerabilityModel>> {

        /**
         * Held weakly so that a long scan does not keep an Activity alive after it is gone.
         */
        private WeakReference<Context> contextRef;
        /**
         * Held strongly until the task ends; a null listener means the results are simply dropped.
         */
        private VulnerabilityScanListener listener;

        @Override
        protected ArrayList<VulnerabilityModel> doInBackground(Void... params) {
            ArrayList<VulnerabilityModel> vulnerabilityModelArrayList = new ArrayList<>();
            // get() is called again below, so the referent may be cleared in between; the check
            // narrows that window but does not hold a strong reference across the scan.
            if (contextRef != null && contextRef.get() != null) {
                VulnerabilityScanner controller = new VulnerabilityScanner(contextRef.get());
                ArrayList<Vulnerability> vulnerabilityList = controller.scan();
                for (int i = 0; i < vulnerabilityList.size(); i++) {
                    Vulnerability item = vulnerabilityList.get(i);
                    // Each scan hit is mapped through createVulnerability, and null results for
                    // unknown keys are filtered out here.
                    VulnerabilityModel vulnerabilityModel = SecurityHelper.createVulnerability(item);
                    if(vulnerabilityModel != null) {
                        vulnerabilityModelArrayList.add(vulnerabilityModel);
                    }
                }
            }
            return vulnerabilityModelArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<VulnerabilityModel> vulnerabilityModelArrayList) {
            super.onPostExecute(vulnerabilityModelArrayList);
            if (listener != null) {
                listener.onVulnerabilitiesLoaded(vulnerabilityModelArrayList);
            }
        }

        /**
         * Wraps the given context in a new WeakReference; calling it after execute has no effect
         * on a scan that has already read the reference.
         */
        public void setContext(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Replaces the listener; the one set when onPostExecute runs is the one notified.
         */
        public void setListener(VulnerabilityScanListener listener) {
            this.listener = listener;
        }
    }
}
