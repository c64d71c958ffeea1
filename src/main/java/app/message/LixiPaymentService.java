/*
 * Drives a two-step money transfer against an HTTP service and then posts it as a chat message.
 * requestOtp sends a signed POST with sender, receiver, amount and text, and on a 200 reply passes
 * the service's requestId to the callback. confirmPayment then sends that requestId with the
 * user's OTP, and on 200 reports a local timestamp and a currency label. Replies are decrypted
 * with the user's secret key and parsed by Gson into LixiResponse. sendPaymentMessage stores and
 * sends the transfer message, and one lazily created instance is shared.
 */
package app.message;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import app.chat.message.TransferMoneyMessage;
import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.ContactManager;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LixiPaymentService {

    private static final String TAG = "LixiPaymentService";

    /**
     * Created on the first getInstance call; an ApplicationController passed on later calls is
     * ignored.
     */
    private static LixiPaymentService instance;

    private final ApplicationController app;
    private final UserSession dataStore;
    private final MessageManager chatStore;
    /**
     * Assigned at the start of each request method and read inside getParams, so it must be set
     * before the request is queued.
     */
    private UserInfo2 userInfo;

    private LixiPaymentService(ApplicationController app) {
        this.app = app;
        this.dataStore = app.getAccountManager();
        chatStore = app.getMessageManager();
    }

    /**
     * Receives the requestId that confirmPayment needs, or a displayable error.
     */
    public interface OtpCallback {
        void onSuccess(String requestId);

        void onError(String error);
    }

    public interface ConfirmCallback {
        void onConfirmed(String timestamp, String currency);

        void onError(String error);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LixiPaymentService getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new LixiPaymentService(app);
        }
        return instance;
    }

    public void confirmPayment(final ConfirmCallback callback, final String requestId, final String otp) {
        userInfo = dataStore.getUserInfo();
        String baseUrl = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.LIXI_TRANSFER_MONEY);
        // Method 1 is Volley's POST, so the map from getParams is sent as the form body.
        TextRequest textRequest = new TextRequest(1, baseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Decrypts with the secret key read fresh from the account store, not with the
                // cached userInfo.
                String resposne_decrypted = SecurityUtils.decrypt(response, dataStore.getUserInfo().getSecretKey());
                LogHelper.logVerbose(TAG, "onResponse: decrypt: " + resposne_decrypted);
                try {
                    LixiResponse lixiResponse = new Gson().fromJson(resposne_decrypted, LixiResponse.class);
                    // Only code 200 counts as success; any other code forwards the service's desc,
                    // which is null if the reply omits it.
                    if (lixiResponse.getCode() == 200) {
                        LogHelper.logVerbose(TAG, "requestId = " + lixiResponse.getRequestId());
                        // The timestamp reported is the device clock at reply time, not a value
                        // from the service.
                        callback.onConfirmed(String.valueOf(TimeUtils.currentTimeMillis()), app.getResources().getString(R.string.vnd));
                    }else{
                        callback.onError(lixiResponse.getDesc());
                    }

                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(app.getResources().getString(R.string.e601_error_but_undefined));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                // Network and HTTP errors get the same generic message as bad replies, so callers
                // cannot tell them apart.
                callback.onError(app.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long ts = TimeUtils.currentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                // The signed source concatenates msisdn, requestId, otp, secret key and timestamp
                // in this order. The same ts value is sent as the timestamp parameter, so changing
                // the order or the fields alters the signature.
                String source = userInfo.getMsisdn() + requestId + otp + userInfo.getSecretKey() + ts;
                String signature = SecurityUtils.sign(app, source, userInfo.getSecretKey());
                params.put("msisdn", userInfo.getMsisdn());
                params.put("requestId", requestId);
                params.put("otp", otp);
                params.put("timestamp", String.valueOf(ts));
                params.put("security", signature);
                return params;
            }
        };

        RequestQueueManager.getInstance(app).addToQueue(textRequest, "doConfirmPayment", false);
    }

    public void requestOtp(final OtpCallback callback, final String toPhone, final String amount, final String content) {
        userInfo = dataStore.getUserInfo();
        String baseUrl = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.LIXI_GENOTP);
        TextRequest textRequest = new TextRequest(1, baseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String resposne_decrypted = SecurityUtils.decrypt(response, dataStore.getUserInfo().getSecretKey());
                LogHelper.logVerbose(TAG, "onResponse: decrypt: " + resposne_decrypted);
                try {
                    LixiResponse lixiResponse = new Gson().fromJson(resposne_decrypted, LixiResponse.class);
                    if (lixiResponse.getCode() == 200) {
                        // This requestId is the value confirmPayment expects later.
                        callback.onSuccess(lixiResponse.getRequestId());
                    }else{
                        callback.onError(lixiResponse.getDesc());
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(app.getResources().getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                callback.onError(app.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long ts = TimeUtils.currentTimeMillis();
                String newContent = "";
                // A null or empty content is both signed and sent as an empty string, so the
                // signed source and transContent agree.
                if (!TextUtils.isEmpty(content)) {
                    newContent = content;
                }
                HashMap<String, String> params = new HashMap<>();
                // Source order is msisdn, receiver, amount, content, secret key, timestamp; an
                // empty content adds nothing between amount and the key.
                String source = userInfo.getMsisdn() + toPhone + amount + newContent + userInfo.getSecretKey() + ts;
                String signature = SecurityUtils.sign(app, source, userInfo.getSecretKey());
                params.put("msisdn", userInfo.getMsisdn());
                params.put("receiver", toPhone);
                params.put("amount", amount);
                params.put("transContent", newContent);
                params.put("timestamp", String.valueOf(ts));
                params.put("security", signature);
                return params;
            }
        };

        RequestQueueManager.getInstance(app).addToQueue(textRequest, "doGenOtpRequest", false);
    }

    /**
     * Returns the normalized phone number as a long. It returns -1 when normalization yields
     * nothing, non-numeric text or a value too large for a long; e.g. a normalized "84912" gives
     * 84912.
     */
    public long getLongSetting(String destionation) {
        ContactManager contactBusiness = ContactManager.getInstance();
        String normalNumber = contactBusiness.getNormalizedNumber(destionation);
        if (TextUtils.isEmpty(normalNumber)) {
            return -1;
        } else {
            try {
                return Long.valueOf(normalNumber);
            } catch (NumberFormatException e) {
                LogHelper.logInfo(TAG, "Exception", e);
                return -1;
            }
        }
    }

    public void sendPaymentMessage(ThreadModel threadModel, String destinationMsisdn, String amount, String remark, String requestId, String crawler) {
        ChatMessage2 transferMoneyMessage = new TransferMoneyMessage(threadModel, destinationMsisdn, amount, remark, requestId, crawler);
        // The read count is set before insertion so the stored message already carries it.
        transferMoneyMessage.setReadCount(1);

        // Insertion comes before sending, and both receive the same message object and thread.
        chatStore.insertNewMessage(threadModel, 0, transferMoneyMessage);
        chatStore.sendMessage(transferMoneyMessage, threadModel);
    }

    /**
     * Gson fills the fields by their JSON names; a missing code reads as 0 and so counts as
     * failure.
     */
    public class LixiResponse implements Serializable {
        @SerializedName("code")
        private int code;
        @SerializedName("desc")
        private String desc;
        @SerializedName("requestId")
        private String requestId;

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
