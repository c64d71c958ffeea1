/*
 * Asks the server for a gift with one signed POST and reports the outcome to a single registered
 * listener. requestGift cancels any earlier request under this manager's tag, builds a TextRequest
 * whose body comes from getParams, and queues it. The response listener decrypts the body with the
 * session token, parses the JSON and calls notifySuccess or notifyFailure. Both callbacks end by
 * clearing the requesting flag.
 */
package app.gamerequest;

import android.content.res.Resources;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.message.UserSession;
import app.util3.LogHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftManager {
    private static final String TAG = "a";
    private static GiftManager instance;
    private final ApplicationController app;
    private final Resources resources;
    /**
     * Captured in requestGift and read later by the callbacks and by getParams, so all of them use
     * the same session.
     */
    private UserSession account;
    /**
     * Only one listener is held; with none set, results are dropped.
     */
    private GiftListener listener;
    private boolean requesting = false;

    private GiftManager(ApplicationController activity) {
        this.app = activity;
        this.resources = activity.getResources();
    }

    public static synchronized GiftManager getInstance(ApplicationController activity) {
        if (instance == null) {
            instance = new GiftManager(activity);
        }
        return instance;
    }

    private void notifyFailure(int id, String message) {
        if (listener != null) {
            listener.onFailure(id, message);
        }
    }

    private void notifySuccess(int id, String message) {
        if (listener != null) {
            listener.onSuccess(id, message);
        }
    }

    public void requestGift() {
        requesting = true;
        // Cancelling by this manager's tag means a request superseded by a newer call delivers no
        // result to the listener.
        RequestQueueManager.getInstance(app).cancelPendingRequests(TAG);
        account = app.getAccountManager();
        LogHelper.logVerbose(TAG, "requestGift ");
        final String errorDesc = resources.getString(R.string.e601_error_but_undefined);

        TextRequest httpRequest = new TextRequest(Request.Method.POST, DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.GET_GIFT_WOMEN), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "requestGift onResponse: " + response);
                String res = SecurityUtils.decryptResponse(response, account.getToken());
                LogHelper.logVerbose(TAG, "requestGift decryptResponse: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Example: code 200 with a data object calls onSuccess with data.id (0 if
                    // absent) and data.desc. Code 200 without data, or any other code, calls
                    // onFailure with that code and the top-level desc, falling back to the generic
                    // error text. A missing code reads as -1.
                    int code = jsonObject.optInt("code", -1);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code == 200 && data != null) {
                        String desc = data.optString("desc");
                        int id = data.optInt("id");
                        notifySuccess(id, desc);
                    } else {
                        notifyFailure(code, jsonObject.optString("desc", errorDesc));
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    notifyFailure(-1, errorDesc);
                }
                requesting = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                notifyFailure(-1, errorDesc);
                requesting = false;
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The security value encrypts, with the token as key, the msisdn, the fixed client
                // type, the revision, the token and this timestamp concatenated in that order. The
                // same timestamp is also sent as its own parameter.
                long timeStamp = TimeUtils.getCurrentTime();
                Map<String, String> params = new HashMap<>();
                String msisdn = account.getMsisdn();
                String revision = AppConstants.REVISION;
                String token = account.getToken();

                String s = SecurityUtils.encryptData(app, msisdn + "Android" + revision + token + timeStamp,
                        account.getToken());

                params.put("msisdn", account.getMsisdn());
                params.put("clientType", "Android");
                params.put("revision", revision);
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", s);
                return params;
            }
        };

        RequestQueueManager.getInstance(app).addToRequestQueue(httpRequest, TAG, false);
    }

    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    public interface GiftListener {
        void onSuccess(int id, String desc);

        void onFailure(int code, String desc);
    }

}
