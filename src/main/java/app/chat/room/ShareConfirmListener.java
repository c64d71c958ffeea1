/*
 * Positive-button callback for confirmShare's first dialog on non-SMS ad tabs. It holds the tab,
 * activity, controller and channel so that ShareConfirmAction can reuse them. When the tab has
 * confirm text, it shows a second dialog before sending; otherwise it sends the tab's command at
 * once through sendFakemo.
 */
package app.chat.room;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.promo.AdsMainTab;

class ShareConfirmListener implements Callback2<Object> {
    final AdsMainTab adsTab;
    final BaseSlidingFragmentActivity activity;
    final ApplicationController controller;
    final String channel;

    ShareConfirmListener(AdsMainTab adsTab, BaseSlidingFragmentActivity activity, ApplicationController controller, String channel) {
        this.adsTab = adsTab;
        this.activity = activity;
        this.controller = controller;
        this.channel = channel;
    }

    @Override
    public void onResult(Object object) {
        // The gate checks the main dialog's button texts, but the second dialog is labelled with
        // the tab's separate confirm button texts.
        if (!TextUtils.isEmpty(adsTab.getConfirmString()) && !TextUtils.isEmpty(adsTab.getBtnCancel()) &&
                !TextUtils.isEmpty(adsTab.getBtnOk())) {
            // second confirmation before sending
            new DialogConfirm(activity, true).setTitleText(null).setMessageText(adsTab.getConfirmString())
                    .setNegativeText(adsTab.getBtnConfirmCancel()).setPositiveText(adsTab.getBtnConfirmOk())
                    .setData(adsTab).setPositiveCallback(new ShareConfirmAction(this)).show();
        } else {
            // Same call ShareConfirmAction makes, so both paths send the same request and get
            // toast feedback, since no label is passed.
            ReportApi.sendFakemo(controller, activity, adsTab.getCommand(), channel, false, null);
        }
    }
}
