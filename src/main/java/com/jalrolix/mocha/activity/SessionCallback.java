/*
 * Receives AvnoManager's scratch-card result, closes the activity's progress dialog, shows the
 * message as a toast and passes the outcome on to the caller's optional callback.
 */
package com.jalrolix.mocha.activity;

import app.callbacks.ResultCallback;
import app.helper.AvnoManager;

class SessionCallback implements AvnoManager.ScratchCardCallback {
    final BaseSlidingFragmentActivity activity;
    final ResultCallback callback;

    SessionCallback(BaseSlidingFragmentActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String message) {
        activity.dismissProgress();
        // popupDialog was set by showLoginPopup before this charge request started, so this closes
        // that same dialog.
        activity.popupDialog.dismiss();
        activity.showToastAlert(message);
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * The progress closes; the card dialog is left open so the user can try again.
     */
    @Override
    public void fail(int code, String message) {
        activity.dismissProgress();
        activity.showToastAlert(message);
        if (callback != null) {
            callback.onError(message);
        }
    }
}
