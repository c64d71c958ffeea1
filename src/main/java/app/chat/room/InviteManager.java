/*
 * Sends invitations for phone numbers to a backend and shows the outcome in the calling activity.
 * Three request paths each show a waiting dialog, POST form fields built in getParams, and treat
 * JSON "code" 200 as success. The paths are sendInviteRequest (reached through
 * inviteFriendsBySms), inviteToRoom and requestDeepLinkCampaign. The fields carry a security value
 * made by encrypting a concatenation of the fields with the user token. The singleton fills its
 * contact, account and resource fields lazily on the first request. After an SMS-invite response,
 * the device SMS composer is opened for numbers not known as app users. showRecommendInviteDialog
 * is a confirm step that leads into inviteFriendsBySms.
 */
package app.chat.room;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import app.message.ContactBusiness;
import app.message.UserSession;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.ActivityNavigator;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.LuckyWheelManager;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;

public class InviteManager {
    private static final String TAG = InviteManager.class.getSimpleName();
    /**
     * Single shared instance; its cached fields are set by the request methods, not the
     * constructor.
     */
    private static InviteManager mInstance;
    private Resources mRes;
    private ContactBusiness mContactBusiness;
    private UserSession mLoginAccountManager;

    /**
     * Set only in sendInviteRequest and written only when a luckyCode arrives.
     */
    private SharedPreferences prefs;

    private InviteManager() {
    }

    public static synchronized InviteManager getInstance() {
        if (mInstance == null) {
            mInstance = new InviteManager();
        }
        return mInstance;
    }

    /**
     * On a 200 response: invalidUser gives a toast naming those contacts, luckyCode is stored with
     * a completion toast, and otherwise a completion toast shows and, if isFinish, the activity
     * goes back. Every 200 branch then calls doMission(10). Any other code shows a server-error
     * toast. A network error only dismisses and shows a message, without the SMS step.
     */
    private void sendInviteRequest(final ApplicationController app, final BaseSlidingFragmentActivity activity, final ArrayList<String> listNumbers,
                                   final boolean isFinish, String url) {
        activity.showMessageDialog(app.getString(R.string.title_invite_friend), app.getString(R.string.waiting));
        if (mContactBusiness == null) mContactBusiness = app.getContactManager();
        if (mLoginAccountManager == null) mLoginAccountManager = app.getAccountManager();
        if (mRes == null) mRes = app.getResources();
        if (prefs == null) prefs = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        TextRequest stickerRequest = new TextRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logDebug(TAG, "onResponse:" + s);
                        try {
                            activity.dismissProgress();
                            int errorCode;
                            JSONObject jsonObject = new JSONObject(s);
                            errorCode = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                            if (errorCode == 200) {
                                if (jsonObject.has("invalidUser")) {
                                    JSONArray invalidUser = jsonObject.getJSONArray("invalidUser");
                                    // An empty invalidUser array takes neither this toast nor the
                                    // completion toast, but still reaches doMission and the SMS
                                    // step.
                                    if (invalidUser != null && invalidUser.length() > 0) {
                                        ArrayList<String> lstInvalid = new ArrayList<>();
                                        for (int i = 0; i < invalidUser.length(); i++) {
                                            String numberInvalid = invalidUser.getString(i);
                                            lstInvalid.add(numberInvalid);
                                        }
                                        String friendName = mContactBusiness.getNamesText(lstInvalid);
                                        if (jsonObject.has("invalidUserDesc")) {
                                            String description = jsonObject.getString("invalidUserDesc");
                                            // invalidUserDesc is used as a format string with the
                                            // joined names as its single argument; if the key is
                                            // absent, no toast appears.
                                            String strMsg = String.format(description, friendName);
                                            activity.showToastOnUiThread(strMsg, Toast.LENGTH_LONG);
                                        }
                                    }
                                } else if (jsonObject.has("luckyCode")) {
                                    String code = jsonObject.getString("luckyCode");
                                    prefs.edit().putString("luckyCode", code).apply();
                                    String msgTemp = mRes.getString(R.string.msg_invite_complate);
                                    activity.showToastOnUiThread(msgTemp, Toast.LENGTH_LONG);
                                } else {
                                    String msgTemp = mRes.getString(R.string.msg_invite_complate);
                                    activity.showToastOnUiThread(msgTemp, Toast.LENGTH_LONG);
                                    // The back navigation happens only in this branch, so an
                                    // answer with invalidUser or luckyCode leaves the screen open
                                    // even when isFinish is true.
                                    if (isFinish)
                                        activity.onBackPressed();
                                }

                                LuckyWheelManager luckyManager = LuckyWheelManager.getInstance(app);
                                luckyManager.doMission(10);
                            } else {
                                activity.showToastOnUiThread(mRes.getString(R.string.e500_internal_server_error), Toast.LENGTH_LONG);
                            }

                        } catch (Exception e) {
                            LogHelper.error(TAG, "Exception", e);
                            activity.showToastOnUiThread(mRes.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);

                        }

                        // Runs after the try/catch, so the SMS composer opens for any response
                        // that arrived, even a failing code or unparseable body.
                        sendInviteSmsIntent(app, activity, listNumbers);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                activity.dismissProgress();
                activity.showDialogMessage(
                        app.getResources().getString(R.string.e601_error_but_undefined), null);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                UserInfo2 userInfo = mLoginAccountManager.getUserInfo();
                HashSet<String> sets = new HashSet<>(listNumbers);
                long timeStamp = TimeUtils.getCurrentTime();
                JSONArray listReceivers = new JSONArray();
                for (String receiver : sets) {
                    listReceivers.put(receiver);
                }
                String strListReceivers = listReceivers.toString();
                String msisdn = userInfo.getMsisdn();
                String os_platform = "Android";
                String revision = AppConstants.REVISION;
                String token = userInfo.getToken();

                String rawData = msisdn + strListReceivers + os_platform + revision + token + timeStamp;
                String security = SecurityUtils.encrypt(app, rawData, userInfo.getToken());
                HashMap<String, String> map = new HashMap<>();
                map.put("msisdn", userInfo.getMsisdn());
                map.put("receivers", strListReceivers);
                map.put("timestamp", String.valueOf(timeStamp));
                map.put("security", security);
                map.put("clientType", os_platform);
                map.put("revision", revision);
                return map;
            }

        };
        ApplicationController mApplication = (ApplicationController) activity.getApplication();
        // Queued under the class-name tag, which inviteToRoom uses too.
        RequestQueueManager.getInstance(mApplication).addRequest(stickerRequest, TAG, false);
    }

    /**
     * Runs only when isMochaEnabled is true. Numbers whose contact exists and isMochaUser() is
     * true are skipped; every other number is appended followed by ";". For example, unknown "111"
     * and "222" give "smsto:111;222;". It reads mContactBusiness, which its only caller,
     * sendInviteRequest, sets before queuing the request. If startActivity throws, for example
     * when no app handles the intent, a not-supported toast is shown instead.
     */
    private void sendInviteSmsIntent(ApplicationController app, BaseSlidingFragmentActivity activity, ArrayList<String> listNumbers) {
        // Invite theo sms
        if (app.getAccountManager().isMochaEnabled()) {
            StringBuilder recieverNumber = new StringBuilder();
            Contact contact;
            for (String number : listNumbers) {
                contact = mContactBusiness.getPhoneNumberByNumber(number);
                if (contact != null && contact.isMochaUser()) {
                } else {
                    recieverNumber.append(number);
                    recieverNumber.append(";");
                }
            }
            // When every number is an app user the builder stays empty and no intent is started.
            if (recieverNumber.length() > 0) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.putExtra("sms_body", activity.getResources().getString(R.string.invite_friend_content));
                    sendIntent.setData(Uri.parse("smsto:" + recieverNumber.toString()));
                    activity.startActivity(sendIntent);
                } catch (Exception e) {
                    LogHelper.error(TAG, "Exception", e);
                    activity.showToastOnUi(R.string.e666_not_support_function);
                }
            }
        }
    }

    /**
     * Joins the v1 file domain with a fixed path, then hands off to sendInviteRequest.
     */
    public void inviteFriendsBySms(final ApplicationController app, final BaseSlidingFragmentActivity activity, final ArrayList<String> listNumbers,
                                   final boolean isFinish) {
        String baseUrl = DomainConfig.getInstance(app).getFileDomainV1();
        String url = baseUrl + "/ReengBackendBiz/invitation/sendInviteSms/v2";
        sendInviteRequest(app, activity, listNumbers, isFinish, url);
    }

    /**
     * Same request pattern as the SMS invite but with no SMS step. The listener gets exactly one
     * call per request: onInviteSuccess on 200, and onInviteFailure on any other code, a parse
     * error or a network error.
     */
    public void inviteToRoom(final ApplicationController app, final BaseSlidingFragmentActivity activity,
                             final ArrayList<String> listNumbers, final String roomId, final RoomInviteListener listener) {
        activity.showMessageDialog(app.getString(R.string.title_invite_friend), app.getString(R.string.waiting));
        if (mContactBusiness == null) mContactBusiness = app.getContactManager();
        if (mLoginAccountManager == null) mLoginAccountManager = app.getAccountManager();
        if (mRes == null) mRes = app.getResources();

        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.REQUEST_INVITE_ROOM);
        TextRequest stickerRequest = new TextRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logDebug(TAG, "onResponse:" + s);
                        try {
                            activity.dismissProgress();
                            int errorCode;
                            JSONObject jsonObject = new JSONObject(s);
                            errorCode = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                            if (errorCode == 200) {
                                activity.showToastOnUiThread(mRes.getString(R.string.invite_friend_success), Toast.LENGTH_SHORT);
                                listener.onInviteSuccess();
                            } else {
                                activity.showToastOnUiThread(mRes.getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                                listener.onInviteFailure();
                            }

                        } catch (Exception e) {
                            LogHelper.error(TAG, "Exception", e);
                            activity.showToastOnUiThread(mRes.getString(R.string.e500_internal_server_error), Toast.LENGTH_LONG);
                            listener.onInviteFailure();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                activity.dismissProgress();
                activity.showDialogMessage(
                        app.getString(R.string.e601_error_but_undefined), null);
                listener.onInviteFailure();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                UserInfo2 userInfo = mLoginAccountManager.getUserInfo();
                HashSet<String> sets = new HashSet<>(listNumbers);
                long timeStamp = TimeUtils.getCurrentTime();
                JSONArray listReceivers = new JSONArray();
                for (String receiver : sets) {
                    listReceivers.put(receiver);
                }
                String strListReceivers = listReceivers.toString();
                String msisdn = userInfo.getMsisdn();
                String token = userInfo.getToken();
                // Signature order is msisdn, roomId, friends JSON, token, timestamp; unlike the
                // SMS invite, no client type or revision is included.
                String rawData = msisdn + roomId + strListReceivers + token + timeStamp;
                String security = SecurityUtils.encrypt(app, rawData, userInfo.getToken());
                HashMap<String, String> map = new HashMap<>();
                map.put("msisdn", userInfo.getMsisdn());
                map.put("roomId", roomId);
                map.put("friends", strListReceivers);
                map.put("timestamp", String.valueOf(timeStamp));
                map.put("security", security);

                return map;
            }

        };
        ApplicationController mApplication = (ApplicationController) activity.getApplication();
        RequestQueueManager.getInstance(mApplication).addRequest(stickerRequest, TAG, false);
    }

    /**
     * Without a network the listener gets onFailure(-2) at once and no dialog or request is made.
     * A network error gives -1, and a non-200 code is passed through as is.
     */
    public void requestDeepLinkCampaign(final ApplicationController app, final BaseSlidingFragmentActivity act,
                                        final ArrayList<String> listNumbers, final String campaign, final DeepLinkListener listener) {
        if (!NetworkUtils.isNetworkAvailable(app)) {
            listener.onFailure(-2);
            return;
        }
        act.showMessageDialog(null, app.getString(R.string.waiting));
        if (mContactBusiness == null) mContactBusiness = app.getContactManager();
        if (mLoginAccountManager == null) mLoginAccountManager = app.getAccountManager();
        if (mRes == null) mRes = app.getResources();
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.DEEPLINK_CAMPAIGN);
        LogHelper.logDebug(TAG, "requestDeepLinkCampaign url: " + url);
        TextRequest stickerRequest = new TextRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logDebug(TAG, "onResponse:" + s);
                        // Declared outside the try so the catch can report it: -1 if the JSON
                        // could not be read, otherwise the code already parsed.
                        int errorCode = -1;
                        try {
                            act.dismissProgress();

                            JSONObject jsonObject = new JSONObject(s);
                            errorCode = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                            if (errorCode == 200) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure(errorCode);
                            }
                        } catch (Exception e) {
                            LogHelper.error(TAG, "Exception", e);
                            listener.onFailure(errorCode);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                act.dismissProgress();
                listener.onFailure(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                UserInfo2 userInfo = mLoginAccountManager.getUserInfo();
                HashSet<String> sets = new HashSet<>(listNumbers);
                long timeStamp = TimeUtils.getCurrentTime();

                JSONArray contactsArray = new JSONArray();
                // Numbers are looked up afresh through this local contact manager; only numbers
                // found in contacts are sent, each as an object with its contact number and
                // operator. Unknown numbers are dropped, so the array can be empty.
                ContactBusiness mContactBusiness = app.getContactManager();
                for (String receiver : sets) {
                    Contact contact = mContactBusiness.getPhoneNumberByNumber(receiver);
                    if (contact != null) {
                        try {
                            JSONObject contactObj = new JSONObject();
                            contactObj.put("contact", contact.getContactNumber());
                            contactObj.put("t_opr", contact.getOperator());
                            contactsArray.put(contactObj);
                        } catch (Exception e) {
                            LogHelper.error(TAG, "Exception", e);
                        }
                    }
                }
                String strListReceivers = contactsArray.toString();
                String msisdn = userInfo.getMsisdn();
                String f_opr = mLoginAccountManager.getOperator();
                String campaign_id = campaign;
                String token = userInfo.getToken();
                // Signature order is msisdn, sender operator, campaign id, contacts JSON, token,
                // timestamp; the fields sent below carry the same values.
                String rawData = msisdn + f_opr + campaign_id + strListReceivers + token + timeStamp;
                String security = SecurityUtils.encrypt(app, rawData, userInfo.getToken());
                HashMap<String, String> map = new HashMap<>();
                map.put("msisdn", userInfo.getMsisdn());
                map.put("campaign_id", campaign);
                map.put("contacts", strListReceivers);
                map.put("f_opr", mLoginAccountManager.getOperator());
                map.put("timestamp", String.valueOf(timeStamp));
                map.put("security", security);

                LogHelper.logDebug(TAG, "requestDeepLinkCampaign params: " + map.toString());
                return map;
            }

        };
        ApplicationController mApplication = (ApplicationController) act.getApplication();
        // A separate tag, so this request is not grouped with the invite requests queued under the
        // class name.
        RequestQueueManager.getInstance(mApplication).addRequest(stickerRequest, "DeepLinkCampaign", false);
    }

    public void showRecommendInviteDialog(final ApplicationController app, final BaseSlidingFragmentActivity activity, String name,
                                          final String number, final boolean isFinish) {
        // Resources are refreshed on every call, unlike the request methods, which set mRes only
        // when it is null.
        mRes = app.getResources();
        String strTitle = mRes.getString(R.string.note_title);
        String strMessage = String.format(mRes.getString(R.string.recommend_invite_friend), name);
        DialogConfirm dialog = new DialogConfirm(activity, true).setTitleText(strTitle).
                setMessageText(strMessage).
                setNegativeText(mRes.getString(R.string.cancel)).
                setPositiveText(mRes.getString(R.string.ok)).
                setData(number).
                setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object data) {
                        String number = (String) data;
                        ArrayList<String> listNumbers = new ArrayList<>();
                        listNumbers.add(number);
                        inviteFriendsBySms(app, activity, listNumbers, isFinish);
                    }
                });
        dialog.show();
    }

    public void openSharedContent(ApplicationController app, BaseSlidingFragmentActivity activity, String friendName, String contentExtend, boolean test) {
        // Opens the thread that the message manager returns for contentExtend.
        ActivityNavigator.openThread(activity, app.getMessageManager().getThread(contentExtend));
    }

    /**
     * Receives exactly one of these calls for each inviteToRoom request.
     */
    public interface RoomInviteListener {
        void onInviteSuccess();

        void onInviteFailure();
    }

    /**
     * onFailure receives -2 when offline, -1 on a network or parse error, or the server's non-200
     * code.
     */
    public interface DeepLinkListener {
        void onFailure(int errorCode);

        void onSuccess();
    }
}
