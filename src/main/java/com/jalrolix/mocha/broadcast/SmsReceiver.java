/*
 * Receives incoming SMS broadcasts, joins the message parts and routes the text by sender and
 * content. Verification messages go to one of two static handlers, which extract a code and pass
 * it to every registered InputCallback. Other messages, from addresses longer than four
 * characters, are queued as SmsEvent objects in the application's file cache. The callback list is
 * static and shared by all instances, so callers waiting for a code register with addListener
 * before it arrives and leave with removeListener.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import app.callbacks.InputCallback;
import app.chat.SmsEvent;
import app.helper.ConnectivityUtils;
import app.helper.ContactManager;
import app.message.NotificationSettings;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class SmsReceiver extends BroadcastReceiver {
    private final static String TAG = SmsReceiver.class.getSimpleName();
    /**
     * Stays null until addListener or removeListener first runs, which is why each reader checks
     * for null.
     */
    private static ArrayList<InputCallback> listeners;

    public SmsReceiver() {
    }

    /**
     * Keeps one listener per class simple name: while any listener with the same simple name is
     * registered, a new instance of that class is silently ignored, even though it is a different
     * object.
     */
    public synchronized static void addListener(InputCallback listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        for (InputCallback inputCallback : listeners) {
            String className = inputCallback.getClass().getSimpleName();
            if (listener.getClass().getSimpleName().equals(className)) {
                return;
            }
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private boolean isLixiAuthSms(String sender, String content) {
        return sender.equals("LIXI") && content.toLowerCase().contains("ma xac thuc");
    }

    /**
     * The sender must exactly equal one of the listed strings and the lowercased body must contain
     * one of the two phrases; the phrase alone from any other sender is rejected.
     */
    private boolean isMochaCodeSms(String sender, String content) {
        boolean accept = false;
        if (sender.equals("3304") || sender.equals("+3304")
                || sender.equals("500") || sender.equals("MOCHA")
                || sender.equals("0900000001") || sender.equals("84900000001")
                || sender.equals("+84900000001")
                || sender.equals("+500") || sender.equals("01600000002")
                || sender.equals("+841600000002")) {
            if (content.toLowerCase().contains("ma xac nhan cua ban la:") || content.toLowerCase().contains("your mocha code is:")) {
                accept = true;
            }
        }
        return accept;
    }

    /**
     * Each listener's verify result overwrites accept, so the returned value is the last
     * listener's answer, and false when none are registered.
     */
    public synchronized static boolean consumeSms(final String sender, final String content) {
        boolean accept = false;

        if (listeners != null && !listeners.isEmpty()) {
            for (InputCallback inputCallback : listeners) {
                accept = inputCallback.verify(sender, content);
            }
        }

        return accept;
    }

    /**
     * Takes the last match of the contacts phone-number pattern that is longer than three
     * characters, so if the pattern yields 12, 4821 and 583920 the code is 583920. The code is
     * delivered through onClear rather than onInput, and any exception is logged and swallowed.
     */
    public static void handleLixiAuthSms(String content) {
        try {
            String code = null;

            ArrayList<String> nums = new ArrayList<>();
            Matcher matcher = ContactManager.getInstance().getPhoneNumberPattern().matcher(content);
            while (matcher.find()) {
                if (matcher.group().length() > 3) {
                    nums.add(matcher.group());
                }
            }

            if (!nums.isEmpty()) {
                code = nums.get(nums.size() - 1);
            }

            if (!TextUtils.isEmpty(code)) {
                // We raise code input to handle
                if (listeners != null && !listeners.isEmpty()) {
                    for (InputCallback inputCallback : listeners) {
                        inputCallback.onClear(code);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Uses the trimmed text after the last colon, so a body ending in ": 583920" gives 583920.
     * Because String.split drops trailing empty pieces, a body ending in a colon gives the piece
     * before that colon instead.
     */
    public static void handleMochaCodeSms(String content) {
        String code = null;

        String[] codes = content.split(":");
        if (codes != null && codes.length > 0) {
            code = codes[(codes.length - 1)].trim();
        }

        if (!TextUtils.isEmpty(code)) {
            // We raise code input to handle
            if (listeners != null && !listeners.isEmpty()) {
                for (InputCallback inputCallback : listeners) {
                    inputCallback.onInput(code);
                }
            }
        }
    }

    public synchronized static void removeListener(InputCallback listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.remove(listener);
    }

    /**
     * Parts are decoded with the broadcast's format extra when ConnectivityUtils.isFormatSupported
     * allows, appended in order, and parsing stops at the first part that cannot be parsed; the
     * sender comes from the first part. Code senders are checked before the LIXI sender, and each
     * match returns before the caching step.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        //---get the SMS message passed in---
        SmsMessage[] msgs = null;
        String originatingAddress = null;
        String content = null;
        LogHelper.logDebug(TAG, "sms received");
        if (extras != null) {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) extras.get("pdus");
            if (pdus == null) {
                return;
            }
            msgs = new SmsMessage[pdus.length];
            StringBuilder contentBuilder = new StringBuilder();
            try {
                for (int i = 0; i < msgs.length; i++) {
                    if (ConnectivityUtils.isFormatSupported()) {
                        String format = extras.getString("format");
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                    } else {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    if (msgs[i] != null) {
                        contentBuilder.append(msgs[i].getMessageBody());
                    } else {
                        // stop at the first part that could not be parsed
                        break;
                    }
                }
                // With an empty pdus array or an unparsable first part this throws, the catch
                // below logs it and content stays null, so nothing is routed.
                originatingAddress = msgs[0].getDisplayOriginatingAddress();
                content = contentBuilder.toString();

                LogHelper.logDebug(TAG, "originatingAddress: " + originatingAddress + " ,content length: " + content.length());
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }

            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(originatingAddress)) {
                if (isMochaCodeSms(originatingAddress, content)) {
                    //Mochacode
                    handleMochaCodeSms(content);
                    return;
                }

                if (isLixiAuthSms(originatingAddress, content)) {
                    handleLixiAuthSms(content);
                    return;
                }

                // Senders of four characters or fewer are dropped; longer ones are cached only for
                // a logged-in user with isReplySms on.
                if (originatingAddress.length() > 4) {
                    ApplicationController applicationController = (ApplicationController) context.getApplicationContext();
                    if (applicationController.getAccountManager().isLoggedIn()
                            && NotificationSettings.getInstance(applicationController).isReplySms()) {

                        SmsEvent smsEvent = new SmsEvent(originatingAddress, content);
                        applicationController.getFileCache().add(smsEvent);
                    }
                    return;
                }
            }
        }

    }

}
