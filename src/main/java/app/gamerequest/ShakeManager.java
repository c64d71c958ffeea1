/*
 * Requests one shake-game turn from the server with a signed POST and hands the result to one
 * registered listener. It follows the same steps as GiftManager but targets the GAME_SHAKE URL
 * under its own request tag, so cancelling here never touches gift requests. requestShake sets the
 * requesting flag, cancels this tag's pending requests and queues a TextRequest whose parameters
 * are built in getParams. The reply is decrypted with the session token, parsed, and reported, and
 * the flag is cleared at the end of each callback.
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

public class ShakeManager {
    private static final String TAG = "b";
    private static ShakeManager instance;
    private final ApplicationController app;
    private final Resources resources;
    /**
     * Set on each requestShake and used afterwards by the decrypt step and by getParams, keeping
     * the token consistent for one request.
     */
    private UserSession account;
    /**
     * A single listener; when it is null, outcomes are only logged or dropped.
     */
    private ShakeListener listener;
    private boolean requesting = false;

    private ShakeManager(ApplicationController activity) {
        this.app = activity;
        this.resources = activity.getResources();
    }

    public static synchronized ShakeManager getInstance(ApplicationController activity) {
        if (instance == null) {
            instance = new ShakeManager(activity);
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

    /**
     * A request cancelled by a newer requestShake delivers no callback, so the flag tracks only
     * the latest request.
     */
    public boolean isRequesting() {
        return requesting;
    }

    public void requestShake() {
        requesting = true;
        // Cancels only requests queued under this class's tag before adding the new one.
        RequestQueueManager.getInstance(app).cancelPendingRequests(TAG);
        account = app.getAccountManager();
        LogHelper.logVerbose(TAG, "requestShake ");
        final String errorDesc = resources.getString(R.string.e601_error_but_undefined);

        TextRequest httpRequest = new TextRequest(Request.Method.POST, DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.GAME_SHAKE), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "requestShake onResponse: " + response);
                String res = SecurityUtils.decryptResponse(response, account.getToken());
                LogHelper.logVerbose(TAG, "requestShake decryptResponse: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Example: a reply with code 200 and a data object gives onSuccess(data.id,
                    // data.desc), where id defaults to 0. Any other code, or 200 without data,
                    // gives onFailure with that code and the top-level desc, or the generic error
                    // text when desc is absent; no code at all gives -1.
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
                // Any Volley error is reported with code -1 and the generic message.
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                notifyFailure(-1, errorDesc);
                requesting = false;
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The timestamp is read when Volley asks for the body, then used both inside the
                // encrypted security string, after msisdn, client type, revision and token, and as
                // the plain timestamp parameter.
                long timeStamp = TimeUtils.getCurrentTime();
                Map<String, String> params = new HashMap<>();
                String msisdn = account.getMsisdn();
                String revision = AppConstants.REVISION;
                String token = account.getToken();

                String s = SecurityUtils.encryptData(app,msisdn + "Android" + revision + token + timeStamp,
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

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public interface ShakeListener {
        void onSuccess(int id, String desc);

        void onFailure(int code, String desc);
    }

}
