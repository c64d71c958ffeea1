/*
 * Talks to the profile server for the signed-in account: it fetches a profile, saves edited
 * fields, changes the status text and toggles two SMS settings. Each call builds a signature
 * string and runs it through SecurityUtils.buildSecurity or buildDataEncrypt, keyed by a secret
 * key or the session token. The request is queued under one shared tag and the outcome is reported
 * through a small listener interface. Successful replies write back into UserSession, and
 * getUserInfo also rebuilds the stored image profiles and NotificationSettings. Server codes other
 * than 200 are passed on unchanged by some methods and collapsed to -1 by others.
 */
package app.chat.room;

import android.text.TextUtils;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.message.ImageProfileBusiness;
import app.message.NotificationSettings;
import app.message.UserSession;
import app.util3.LogHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.TextRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * API for user info-related operations
 */
public class UserInfoApi {
    private static final String TAG = "UserInfoApi";
    /**
     * Created on the first getInstance call; the application passed to later calls is ignored.
     */
    private static UserInfoApi instance;
    private final ApplicationController application;
    private final UserSession userSession;
    /**
     * Obtained from getAppMessageManager; getUserInfo uses it to replace the locally stored image
     * profiles.
     */
    private final ImageProfileBusiness imageProfileBusiness;

    private UserInfoApi(ApplicationController application) {
        this.application = application;
        this.userSession = application.getAccountManager();
        this.imageProfileBusiness = application.getAppMessageManager();
    }

    public static synchronized UserInfoApi getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new UserInfoApi(application);
        }
        return instance;
    }

    /**
     * Fetches profile data for userInfo's msisdn. On success it keeps the account's states, rewrites
     * the stored session user and the local image profiles, and syncs three notification settings.
     */
    public void getUserInfo(final UserInfo2 userInfo, final UserInfoListener listener) {
        // The profile looked up is userInfo's number, while the signature below uses the session's
        // own msisdn and token. For example, session msisdn M, token T and timestamp 1700 give the
        // plain string "MT1700" before buildSecurity and encoding.
        String number = userInfo.getMsisdn();
        String msisdnEncode = SecurityUtils.encode(number);
        long timestamp = System.currentTimeMillis();
        String sessionMsisdn = userSession.getMsisdn();
        String mToken = userSession.getToken();
        String subString = sessionMsisdn + mToken + timestamp;
        // userInfo's secret key, not the session token, keys this signature; the reply below is
        // decrypted with the token instead.
        String keyEncrypt = userInfo.getSecretKey();
        subString = SecurityUtils.buildSecurity(application, subString, keyEncrypt);
        subString = SecurityUtils.encode(subString);
        String urlFormat = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.GET_USER_INFO);
        // The format takes the encoded number, the raw timestamp and the encoded signature, in
        // that order. The timestamp in the URL is the same value that went into the signature, and
        // the two must stay in step.
        String url = String.format(urlFormat, msisdnEncode, timestamp, subString);

        LogHelper.logDebug(TAG, "getUserInfo url:" + url);
        TextRequest txtRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The token is read again when the reply arrives, not reused from the request, so
                // decryption uses whatever token the session holds at that moment.
                String decryptResponse = SecurityUtils.decrypt(response, userSession.getToken());
                LogHelper.logVerbose(TAG, "decryptResponse" + decryptResponse);
                try {
                    JSONObject responseObject = new JSONObject(decryptResponse);
                    // A missing code reads as -1 and, like any other non-200 code, goes to onError
                    // unchanged.
                    int errorCode = responseObject.optInt("code", -1);
                    if (errorCode == 200) {
                        userSession.saveAccountStates(responseObject);
                        // The stored session user is updated and saved, not the userInfo argument.
                        // When no session user exists, the profile and images are left untouched
                        // and onSuccess receives null.
                        UserInfo2 userInfoTmp = userSession.getUserInfo();
                        if (userInfoTmp != null) {
                            userInfoTmp.updateFromJson(responseObject);
                            userSession.saveUserInfo(userInfoTmp);
                            // All local image profiles are wiped first, so the avatar and list
                            // saved below become the whole local set. An exception after this
                            // point, e.g. a non-numeric isCover, leaves the wipe and earlier saves
                            // in place and still reports -1.
                            imageProfileBusiness.deleteAllImageProfile();
                            //luu anh hien tai(avatar)
                            String imageUrl = userInfoTmp.getAvatar();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageProfile imageProfile = new ImageProfile();
                                imageProfile.setUploaded(true);
                                imageProfile.setType(1);
                                imageProfile.setTime(new Date().getTime());
                                imageProfile.setImageUrl(imageUrl);
                                // coverSId and isCover are read from the top-level reply. An
                                // isCover of 0 disables the profile and any other number enables
                                // it; when the field is absent, setEnabled is not called.
                                if (responseObject.has("coverSId")) {
                                    imageProfile.setIdServer(responseObject.getString("coverSId"));
                                }
                                if (responseObject.has("isCover")) {
                                    int enable = responseObject.getInt("isCover");
                                    imageProfile.setEnabled(enable != 0);
                                }
                                imageProfileBusiness.saveCurrentImageProfile(imageProfile);
                            }
                            ArrayList<ImageProfile> imageProfiles = userInfoTmp.getImageProfiles();
                            if (imageProfiles != null && !imageProfiles.isEmpty()) {
                                imageProfileBusiness.insertListImageProfile(imageProfiles);
                            }
                        }
                        // The listener is told before the three settings below are stored, so code
                        // in onSuccess that reads NotificationSettings still sees the previous
                        // values.
                        if (listener != null)
                            listener.onSuccess(userInfoTmp);
                        // Each flag defaults to 1, meaning on, when its field is missing; only an
                        // explicit value other than 1 turns it off.
                        boolean autoSmsOut = responseObject.optInt("autoConvertSms", 1) == 1;
                        NotificationSettings.getInstance(application).setAutoSmsOut(autoSmsOut);

                        boolean receiveSmsOut = responseObject.optInt("allowReceiveSms", 1) == 1;
                        NotificationSettings.getInstance(application).setReceiveSmsOut(receiveSmsOut);

                        boolean birthdayReminder = responseObject.optInt("birthday_reminder", 1) == 1;
                        NotificationSettings.getInstance(application).setBirthdayReminder(birthdayReminder);
                    } else {
                        if (listener != null)
                            listener.onError(errorCode);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    if (listener != null)
                        listener.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                if (listener != null)
                    listener.onError(-1);
            }
        });

        // Queued under the class-wide TAG, which every request in this class shares.
        RequestQueueManager.getInstance(application).addToQueue(txtRequest, TAG, false);
    }

    /**
     * A logged-out session fails at once with -1 on the caller's thread. The listener must be
     * non-null, since every path calls it without a check.
     */
    public void setReceiveSmsOut(final boolean receiveSms, final ReceiveSmsOutListener listener) {
        if (!userSession.isLoggedIn()) {
            listener.onError(-1);
            return;
        }
        long timestamp = TimeUtils.getCurrentTimeMillis();
        String msisdn = userSession.getMsisdn();
        String mToken = userSession.getToken();
        String receiveSmsStr = receiveSms ? "1" : "0";
        // The signed text is the msisdn, the flag as "1" or "0", the token and the timestamp,
        // keyed by the token; enabling gives M + "1" + T + timestamp. The flag and timestamp are
        // also sent in the URL, and the values sent must be the ones that were signed.
        String subString = msisdn + receiveSmsStr + mToken + timestamp;
        String keyEncrypt = userSession.getToken();
        subString = SecurityUtils.buildSecurity(application, subString, keyEncrypt);
        String urlFormat = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.SETTING_RECEIVE_SMSOUT);
        String url = String.format(urlFormat,
                SecurityUtils.encode(userSession.getMsisdn()), receiveSms ? 1 : 0, timestamp,
                SecurityUtils.encode(subString));
        LogHelper.logDebug(TAG, "url: " + url);

        TextRequest txtRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "settingReceiverSmsOut onResponse : " + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.optInt("code", -1);
                    // Only code 200 counts as success; any other code, or a missing one, is
                    // reported as -1, so the server's own code is not passed on.
                    if (code == 200) {
                        listener.onSuccess();
                    } else {
                        listener.onError(-1);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    listener.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                listener.onError(-1);
            }
        });
        RequestQueueManager.getInstance(application).addToQueue(txtRequest, TAG, false);
    }

    /**
     * Same login check, signing scheme and reply handling as setReceiveSmsOut, with a different
     * endpoint key. The local NotificationSettings value is not changed here.
     */
    public void setAutoSmsOut(final boolean autoConvertSms, final AutoSmsListener listener) {
        if (!userSession.isLoggedIn()) {
            listener.onError(-1);
            return;
        }
        long timestamp = TimeUtils.getCurrentTimeMillis();
        String msisdn = userSession.getMsisdn();
        String mToken = userSession.getToken();
        String receiveSmsStr = autoConvertSms ? "1" : "0";
        String subString = msisdn + receiveSmsStr + mToken + timestamp;
        String keyEncrypt = userSession.getToken();
        subString = SecurityUtils.buildSecurity(application, subString, keyEncrypt);
        String urlFormat = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.AUTO_SMS_OUT);
        String url = String.format(urlFormat, SecurityUtils.encode(userSession.getMsisdn()),
                autoConvertSms ? 1 : 0, timestamp, SecurityUtils.encode(subString));
        LogHelper.logDebug(TAG, "url: " + url);

        TextRequest txtRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "processSetAutoSmsOut onResponse : " + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.optInt("code", -1);
                    if (code == 200) {
                        listener.onSuccess();
                    } else {
                        listener.onError(-1);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    listener.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                listener.onError(-1);
            }
        });

        RequestQueueManager.getInstance(application).addToQueue(txtRequest, TAG, false);
    }

    /**
     * Posts to a fixed URL; every field travels as a form parameter built in getParams.
     */
    public void changeStatus(final UserInfo2 userInfo, final String status, final StatusChangeListener listener) {
        String urlFormat = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CHANGE_STATUS);
        TextRequest txtRequest = new TextRequest(Request.Method.POST, urlFormat, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "onResponse: " + response);
                int errorCode = -1;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("code"))
                        errorCode = responseObject.getInt("code");

                    // On 200, a status echoed by the server takes precedence; without one, the
                    // requested status is stored. The passed userInfo object itself is then saved
                    // to the session.
                    if (errorCode == 200) {
                        if (responseObject.has("status"))
                            userInfo.setStatus(responseObject.getString("status"));
                        else
                            userInfo.setStatus(status);
                        userSession.saveUserInfo(userInfo);
                        listener.onSuccess();
                    } else {
                        listener.onError(errorCode);
                    }
                } catch (Exception e) {
                    // Reports whatever code was read before the failure, or -1 when the body did
                    // not parse.
                    LogHelper.logInfo(TAG, "Exception", e);
                    listener.onError(errorCode);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(-1);
                LogHelper.logInfo(TAG, "VolleyError: ", volleyError);
            }
        }) {
            // Volley calls this while building the request body, so the timestamp and signature
            // are computed at send time, not when the request is queued.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String msisdn = userInfo.getMsisdn();
                long timestamp = System.currentTimeMillis();
                // dataEncrypt is derived from the msisdn, userInfo's secret key and this
                // timestamp. The same timestamp is sent as reqTime, so both must come from this
                // one value.
                String subString = SecurityUtils.buildDataEncrypt(application, msisdn, userInfo.getSecretKey(), timestamp);

                params.put("msisdn", msisdn);
                params.put("reqTime", String.valueOf(timestamp));
                params.put("dataEncrypt", subString);
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("desktop", "" + application.getAccountManager().getDesktop());
                // A null status is sent as an empty string.
                if (status == null)
                    params.put("status", "");
                else
                    params.put("status", status);
                LogHelper.logDebug(TAG, "getParams: " + params.toString());
                return params;
            }
        };

        RequestQueueManager.getInstance(application).addToQueue(txtRequest, TAG, false);
    }

    /**
     * Uploads userInfo's fields and decrypts the reply with userInfo's secret key. Any failure,
     * whether network, parsing or a non-200 code, clears the stored session user before the
     * listener is told.
     */
    public void setUserInfo(final UserInfo2 userInfo, final UserInfoListener listener) {
        String urlFormat = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.SET_USER_INFO);

        TextRequest request = new TextRequest(Request.Method.POST, urlFormat, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "response: " + response);
                String securityKey = userInfo.getSecretKey();
                response = SecurityUtils.decrypt(response, securityKey);
                LogHelper.logDebug(TAG, "decryptResponse: " + response);
                int code = -1;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    code = responseObject.optInt("code", -1);
                    if (code == 200) {
                        // Each field falls back to the value already on userInfo when the reply
                        // omits it; a reply without "gender", for example, keeps the current
                        // gender.
                        userInfo.setName(responseObject.optString("name", userInfo.getName()));
                        userInfo.setBirthdayString(responseObject.optString("birthdayStr", userInfo.getBirthdayString()));
                        userInfo.setGender(responseObject.optInt("gender", userInfo.getGender()));

                        userSession.saveUserInfo(userInfo);
                        listener.onSuccess(userInfo);
                    } else {
                        userSession.clearUserInfo();
                        listener.onError(code);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    userSession.clearUserInfo();
                    listener.onError(code);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                userSession.clearUserInfo();
                listener.onError(-1);
                LogHelper.logInfo(TAG, "VolleyError: ", volleyError);
            }
        })

        {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The info JSON embeds the session msisdn from getSessionMsisdn, while the msisdn
                // parameter and the signature use userInfo's own number.
                String msisdnSent = userSession.getSessionMsisdn(application);
                String msisdn = userInfo.getMsisdn();
                long timestamp = System.currentTimeMillis();
                String userInfoString = userInfo.toJsonInfo(msisdnSent).toString();
                LogHelper.logDebug(TAG, "userInfo: " + userInfoString);
                String revision = AppConstants.REVISION;
                int desktop = application.getAccountManager().getDesktop();
                String KeyEncrypt = userInfo.getSecretKey();
                // The signature covers msisdn, the info JSON, "Android", revision, desktop, the
                // secret key and the timestamp, in that order, and is then passed through
                // buildSecurity with the same key. Every part except the key is also sent as a
                // parameter and must match the signed text.
                String subString = msisdn + userInfoString + "Android" + revision + desktop + KeyEncrypt + timestamp;
                subString = SecurityUtils.buildSecurity(application, subString, userInfo.getSecretKey());

                Map<String, String> params = new HashMap<>();
                params.put("msisdn", msisdn);
                params.put("info", userInfoString);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", subString);
                params.put("clientType", "Android");
                params.put("revision", revision);
                // desktop is read a second time here, and it must equal the value read above for
                // the signature to match.
                params.put("desktop", String.valueOf(application.getAccountManager().getDesktop()));

                return params;
            }
        };
        RequestQueueManager.getInstance(application).addToQueue(request, TAG, false);

    }

    /**
     * onError gets the server's code, or -1 for a network or parsing failure.
     */
    public interface UserInfoListener {
        void onSuccess(UserInfo2 userInfo);

        void onError(int code);
    }

    public interface StatusChangeListener {
        void onSuccess();

        void onError(int code);
    }

    public interface ReceiveSmsOutListener {
        void onSuccess();

        void onError(int code);
    }

    public interface AutoSmsListener {
        void onSuccess();

        void onError(int code);
    }
}
