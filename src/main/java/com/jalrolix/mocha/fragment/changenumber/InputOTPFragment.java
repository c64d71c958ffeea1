/*
 * Shows the number being verified, runs a 60-second countdown before offering a resend link, and
 * collects a six-digit OTP that is either typed or delivered by MySMSBroadcastReceiver. A complete
 * PIN is stored and control passes to the activity's submitChangeNumber. The resend link opens a
 * confirmation popup whose positive action, matched by action id 129, asks the activity for a new
 * OTP. SMS codes and popup results reach the fragment only between onResume and onPause. One
 * Handler drives the countdown and is cleared when an SMS code arrives and in onDestroy.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.MySMSBroadcastReceiver;
import com.jalrolix.mocha.ui.view.PinEntryEditText;
import com.jalrolix.mocha35.R;

import app.callbacks.ViewItemListener;
import app.helper.ContactManager;
import app.helper.KeyboardUtils;
import app.helper.PopupManager;

public class InputOTPFragment extends Fragment implements ViewItemListener, MySMSBroadcastReceiver.OtpReceiveListener {

    @BindView(R.id.tvDesInfo)
    TextView tvDesInfo;

    @BindView(R.id.tvNumber)
    TextView tvNumber;

    @BindView(R.id.password_note_sms)
    TextView passwordNoteSms;

    @BindView(R.id.txt_pin_entry)
    PinEntryEditText txtPinEntry;

    Unbinder unbinder;
    private Resources resources;
    private ApplicationController appController;
    /**
     * Set to this while resumed and to null otherwise; it is passed to the resend popup as its
     * result listener.
     */
    private ViewItemListener dialogListener;
    private ChangeNumberActivity activity;
    private Handler handler;
    /**
     * Overwritten by a complete PIN entry, by an SMS code and by getOtpCode.
     */
    private String otpCode;
    private long countdownMillis;
    /**
     * Both span bounds are replaced in setupResendLink before they are used.
     */
    private int spanStart = 85;
    private int spanEnd = 0;

    /**
     * A number that parses as valid is shown as "(+" country code ") " national number; for
     * example, 44 and 7700900123 give "(+44) 7700900123". Otherwise the raw entered text is shown.
     * The description text is chosen by response code 200, 201 or 202, and any other code leaves
     * the layout's text in place.
     */
    private void showPhoneInfo() {
        PhoneNumberUtil phoneUtil = appController.getPhoneNumberUtil();
        Phonenumber.PhoneNumber parsedPhoneNumber = ContactManager.getInstance().parsePhoneNumber(phoneUtil, activity.getNewNumber(), activity.getCountryCode());
        StringBuilder sb = new StringBuilder();
        if (ContactManager.getInstance().isValidPhoneNumber(phoneUtil, parsedPhoneNumber)) {
            sb.append("(+").append(parsedPhoneNumber.getCountryCode()).append(") ").append(parsedPhoneNumber.getNationalNumber());
            tvNumber.setText(sb.toString());
        } else {
            tvNumber.setText(activity.getNewNumber());
        }

        int responseCode = activity.getResponseCode();
        if (responseCode == 200) {
            tvDesInfo.setText(resources.getString(R.string.login_header_notice_2));
        } else if (responseCode == 201) {
            tvDesInfo.setText(String.format(resources.getString(R.string.msg_gen_otp_code_201), activity.getNewNumber()));
        } else if (responseCode == 202) {
            tvDesInfo.setText(String.format(resources.getString(R.string.msg_gen_otp_code_202), activity.getNewNumber()));
        }

    }

    public static InputOTPFragment newInstance() {
        InputOTPFragment fragment = new InputOTPFragment();
        return fragment;
    }


    private void setupPinEntry() {
        txtPinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // Only a six-character PIN is accepted; any other length is ignored.
                if (str.toString().length() == 6) {
                    otpCode = str.toString();
                    activity.submitChangeNumber();
                }
            }
        });
    }

    private void setupResendLink() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                onResendClicked();
            }

            public void updateDrawState(TextPaint ds) {
                // The underline is removed; the red ForegroundColorSpan alone marks the link.
                ds.setUnderlineText(false);
            }
        };
        // The count is formatted as "0" and a space is appended, so the span starting at
        // firstPart's length covers exactly the request-again text. For example, a 25-character
        // first part and a 13-character link give span 25..38.
        String firstPart = String.format(resources.getString(R.string.login_sms_notice), "0") + " ";
        String noticeText = firstPart + resources.getString(R.string.request_again);
        SpannableString ss = new SpannableString(noticeText);
        spanStart = firstPart.length();
        spanEnd = noticeText.length();
        ss.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordNoteSms.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        passwordNoteSms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onResendClicked() {
        String title_ok = resources.getString(R.string.ok);
        String title_cancel = resources.getString(R.string.cancel);
        String title = resources.getString(R.string.title_confirm_resend_code);
        // Uses the number exactly as shown in tvNumber, so it is the formatted form when parsing
        // succeeded.
        String message = String.format(resources.getString(R.string.msg_confirm_resend_code), tvNumber.getText().toString());
        // 129 is the action id that onViewClick matches to trigger the resend.
        PopupManager.getInstance().showAlertDialog(activity, title, message, title_ok, title_cancel, dialogListener, null, 129);
    }

    /**
     * The text shows 60 at once. Each tick subtracts 1000 ms, so the first tick gives 59000 and
     * shows 59; the sixtieth tick reaches 0, builds the resend link and stops rescheduling.
     */
    private void startCountdown() {
        countdownMillis = 60000;
        String text = String.format(resources.getString(R.string.login_sms_notice), 60) + " " + resources.getString(R.string.request_again);
        passwordNoteSms.setText(text);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownMillis -= 1000;
                int secondsRemaining = (int) (countdownMillis / 1000.0);
                String text = String.format(resources.getString(R.string.login_sms_notice), secondsRemaining) + " " + resources.getString(R.string.request_again);
                // After onDestroyView the unbind nulls this field, so a pending tick ends the
                // chain without rescheduling.
                if (passwordNoteSms != null) {
                    passwordNoteSms.setText(text);
                    if (secondsRemaining == 0) {
                        setupResendLink();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ChangeNumberActivity) getActivity();
        appController = (ApplicationController) activity.getApplication();
        resources = appController.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_otp_change_number, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Created during onCreateView, so it posts the countdown ticks back to this thread's
        // looper.
        handler = new Handler();
        setupPinEntry();
        startCountdown();
        showPhoneInfo();
        // The SMS OTP observer is registered each time the view is created.
        appController.registerSmsOtpObserver();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops pending countdown ticks so they do not run after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public boolean onBackPressed() {
        return true;
    }

    /** A code read by the SMS retriever may fill the PIN field. */
    @Override
    public boolean canAutoFill() {
        return true;
    }

    @Override
    public void onViewClick(View view, Object entry, int actionId) {
        // Only the resend popup's id 129 requests a new OTP, passing false.
        if(actionId == 129){
            activity.requestOtp(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, popup results, SMS codes and the keyboard are all released.
        dialogListener = null;
        MySMSBroadcastReceiver.removeListener(this);
        KeyboardUtils.hideKeyboard(txtPinEntry, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogListener = this;
        MySMSBroadcastReceiver.addListener(this);
    }

    /**
     * Reads the trimmed PIN field and stores it; the view must still be bound.
     */
    public String getOtpCode() {
        otpCode = txtPinEntry.getText().toString().trim();
        return otpCode;
    }

    @Override
    public boolean onSmsCode(String otp) {
        otpCode = otp;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtPinEntry.setText(otpCode);
                handler.removeCallbacksAndMessages(null);
            }
        });

        return true;
    }
}
