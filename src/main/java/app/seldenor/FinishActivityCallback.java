/*
 * Finishes the hosting activity when the success dialog is confirmed, reaching it through the
 * register, OTP and click chain.
 */
package app.seldenor;

import app.dialog.Callback2;

class FinishActivityCallback implements Callback2<Object> {
    final RegisterResultCallback resultCallback;

    FinishActivityCallback(RegisterResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResult(Object result) {
        resultCallback.dialog.callback.listener.fragment.activity.finish();
    }


}
