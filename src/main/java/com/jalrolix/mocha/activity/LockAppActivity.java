package com.jalrolix.mocha.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import app.security.PinHasher;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.widget.ViewPIN;
import com.jalrolix.mocha35.R;

/**
 * PIN gate of the app lock, opened from the privacy settings with a "fragment" extra (1 or 6).
 * The PIN is the app's PIN of the PIN settings (its salted digest under PREF_PIN_HIDE_THREAD_CHAT):
 * a correct entry unlocks (RESULT_OK). With no PIN stored yet, a new one is entered twice and
 * saved first.
 */
public class LockAppActivity extends BaseSlidingFragmentActivity {
    private static final String PREF_PIN = "PREF_PIN_HIDE_THREAD_CHAT";

    private final Handler handler = new Handler();
    private SharedPreferences preferences;
    private TextView tvTitle;
    private TextView tvNote;
    private ViewPIN viewPIN;
    private int fragmentType;
    /** First entry of a new PIN, waiting for its confirmation; null while not setting one. */
    private String newPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_app);
        preferences = ((ApplicationController) getApplication()).getPreferences();
        fragmentType = getIntent().getIntExtra("fragment", 1);
        tvTitle = findViewById(R.id.tvLockAppTitle);
        tvNote = findViewById(R.id.tvLockAppNote);
        viewPIN = findViewById(R.id.viewLockAppPin);
        findViewById(R.id.btnLockAppClose).setOnClickListener(v -> finish());
        tvTitle.setText(hasPin() ? R.string.enter_pin : R.string.enter_new_pin);
        viewPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() == viewPIN.getItemCount()) {
                    final String pin = s.toString();
                    handler.postDelayed(() -> {
                        if (isFinishing()) return;
                        viewPIN.finishInput();
                        onPinEntered(pin);
                    }, 300);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean hasPin() {
        return !TextUtils.isEmpty(preferences.getString(PREF_PIN, ""));
    }

    private void onPinEntered(String pin) {
        if (!hasPin()) {
            setUpPin(pin);
            return;
        }
        String saved = preferences.getString(PREF_PIN, "");
        String hashed = PinHasher.hashPin(pin, saved);
        if (!TextUtils.isEmpty(hashed) && hashed.equals(saved)) {
            unlock();
        } else {
            tvNote.setText(R.string.enter_wrong_pin);
        }
    }

    /** A new PIN is taken once, then must be entered again the same way before it is saved. */
    private void setUpPin(String pin) {
        if (newPin == null) {
            newPin = pin;
            tvTitle.setText(R.string.bp_input_pin_again);
            tvNote.setText("");
        } else if (newPin.equals(pin)) {
            preferences.edit().putString(PREF_PIN, PinHasher.hashPin(pin, null)).apply();
            unlock();
        } else {
            newPin = null;
            tvTitle.setText(R.string.enter_new_pin);
            tvNote.setText(R.string.incorrect_re_enter_pin);
        }
    }

    /** The caller gets the "fragment" type it sent back with the result. */
    private void unlock() {
        setResult(RESULT_OK, new android.content.Intent().putExtra("fragment", fragmentType));
        finish();
    }
}
