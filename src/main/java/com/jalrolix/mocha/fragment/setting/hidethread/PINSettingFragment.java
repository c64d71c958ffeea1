/*
 * Runs a PIN screen whose flow is picked by the "type_pin" argument. Type 0 takes a new PIN twice
 * and stores its hash. Type 1 checks the old PIN, takes a different new one and confirms it. Types
 * 2 and 3 check an entry against the stored hash, or accept a fingerprint when that preference is
 * on. Both text changes and the keyboard's Done action queue onPinEntered 300 ms after the entry
 * fills every slot, and pinSubmitted keeps Done from queueing the same entry twice. pinStep,
 * newPin and awaitingReenter carry progress from one entry to the next, and a finished flow either
 * finishes the activity with a HideThreadEvent or, for type 1, goes back.
 */
package com.jalrolix.mocha.fragment.setting.hidethread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.ShakeHelper;
import com.jalrolix.mocha.v5.widget.ViewPIN;
import com.jalrolix.mocha35.R;

import app.chat2.ThreadListFragment;

import app.dialog.FingerprintAuthDialog;

import app.helper.AppConstants;
import app.helper.KeyboardUtils;

import app.security.PinHasher;

import toast.ToastUtil;

/**
 * Registered as the fingerprint dialog's callback, so onSucceeded, onFailed and onError below
 * drive the fingerprint path.
 */
public class PINSettingFragment extends Fragment implements FingerprintAuthDialog.FingerprintCallback {

    @BindView(R.id.txtTitleToolbar)
    AppCompatTextView tvTitleToolbar;
    @BindView(R.id.tvTitlePin)
    AppCompatTextView tvTitlePIN;
    @BindView(R.id.ivUseFingerprint)
    CircleImageView ivUseFingerprint;
    /**
     * Set by ButterKnife.bind in onCreateView and used in onDestroyView, where unbinding sets
     * every bound view field back to null.
     */
    Unbinder unbinder;
    @BindView(R.id.tvNotePin)
    AppCompatTextView tvNotePin;
    @BindView(R.id.viewPIN)
    ViewPIN viewPIN;
    @BindView(R.id.icBackToolbar)
    AppCompatImageView icBackToolbar;

    /**
     * Built in onCreateView with no vertical amplitude and with vibration, and passed to
     * ShakeHelper.shake only on a wrong type 3 entry.
     */
    private ShakeHelper.ShakeOptions pinDialogOptions;
    private BaseSlidingFragmentActivity activity;
    private ApplicationController app;
    private StringBuilder pinInput = new StringBuilder();
    /**
     * Becomes true once a first new PIN is held in newPin, so the next call to handleNewPin treats
     * its entry as the confirmation.
     */
    private boolean awaitingReenter = false;
    /**
     * True once the current full entry has been queued for submission; cleared when the entry
     * is no longer full.
     */
    private boolean pinSubmitted = false;

    /**
     * Plain candidate PIN, kept between the first entry and its confirmation; only its hash is
     * written to preferences.
     */
    private String newPin;
    /**
     * Read only when pinType is 1: step 0 checks the old PIN, step 1 takes the new one and step 2
     * confirms it.
     */
    private int pinStep = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; it runs
     * the 300 ms delayed submissions.
     */
    private final Handler handler = new Handler();

    private Vibrator vibrator;
    /**
     * Replaced by each startFingerprintAuth call that finds enrolled fingerprints; onPause
     * dismisses it and sets it back to null.
     */
    private FingerprintAuthDialog fingerprintAuthHelper;
    /**
     * Reloaded from the "PREF_PIN_USE_FINGERPRINT" preference, default false, on every onResume.
     */
    boolean useFingerprint;
    private boolean hasFingerprintHardware = false;
    private boolean hasEnrolledFingerprints = false;
    /**
     * Incremented in onFailed and not reset in this class; from 5 on, startFingerprintAuth only
     * shows an error toast.
     */
    private int failedFingerprintAttempts = 0;
    /**
     * Read from the arguments in onCreateView; it stays 0, the new-PIN flow, when there are no
     * arguments.
     */
    private int pinType;
    /**
     * Null when the one-argument factory was used; it is passed as is in every HideThreadEvent.
     */
    private ThreadModel thread;

    /**
     * Called on each onResume. If a query throws, the exception is swallowed and the flags keep
     * what they held, which starts as false.
     */
    private void checkFingerprintSupport() {
        try {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(activity);
            hasFingerprintHardware = fingerprintManager.isHardwareDetected();
            hasEnrolledFingerprints = fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            // fingerprint stays unavailable
        }
    }

    /**
     * Builds the note as prefix, a space, then the link text, with only the link part clickable,
     * underlined and coloured. The space belongs to prefix, so it falls outside the span: a
     * 10-character prefix with its space and a 5-character link give a span from 10 to 15.
     */
    private void showForgetPinHint() {
        ClickableSpan clickLink = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Tapping the link opens SettingActivity with the "fragment" extra set to 24 and
                // "reset_pin" set to true.
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("fragment", 24);
                intent.putExtra("reset_pin", true);
                activity.startIntent(intent, true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        String prefix = activity.getString(R.string.des_forget_pin) + " ";
        String linkText = activity.getString(R.string.forget_pin_reset);
        String fullText = prefix + linkText;

        SpannableString spannable = new SpannableString(fullText);
        int start = prefix.length();
        int end = start + linkText.length();
        spannable.setSpan(clickLink, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(activity, R.color.bg_mocha)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        tvNotePin.setText(spannable);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the text
        // shows but does nothing.
        tvNotePin.setMovementMethod(LinkMovementMethod.getInstance());
        tvNotePin.setVisibility(View.VISIBLE);
    }


    /**
     * Nothing happens without hardware or with the preference off. manual is true only from the
     * icon tap, so a missing enrollment is reported by toast there, while the automatic start from
     * onResume stays silent.
     */
    private void startFingerprintAuth(boolean manual) {
        if (!hasFingerprintHardware || !useFingerprint) return;

        if (failedFingerprintAttempts >= 5) {
            activity.showToastOnUi(R.string.fingerprint_too_many_error);
        } else {
            if (hasEnrolledFingerprints) {
                fingerprintAuthHelper = new FingerprintAuthDialog(activity, this);
                fingerprintAuthHelper.showDialog();
            } else if (manual) {
                activity.showToastOnUi(R.string.fingerprint_need_register);
            }
        }
    }


    /**
     * With no "thread" key, getSerializable returns null in onCreateView and thread stays null.
     */
    public static PINSettingFragment newInstance(int type) {
        PINSettingFragment fragment = new PINSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_pin", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used by types 0, 2 and 3 so the thread travels with the event sent on success. The model must be
     * Serializable to go into the Bundle.
     */
    public static PINSettingFragment newInstance(int type, ThreadModel threadModel) {
        PINSettingFragment fragment = new PINSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_pin", type);
        bundle.putSerializable("thread", threadModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives the full entry from a delayed submit and dispatches on pinType; any type other than
     * 0 to 3 is ignored.
     */
    private void onPinEntered(String pin) {
        if (pinType == 0) {
            // set up a new PIN
            handleNewPin(pin);
        } else if (pinType == 2) {
            // verify the PIN to hide a thread
            // With no PIN stored, the default "" never matches a non-empty hash, so every entry
            // counts as wrong.
            String savedHash = app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
            // The stored value is passed to hashPin and the result is compared with it; an empty
            // result counts as a wrong PIN.
            String hashed = PinHasher.hashPin(pin, savedHash);

            if (TextUtils.isEmpty(hashed) || !hashed.equals(savedHash)) {
                showWrongPinHint();
                pinInput = new StringBuilder();
                return;
            }
            // The event is posted before finish, so subscribers get the thread even though this
            // screen closes.
            org.greenrobot.eventbus.EventBus.getDefault().post(new ThreadListFragment.HideThreadEvent(pinType, thread));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();

        } else if (pinType == 3) {
            // verify the PIN for the given thread
            String savedHash = app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
            String hashed = PinHasher.hashPin(pin, savedHash);

            if (TextUtils.isEmpty(hashed) || !hashed.equals(savedHash)) {
                // Only the type 3 branch shakes the screen, with vibration, before showing the
                // hint.
                ShakeHelper.shake(this, pinDialogOptions);
                showWrongPinHint();
                pinInput = new StringBuilder();
                return;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new ThreadListFragment.HideThreadEvent(pinType, thread));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();

        } else if (pinType == 1) {
            // change PIN: old PIN, new PIN, then confirmation
            if (pinStep == 0) {
                String saved = app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
                String hashed = PinHasher.hashPin(pin, saved);
                // An empty hash is shown as an undefined error, and pinStep stays 0 so the old PIN
                // can be entered again.
                if (TextUtils.isEmpty(hashed)) {
                    ToastUtil.showErrorToast(getContext(), getString(R.string.e601_error_but_undefined));
                    return;
                }
                // Only a match advances to step 1; a mismatch keeps step 0 and shows the retry
                // note.
                if (hashed.equals(saved)) {
                    pinStep++;
                    tvTitlePIN.setText(activity.getString(R.string.enter_new_pin));
                    tvNotePin.setText(activity.getString(R.string.des_note_pin));
                } else {
                    tvNotePin.setText(activity.getString(R.string.incorrect_re_enter_pin));
                }
                pinInput = new StringBuilder();

            } else if (pinStep == 1) {
                String saved = app.getPreferences().getString("PREF_PIN_HIDE_THREAD_CHAT", "");
                String hashed = PinHasher.hashPin(pin, saved);
                if (TextUtils.isEmpty(hashed)) {
                    ToastUtil.showErrorToast(getContext(), getString(R.string.e601_error_but_undefined));
                    return;
                }
                // Hashing the new entry against the stored value catches reuse: the current PIN is
                // rejected with a toast and the step stays 1.
                if (hashed.equals(saved)) {
                    ToastUtil.showErrorToast(getContext(), getString(R.string.msg_duplicate_pin));
                } else {
                    pinStep++;
                    newPin = pin;
                    // With this set, step 2 calls handleNewPin and goes straight to the comparison
                    // with newPin.
                    awaitingReenter = true;
                    tvTitlePIN.setText(R.string.reenter_new_pin);
                    tvNotePin.setText("");
                }
                pinInput = new StringBuilder();

            } else if (pinStep == 2) {
                handleNewPin(pin);
            }
        }
    }

    /**
     * Works in two passes: a call with awaitingReenter false stores pin in newPin, and the next
     * call compares against it. For type 0, 1234 then 1234 saves the hash, while 1234 then 1243
     * shows the retry title and keeps waiting for 1234, because newPin and awaitingReenter are
     * left unchanged.
     */
    private void handleNewPin(String pin) {
        if (awaitingReenter) {
            if (pin.equals(newPin)) {
                // Hashed with null in place of a stored value, because this call creates the
                // stored value; only the hash is saved.
                String hashed = PinHasher.hashPin(pin, null);
                // apply() writes to disk in the background, but later reads in this process
                // already see the new hash.
                app.getPreferences().edit().putString("PREF_PIN_HIDE_THREAD_CHAT", hashed).apply();

                // Type 1 returns to the previous screen with a success toast; type 0 finishes like
                // a verified entry, with the event and RESULT_OK.
                if (pinType == 1) {
                    ToastUtil.showSuccessToast(getContext(), getString(R.string.msg_change_pin_success));
                    activity.onBackPressed();
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ThreadListFragment.HideThreadEvent(pinType, thread));
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

            } else {
                tvTitlePIN.setText(activity.getString(R.string.incorrect_re_enter_pin));
                pinInput = new StringBuilder();
            }
        } else {
            newPin = pin;
            awaitingReenter = true;
            tvTitlePIN.setText(activity.getString(R.string.reenter_new_pin));
            tvNotePin.setText("");
            pinInput = new StringBuilder();
        }
    }

    /**
     * Uses the same layout and link as showForgetPinHint with the wrong-PIN text as prefix,
     * replacing whatever note was shown.
     */
    private void showWrongPinHint() {
        ClickableSpan clickLink = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(activity, SettingActivity.class);
                intent.putExtra("fragment", 24);
                intent.putExtra("reset_pin", true);
                activity.startIntent(intent, true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        String prefix = activity.getString(R.string.enter_wrong_pin) + " ";
        String linkText = activity.getString(R.string.forget_pin_reset);
        String fullText = prefix + linkText;

        SpannableString spannable = new SpannableString(fullText);
        int start = prefix.length();
        int end = start + linkText.length();
        spannable.setSpan(clickLink, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(activity, R.color.bg_mocha)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        tvNotePin.setText(spannable);
        tvNotePin.setMovementMethod(LinkMovementMethod.getInstance());
        tvNotePin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity and app are set here, before any view work, and later methods use them without
        // null checks; the cast throws if the host is not a BaseSlidingFragmentActivity.
        activity = (BaseSlidingFragmentActivity) getActivity();
        if (activity == null) return;
        app = (ApplicationController) activity.getApplication();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Asks for the keyboard to open and the layout not to move while it is shown;
            // onDestroyView switches the window back to adjust-resize.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin_setting_v5, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        if (getArguments() != null) {
            pinType = getArguments().getInt("type_pin");
            thread = (ThreadModel) getArguments().getSerializable("thread");
        }

        // The feature flag only sets the starting visibility; onResume sets it again from the type
        // and the preference each time.
        if (!AppConstants.Features.fingerprintEnabled) {
            ivUseFingerprint.setVisibility(View.GONE);
        } else {
            ivUseFingerprint.setVisibility(View.VISIBLE);
        }

        // Opens the keyboard on the PIN view so digits can be typed without a tap.
        KeyboardUtils.showKeyboard(getActivity(), viewPIN);

        pinDialogOptions = new ShakeHelper.ShakeOptions.Builder(activity)
                .setAmplitudeY(0)
                .setVibrate(true)
                .build();

        switch (pinType) {
            case 0:
                tvTitlePIN.setText(activity.getString(R.string.enter_new_pin));
                tvNotePin.setText(activity.getString(R.string.des_note_pin));
                break;

            case 2:
            case 3:
                // The toolbar shows the thread name only for a thread whose type is 0; otherwise,
                // or when thread is null, it shows the generic prompt.
                String titleToolbar = (thread != null && thread.getThreadType() == 0) ?
                        thread.getThreadName() : activity.getString(R.string.enter_pin);
                tvTitleToolbar.setText(titleToolbar);
                tvTitlePIN.setText(R.string.enter_pin);
                tvNotePin.setVisibility(View.VISIBLE);
                showForgetPinHint();
                break;

            case 1:
                tvTitlePIN.setText(activity.getString(R.string.enter_old_pin));
                break;
        }

        viewPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length equal to the item count marks a full entry, and the submit runs 300 ms
                // later. Any other length clears pinSubmitted, so a later full entry can be queued
                // again.
                if (s != null && s.length() == viewPIN.getItemCount()) {
                    pinSubmitted = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been destroyed during the delay, and the bound
                            // views are null by then.
                            if (getView() == null) return;
                            viewPIN.finishInput();
                            // toString is taken when the runnable runs, not when the text changed.
                            onPinEntered(s.toString());
                        }
                    }, 300);
                } else {
                    pinSubmitted = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        viewPIN.setOnEditorActionListener((v, actionId, event) -> {
            // Action 6 is IME_ACTION_DONE. Done with a full PIN posts the same delayed submit,
            // unless this entry has already been queued.
            if (actionId == EditorInfo.IME_ACTION_DONE && !pinSubmitted && viewPIN.getText().length() == viewPIN.getItemCount()) {
                pinSubmitted = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) return;
                        viewPIN.finishInput();
                        onPinEntered(viewPIN.getText().toString());
                    }
                }, 300);
            }

            // Returning true consumes every editor action, including Done on a short entry.
            return true;
        });

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound views are null, which is why the delayed submits check
        // getView and the fingerprint callbacks check tvNotePin.
        unbinder.unbind();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog from outliving the visible screen; onResume may open a
        // new one.
        if (fingerprintAuthHelper != null) {
            fingerprintAuthHelper.dismissDialog();
            fingerprintAuthHelper = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        useFingerprint = app.getPreferences().getBoolean("PREF_PIN_USE_FINGERPRINT", false);
        checkFingerprintSupport();
        // Only types 2 and 3 start fingerprint automatically, and only they show the icon, and
        // only when the preference is on.
        if (pinType == 3 || pinType == 2) {
            startFingerprintAuth(false);
            if (useFingerprint) {
                ivUseFingerprint.setVisibility(View.VISIBLE);
            } else {
                ivUseFingerprint.setVisibility(View.GONE);
            }
        } else {
            ivUseFingerprint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        if (vibrator != null) {
            // Pattern: no delay, 50 ms on, 250 ms off; -1 means the pattern is not repeated.
            vibrator.vibrate(new long[]{0L, 50L, 250L}, -1);
        }
        if (fingerprintAuthHelper != null) {
            fingerprintAuthHelper.dismissDialog();
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new ThreadListFragment.HideThreadEvent(pinType, thread));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(int errorCode, CharSequence errString) {
        if (fingerprintAuthHelper != null) {
            fingerprintAuthHelper.dismissDialog();
        }
        if (tvNotePin != null) {
            // Shows the system's error text in the note, replacing any hint.
            tvNotePin.setText(errString);
        }
    }

    @Override
    public void onHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onFailed() {
        if (vibrator != null) {
            // Two 50 ms pulses set a failed match apart from the single pulse on success.
            vibrator.vibrate(new long[]{0L, 50L, 250L, 50L, 250L}, -1);
        }

        failedFingerprintAttempts++;
        // The fifth failed match dismisses the dialog and replaces the note with the
        // too-many-attempts message.
        if (failedFingerprintAttempts >= 5) {
            if (fingerprintAuthHelper != null) {
                fingerprintAuthHelper.dismissDialog();
            }
            if (tvNotePin != null) {
                tvNotePin.setText(R.string.fingerprint_too_many_error);
            }
        }
    }

    @OnClick({R.id.icBackToolbar, R.id.ivUseFingerprint})
    public void onViewClicked(View view) {
        // Both views share this handler and are told apart by id.
        switch (view.getId()) {
            case R.id.icBackToolbar:
                getActivity().onBackPressed();
                break;
            case R.id.ivUseFingerprint:
                startFingerprintAuth(true);
                break;
        }
    }
}
