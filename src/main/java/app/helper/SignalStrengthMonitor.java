/*
 * Tracks the latest GSM signal strength reported by TelephonyManager. startListening registers a
 * PhoneStateListener whose callback stores the value, getSignalStrength returns the last one seen,
 * and stopListening unregisters the listener.
 */
package app.helper;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.jalrolix.mocha.app.ApplicationController;

public class SignalStrengthMonitor {
    private static final String TAG = "SignalStrengthMonitor";
    private static SignalStrengthMonitor instance;
    private final ApplicationController controller;
    /**
     * Starts at 99, the value getGsmSignalStrength reports when the strength is unknown, and keeps
     * the last reading after stopListening.
     */
    private int signalStrength = 99;
    SignalStrengthListener listener;
    TelephonyManager telephonyManager;


    public SignalStrengthMonitor(ApplicationController controller) {
        this.controller = controller;
        listener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) controller.getSystemService(Context.TELEPHONY_SERVICE);
    }

    class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            SignalStrengthMonitor.this.signalStrength = signalStrength.getGsmSignalStrength();
        }

    }

    /**
     * The first controller passed is kept; the public constructor still allows separate instances
     * with their own listener.
     */
    public static synchronized SignalStrengthMonitor getInstance(ApplicationController app) {
        if (instance == null)
            instance = new SignalStrengthMonitor(app);
        return instance;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void startListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void stopListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }
}
