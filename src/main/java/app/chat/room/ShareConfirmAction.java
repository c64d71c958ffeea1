/*
 * Positive-button callback for ShareConfirmListener's second dialog; it sends the ad tab's command
 * on the stored channel through sendFakemo, with isUnVip false and no label.
 */
package app.chat.room;

import app.dialog.Callback2;

class ShareConfirmAction implements Callback2<Object> {
    final ShareConfirmListener listener;

    ShareConfirmAction(ShareConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object object) {
        ReportApi.sendFakemo(this.listener.controller, this.listener.activity, this.listener.adsTab.getCommand(),
                this.listener.channel, false, null);
    }
}
