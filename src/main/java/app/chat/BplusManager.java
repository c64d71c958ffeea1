package app.chat;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.obritec.sdk.BpTransfer;
import com.obritec.sdk.BpTransferResult;
import com.obritec.sdk.BplusSdk;

import java.util.ArrayList;

import app.net.ApiClient;
import app.util3.LogHelper;

/**
 * Sends lixi (money gifts) through the BankPlus payment SDK. The SDK takes the payment; without
 * an SDK session nothing is paid and the gift is refused.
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
        BplusSdk.setCurrentTransfer(new BpTransfer(requestId, amount, message));
        // Without a session the SDK refuses every request: the gift is not paid.
        if (BplusSdk.isTimedOut()) {
            LogHelper.logVerbose(TAG, "sendGift: no payment session for " + requestId);
            BplusSdk.setCurrentTransfer(null);
            callback.onError(-1, null);
            return;
        }
        BpTransferResult result = BplusSdk.getLastTransferResult();
        if (result != null && requestId.equals(result.getRequestId())
                && result.getStatus() == BpTransferResult.STATUS_SUCCESS) {
            callback.onSuccess(String.valueOf(result.getStatus()));
        } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            callback.onError(result.getStatus(), result.getMessage());
        } else {
            callback.onError(-1, null);
        }
    }

    public interface GiftCallback {
        void onError(int errorCode, String errorMessage);

        void onSuccess(String status);
    }
}
