/*
 * Collects a phone number, name, account number and ID for registering with a chosen bank, then
 * runs a two-step server exchange: an OTP request followed by a confirmation that carries the
 * entered OTP. Both static openers set the layout and call bindViews before showing. bindViews
 * preselects VTT through a simulated click, so onClick has set selectedBank, hints, title and note
 * before the user can submit. submit validates the fields and, for VTT only, first collects a PIN
 * twice. Its stored name and phone survive the chain registerAccount → requestOtp →
 * confirmRegistration → onRegisterSuccess, which hands them with requestCode to
 * RegisterSuccessDialog.
 */
package app.telnelio;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obritec.sdk.Bank;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.LayoutIds;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.ViewIds;
import com.obritec.sdk.model.server.req.Register;
import com.obritec.sdk.model.server.res.Otp;
import com.google.android.material.textfield.TextInputLayout;

import app.net.ApiClient;
import app.net.BaseCallback;
import app.util2.AppUtils;

class RegisterDialog extends BankSetupSheet implements View.OnClickListener {
    /**
     * Replaced by each bank button click in onClick; submit dereferences it without a null check
     * and relies on bindViews having already selected VTT.
     */
    private Bank selectedBank = null;

    private EditText phoneInput;
    private EditText nameInput;
    private EditText accountInput;
    private EditText idInput;

    private Toolbar toolbar;
    private View layoutSelectBank, layoutRegister;
    private TextInputLayout accountLayout, nameLayout;

    /**
     * -1 means no request code; the value is passed on unchanged, and RegisterSuccessDialog only
     * opens RegisterNavigator when it differs from -1.
     */
    private int requestCode = -1;
    /**
     * Written by submit and read by onRegisterSuccess once the asynchronous register and confirm
     * calls have finished.
     */
    private String name, phone;
    private TextView noteView;

    private RegisterDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The checks run in a fixed order, and only the first failure is reported; for example, with
     * both phone and name blank, only the empty-phone error appears, on the phone field.
     */
    private void submit() {
        name = nameInput.getText().toString();
        phone = phoneInput.getText().toString();

        String account = accountInput.getText().toString();
        String id = idInput.getText().toString();

        EditText editText = null;
        int titleRes = 0;

        if (AppUtils.isBlank(phone)) {
            editText = phoneInput;
            titleRes = StringIds.bp_title_error_phone_empty;
        } else if (!AppUtils.isValidPhone(phone)) {
            editText = phoneInput;
            titleRes = StringIds.bp_error_phone_number;
        } else if (AppUtils.isBlank(name)) {
            editText = nameInput;
            titleRes = StringIds.bp_title_error_name_empty;
        } else if (!selectedBank.getBankCode().equals("VTT") && account.isEmpty()) {
            editText = accountInput;
            titleRes = StringIds.bp_title_error_so_tk_empty;
        } else if (AppUtils.isBlank(id)) {
            editText = idInput;
            titleRes = StringIds.bp_title_error_cmnd_empty;
        }

        if (editText != null) {
            AppUtils.showErrorById(editText, titleRes);
        } else {
            if (selectedBank.getBankCode().equals("VTT")) {
                // VTT registration asks for a new PIN entered twice
                PinDialog.show(getContext(), StringIds.bp_create_pin_vtt, StringIds.bp_input_pin_again, new PinDialog.PinListener() {
                    @Override
                    public void onPinEntered(String pin, String pinAgain) {
                        // A mismatch shows an error and returns, so no request is sent and the
                        // user must submit again.
                        if (!pin.equals(pinAgain)) {
                            showErrorResource(StringIds.bp_error_wrong_pin_again);
                            return;
                        }
                        // For VTT the name is sent with diacritics removed, together with the new
                        // PIN; other banks send the name as typed and a null PIN.
                        registerAccount(phone, AppUtils.removeDiacritics(name), account, id, pin, selectedBank);
                    }
                });
            } else {
                registerAccount(phone, name, account, id, null, selectedBank);
            }
        }
    }


    /**
     * Shows the terms page in a WebView inside a plain AlertDialog, whose OK button only dismisses
     * it.
     */
    private void showUserAgreement() {
        final View view = View.inflate(getContext(), LayoutIds.bp_dialog_user_agreement, null);
        WebView webView = view.findViewById(ViewIds.webView);
        webView.loadUrl("http://service.example/MobileAppService2/support/vi_vn/clause_user.html");
        new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle(StringIds.bp_use_term)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void onRegisterSuccess() {
        dismiss();
        RegisterSuccessDialog.showRegisterSuccess(getContext(), name, phone, requestCode);
    }

    /**
     * setContentView must come before bindViews because bindViews looks its views up in that
     * content. Unlike openWithRequestCode, this opener applies the SDK's cancel-on-touch-outside
     * setting and keeps the -1 "no request code" value.
     */
    static void open(Context context) {
        RegisterDialog dialog = new RegisterDialog(context);
        dialog.setContentView(LayoutIds.bp_dialog_register);
        dialog.setCanceledOnTouchOutside(BplusSdk.isCanceledOnTouchOutside());
        dialog.bindViews();
        dialog.requestCode = -1;
        dialog.show();
    }

    static void openWithRequestCode(Context context, int requestCode) {
        RegisterDialog dialog = new RegisterDialog(context);
        dialog.setContentView(LayoutIds.bp_dialog_register);
        dialog.bindViews();
        dialog.requestCode = requestCode;
        dialog.show();
    }

    /**
     * First step: sends the details without an OTP; a successful response carries the otpId that
     * the confirmation step needs, and an error shows the server message.
     */
    private void registerAccount(final String phone, final String name, final String soTk, final String cmnd, final String pin, final Bank bank) {
        showProgress();
        ApiClient.getService()
                .requestRegisterOtp(new Register(phone, bank.getBankCode(), name, soTk, cmnd, pin))
                .enqueue(new BaseCallback<Otp>(this) {
                    @Override
                    public void onSuccess(Otp response, String message) {
                        requestOtp(phone, name, soTk, cmnd, pin, bank, response);
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorCode, @Nullable String message, Otp errorResponse) {
                        hideProgress();
                        showMessage(message);
                    }
                });

    }

    /**
     * The OTP dialog title is formatted with the phone number. The entered code is paired with the
     * otpId from the first response; cancelling does nothing, so this sheet stays open with its
     * fields filled.
     */
    private void requestOtp(final String phone, final String name, final String soTk, final String cmnd, final String pin, final Bank bank, final Otp otpResponse) {
        OtpDialog.open(getContext(), getContext().getString(StringIds.bp_dialog_otp_title, phone), new OtpDialog.OtpListener() {
            @Override
            public void onOtpEntered(String otp) {
                confirmRegistration(phone, name, soTk, cmnd, pin, bank, otp, otpResponse.otpId);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Second step: this Register constructor also carries the OTP and otpId. Success hides
     * progress before dismissing this sheet and opening the success dialog.
     */
    private void confirmRegistration(String phone, String name, String soTk, String cmnd, String pin, Bank bank, String otp, String otpId) {
        showProgress();
        ApiClient.getService().registerUser(new Register(phone, bank.getBankCode(), name, soTk, cmnd, otp, otpId, pin))
                .enqueue(new BaseCallback<Void>(this) {
                    @Override
                    public void onError(String errorCode, @Nullable String message, Void errorResponse) {
                        hideProgress();
                        showMessage(message);
                    }

                    @Override
                    public void onSuccess(Void response, String message) {
                        hideProgress();
                        onRegisterSuccess();
                    }
                });
    }


    private void bindViews() {
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneInput = findViewById(ViewIds.edt_phone);
        nameInput = findViewById(ViewIds.edt_name);
        accountInput = findViewById(ViewIds.edt_account);
        idInput = findViewById(ViewIds.edt_id);
        noteView = findViewById(ViewIds.tv_note);
        accountLayout = findViewById(ViewIds.til_account);
        nameLayout = findViewById(ViewIds.til_name);

        layoutSelectBank = findViewById(ViewIds.layout_select_bank);
        layoutRegister = findViewById(ViewIds.layout_register);

        findViewById(ViewIds.btn_vcb).setOnClickListener(this);
        findViewById(ViewIds.btn_mb).setOnClickListener(this);
        findViewById(ViewIds.btn_lpb).setOnClickListener(this);
        findViewById(ViewIds.btn_bidv).setOnClickListener(this);
        findViewById(ViewIds.btn_vtt).setOnClickListener(this);
        findViewById(ViewIds.btn_register).setOnClickListener(this);
        findViewById(ViewIds.tv_term).setOnClickListener(this);

        // A phone number supplied by the SDK is prefilled and locked, so the user cannot change
        // it.
        if (!AppUtils.isBlank(BplusSdk.getPhoneNumber())) {
            phoneInput.setText(BplusSdk.getPhoneNumber());
            phoneInput.setEnabled(false);
        }

        // VTT is selected by default
        findViewById(ViewIds.btn_vtt).performClick();
        layoutRegister.setVisibility(View.GONE);
        layoutSelectBank.setVisibility(View.VISIBLE);
        // This reverses the GONE that VTT's click just applied. onClick never shows the account
        // field for other banks, so without this it would stay hidden for them.
        accountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Bank buttons set selectedBank and fall through to the form update below; the register
        // and terms clicks return early.
        if (v.getId() == ViewIds.btn_vcb) {
            selectedBank = Bank.getBank("VCB");
        } else if (v.getId() == ViewIds.btn_mb) {
            selectedBank = Bank.getBank("MB");
        } else if (v.getId() == ViewIds.btn_lpb) {
            selectedBank = Bank.getBank("LPB");
        } else if (v.getId() == ViewIds.btn_bidv) {
            selectedBank = Bank.getBank("BIDV");
        } else if (v.getId() == ViewIds.btn_register) {
            submit();
            return;
        } else if (v.getId() == ViewIds.tv_term) {
            showUserAgreement();
            return;
        } else if (v.getId() == ViewIds.btn_vtt) {
            selectedBank = Bank.getBank("VTT");
        }
        if (selectedBank != null) {
            layoutRegister.setVisibility(View.VISIBLE);
            layoutSelectBank.setVisibility(View.GONE);

            // Both hints are formatted with the bank code, so they always name the selected bank.
            nameLayout.setHint(getContext().getString(StringIds.bp_hint_name_with_bank, selectedBank.getBankCode()));
            accountLayout.setHint(getContext().getString(StringIds.bp_hint_account_with_bank, selectedBank.getBankCode()));
            // VTT gets a fixed title and no account field; other banks get a title formatted with
            // their code.
            if (selectedBank.getBankCode().equals("VTT")) {
                accountLayout.setVisibility(View.GONE);
                toolbar.setTitle(StringIds.bp_register_long);
            } else {
                toolbar.setTitle(getContext().getString(StringIds.bp_title_register_with_bank, selectedBank.getBankCode()));
            }

            // There are three note variants: a fixed one for VTT, a dedicated one for BIDV, and
            // for any other bank a note formatted with its code.
            if (selectedBank.getBankCode().equals("VTT")) {
                noteView.setText(StringIds.bp_register_note_vtt);
            } else {
                noteView.setText(selectedBank.getBankCode().equals("BIDV")
                        ? getContext().getString(StringIds.bp_register_note_bidv)
                        : getContext().getString(StringIds.bp_register_note_other, selectedBank.getBankCode()));
            }
        }
    }


}
