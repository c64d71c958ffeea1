/*
 * Handles the register request started by RegisterDialog's submit, and each path first hides the
 * progress shown then. Code 0 keeps the dialog open, resets it and shows a wrong-OTP error so the
 * user can retry. Other codes show the server message and close the dialog. Success closes the
 * fragment's current dialog and shows the message in a confirm whose positive button finishes the
 * activity.
 */
package app.seldenor;

import app.dialog.DialogConfirm;
import app.helper.AvnoManager;

import com.jalrolix.mocha35.R;

class RegisterResultCallback implements AvnoManager.RegisterCallback {
    final RegisterDialog dialog;

    RegisterResultCallback(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void fail(int code, String mess) {
        dialog.callback.listener.fragment.activity.dismissProgress();
        if(code == 0){
            if(dialog.callback.listener.fragment.dialog != null){
                dialog.callback.listener.fragment.dialog.reset();
                dialog.callback.listener.fragment.dialog.showWrongOtpError();

            }}else {
            dialog.callback.listener.fragment.showMessage(mess);
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String message) {
        dialog.callback.listener.fragment.activity.dismissProgress();
        if (dialog.callback.listener.fragment.dialog != null) {
            dialog.callback.listener.fragment.dialog.dismiss();
        }
        DialogConfirm dialogConfirm = new DialogConfirm(dialog.callback.listener.fragment.activity, false);
        dialogConfirm.setMessageText(message);
        dialogConfirm.setPositiveText(dialog.callback.listener.fragment.activity.getResources().getString(R.string.close));
        dialogConfirm.show();
        dialogConfirm.setPositiveCallback(new FinishActivityCallback(this));
    }

}
