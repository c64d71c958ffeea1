/*
 * Follows the phone call state from phone-state broadcasts, records it in the CallStateManager
 * singleton, and pauses and resumes app media around calls. RINGING stores the incoming number and
 * the ringing flag; OFFHOOK marks the call as received. Both mark the phone call active and pause
 * playing media. IDLE reports a missed call when the phone rang without being answered, then
 * clears the number and the received flag, resumes media and marks the call inactive. The flags
 * persist between broadcasts, so the sequence of states decides the outcome.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import app.util3.LogHelper;

import calls.CallStateManager;

public class PhoneCallReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneCallReceiver.class.getSimpleName();
    private ApplicationController application;

    /**
     * The resume flag is set only when media was playing at that moment; the call-paused flag is
     * set either way. This method runs for both RINGING and OFFHOOK.
     */
    private void handleCallActive(ApplicationController application) {
        if (application != null) {
            application.getReportManager().setPhoneCallActive(true);
        }
        if (application != null && application.getMediaCache() != null) {
            if (application.getMediaCache().isPlaying()) {
                application.getMediaCache().setResumeAfterCall(true);
                application.getMediaCache().pauseMusic();
            }

            application.getMediaCache().setCallPaused(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        LogHelper.logDebug(TAG, "onCallStateChanged: state: " + state);
        if (TextUtils.isEmpty(state)) return;
        application = (ApplicationController) context.getApplicationContext();
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // The number is kept until IDLE, where it names the missed call.
            CallStateManager.getInstance(application).setIncomingNumber(intent.getStringExtra("incoming_number"));
            CallStateManager.getInstance(application).setRinging(true);
            handleCallActive(application);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            CallStateManager.getInstance(application).setCallReceived(true);
            handleCallActive(application);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            LogHelper.logDebug(TAG, "EXTRA_STATE_IDLE: " + CallStateManager.getInstance(application).getIncomingNumber() + " ,ring: " + CallStateManager.getInstance(application).isRinging() + " ,callReceived: " + CallStateManager.getInstance(application).isCallReceived());
            // rang but was never answered: report a missed call
            if (CallStateManager.getInstance(application).isRinging() && !CallStateManager.getInstance(application).isCallReceived()) {
                if (application != null && !TextUtils.isEmpty(CallStateManager.getInstance(application).getIncomingNumber())) {
                    application.getReportManager().onMissedCall(CallStateManager.getInstance(application).getIncomingNumber());
                }
                // Ringing is cleared only here, so after an answered call it stays set. The number
                // is cleared below, though, so a later IDLE on its own reports nothing.
                CallStateManager.getInstance(application).setRinging(false);
            }
            CallStateManager.getInstance(application).setIncomingNumber(null);

            CallStateManager.getInstance(application).setCallReceived(false);
            if (application != null && application.getMediaCache() != null) {
                application.getMediaCache().resumeAfterCall();
            }
            if (application != null) {
                application.getReportManager().setPhoneCallActive(false);
            }
        }
    }
}
