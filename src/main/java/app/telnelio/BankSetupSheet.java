/*
 * Implements a bottom-sheet dialog base that takes a user through activating a bank account or
 * setting up its PIN, and gives subclasses shared progress, alert and timeout helpers.
 * requestActivationPin and requestSetupPin ask for a first code with PinKeypadSheet. confirmNewPin
 * then asks for a new PIN twice, and the active flag carried along picks activateAccount or
 * setupAccount; both post an Active request through ApiClient. On success, dismissing the
 * completion alert clears the transfer in MerchantStore, refreshes AvnoService with the SDK's
 * current transfer and closes this sheet. The progressDialog field is the only state, shared by
 * every network step.
 */
package app.telnelio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.obritec.sdk.Bank;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.StringIds;
import com.obritec.sdk.model.server.req.Active;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.model.BankAccountEntry;
import app.net.ApiClient;
import app.net.BaseCallback;
import app.store.MerchantStore;

class BankSetupSheet extends BottomSheetDialog {

    /**
     * Holds the single progress dialog in use. It is non-null only between showProgress and
     * hideProgress, which is how showProgress avoids stacking a second one.
     */
    private ProgressDialog progressDialog;

    BankSetupSheet(@NonNull Context context) {
        super(context);
    }

    /**
     * The progress dialog stays up until one of the callbacks runs. confirmNewPin passes the
     * confirmed new PIN as the otp argument, and the code from the first prompt as pass.
     */
    private void activateAccount(String phone, final BankAccountEntry entry, String pass, String otp) {
        showProgress();
        ApiClient.getService().activateAccount(new Active(phone, pass, otp, entry.bankCode))
                .enqueue(new BaseCallback<Void>(this) {

                    @Override
                    public void onError(final String code, @Nullable final String message, Void result) {
                        // On error only the server text is shown and the sheet stays open, so
                        // another entry or attempt can follow.
                        showMessage(message);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(final Void result, final String message) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(getContext().getString(StringIds.bp_active_complete, entry.bankCode))
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The stored transfer is cleared and the service refreshed
                                        // only when the user dismisses the alert, so this sheet
                                        // stays visible beneath the alert until then. dismiss()
                                        // here closes the sheet, not the alert.
                                        MerchantStore.setTransfer(null);
                                        AvnoService.refresh(getContext(), BplusSdk.getCurrentTransfer());
                                        dismiss();
                                    }

                                })
                                .show();
                        hideProgress();
                    }

                });
    }

    /**
     * The new PIN must be entered twice as equal strings; a mismatch shows an error alert and
     * sends nothing. On a match, active true routes to activateAccount and false to setupAccount.
     */
    private void confirmNewPin(final String phone, final BankAccountEntry entry, final String pass, final boolean active) {
        PinDialog.show(getContext(), getContext().getString(StringIds.bp_new_pin_prompt),
                getContext().getString(StringIds.bp_input_pin_again), new PinDialog.ConfirmListener() {

                    @Override
                    public void onConfirmed(String pin1, String pin2) {
                        if (!pin1.equals(pin2)) {
                            showErrorResource(StringIds.bp_error_wrong_pin_again);
                        } else {
                            if (active) {
                                activateAccount(phone, entry, pass, pin1);
                            } else {
                                setupAccount(phone, entry, pass, pin1);
                            }
                        }
                    }

                });
    }

    /**
     * Uses the same activateAccount endpoint as activateAccount. It differs only in the extra true
     * argument to Active and in the completion message; the success path is otherwise identical.
     */
    private void setupAccount(String phone, final BankAccountEntry entry, String pass, String otp) {
        showProgress();
        ApiClient.getService().activateAccount(new Active(phone, pass, otp, entry.bankCode, true))
                .enqueue(new BaseCallback<Void>(this) {

                    @Override
                    public void onError(String code, @Nullable String message, Void result) {
                        showMessage(message);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(Void result, String message) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(getContext().getString(StringIds.bp_setup_complete, entry.bankCode))
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        MerchantStore.setTransfer(null);
                                        AvnoService.refresh(getContext(), BplusSdk.getCurrentTransfer());
                                        dismiss();
                                    }

                                })
                                .show();
                        hideProgress();
                    }

                });
    }

    /**
     * Guards the UI helpers below, so no alert or progress dialog is opened for a sheet that is
     * not on screen.
     */
    private boolean isDialogShowing() {
        return isShowing();
    }


    /**
     * Creates at most one indeterminate, non-cancelable progress dialog. A call while one already
     * exists, or while the sheet is hidden, does nothing.
     */
    void showProgress() {
        if (progressDialog == null && isDialogShowing()) {
            progressDialog = ProgressDialog.show(getContext(), null,
                    getContext().getString(StringIds.bp_transaction_on_going), true, false);
        }
    }

    /**
     * The alert is dropped silently when the sheet is not showing.
     */
    void showErrorResource(@StringRes int messageRes) {
        if (isDialogShowing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(messageRes)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Same as showErrorResource but for server-supplied text, which callers may pass as null when
     * the server sent none.
     */
    void showMessage(String message) {
        if (isDialogShowing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * The prompt includes the bank name from Bank.getBank, which must be non-null for
     * entry.bankCode or getBankName throws. The entered code becomes pass in confirmNewPin with
     * active true.
     */
    void requestActivationPin(final String phone, final BankAccountEntry entry) {
        Bank bank = Bank.getBank(entry.bankCode);
        PinKeypadSheet.showPinDialog(getContext(),
                getContext().getString(StringIds.bp_active_bank_prompt, bank.getBankName()),
                getContext().getString(StringIds.bp_pin), new PinKeypadSheet.PinListener() {

                    @Override
                    public void onPinEntered(String pin) {
                        confirmNewPin(phone, entry, pin, true);
                    }

                }, true);
    }

    /**
     * Resetting the field to null is what lets the next showProgress create a fresh dialog.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The entered value becomes pass in confirmNewPin with active false, so this path ends in
     * setupAccount.
     */
    void requestSetupPin(final String phone, final BankAccountEntry entry) {
        Bank bank = Bank.getBank(entry.bankCode);
        PinKeypadSheet.showPinDialog(getContext(),
                getContext().getString(StringIds.bp_setup_pin_prompt, bank.getBankName()),
                getContext().getString(StringIds.bp_id_last_4), new PinKeypadSheet.PinListener() {

                    @Override
                    public void onPinEntered(String pin) {
                        confirmNewPin(phone, entry, pin, false);
                    }
                }, false);
    }

    /**
     * Returns the SDK timeout flag and, when it is set, also shows the timeout alert, so callers
     * only need to return early on true.
     */
    boolean checkTimedOut() {
        final boolean timedOut = BplusSdk.isTimedOut();
        if (timedOut) showErrorResource(StringIds.bp_timeout);
        return timedOut;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resize mode shrinks the window when the soft keyboard opens, keeping the inputs above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        FrameLayout bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Forces the sheet fully expanded so its content is not left at the collapsed peek
            // height.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Width comes from the system display metrics. In landscape the window is narrowed to four
        // fifths of it, for example 2400 px gives 1920 px, with the height wrapping the content;
        // portrait keeps the default layout.
        final int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        final Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout((4 * width) / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
