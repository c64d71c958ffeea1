/*
 * Sends app reports and "fakemo" command requests over Volley. Each static method builds a POST
 * TextRequest whose form fields are built in an overridden getParams, then adds it to
 * RequestQueueManager under a tag. The fakemo path runs from confirm dialogs (confirmSendFakemo,
 * confirmSendFakemoWithCallback, and confirmShare through ShareConfirmListener) into sendFakemo.
 * sendFakemo shows a waiting dialog and leaves the reply to FakemoResponseListener. Several
 * requests join fields into one string and pass it to SecurityUtils.sign; changing the order of
 * that join changes the value sent as "security".
 */
package app.chat.room;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.feed.model.LabelTriple;
import app.helper.ActivityNavigator;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;
import constants.MessageEnums;
import app.promo.AdsMainTab;
import app.util.CommonUtils;

public class ReportApi {
    /**
     * Serves as both the log tag and the queue tag for reportDhVtt, reportError, reportLockAccount
     * and sendFakemo. None of these methods cancel that tag, so their requests can pile up.
     * FakemoResponseListener also logs under it.
     */
    static final String TAG = "ReportApi";

    /**
     * Despite the parameter name, reportLockAccount passes the account token as the first value.
     * For token "abc" and error "x" the result is "token: abc; error: x CLIENT_TYPE: Android";
     * there is no separator before CLIENT_TYPE.
     */
    private static String formatErrorData(String versionApp, String error) {
        StringBuilder res = new StringBuilder();
        res.append("token: ").append(versionApp);
        res.append("; error: ").append(error);
        res.append(" CLIENT_TYPE: Android");
        return res.toString();
    }

    /**
     * Shortcut that always passes isUnVip false, so a reply without "desc" falls back to the
     * generic success text.
     */
    public static void sendFakemoWithConfirm(final ApplicationController controller, final BaseSlidingFragmentActivity activity, final String content, final String cmd, final String channel) {
        ReportApi.confirmSendFakemo(controller, activity, content, cmd, channel, false);
    }

    /***
     * gui confirm truoc khi gui de fake mo
     */

    public static void confirmSendFakemo(final ApplicationController controller, final BaseSlidingFragmentActivity activity, final String content, final String cmd, final String channel, boolean isUnVip) {
        // Empty or null content skips the dialog and sends straight away; otherwise the request is
        // sent only when the user confirms. Either way labelTriple is null, so success is reported
        // by toast.
        Resources res = controller.getResources();
        if (TextUtils.isEmpty(content)) {
            sendFakemo(controller, activity, cmd, channel, isUnVip, null);
        } else {
            // setData attaches cmd to the dialog, but the callback ignores its argument and sends
            // the captured cmd and channel.
            new DialogConfirm(activity, true).setTitleText(null).setMessageText(content).setNegativeText(res.getString(R.string.cancel)).setPositiveText(res.getString(R.string.ok)).setData(cmd)
                    .setPositiveCallback(new Callback2<Object>() {
                        @Override
                        public void onResult(Object object) {
                            sendFakemo(controller, activity, cmd, channel, isUnVip, null);
                        }
                    }).show();
        }
    }

    /**
     * Fire-and-forget call metric: both listeners only log, so the caller never learns whether it
     * arrived.
     */
    public static void reportCallQuality(final ApplicationController app, final String caller, final String callee, final String sessionId, final String callDuration,
                                         final String bytesRecv, final boolean isCallOut) {
        // Returns silently, with no request, when the account is not valid.
        if (!app.getAccountManager().isValidAccount()) {
            return;
        }
        // Cancels the queue's requests under the same tag this method then adds with, so a new
        // report goes in after any still-queued one is dropped.
        RequestQueueManager.getInstance(app).cancelAll("CALL_QUALITY");
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.LOGGER_CALL_QUALITY);

        LogHelper.logWarning(TAG, "--------------REPORT------------ start call api reportCallQuality");
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "reportCallQuality : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
            }
        }) {
            // Built when Volley asks for the body, from values captured at call time. The "type"
            // field carries callDuration, and is_caller is sent as the text "true" or "false".
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // add parram
                Map<String, String> params = new HashMap<>();
                params.put("caller", caller);
                params.put("callee", callee);
                params.put("session", sessionId);
                params.put("platform", "Android");
                params.put("type", callDuration);
                params.put("is_caller", String.valueOf(isCallOut));
                params.put("bytesRecv", bytesRecv);
                LogHelper.logDebug(TAG, "params: " + params.toString());
                return params;
            }
        };
        RequestQueueManager.getInstance(app).add(textRequest, "CALL_QUALITY", false);
    }

    /**
     * Unlike the other report methods, this one has no account-validity check, and it shows the
     * server's reply to the user.
     */
    public static void reportDhVtt(final ApplicationController controller, final BaseSlidingFragmentActivity activity, ThreadModel threadModel, ChatMessage2 chatMessage2) {
        // Uses the v1 file domain plus a fixed path rather than a UrlKey lookup.
        String url = DomainConfig.getInstance(activity).getFileDomainV1() + "/ReengBackendBiz/mucroom/report_vtt";
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("group_id", threadModel.getThreadCode());
            jsObj.put("group_name", threadModel.getThreadName());
            jsObj.put("msg", chatMessage2.getText());
            jsObj.put("created_date", chatMessage2.getTimestamp());
            jsObj.put("sender", chatMessage2.getCaption());
            jsObj.put("dhvtt", "1");
            // media_link is added only for image messages; other types send the text fields alone.
            if (chatMessage2.getMessageType() == MessageEnums.MessageType.image) {
                jsObj.put("media_link", chatMessage2.getMediaJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serialized once at call time; getParams sends and signs this same string.
        String finalData = jsObj.toString();
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "reportDhVtt onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without "desc" gives optString's empty string, so the alert is shown
                    // with empty text. Unparseable replies are only printed.
                    String desc = object.optString("desc");
                    activity.showToastAlert(desc);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logVerbose(TAG, "reportError onErrorResponse: " + error.toString());
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Computed once per getParams call, so the timestamp field and the signed string
                // always hold the same value.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String msisdn = controller.getAccountManager().getMsisdn();
                String data = finalData;
                String clientType = "Android";
                String revision = AppConstants.REVISION;
                String languageCode = controller.getAccountManager().getLanguageCode();
                String countryCode = controller.getAccountManager().getCountryCode();
                String token = controller.getAccountManager().getToken();
                // Signed order is msisdn, data, clientType, revision, languageCode, countryCode,
                // token, timestamp, keyed with the account token. This differs from the order the
                // form fields are added in.
                String dataEncode = msisdn + data + clientType + revision + languageCode + countryCode + token + timeStamp;
                params.put("msisdn", controller.getAccountManager().getMsisdn());
                params.put("data", data);
                params.put("languageCode", controller.getAccountManager().getLanguageCode());
                params.put("countryCode", controller.getAccountManager().getCountryCode());
                params.put("clientType", clientType);
                params.put("revision", revision);
                params.put("timestamp", timeStamp);
                params.put("security", SecurityUtils.sign(controller, dataEncode, controller.getAccountManager().getToken()));
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).add(textRequest, TAG, false);
    }

    /**
     * Error report sent to LOG_ERROR. A non-valid account returns before anything is logged or
     * sent.
     */
    public static void reportError(final ApplicationController controller, final String dataType, final String data) {
        if (!controller.getAccountManager().isValidAccount()) {
            return;
        }
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.LOG_ERROR);
        // The controller is told about the error before the network call, so it sees the error
        // even when the request later fails.
        controller.reportError("dataType: " + dataType + " data: " + data);
        LogHelper.logWarning(TAG, "report error: " + dataType + " data: " + data);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "reportError onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logVerbose(TAG, "reportError onErrorResponse: " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String msisdn = controller.getAccountManager().getMsisdn();
                String clientType = "Android";
                String revision = AppConstants.REVISION;
                String token = controller.getAccountManager().getToken();
                // Here dataType follows data in the signed string. The uuid field is sent but is
                // not part of the signed string.
                String dataEncode = msisdn + data + dataType + clientType + revision + token + timeStamp;
                params.put("msisdn", controller.getAccountManager().getMsisdn());
                params.put("data", data);
                params.put("dataType", dataType);
                params.put("clientType", clientType);
                params.put("revision", revision);
                // Android ID read from the controller when the body is built.
                params.put("uuid", CommonUtils.getAndroidId(controller));
                params.put("timestamp", timeStamp);
                params.put("security", SecurityUtils.sign(controller, dataEncode, controller.getAccountManager().getToken()));
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).add(textRequest, TAG, false);
    }

    // report khi k lock acc
    public static void reportLockAccount(final ApplicationController controller, final String msisdn, final String token, final String error) {
        // No account-validity check and no signature. Only the username and a text built by
        // formatErrorData are posted to the REPORT_ERROR URL.
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.REPORT_ERROR);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "reportLockAccount onResponse" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logVerbose(TAG, "reportLockAccount onErrorResponse" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", msisdn);
                params.put("data", formatErrorData(token, error));
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).add(textRequest, TAG, false);
    }

    public static void reportCallState(final ApplicationController app, final String caller, final String callee, final String sessionId, final int candidate, final long callDuration) {
        if (!app.getAccountManager().isValidAccount()) {
            return;
        }
        // Same cancel-then-add pattern as reportCallQuality, under its own "CALL_STATE" tag, so
        // the two kinds do not cancel each other.
        RequestQueueManager.getInstance(app).cancelAll("CALL_STATE");
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.LOGGER_CALL);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "requestCallConnecting : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // All values are packed into one JSON string under the single "data" field.
                // candidate and duration go in as JSON numbers, e.g. candidate 2 and duration
                // 15000 give "candidate":2 and "duration":15000.
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("caller", caller);
                    jsonObject.put("callee", callee);
                    jsonObject.put("session", sessionId);
                    jsonObject.put("platform", "Android");
                    jsonObject.put("candidate", candidate);
                    jsonObject.put("duration", callDuration);
                } catch (Exception e) {
                    // On a JSON failure the fields added so far are still sent.
                    LogHelper.logInfo(TAG, "Exception", e);
                }
                params.put("data", jsonObject.toString());
                return params;
            }
        };
        RequestQueueManager.getInstance(app).add(textRequest, "CALL_STATE", false);
    }

    /***
     * gui fake mo chieu thu server
     */
    public static void sendFakemo(final ApplicationController controller, final BaseSlidingFragmentActivity activity, final String cmd, final String channel, final boolean isUnVip, final LabelTriple labelTriple) {
        // The base URL comes from the settings entry "domain.func.fakemo", not from DomainConfig
        // like the other methods.
        String urlSp2p = ApplicationController.getInstance().getSettingsManager().getString("domain.func.fakemo");
        String url = urlSp2p + "/ReengBackendBiz/fakemo/send/v3";
        Resources res = controller.getResources();
        // Both listeners call dismissProgress to close this waiting dialog. If the activity given
        // there is null, the dialog stays open.
        activity.showMessageDialog(null, controller.getResources().getString(R.string.waiting));
        // With a null labelTriple success shows a toast; with a label it shows a dialog that can
        // open the label's deep link.
        Response.Listener<String> responseListener = new FakemoResponseListener(activity, isUnVip, labelTriple, res, controller);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                if (activity != null) {
                    activity.dismissProgress();
                    activity.showToastOnUiThread(controller.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                }
            }

        };
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, responseListener, errorListener) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Read once per getParams call, so the timestamp field matches the value in the
                // signed string.
                long timeStamp = TimeUtils.getCurrentTime();
                UserInfo2 user = controller.getAccountManager().getUserInfo();
                // security: msisdn + cmd + channel + os + revision + countryCode + languageCode + secret key + timestamp
                String phone_number = user.getMsisdn();
                String cmdCode = cmd;
                String channelCode = channel;
                String clientType = "Android";
                String revision = AppConstants.REVISION;
                String countryCode = controller.getAccountManager().getCountryCode();
                String langCode = controller.getAccountManager().getLanguageCode();
                // Unlike the report methods, which key with the account token, this request joins
                // and keys with the user's secret key.
                String secrect_key = user.getSecretKey();
                String dataEncode = phone_number + cmdCode + channelCode + clientType + revision + countryCode + langCode + secrect_key + timeStamp;
                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", user.getMsisdn());
                params.put("languageCode", controller.getAccountManager().getLanguageCode());
                params.put("countryCode", controller.getAccountManager().getCountryCode());
                params.put("clientType", clientType);
                params.put("revision", revision);
                params.put("cmd", cmd);
                params.put("channel", channel);
                params.put("timestamp", String.valueOf(timeStamp));
                params.put("security", SecurityUtils.sign(controller, dataEncode, user.getSecretKey()));
                return params;
            }
        };
        // Queued under TAG with no prior cancel, so repeated confirms send repeated requests.
        RequestQueueManager.getInstance(controller).add(textRequest, TAG, false);
    }

    /**
     * Result sink for requestShareLinkSieuHai; each exit path of that method calls one of these
     * with a display-ready text.
     */
    public interface ResultCallback {
        void onError(String error);

        void onSuccess(String desc);
    }

    /**
     * A non-valid account is reported through callback.onError at once, rather than returning
     * silently as the report methods do.
     */
    public static void requestShareLinkSieuHai(final ApplicationController controller, final String sieuhai_link, final ResultCallback callback) {
        if (!controller.getAccountManager().isValidAccount()) {
            callback.onError(controller.getResources().getString(R.string.e601_error_but_undefined));
            return;
        }
        // Drops any still-queued share request under the same tag before adding this one.
        RequestQueueManager.getInstance(controller).cancelAll("SIEU_HAI");
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.SHARE_SIEU_HAI);
        LogHelper.logDebug(TAG, "url: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "requestShareLinkSieuHai onResponse : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Success here is code 0, not the 200 that fakemo replies use. A missing code
                    // becomes -1 and counts as an error.
                    int code = object.optInt("code", -1);
                    if (code == 0) {
                        // Shows the server's "result" text when present, else a local text. For
                        // example, {"code":0} with no result calls onSuccess with the
                        // request_success string.
                        callback.onSuccess(object.optString("result", controller.getResources().getString(R.string.request_success)));
                    } else {
                        callback.onError(object.optString("result", controller.getResources().getString(R.string.e601_error_but_undefined)));
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    // A reply that is not valid JSON gets the generic error text rather than the
                    // raw response.
                    callback.onError(controller.getResources().getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                callback.onError(controller.getResources().getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // add parram
                HashMap<String, String> params = new HashMap<>();
                params.put("link", sieuhai_link);
                params.put("msisdn", controller.getAccountManager().getMsisdn());
                params.put("username", controller.getAccountManager().getUsername());
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).add(textRequest, "SIEU_HAI", false);
    }

    // confirm va gui fake mo chieu thu server tiep theo
    public static void confirmSendFakemoWithCallback(final ApplicationController controller, final BaseSlidingFragmentActivity activity, final String content, final LabelTriple labelTriple, final String cmd, final String channel) {
        // Always shows the dialog, even for empty content, unlike confirmSendFakemo. It passes
        // labelTriple on, so success opens the label dialog.
        Resources res = controller.getResources();
        new DialogConfirm(activity, true).setTitleText(null).setMessageText(content).setNegativeText(res.getString(R.string.cancel)).setPositiveText(res.getString(R.string.ok)).setData(cmd)
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object object) {
                        sendFakemo(controller, activity, cmd, channel, false, labelTriple);
                    }
                }).show();
    }


    /**
     * xu ly tinh huong chia se noi dung
     */
    public static void confirmShare(final ApplicationController controller, final BaseSlidingFragmentActivity activity,
                                    final AdsMainTab adsTab, final String channel) {
        // Returns with no dialog when the content or either button text is empty.
        if (TextUtils.isEmpty(adsTab.getContent())
                || TextUtils.isEmpty(adsTab.getBtnCancel())
                || TextUtils.isEmpty(adsTab.getBtnOk())) {
            return;
        }
        Callback2<Object> mCallback;
        // The SMS branch only opens the composer with the tab's codes and command; no server
        // request is made.
        if (adsTab.isSms()) {
            mCallback = new Callback2<Object>() {
                @Override
                public void onResult(Object obj) {
                    ActivityNavigator.openSmsComposer(activity, adsTab.getSmsCodes(), adsTab.getSmsCommand());
                }
            };
        } else {
            // The non-SMS branch may show a second confirmation before sending the tab's command.
            mCallback = new ShareConfirmListener(adsTab, activity, controller, channel);
        }
        // confirm button share:
        new DialogConfirm(activity, true).setTitleText(adsTab.getTitle()).setMessageText(adsTab.getContent())
                .setNegativeText(adsTab.getBtnCancel()).setPositiveText(adsTab.getBtnOk())
                .setData(adsTab).setPositiveCallback(mCallback).show();
    }
}
