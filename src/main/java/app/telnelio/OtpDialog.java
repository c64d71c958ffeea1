/*
 * Shows an alert dialog with one numeric field for a one-time code and reports either the trimmed
 * code or a cancel to an OtpListener. The confirm button is wired only after the dialog is shown,
 * so a blank entry can leave the dialog open instead of closing it.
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
 * Asks for the OTP the server sent by SMS. OK with an empty field shows an error and keeps the
 * dialog open; cancel reports onCancel.
 */
class OtpDialog {

    interface OtpListener {
        void onOtpEntered(String otp);

        void onCancel();
    }

    interface Listener extends OtpListener {
    }

    private OtpDialog() {
    }

    /**
     * Only forwards its arguments to open.
     */
    static void show(Context context, String title, OtpListener listener) {
        open(context, title, listener);
    }

    static void open(Context context, String title, final OtpListener listener) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(StringIds.bp_otp);
        // The positive button gets a null listener here and is rewired in onShow, because the
        // builder's own button handling closes the dialog after any click.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(StringIds.bp_confirm, null)
                .setNegativeButton(StringIds.bp_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only this button calls onCancel; closing the dialog any other way, such
                        // as with Back, does not reach the listener.
                        listener.onCancel();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog has been shown, which is why
                // this runs in onShow. Spaces are trimmed first, so "  1234 " is reported as
                // "1234".
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String otp = input.getText().toString().trim();
                    if (AppUtils.isBlank(otp)) {
                        AppUtils.showErrorById(input, StringIds.bp_error_empty_field);
                        return;
                    }
                    dialog.dismiss();
                    listener.onOtpEntered(otp);
                });
            }
        });
        dialog.show();
    }
}
