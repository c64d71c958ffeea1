/*
 * Takes the one-time code out of SMS Retriever broadcasts and hands it to listeners held in a
 * static list. Listeners join with addListener and leave with removeListener. Every access to the
 * list goes through static synchronized methods, so registration and dispatch never overlap. On
 * SUCCESS, the first run of six digits is dispatched; on TIMEOUT, each listener is asked
 * canAutoFill().
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS Retriever API broadcasts and passes the OTP code to registered listeners.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The list is created lazily by the first add or remove; null and empty both mean nobody is
     * listening.
     */
    private static ArrayList<OtpReceiveListener> listeners;

    public static synchronized void addListener(OtpReceiveListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        // contains() compares with equals, so adding the same listener twice keeps a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(OtpReceiveListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.remove(listener);
    }

    /**
     * Every listener is called in order, but only the last listener's answer is returned; with no
     * listeners the result is false. For example, answers of true then false return false.
     */
    public static synchronized boolean dispatchSmsCode(String otpFromSms) {
        boolean result = false;
        if (listeners != null && !listeners.isEmpty())
            for (OtpReceiveListener listener : listeners) {
                result = listener.onSmsCode(otpFromSms);
            }

        return result;
    }

    /**
     * As in dispatchSmsCode: every listener is asked, and the last answer wins, with false when
     * there are none.
     */
    public static synchronized boolean notifySmsTimeout() {
        boolean result = false;
        if (listeners != null && !listeners.isEmpty())
            for (OtpReceiveListener listener : listeners) {
                result = listener.canAutoFill();
            }

        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            try {
                Bundle extras = intent.getExtras();
                // If the intent has no extras, the NullPointerException is swallowed by the catch
                // below, and nothing is dispatched.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status != null)
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS: {
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            // find() takes the first six consecutive digits anywhere in the text,
                            // so "Code 1234567" yields "123456".
                            String regex = "(\\d{6})";
                            Pattern pattern = Pattern.compile(regex);
                            String otpFromSms = "";
                            // A null message dispatches nothing. A message without six digits
                            // dispatches the empty string.
                            if (message != null) {
                                Matcher matcher = pattern.matcher(message);
                                if (matcher.find()) {
                                    otpFromSms = matcher.group(1);
                                } else {
                                    otpFromSms = "";
                                }
                                dispatchSmsCode(otpFromSms);

                            }
                            break;
                        }
                        case CommonStatusCodes.TIMEOUT:
                            notifySmsTimeout();
                            break;
                    }

            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * onSmsCode receives the extracted code and canAutoFill is asked on timeout; the dispatch
     * methods pass their booleans back to the caller.
     */
    public interface OtpReceiveListener {
        boolean canAutoFill();

        boolean onSmsCode(String otpCode);
    }
}
