package app.telnelio;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obritec.sdk.BpTransfer;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.model.server.req.GetAccount;
import com.obritec.sdk.model.server.req.GetMerchant;
import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.Merchant;

import app.net.ApiClient;
import app.net.BaseCallback;
import app.store.MerchantStore;

/**
 * Entry of the payment flows: reloads the account and opens the gift sheet for a transfer, or the
 * payment sheet for the stored product; opens registration/login when asked.
 */
public class AvnoService {

    private AvnoService() {
    }

    /**
     * Reloads the account of the SDK's phone, then reopens the sheet the user was in. Nothing is
     * opened when the session has expired or there is nothing to pay.
     */
    public static void refresh(final Context context, @Nullable final BpTransfer transfer) {
        if (BplusSdk.isTimedOut() || ApiClient.getService() == null) {
            return;
        }
        if (transfer == null && MerchantStore.getProduct() == null) {
            return;
        }
        // The sheets list only the banks the merchant takes: it is loaded first.
        if (MerchantStore.getMerchant() == null) {
            ApiClient.getService().getMerchant(new GetMerchant(BplusSdk.k()))
                    .enqueue(new BaseCallback<Merchant>(context) {
                        @Override
                        public void onSuccess(Merchant merchant, String message) {
                            if (merchant == null) {
                                return;
                            }
                            MerchantStore.setMerchant(merchant);
                            refresh(context, transfer);
                        }

                        @Override
                        public void onError(String code, @Nullable String message, @Nullable Merchant data) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    });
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
