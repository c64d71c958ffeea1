/*
 * Handles a tap on a number row. It first checks that the signed-in user has both an identity
 * number and an issue date, and otherwise asks them to update the profile through ConfirmCallback.
 * With both present it requests an OTP for the chosen number, and OtpRequestCallback continues the
 * registration.
 */
package app.seldenor;

import android.text.TextUtils;
import android.view.View;

import app.dialog.DialogConfirm;
import listener.ItemClickListener;
import app.feed.model.AvnoNumberItem;
import app.helper.AvnoManager;
import app.util3.LogHelper;

import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

class NumberClickListener implements ItemClickListener {
    final AvnoNumberFragment fragment;
    NumberClickListener(AvnoNumberFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemLongClick(View view, int pos, Object item) {

    }
    @Override
    public void onItemClick(View view, int pos, Object item) {
        UserInfo2 userInfo2 = fragment.application.getAccountManager().getUserInfo();
        LogHelper.logDebug(AvnoNumberFragment.TAG,"số sim ảo hiện tại : "+userInfo2.getAvnoNumber());
        // Either field empty is enough to block registration.
        if (TextUtils.isEmpty(userInfo2.getIdentityNumber()) || TextUtils.isEmpty(userInfo2.getIdentityIssueDate())) {
            DialogConfirm dialogConfirm = new DialogConfirm(fragment.activity, false);
            dialogConfirm.setMessageText(fragment.resources.getString(R.string.avno_update_cmnd));
            dialogConfirm.setPositiveText(fragment.resources.getString(R.string.ok));
            dialogConfirm.setNegativeText(fragment.resources.getString(R.string.cancel));
            dialogConfirm.setPositiveCallback(new ConfirmCallback(this));
            dialogConfirm.show();
        } else {
            // The cast requires the adapter to pass AvnoNumberItem objects as items.
            AvnoNumberItem itemData = (AvnoNumberItem) item;
            LogHelper.logDebug(AvnoNumberFragment.TAG,"register AVNO : "+itemData);
            // The +84 prefix becomes a leading 0, the same form that RegisterDialog sends on a
            // resend.
            String phone = itemData.getNumber().replace("+84","0");
           AvnoManager.getInstance(fragment.application).createOtp(phone,new OtpRequestCallback(this, itemData));
        }
    }


}
