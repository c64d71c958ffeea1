/*
 * Handles the settings screen for hidden chats, with all state kept in two preferences: the stored
 * PIN string and the fingerprint flag. Whether a PIN exists decides what the change-PIN row does
 * and whether the reset row shows. Reset is guarded by a confirm dialog and runs in a fixed order:
 * delete hidden threads, clear both preferences, untick the switch, open setup.
 */
package com.jalrolix.mocha.fragment.setting.hidethread;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.dialog.ActionDialog;
import app.dialog2.ConfirmDialog;

/**
 * Settings of the chats hidden behind a PIN: change the PIN, open hidden chats by fingerprint, or
 * reset a forgotten PIN. A reset deletes the hidden chats (draft flag 1) before the PIN is dropped,
 * so a new PIN never opens chats hidden under the old one; then the new PIN is set up.
 */
public class HideThreadSettingFragment extends BaseSettingFragment {
    /**
     * An empty or absent value means no PIN is set.
     */
    private static final String PREF_PIN = "PREF_PIN_HIDE_THREAD_CHAT";
    private static final String PREF_USE_FINGERPRINT = "PREF_PIN_USE_FINGERPRINT";

    private TextView tvChangePin;
    private View layoutFingerprint;
    private SwitchCompat switchFingerprint;
    private TextView tvResetPin;

    public static HideThreadSettingFragment newInstance() {
        return new HideThreadSettingFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_hide_thread_setting;
    }

    @Override
    protected void setupView(View root) {
        setTitle(R.string.setting_hide_thread_title);
        tvChangePin = root.findViewById(R.id.tvHideThreadChangePin);
        layoutFingerprint = root.findViewById(R.id.layoutHideThreadFingerprint);
        switchFingerprint = root.findViewById(R.id.switchHideThreadFingerprint);
        tvResetPin = root.findViewById(R.id.tvHideThreadResetPin);

        // With a PIN set, the host's PIN settings screen opens; without one, setup opens.
        tvChangePin.setOnClickListener(v -> {
            if (hasPin()) {
                activity.showPinSettingFragment();
            } else {
                openPinSetup();
            }
        });
        // The fingerprint row is hidden on devices without the hardware.
        layoutFingerprint.setVisibility(hasFingerprintHardware() ? View.VISIBLE : View.GONE);
        // The switch is set before its listener is attached, so this initial value is not written
        // back.
        switchFingerprint.setChecked(app.getPreferences().getBoolean(PREF_USE_FINGERPRINT, false));
        switchFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getPreferences().edit().putBoolean(PREF_USE_FINGERPRINT, isChecked).apply();
            }
        });
        tvResetPin.setOnClickListener(v -> confirmResetPin());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views exist only after `setupView`. The reset row is refreshed on each resume, so it
        // appears after returning from PIN setup.
        if (tvChangePin != null) {
            // without a PIN only the setup is offered
            tvResetPin.setVisibility(hasPin() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean hasPin() {
        return !TextUtils.isEmpty(app.getPreferences().getString(PREF_PIN, ""));
    }

    private boolean hasFingerprintHardware() {
        // Any exception from the fingerprint API is treated as no hardware.
        try {
            return FingerprintManagerCompat.from(activity).isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    private void openPinSetup() {
        activity.replaceFragmentAllowingStateLoss(PINSettingFragment.newInstance(0), R.id.fragment_container, true, true, "PIN");
    }

    private void confirmResetPin() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null, getString(R.string.setting_hide_thread_reset_confirm), 0,
                R.string.cancel, R.string.confirm);
        // Only confirm resets; cancel leaves everything unchanged.
        dialog.setListener(new ActionDialog.ButtonListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(int value) {
                resetPin();
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    private void resetPin() {
        // Hidden threads are collected first and then deleted in one batch, so the list being
        // looped over is not changed during the loop.
        ArrayList<ThreadModel> hiddenThreads = new ArrayList<>();
        for (ThreadModel thread : app.getMessageManager().getAllThreads()) {
            if (thread.getDraftFlag() == 1) {
                hiddenThreads.add(thread);
            }
        }
        if (!hiddenThreads.isEmpty()) {
            app.getMessageManager().deleteThreads(hiddenThreads);
        }
        app.getPreferences().edit().remove(PREF_PIN).putBoolean(PREF_USE_FINGERPRINT, false).apply();
        // This fires the switch listener, which writes false again and matches what was just
        // stored.
        switchFingerprint.setChecked(false);
        openPinSetup();
    }
}
