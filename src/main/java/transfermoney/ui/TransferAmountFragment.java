/*
 * Collects the amount to send to one phone number, asks the payment service for an OTP, and on
 * success hands off to the confirmation step. The recipient number arrives in the arguments built
 * by newInstance and is read in setupContent. onCreateView binds this fragment's views and the
 * host activity's toolbar, wires the send and back buttons, then fills the texts. The send click
 * parses and validates the amount, shows progress and calls requestOtp with this fragment as the
 * callback, and onSuccess or onError later dismisses that progress. onAttach must run first, since
 * it sets the activity, resources and controller used throughout.
 */
package transfermoney.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.message.LixiPaymentService;

import com.jalrolix.mocha.activity.TransferMoneyActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ThousandsTextWatcher;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;

import app.helper.PopupManager;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;

/**
 * Serves both as the refresh listener, where onDataLoaded rebuilds the texts, and as the OTP
 * request callback that receives onSuccess or onError from LixiPaymentService.
 */
public class TransferAmountFragment extends Fragment implements RefreshListener, LixiPaymentService.OtpCallback {
    private static final String TAG = "TransferAmountFragment";

    private EditText amountInput;
    private ImageView backButton;
    private EllipsisTextView titleView;
    private Resources resources;
    private ImageView moreButton;
    private Button sendButton;
    private TextView noteTextFirst;
    private TextView noteTextSecond;

    private TransferMoneyActivity activity;
    private ApplicationController application;
    private LixiPaymentService controller;

    /**
     * Last amount parsed from the field on send. It is kept as a field so that onSuccess can
     * forward the same value once the OTP request returns.
     */
    private long amount;
    /**
     * Recipient number, read from the arguments in setupContent and saved to the instance state
     * under the same PHONE_NUMBER key.
     */
    private String phoneNumber;

    /**
     * Contact name looked up for phoneNumber through the message manager and inserted into the
     * prompt text.
     */
    private String formattedPhone;

    public TransferAmountFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the saved number replaces the one setupContent read
        // from the arguments, although the texts already shown were built from that earlier value.
        if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("PHONE_NUMBER");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast means the host must be a TransferMoneyActivity. The shared LixiPaymentService
        // instance is obtained once here and reused for every send.
        if (activity instanceof Activity) {
            this.activity = (TransferMoneyActivity) activity;
            application = (ApplicationController) this.activity.getApplication();
            resources = this.activity.getResources();
            controller = LixiPaymentService.getInstance(application);
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transfer_money, container, false);

        application = (ApplicationController) activity.getApplicationContext();
        bindViews(root, inflater, container);

        // Set up action listeners
        setupListeners();

        // Initialize views with values
        setupContent(savedInstanceState);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called for a failed OTP request, and also directly for an amount that cannot be parsed. It
     * closes the progress started on send and shows the message.
     */
    @Override
    public void onError(String message) {
        activity.dismissProgress();
        activity.showDialogMessage(message, "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Keep some instance variables
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("PHONE_NUMBER", phoneNumber);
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

    /**
     * The amount text is read as currently displayed, grouping separators included, and is passed
     * alongside the parsed long amount, the request id and the number to the confirmation screen.
     */
    @Override
    public void onSuccess(String requestId) {
        activity.dismissProgress();
        KeyboardUtils.hideKeyboard(amountInput, activity);
        final String moneyAmt = amountInput.getText().toString();

        // Switch to confirmation fragment
        activity.showMoneyFragment(requestId, phoneNumber, amount, moneyAmt);
    }

    private void setHeader() {
        titleView.setText(R.string.transfer_money_subscribe);
        moreButton.setVisibility(View.GONE);
    }

    private void bindViews(View root, LayoutInflater inflater, ViewGroup container) {
        amountInput = root.findViewById(R.id.money_amount_content);
        sendButton = root.findViewById(R.id.btn_transfer_money);

        // get header toolbar
        View toolBarView = activity.getToolBar3();

        titleView = toolBarView.findViewById(R.id.ab_title);
        moreButton = toolBarView.findViewById(R.id.ab_more_btn);
        backButton = toolBarView.findViewById(R.id.ab_back_btn);

        noteTextFirst = root.findViewById(R.id.text_note_enter_money);
        noteTextSecond = root.findViewById(R.id.text_note_enter_money_2);

        // Inserts grouping separators while typing, so the field text is not a plain number and
        // must be parsed through MoneyFormatter.parseAmount.
        amountInput.addTextChangedListener(new ThousandsTextWatcher(amountInput));

        // Places the cursor after any text already in the field.
        String amountText = amountInput.getText().toString();
        if (!TextUtils.isEmpty(amountText)) {
            amountInput.setSelection(amountText.length());
        }

        // Focus is deferred by 150 ms through the view's message queue rather than requested at
        // once.
        amountInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                amountInput.requestFocus();
            }
        }, 150);

        KeyboardUtils.setupUI(root, activity);

    }

    /**
     * savedInstanceState is not read here. The number comes only from the arguments, and
     * onDataLoaded calls this with null to rebuild the header and prompt.
     */
    private void setupContent(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("PHONE_NUMBER");
        }

        setHeader();

        formattedPhone = application.getMessageManager().getContactName(phoneNumber);

        noteTextFirst.setVisibility(View.GONE);
        // The contact name fills the enter_money_to_transfer format string. The first note line
        // stays hidden.
        noteTextSecond.setText(String.format(resources.getString(R.string.enter_money_to_transfer), formattedPhone));

    }

    public static TransferAmountFragment newInstance(final String phoneNumber) {
        TransferAmountFragment moneyAmountFragment = new TransferAmountFragment();
        Bundle args = new Bundle();
        args.putString("PHONE_NUMBER", phoneNumber);

        moneyAmountFragment.setArguments(args);
        return moneyAmountFragment;
    }

    private void setupListeners(){
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String amountText = amountInput.getText().toString().trim();

                // An empty or whitespace-only field shows the empty-amount dialog with value "0"
                // and status 1024, which the popup listener then writes back into the field as 0.
                if (TextUtils.isEmpty(amountText)) {
                    final String errorAmountEmpty = resources.getString(R.string.error_transfer_input_empty);
                    showDialog(errorAmountEmpty, "0", 1024);
                } else {
                    try {
                        // Parses the separator-formatted text into a long. Any result below 1, for
                        // example 0, stops in validateAmount with the same dialog as an empty
                        // field.
                        amount = MoneyFormatter.parseAmount(amountText, -1);

                        if (!validateAmount(amount)) {
                            return;
                        }

                        // Progress stays up until onSuccess or onError is called back. The amount
                        // goes to the service as a plain decimal string, so 150000 is sent as
                        // "150000" whatever separators were shown.
                        activity.showProgress("", R.string.processing);
                        // Yêu cầu làm OTP
                        controller.requestOtp(TransferAmountFragment.this, phoneNumber, String.valueOf(amount), null);
                    } catch (NumberFormatException nfe) {
                        // A NumberFormatException from parsing is logged and then reported through
                        // onError with the generic undefined-error text.
                        LogHelper.logInfo(TAG, "Exception", nfe);
                        onError(resources.getString(R.string.e601_error_but_undefined));
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    /**
     * Shows an alert with a single OK button. valueError and status are handed to PopupManager and
     * come back to the listener as object and statusPosition.
     */
    private void showDialog(String message, String valueError, int status) {
        ViewItemListener listenerError = new ViewItemListener() {
            @Override
            public void onViewClick(View view, Object object, int statusPosition) {
                // Both handled statuses write the returned value into the amount field, so the
                // empty-amount call with ("0", 1024) leaves the field showing 0. Any other status
                // leaves the field unchanged.
                if (statusPosition == 1024) {
                    final String amountError = (String) object;

                    amountInput.setText(amountError);

                } else if(statusPosition == 1025) {
                    amountInput.setText((String) object);
                }

            }
        };

        String title = resources.getString(R.string.note_title);
        String okString = resources.getString(R.string.ok);

        PopupManager.getInstance().showAlertDialog(
                activity, title, message, okString, null, listenerError, valueError, status);
    }

    /**
     * Accepts only amounts of at least 1. Anything smaller shows the empty-amount dialog and
     * returns false, so no OTP is requested.
     */
    private boolean validateAmount(final long amount) {
        if (amount < 1) {
            final String errorAmountEmpty = resources.getString(R.string.error_transfer_input_empty);
            showDialog(errorAmountEmpty, "0", 1024);

            return false;
        }

        return true;
    }

    @Override
    public void onDataLoaded() {
        setupContent(null);
    }
}
