/*
 * Positive-button callback for the identity-details prompt: opens the profile editor from the
 * fragment's activity and ignores the result.
 */
package app.seldenor;

import app.dialog.Callback2;
import app.helper.ActivityNavigator;

class ConfirmCallback implements Callback2<Object> {
    final NumberClickListener listener;

    ConfirmCallback(NumberClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object item) {
        ActivityNavigator.openProfileEdit(listener.fragment.activity,true);

    }


}
