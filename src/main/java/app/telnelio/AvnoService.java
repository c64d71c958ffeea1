package app.telnelio;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obritec.sdk.BpTransfer;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.res.Account;

import app.net.ApiClient;
import app.net.BaseCallback;
import app.store.MerchantStore;

/**
 * Entry of the payment flows: reloads the account and opens the gift sheet for a transfer, or the
 * payment sheet for the stored product; opens registration/login when asked.
 */
class AvnoService {

    private AvnoService() {
    }

    /**
     * Reloads the account of the SDK's phone, then reopens the sheet the user was in. Nothing is
     * opened when the session has expired or there is nothing to pay.
     */
    static void refresh(final Context context, @Nullable final BpTransfer transfer) {
        if (BplusSdk.isTimedOut() || ApiClient.getService() == null) {
            return;
        }
        if (transfer == null && MerchantStore.getProduct() == null) {
            return;
        }
        ApiClient.getService().getAccount(new GetAccount(BplusSdk.getPhoneNumber()))
                .enqueue(new BaseCallback<Account>(context) {
                    @Override
                    public void onSuccess(Account account, String message) {
                        if (account == null) {
                            return;
                        }
                        if (transfer != null) {
                            MerchantStore.setTransfer(transfer);
                            GiftTransferDialog.showGiftDialog(context, account);
                        } else {
                            PaymentDialog.showPaymentDialog(context, MerchantStore.getMerchant(), null, account);
                        }
                    }

                    @Override
                    public void onError(String code, @Nullable String message, @Nullable Account data) {
                        RegisterDialog.open(context);
                    }
                });
    }

    /** Logging in means registering the phone again; requestCode brings the user back after. */
    static void openLogin(Context context, int requestCode) {
        RegisterDialog.openWithRequestCode(context, requestCode);
    }
}
