/*
 * Shows a dialog with one masked numeric field asking for an account's PIN, with a fixed title
 * from resources and the account label as the message, and passes a non-blank entry to a
 * PinCallback. The confirm button is wired in onShow so that a blank entry shows an error and
 * leaves the dialog open.
 */
package app.telnelio;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obritec.sdk.StringIds;

import app.util2.AppUtils;

/**
 * Asks for the PIN of the chosen source account before a payment or gift. The title names the
 * account; an empty PIN is refused with an error on the field.
 */
class PinEntryDialog {

    interface PinCallback {
        void onPinEntered(String pin);
    }

    interface Listener extends PinCallback {
    }

    private PinEntryDialog() {
    }

    /**
     * Only forwards its arguments to showPinEntry.
     */
    static void show(Context context, String accountLabel, PinCallback callback) {
        showPinEntry(context, accountLabel, callback);
    }

    static void showPinEntry(Context context, String accountLabel, final PinCallback callback) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(StringIds.bp_pin);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(StringIds.bp_dialog_pin_title))
                .setMessage(accountLabel)
                .setView(input)
                .setPositiveButton(StringIds.bp_confirm, null)
                .setNegativeButton(StringIds.bp_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses; the callback is not called, so a caller waiting
                        // for a PIN gets no signal.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    // The PIN is taken untrimmed, exactly as typed.
                    String pin = input.getText().toString();
                    if (AppUtils.isBlank(pin)) {
                        AppUtils.showErrorById(input, StringIds.bp_error_empty_field);
                        return;
                    }
                    dialog.dismiss();
                    callback.onPinEntered(pin);
                });
            }
        });
        dialog.show();
    }
}
