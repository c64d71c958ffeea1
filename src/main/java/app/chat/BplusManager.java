package app.chat;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.obritec.sdk.BpTransfer;
import com.obritec.sdk.BpTransferResult;
import com.obritec.sdk.BplusSdk;

import java.util.ArrayList;

import app.net.ApiClient;
import app.telnelio.AvnoService;
import app.util3.LogHelper;

/**
 * Sends lixi (money gifts) through the BankPlus payment SDK: its sheets take the account, source,
 * PIN and OTP, and the result they hand back goes to the caller.
 */
public class BplusManager {
    private static final String TAG = BplusManager.class.getSimpleName();
    private static BplusManager instance;
    private final ApplicationController application;

    private BplusManager(ApplicationController application) {
        this.application = application;
        ApiClient.init(application, false);
    }

    public static synchronized BplusManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new BplusManager(application);
        }
        return instance;
    }

    /**
     * Request id of one gift: the sender's number and the time it was sent, so two gifts of the
     * same sender never share an id.
     */
    public static String buildRequestId(String senderNumber, long timeMillis) {
        String sender = senderNumber == null ? "" : senderNumber.replace("+", "");
        return sender + "_" + timeMillis;
    }

    /**
     * Hands the gift order to the SDK. An error code of -1 means no usable message, so the caller
     * shows a generic error.
     */
    public void sendGift(BaseSlidingFragmentActivity activity, String message, long amount, String requestId,
                         ArrayList<String> receivers, GiftCallback callback) {
        if (amount <= 0 || receivers == null || receivers.isEmpty() || TextUtils.isEmpty(requestId)) {
            callback.onError(-1, null);
            return;
        }
        BpTransfer transfer = new BpTransfer(requestId, amount, message);
        BplusSdk.setCurrentTransfer(transfer);
        BplusSdk.setPhoneNumber(application.getAccountManager().getJidNumber());
        // The SDK's gift sheet hands back the result once the user has gone through it.
        BplusSdk.setTransferListener(new BplusSdk.TransferListener() {
            @Override
            public void onResult(BpTransferResult result) {
                if (requestId.equals(result.getRequestId()) && result.getStatus() == BpTransferResult.STATUS_SUCCESS) {
                    callback.onSuccess(String.valueOf(result.getStatus()));
                } else if (!TextUtils.isEmpty(result.getMessage())) {
                    callback.onError(result.getStatus(), result.getMessage());
                } else {
                    callback.onError(-1, null);
                }
            }
        });
        LogHelper.logVerbose(TAG, "sendGift: " + requestId);
        AvnoService.refresh(activity, transfer);
    }

    public interface GiftCallback {
        void onError(int errorCode, String errorMessage);

        void onSuccess(String status);
    }
}
