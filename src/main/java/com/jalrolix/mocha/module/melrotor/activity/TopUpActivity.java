/*
 * Runs a top-up screen where the user enters a card code and a captcha, and the code submits them
 * as a payment for the current account's number. Startup binds the views, fills the receiver label
 * and wires the listeners, then fetches a captcha from MelroTorApi. The captcha's image url is
 * shown through ImageLoader, and its sid is sent with the payment. Two flags hold the shared
 * state: isRequesting blocks overlapping captcha fetches, and captchaReady gates both the refresh
 * button and submission until the current image has finished loading or failed. Every submission
 * ends by fetching a new captcha.
 */
package com.jalrolix.mocha.module.melrotor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.common.imageutil.ImageLoader;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.callbacks.DebouncedClickListener;

import app.helper.MoneyFormatter;
import app.helper.KeyboardUtils;

import app.response.CaptchaInfo;

import melrotor.api.DataCallback;
import melrotor.api.MelroTorApi;

/**
 * Screen activity; its view fields are filled by ButterKnife through TopUpActivity_ViewBinding, so
 * they must stay non-private.
 */
public class TopUpActivity extends BaseSlidingFragmentActivity {

    private final String TAG = "TopUpActivity";

    @BindView(R.id.text_input_card_code)
    TextInputLayout textInputCardCode;
    @BindView(R.id.text_input_captcha)
    TextInputLayout textInputCaptcha;
    @BindView(R.id.loading_captcha)
    View loadingCaptcha;
    @BindView(R.id.iv_captcha)
    ImageView ivCaptcha;
    @BindView(R.id.iv_renew_captcha)
    View ivRenewCaptcha;
    @BindView(R.id.button_submit)
    View btnSubmit;
    @BindView(R.id.button_back)
    View btnBack;
    @BindView(R.id.tv_receiver_number)
    TextView tvReceiverNumber;
    @BindView(R.id.layout_root)
    View viewRoot;

    /**
     * Created on first use by getTopUpApi and reused for every captcha fetch and payment.
     */
    private MelroTorApi topUpApi;

    /**
     * Captcha returned by the server (image url and id)
     */
    private CaptchaInfo captchaInfo;

    /**
     * receiverName is set only when receiverNumber is non-blank, so the label never shows a name
     * without a number.
     */
    private String receiverName = "", receiverNumber = "";
    /**
     * True from the start of requestCaptcha until that fetch's onComplete; while it is true,
     * further requestCaptcha calls return at once.
     */
    private boolean isRequesting = false;

    private EditText editTextCaptcha;
    private EditText editTextCardCode;

    /**
     * Set false when a captcha fetch starts, and true once the image load finishes, fails, or is
     * skipped because the url is empty.
     */
    private boolean captchaReady = false;// avoid clicking loading refresh

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_mvt);

        // Binding must come before initViews, which reads the bound views.
        ButterKnife.bind(this);
        initViews();
        requestCaptcha();

        // Delay 300ms to show keyboard
        Handler handler = new Handler();
        // The card code field is focused with the keyboard shown 300 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editTextCaptcha != null) {
                    KeyboardUtils.showKeyboard(TopUpActivity.this, editTextCardCode);
                }
            }
        }, 300);
    }

    /**
     * Runs from requestCaptcha's onComplete and shows whatever captchaInfo holds at that point, so
     * a fetch without a result leaves the previous captcha in use. A null info or an empty url
     * shows a white placeholder and marks the captcha ready at once. Otherwise the spinner stays
     * up until the loader reports success or failure.
     */
    private void loadCaptcha() {

        String url = "";
        if (captchaInfo != null) {
            url = captchaInfo.getUrl();
        }

        if (ivCaptcha != null) {
            // requestCaptcha made the image INVISIBLE, so it is shown again here in both branches.
            ivCaptcha.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(url)) {
            if (loadingCaptcha != null) {
                loadingCaptcha.setVisibility(View.GONE);
            }
            ImageLoader.loadResourceImage(ivCaptcha, R.color.white);
            captchaReady = true;
        } else {

            if (loadingCaptcha != null) {
                loadingCaptcha.setVisibility(View.VISIBLE);
            }

            final String captchaUrl = url;
            ImageLoader.loadImageWithListener(ivCaptcha, url, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    LogHelper.logDebug(TAG, "onLoadFailed displayCaptcha: " + captchaUrl);
                    if (loadingCaptcha != null) {
                        loadingCaptcha.setVisibility(View.GONE);
                    }
                    captchaReady = true;
                    // Returning false leaves the loader's normal failure handling in place, and
                    // only the spinner and the flag are changed here.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    LogHelper.logDebug(TAG, "onResourceReady displayCaptcha: " + captchaUrl);
                    if (loadingCaptcha != null) {
                        loadingCaptcha.setVisibility(View.GONE);
                    }
                    captchaReady = true;
                    return false;
                }
            });

        }
    }

    private void focusEditText(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Lazily creates the single MelroTorApi instance for this activity.
     */
    private MelroTorApi getTopUpApi() {

        if (topUpApi == null) {
            topUpApi = new MelroTorApi();
        }
        return topUpApi;
    }

    /**
     * With an empty number this returns "". With an empty name it returns the formatted number
     * alone. For number N and name X it returns format(N) + " (X)".
     */
    private String buildReceiverText(String name, String number) {

        if (TextUtils.isEmpty(number)) {
            return "";
        }

        if (TextUtils.isEmpty(name)) {
            return MoneyFormatter.format(number);
        }

        return (MoneyFormatter.format(number) + " (" + name + ")").trim();
    }


    /**
     * Returns "" for a null field, so callers can test emptiness without null checks.
     */
    private String getTrimmedText(EditText editText) {
        if (editText != null) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Skipped while the activity is finishing.
     */
    private void hideKeyboard(EditText editText) {
        if (!isFinishing()) {
            KeyboardUtils.hideKeyboard(editText, TopUpActivity.this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        // The receiver is always the account's current number, and this screen offers no other way
        // to change it.
        receiverNumber = ApplicationController.getInstance().getAccountManager().getCurrentNumber();
        if (AppUtils.isNotBlank(receiverNumber)) {
            receiverName = getString(R.string.you);
        }

        if (viewRoot != null) {
            KeyboardUtils.setupTouchToHideKeyboard(viewRoot, TopUpActivity.this);
        }

        if (tvReceiverNumber != null) {
            tvReceiverNumber.setText(getString(R.string.receiver_number, buildReceiverText(receiverName, receiverNumber)));
        }

        if (textInputCardCode != null) {
            editTextCardCode = textInputCardCode.getEditText();
        }

        if (textInputCaptcha != null) {
            editTextCaptcha = textInputCaptcha.getEditText();
        }

        // These three buttons are used without null checks because the binding requires the views.
        btnBack.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                submitTopUp();
            }
        });

        ivRenewCaptcha.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Taps are ignored while a captcha is being fetched or its image is still loading.
                if (captchaReady) {
                    requestCaptcha();
                }
            }
        });

        // editorListener
        if (editTextCaptcha != null) {
            editTextCaptcha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // The Done action on the captcha field submits directly. Returning false still
                    // lets the default editor action run.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(editTextCaptcha);
                        submitTopUp();
                    }
                    return false;
                }
            });
        }

    }

    /**
     * The old image is cleared and hidden and the spinner is shown before the fetch, so a stale
     * captcha is never shown next to a new sid.
     */
    private void requestCaptcha() {
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        captchaReady = false;

        if (loadingCaptcha != null) {
            loadingCaptcha.setVisibility(View.VISIBLE);
        }

        if (ivCaptcha != null) {
            ivCaptcha.setVisibility(View.INVISIBLE);
        }

        ImageLoader.loadResourceImage(ivCaptcha, R.color.white);

        getTopUpApi().getCaptcha(new DataCallback<CaptchaInfo>() {
            @Override
            public void onResult(String message, CaptchaInfo data) {
                captchaInfo = data;
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onComplete() {
                // Runs after a result or an error. It clears the guard before loadCaptcha, so the
                // refresh is possible again once the image settles. onError does nothing of its
                // own.
                isRequesting = false;
                loadCaptcha();
            }
        });
    }

    /**
     * Checks the card code first, then the captcha. The first empty field gets a toast and focus,
     * and nothing is sent.
     */
    private void submitTopUp() {

        String pin = getTrimmedText(editTextCardCode);
        String captcha = getTrimmedText(editTextCaptcha);

        if (TextUtils.isEmpty(pin)) {
            showToastOnUi(R.string.msg_enter_pincode);
            focusEditText(editTextCardCode);
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            showToastOnUi(R.string.msg_enter_captcha);
            focusEditText(editTextCaptcha);
            return;
        }

        // If the captcha is still loading, or no captcha info has been received, the tap does
        // nothing and shows no message.
        if (captchaReady && captchaInfo != null) {
            showProgress("", R.string.processing);
            getTopUpApi().submitPayment(pin, captcha, captchaInfo.getSid(), receiverNumber, new DataCallback<Boolean>() {
                @Override
                public void onResult(String message, Boolean data) {

                    // Both fields are cleared only when the result is true, but the server message
                    // is shown either way.
                    if (data) {
                        if (editTextCaptcha != null) {
                            editTextCaptcha.setText("");
                        }

                        if (editTextCardCode != null) {
                            editTextCardCode.setText("");
                        }
                    }

                    dismissProgress();
                    showToastAlert(message);
                }

                @Override
                public void onError(String error) {
                    showToastAlert(error);
                    dismissProgress();
                }

                @Override
                public void onComplete() {
                    // A new captcha is fetched after every submission, which disables submit and
                    // refresh again until its image has loaded.
                    requestCaptcha();
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 with RESULT_OK is handled. A non-blank RESULT_SCAN_QR extra replaces
        // the card code text.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            if (data != null) {
                String result = data.getStringExtra("RESULT_SCAN_QR");
                if (AppUtils.isNotBlank(result) && editTextCardCode != null) {
                    editTextCardCode.setText(result);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
