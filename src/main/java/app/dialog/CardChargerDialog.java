/*
 * Bottom-sheet dialog that lets the user pay either through a configured web page or by typing a
 * mobile card's number and serial. onCreate sets the layout and then binds views before listeners,
 * and every click goes through onClick, which switches on the view id. The web option builds a URL
 * from a configured address plus the encrypted msisdn and opens it in a web view. The mobile card
 * option swaps the option list for the card form. The card number and serial reach the caller only
 * through CardListener.onSubmit, and only after both pass the empty checks.
 */
package app.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.helper.DomainConfig;
import app.util3.LogHelper;

import app.payment.PaymentUrlSigner;

public class CardChargerDialog extends ShareBottomDialog implements View.OnClickListener {
    private static final String logTag = "CardChargerDialog";

    /**
     * Cast from the activity's application context in the constructor; it supplies the account,
     * settings and resources used throughout.
     */
    private final ApplicationController app;
    private final BaseSlidingFragmentActivity activity3;
    private CardListener listener;

    private TextView paymentCardTitle;
    private LinearLayout paymentSelectView;
    private RoundLinearLayout visaView;
    private RoundLinearLayout cardMobileView;
    private TextView cardInfoTitle;
    private TextView closeView;

    private RoundTextView chargeButton;
    private RelativeLayout layoutCard;
    private EditText cardNumberInput;
    private EditText cardSeriInput;

    /**
     * outside is passed straight to setCancelable, so it decides whether the user can cancel the
     * sheet.
     */
    public CardChargerDialog(@NonNull BaseSlidingFragmentActivity activity, boolean outside) {
        super(activity);
        this.activity3 = activity;
        app = (ApplicationController) activity.getApplicationContext();
        setCancelable(outside);
    }

    private void bindViews() {
        cardNumberInput = findViewById(R.id.edt_card_number);
        cardSeriInput = findViewById(R.id.edt_card_seri);
        chargeButton = findViewById(R.id.btn_charger);
        paymentCardTitle = findViewById(R.id.tvPaymentCard);
        layoutCard = findViewById(R.id.layout_card);

        paymentSelectView = findViewById(R.id.view_select_payment);
        visaView = findViewById(R.id.round_visa);
        cardMobileView = findViewById(R.id.round_card_mobile);
        cardInfoTitle = findViewById(R.id.tvw_info_card_title);
        closeView = findViewById(R.id.tvw_close_charger_card);

        // AVNO: mobile card is only offered for VN accounts
        if (app.getAccountManager().isVietnamAccount()) {
            // Both the title wording and the card option depend on the account check; other
            // accounts cannot reach the card form, because its entry view is hidden.
            cardMobileView.setVisibility(View.VISIBLE);
            paymentCardTitle.setText(app.getResources().getString(R.string.title_avno_visa));
        } else {
            paymentCardTitle.setText(app.getResources().getString(R.string.title_avno_visa_not_vn));
            cardMobileView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        chargeButton.setOnClickListener(this);
        visaView.setOnClickListener(this);
        cardMobileView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    // listener
    public CardChargerDialog setListener(CardListener listener) {
        // Returns this so the call can be chained after the constructor; with no listener set,
        // valid card input is dropped.
        this.listener = listener;
        return this;
    }

    private void requestFocus(View view) {
    }

    /**
     * Input is not trimmed, so a field holding only spaces counts as filled.
     */
    private void submitCard() {
        String cardNumber = cardNumberInput.getText().toString();
        String cardSeri = cardSeriInput.getText().toString();
        // Both fields empty gives one combined toast instead of two; e.g. number "123" with a
        // blank serial skips this branch and lands on the serial check below.
        if (TextUtils.isEmpty(cardNumber) && TextUtils.isEmpty(cardSeri)) {
            activity3.showToastOnUi(R.string.avno_toast_empty_card_info);
            requestFocus(cardNumberInput);
            requestFocus(cardSeriInput);
        } else {
            if (TextUtils.isEmpty(cardNumber)) {
                activity3.showToastOnUi(R.string.avno_toast_empty_card_number);
                requestFocus(cardNumberInput);
            } else if (TextUtils.isEmpty(cardSeri)) {
                activity3.showToastOnUi(R.string.avno_toast_empty_card_seri);
                requestFocus(cardSeriInput);
            } else {
                // Only reached with both fields non-empty; the dialog is not dismissed here, so
                // closing it is left to the caller.
                if (listener != null) {
                    listener.onSubmit(cardNumber, cardSeri);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charger:
                submitCard();
                break;
            case R.id.round_visa:
                // The payment page address is read from the settings manager's config; an empty
                // value shows an error toast and leaves the dialog open.
                String post_url = app.getSettingsManager().getConfig("avno.payment.wapsite");
                if (TextUtils.isEmpty(post_url)) {
                    activity3.showToastOnUi(R.string.e601_error_but_undefined);
                    break;
                }

                // encrypt msisdn
                PaymentUrlSigner paymentUrlSigner = PaymentUrlSigner.getInstance(app);
                String encryptedMsisdn = paymentUrlSigner.encrypt(app, app.getAccountManager().getMsisdn());
                // Uri.encode escapes reserved characters, so the encrypted value stays a single
                // search query parameter.
                post_url += "?search=" + Uri.encode(encryptedMsisdn);

                LogHelper.logVerbose(logTag, "URL: " + post_url);
                DomainConfig.showWebView(app, activity3, post_url);

                // The sheet closes once the web view has been requested.
                dismiss();
                break;
            case R.id.round_card_mobile:
                // Swaps to the card form inside the same sheet; onClick offers no way back to the
                // option list, only the close view.
                paymentSelectView.setVisibility(View.GONE);
                layoutCard.setVisibility(View.VISIBLE);
                cardInfoTitle.setText(app.getResources().getString(R.string.avno_card_info_title));
                break;
            case R.id.tvw_close_charger_card:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_charger_card);
        // The window is stretched to full width and wrapped to content height after the content
        // view is set; getWindow can return null, hence the guard.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Views must be bound first, because bindListeners dereferences the fields filled by
        // bindViews.
        bindViews();
        bindListeners();
    }

    // listener
    public interface CardListener {
        /**
         * Receives the raw, untrimmed number and serial, and only when both are non-empty.
         */
        void onSubmit(String cardNumber, String cardSeri);
    }
}
