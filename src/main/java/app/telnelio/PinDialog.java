/*
 * Shows a dialog with two masked numeric fields for a new PIN and its repeat, and hands both raw
 * strings to a listener once neither is blank. The int overload resolves its string resources and
 * adapts a PinListener to the ConfirmListener the String overload uses; the dialog itself never
 * compares the two values.
 */
package app.telnelio;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.obritec.sdk.StringIds;

import app.util2.AppUtils;

/**
 * Asks for a new PIN twice (first field with the title as hint, second with the repeat hint) and
 * hands both to the listener, which compares them.
 */
class PinDialog {

    interface ConfirmListener {
        void onConfirmed(String pin1, String pin2);
    }

    interface PinListener {
        void onPinEntered(String pin, String pinAgain);
    }

    private PinDialog() {
    }

    /**
     * Both ids go through context.getString, so they must be string resource ids.
     */
    static void show(Context context, int titleRes, int hintAgainRes, final PinListener listener) {
        show(context, context.getString(titleRes), context.getString(hintAgainRes), new ConfirmListener() {
            @Override
            public void onConfirmed(String pin1, String pin2) {
                listener.onPinEntered(pin1, pin2);
            }
        });
    }

    static void show(Context context, String title, String hintAgain, final ConfirmListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText first = new EditText(context);
        final EditText second = new EditText(context);
        // TYPE_NUMBER_VARIATION_PASSWORD masks the digits as they are typed; both fields share
        // this type.
        int type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        first.setInputType(type);
        second.setInputType(type);
        // The title doubles as the first field's hint, so the same text shows above and inside
        // that field.
        first.setHint(title);
        second.setHint(hintAgain);
        layout.addView(first);
        layout.addView(second);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(StringIds.bp_confirm, null)
                .setNegativeButton(StringIds.bp_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no listener method is called, so the
                        // caller gets no signal on cancel.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Wired in onShow so that a blank field keeps the dialog open. The first field is
                // checked before the second, so with both empty only the first shows the error.
                // Values are not trimmed, so " 12" arrives with its space.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String pin1 = first.getText().toString();
                    String pin2 = second.getText().toString();
                    if (AppUtils.isBlank(pin1)) {
                        AppUtils.showErrorById(first, StringIds.bp_error_empty_field);
                        return;
                    }
                    if (AppUtils.isBlank(pin2)) {
                        AppUtils.showErrorById(second, StringIds.bp_error_empty_field);
                        return;
                    }
                    dialog.dismiss();
                    listener.onConfirmed(pin1, pin2);
                });
            }
        });
        dialog.show();
    }
}
