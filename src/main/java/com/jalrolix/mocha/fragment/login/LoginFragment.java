/*
 * Shows the number in the SMS-code screen and counts down the seconds until a new code may be
 * requested. When the pin field reports a full code, a LoginTask sends it from a background
 * thread, with a progress dialog shown until it answers. A 200 status calls the host's
 * LoginListener; any other result clears the field and shows a toast. The view's handler drives
 * the countdown and is emptied in onDestroyView, and loggingIn keeps a second request from
 * starting while one is running.
 */
package com.jalrolix.mocha.fragment.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.view.PinEntryEditText;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;
import app.xmpp.PacketInfo;

/**
 * Second login step: the code sent by SMS. Six digits log the number in; a success hands over to
 * the host. When the account has a backup on another device, that device and date are shown.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = LoginFragment.class.getSimpleName();
    private static final String ARG_MSISDN = "msisdn";
    private static final String ARG_REGION = "region_code";
    private static final String ARG_COUNTDOWN = "count_down";
    private static final String ARG_OP_TIME = "op_time";
    private static final String ARG_BACKUP_DATE = "backup_date";
    private static final String ARG_BACKUP_DEVICE = "backup_device";
    /**
     * Login starts only when the entered code has exactly this many characters.
     */
    private static final int OTP_LENGTH = 6;

    private ApplicationController app;
    private BaseSlidingFragmentActivity activity;
    private LoginListener listener;
    private TextView tvNumber;
    private TextView tvDesInfo;
    private TextView passwordNoteSms;
    private PinEntryEditText txtPinEntry;
    /**
     * Built on the thread that creates the fragment, which runs the countdown ticks there;
     * onDestroyView drops every pending tick.
     */
    private final Handler handler = new Handler();
    private String msisdn;
    private String regionCode;
    private int countDown;
    /**
     * True from the moment a request is sent until its result arrives; while it is set, further
     * codes are ignored.
     */
    private boolean loggingIn;

    public interface LoginListener {
        void onLoginReady();
    }

    public static LoginFragment newInstance(String msisdn, String regionCode, int countDown) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSISDN, msisdn);
        args.putString(ARG_REGION, regionCode);
        args.putInt(ARG_COUNTDOWN, countDown);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fixes the countdown at 60 seconds and adds the backup details to the same arguments bundle.
     */
    public static LoginFragment newInstanceWithDevices(String msisdn, String regionCode, int opTime, String backupDate, String backupDevice) {
        LoginFragment fragment = newInstance(msisdn, regionCode, 60);
        Bundle args = fragment.getArguments();
        args.putInt(ARG_OP_TIME, opTime);
        args.putString(ARG_BACKUP_DATE, backupDate);
        args.putString(ARG_BACKUP_DEVICE, backupDevice);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseSlidingFragmentActivity or this cast throws; a LoginListener is
        // optional, and without one a successful login does nothing.
        activity = (BaseSlidingFragmentActivity) context;
        app = (ApplicationController) context.getApplicationContext();
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_otp_change_number, container, false);
        tvNumber = rootView.findViewById(R.id.tvNumber);
        tvDesInfo = rootView.findViewById(R.id.tvDesInfo);
        passwordNoteSms = rootView.findViewById(R.id.password_note_sms);
        txtPinEntry = rootView.findViewById(R.id.txt_pin_entry);
        Bundle args = getArguments();
        String backupDevice = null;
        String backupDate = null;
        if (args != null) {
            msisdn = args.getString(ARG_MSISDN);
            regionCode = args.getString(ARG_REGION);
            // Falls back to 60 seconds when the key is missing.
            countDown = args.getInt(ARG_COUNTDOWN, 60);
            backupDevice = args.getString(ARG_BACKUP_DEVICE);
            backupDate = args.getString(ARG_BACKUP_DATE);
        }
        tvNumber.setText(msisdn);
        // Backup details show only when a device is known; for example, device A with date D reads
        // "A - D", and device A with no date reads "A".
        if (!TextUtils.isEmpty(backupDevice)) {
            tvDesInfo.setText(TextUtils.isEmpty(backupDate) ? backupDevice : backupDevice + " - " + backupDate);
            tvDesInfo.setVisibility(View.VISIBLE);
        }
        txtPinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // The listener can report a shorter string, so the length check keeps partial
                // codes from being sent.
                if (str.toString().length() == OTP_LENGTH) {
                    login(str.toString());
                }
            }
        });
        // Runs each time the view is created, so a recreated view starts counting again from the
        // full value.
        startCountdown();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        // A tick already running checks this field and stops, so no text is set on a view that is
        // gone.
        passwordNoteSms = null;
        super.onDestroyView();
    }

    /** Seconds left before a new code may be asked for. */
    private void startCountdown() {
        // A one-element array lets the anonymous Runnable change the count; a countDown of 0 or
        // less uses 60, for example showing 60, then 59 a second later, and so on down to 0.
        final int[] remaining = {countDown > 0 ? countDown : 60};
        passwordNoteSms.setText(String.format(getString(R.string.login_sms_notice), remaining[0]));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remaining[0]--;
                // Set to null by onDestroyView, which stops the countdown chain.
                if (passwordNoteSms == null) return;
                passwordNoteSms.setText(String.format(getString(R.string.login_sms_notice), remaining[0]));
                // Posts the next tick only while time remains, so the last text shown is for 0.
                if (remaining[0] > 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void login(String otp) {
        // Drops a second code while a request is still running.
        if (loggingIn) return;
        loggingIn = true;
        // The progress dialog stays until onPostExecute dismisses it.
        activity.showProgress("", R.string.loading);
        new LoginTask(otp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoginTask extends AsyncTask<Void, Void, PacketInfo> {
        private final String otp;

        LoginTask(String otp) {
            this.otp = otp;
        }

        @Override
        protected PacketInfo doInBackground(Void... voids) {
            // a first login prepares the account of the number before logging in
            return app.getFriendManager().sendRequest(app, msisdn, otp, regionCode, true, null, null, null);
        }

        @Override
        protected void onPostExecute(PacketInfo packetInfo) {
            // Cleared whatever the result, so the user can enter another code.
            loggingIn = false;
            // If the fragment is no longer attached, no UI is touched.
            if (!isAdded()) return;
            activity.dismissProgress();
            LogHelper.logVerbose(TAG, "loginByCode: " + packetInfo);
            // Only status 200 counts as success; a null packet or any other status takes the error
            // branch.
            if (packetInfo != null && packetInfo.getStatus() == 200) {
                if (listener != null) {
                    listener.onLoginReady();
                }
            } else {
                // Clears the field so a new code can be typed and will fire the listener again; a
                // missing label falls back to the generic error text.
                txtPinEntry.setText("");
                // what the server's answer says (a wrong code, a locked client ...), worked out by CountryCodes.sendRequest
                activity.showToast(packetInfo != null && packetInfo.getLabel() != null ? packetInfo.getLabel()
                        : getString(R.string.e601_error_but_undefined));
            }
        }
    }
}
