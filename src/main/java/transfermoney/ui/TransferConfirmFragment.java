/*
 * Second step of a money transfer: it shows the amount and recipient, takes the OTP and confirms
 * the payment using the request id from the OTP step. readArguments loads the request id, number
 * and both amount forms from the fragment arguments, or from saved state when there are none, and
 * then fills the confirmation text. The OTP can be typed or filled from an incoming SMS. The SMS
 * listener and a main-thread Handler are set in onResume and cleared in onPause. The confirm click
 * sends requestId and otp to LixiPaymentService, which calls back onConfirmed or onError.
 */
package transfermoney.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.message.LixiPaymentService;
import app.message.MessageManager;

import com.jalrolix.mocha.activity.TransferMoneyActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.MySMSBroadcastReceiver;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import app.helper.KeyboardUtils;

/**
 * Receives both the payment confirmation result and OTP codes read from SMS.
 */
public class TransferConfirmFragment extends Fragment implements LixiPaymentService.ConfirmCallback, MySMSBroadcastReceiver.OtpReceiveListener {
    private TextView confirmText;
    private Button confirmButton;
    private EditText otpInput;
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private Resources resources;

    private LixiPaymentService controller;
    private TransferMoneyActivity activity;
    private ApplicationController application;
    private MessageManager contactBusiness;
    /**
     * Trimmed OTP text, refreshed on every edit of the field and sent on confirm.
     */
    private String otp;
    /**
     * Payment request id returned by the OTP step. It ties this confirmation to that request.
     */
    private String requestId;
    private long moneyAmount;
    /**
     * Amount as it was displayed on the amount screen, grouping separators included. It is used in
     * the confirmation text and in the payment message.
     */
    private String moneyAmountString;
    private String phoneNumber;

    /**
     * Main-thread handler, assigned in onResume and set to null in onPause.
     */
    private Handler handler;

    public TransferConfirmFragment() {
    }

    @Override
    public boolean canAutoFill() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        if(activity instanceof Activity){
        this.activity = (TransferMoneyActivity) activity;
            application = (ApplicationController) this.activity.getApplication();
            controller = LixiPaymentService.getInstance(application);
            contactBusiness = application.getMessageManager();
            resources = this.activity.getResources();
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View confirmContainer = inflater.inflate(R.layout.fragment_money_confirm, container, false);
        bindViews(confirmContainer);
        setupListeners();

        // Passing savedInstanceState lets the values be restored when the fragment has no
        // arguments.
        readArguments(savedInstanceState);

        // Registers the application's SMS OTP observer each time the view is created.
        application.registerSmsOtpObserver();

        return confirmContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with addListener in onResume.
        MySMSBroadcastReceiver.removeListener(this);

        handler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MySMSBroadcastReceiver.addListener(this);

        handler = new Handler();
    }

    // Keep some instance variables
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as newInstance, so readArguments reads either bundle the same way.
        outState.putString("requestId", requestId);
        outState.putString("PHONE_NUMBER", phoneNumber);
        outState.putLong("MONEY_AMOUNT", moneyAmount);
        outState.putString("MONEY_AMOUNT_STRING", moneyAmountString);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onError(String message) {
        activity.dismissProgress();
        activity.showDialogMessage(message, "");
        // Passes the error label, with the transfer-money category and interaction action, to the
        // activity.
        activity.setLocalConfig(R.string.ga_category_transfer_money, R.string.ga_action_interaction, R.string.ga_label_error);
    }

    @Override
    public void onConfirmed(String transactionId, String requestId) {
        activity.dismissProgress();

        // A payment message is sent only when the number is non-empty and a message thread already
        // exists for it. Otherwise the transfer still completes as a success, without a message.
        if (!TextUtils.isEmpty(phoneNumber)) {
            ThreadModel mThread = contactBusiness.getThreadByNumber(phoneNumber);
            String senderNumber = application.getAccountManager().getPhoneNumber();
            if (mThread != null) {
                // The message carries the sender and recipient numbers, the displayed amount text
                // and both ids.
                controller.sendPaymentMessage(
                        mThread,
                        senderNumber,
                        phoneNumber,
                        moneyAmountString,
                        requestId,
                        transactionId
                );
            }
        }

        activity.setLocalConfig(R.string.ga_category_transfer_money, R.string.ga_action_interaction, R.string.ga_label_success);

        // Leaves this screen through back navigation, then shows the success toast.
        activity.onBackPressed();
        activity.showToastOnUi(R.string.transfer_money_success);
    }

    /**
     * @param realName Tên của người nhận tiền
     */
    private void setAuthTitle(String realName) {
        String servicePrompt = resources.getString(R.string.authentication);
        titleView.setText(servicePrompt);
        moreButton.setVisibility(View.GONE);
    }

    private void bindViews(View root) {
        confirmText = root.findViewById(R.id.confirm_text);
        otpInput = (EditText) root
                .findViewById(R.id.otp_input);
        confirmButton = root.findViewById(com.jalrolix.mocha35.R.id.confirm_button);

        View toolBarView = activity.getToolBar3();

        titleView = (EllipsisTextView) toolBarView.findViewById(R.id.ab_title);
        moreButton = toolBarView.findViewById(R.id.ab_more_btn);
        backButton = toolBarView.findViewById(R.id.ab_back_btn);

        // Focus is deferred by 150 ms through the view's message queue.
        otpInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                otpInput.requestFocus();
            }
        }, 150);

        KeyboardUtils.setupUI(root, activity);

    }

    private void setupListeners() {
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-reads and trims the field. The confirm button is enabled exactly
                // when the trimmed code is non-empty, so whitespace alone keeps it disabled.
                otp = otpInput.getText().toString().trim();
                confirmButton.setEnabled(!TextUtils.isEmpty(otp));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress stays up until onConfirmed or onError dismisses it. The stored
                // requestId is sent with the current otp value.
                activity.showProgress("", R.string.processing);
                controller.confirmPayment(TransferConfirmFragment.this, requestId, otp);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving, so it does not stay open over the previous
                // screen.
                KeyboardUtils.hideKeyboard(otpInput, activity);
                activity.onBackPressed();
            }
        });

    }

    /**
     * Packs the four values under the same keys that readArguments and onSaveInstanceState use.
     */
    public static TransferConfirmFragment newInstance(final String requestId, final String phoneNumber, final long amount, final String amountString) {
        TransferConfirmFragment moneyConfirmFragment = new TransferConfirmFragment();
        Bundle args = new Bundle();
        args.putString("requestId", requestId);
        args.putString("PHONE_NUMBER", phoneNumber);
        args.putLong("MONEY_AMOUNT", amount);
        args.putString("MONEY_AMOUNT_STRING", amountString);

        moneyConfirmFragment.setArguments(args);

        return moneyConfirmFragment;
    }

    private void readArguments(Bundle bundle) {
        // Arguments take precedence, and the saved bundle is read only when there are none. A
        // missing amount key reads as 0 and a missing string reads as null.
        Bundle args = getArguments();
        if (args != null) {
            requestId = args.getString("requestId");
            phoneNumber = args.getString("PHONE_NUMBER");
            moneyAmount = args.getLong("MONEY_AMOUNT");
            moneyAmountString = args.getString("MONEY_AMOUNT_STRING");
        } else if (bundle != null) {
            requestId = bundle.getString("requestId");
            phoneNumber = bundle.getString("PHONE_NUMBER");
            moneyAmount = bundle.getLong("MONEY_AMOUNT");
            moneyAmountString = bundle.getString("MONEY_AMOUNT_STRING");
        }

        // The displayed amount, contact name and number fill the confirm_transfer_money format
        // string in that order.
        String realName = contactBusiness.getContactName(phoneNumber);
        confirmText.setText(String.format(application.getString(R.string.confirm_transfer_money),
                moneyAmountString, realName, phoneNumber));
        setAuthTitle(realName);
    }

    @Override
    public boolean onSmsCode(final String otp) {
        // post to main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setting the text also runs the TextWatcher, which stores the code in otp and
                // enables the confirm button. The cursor is then moved to the end of the code.
                if (otpInput != null) {
                    otpInput.setText(otp);
                    otpInput.setSelection(otp.length());
                }
            }
        });

        // Returns true whether or not the field still exists when the posted update runs.
        return true;
    }
}
