/*
 * Handles the reply to a points conversion started by ExchangeListFragment.exchangeWithOtp. It
 * keeps the fragment, amount, item and OTP so that a follow-up attempt can repeat them. A 202
 * reply that carries a point value opens an OTP dialog, which resubmits the conversion. Other
 * failures show the server text or a fallback message.
 */
package game.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.jalrolix.mocha35.R;

import app.helper.AccumulateManager;
import app.points.AccumulatePointItem;

class ExchangeResultCallback implements AccumulateManager.ConvertCallback {
    final ExchangeListFragment fragment;
    final String amount;
    final AccumulatePointItem item;
    final String otp;

    ExchangeResultCallback(ExchangeListFragment fragment, String amount, AccumulatePointItem item, String otp) {
        this.fragment = fragment;
        this.amount = amount;
        this.item = item;
        this.otp = otp;
    }

    @Override
    public void onError(int code, String content, String point) {
        fragment.hostActivity.dismissProgress();
        // For 202, a non-empty point value means an OTP step is needed; it is handed to the dialog
        // and sent back with the OTP. Without it, the reply is shown as a plain failure.
        if (code == 202) {
            if (TextUtils.isEmpty(point)) {
                if (TextUtils.isEmpty(content)) {
                    fragment.hostActivity.showToastOnUi(R.string.accumulate_exchange_vt_fail);
                } else {
                    fragment.hostActivity.showToastAlert(content);
                }
            } else {
                OtpConfirmDialog dialog = new OtpConfirmDialog(this, fragment.hostActivity, false, point);
                String title = fragment.getString(R.string.confirm_register_viettel_plus);
                if (!TextUtils.isEmpty(title)) {
                    dialog.setTitleText(title);
                }
                // On the first attempt the OTP is empty, so fixed instructions show; on a retry
                // the server's content text is shown instead.
                if (TextUtils.isEmpty(otp))
                    dialog.setContentText(fragment.resources.getString(R.string.text_content_dialog_otp_viettel_plus));
                else dialog.setContentText(content);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            if (!TextUtils.isEmpty(content)) {
                fragment.hostActivity.showToastOnUiThread(content, Toast.LENGTH_LONG);
            } else {
                fragment.hostActivity.showToastOnUi(R.string.accumulate_exchange_vt_fail);
            }
        }
    }

    @Override
    public void onError(int code, String content) {
    }

    @Override
    public void onSuccess(String message) {
        fragment.hostActivity.showToastOnUiThread(message, Toast.LENGTH_LONG);
        fragment.hostActivity.dismissProgress();
        // Updates the local balance without a reload; for example, 1000 before plus an amount of
        // 250 stores "1250".
        int xuBefore = Integer.valueOf(AccumulateManager.getInstance(fragment.app).getVtPoint());
        int xuConvert = Integer.valueOf(amount);
        int xuAfter = xuBefore + xuConvert;
        AccumulateManager.getInstance(fragment.app).setVtPoint(String.valueOf(xuAfter));
    }
}
