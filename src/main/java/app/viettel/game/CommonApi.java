/*
 * Provides two signed backend calls through a lazily created shared instance: fetching data
 * package info and uploading call reports. Each concatenates request values with the account token
 * and a millisecond timestamp, then signs that string with SecurityUtils using the token as key.
 * The same timestamp and signature are sent alongside the values. getInfo parses the reply with
 * Gson and forwards it, while uploadCallReport only logs the outcome.
 */
package app.viettel.game;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.util3.LogHelper;
import data.packages.DataPackagesResponse;
import http.HttpRequest.RequestBuilder;
import http.ResponseCallback;

public class CommonApi extends BaseApi {

    private boolean isLogEnabled;
    private final String tag;
    private static CommonApi instance;

    public CommonApi() {
        super(ApplicationController.getInstance());
        tag = "CommonApi";
        isLogEnabled = false;
    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static CommonApi getInstance() {
        if (instance == null) {
            instance = new CommonApi();
        }
        return instance;
    }

    public void clear() {

    }

    private boolean isPaused;

    public void setLogEnabled(boolean enabled) {
        this.isLogEnabled = enabled;
    }


    public void getInfo( ApiCallback<ArrayList<DataPackagesResponse.ListDataPackages>> callback) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = getAppConfig().getMsisdn();
        String operator = getAppConfig().getOperator();
        String clientType = "Android";
        String revision = AppConstants.REVISION;
        String countryCode = getAppConfig().getCountryCode();
        String languageCode = getAppConfig().getLanguageCode();
        String token = getAppConfig().getToken();
        // The signed order is msisdn, operator, client type, revision, language, country, token,
        // timestamp. The token is part of the signed string but is not sent as a parameter, and
        // any change to this order changes the signature.
        String rawString = msisdn + operator + clientType + revision + languageCode + countryCode + token + timestamp;
        String security = SecurityUtils.sign(app, rawString, token);

        RequestBuilder request = newRequest(getBaseUrl() + "/ReengBackendBiz/data/getInfo");
        request.addParam("msisdn", msisdn);
        request.addParam("currOperator", operator);
        request.addParam("clientType", clientType);
        request.addParam("revision", revision);
        request.addParam("languageCode", languageCode);
        request.addParam("countryCode", countryCode);
        request.addParam("timestamp", timestamp);
        request.addParam("security", security);
        // The signature is sent both as a parameter and as a header.
        request.addHeader("security", security);
        request.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String error) {
                if (callback!=null) {
                    callback.onError(error);
                }

            }

            @Override
            public void onSuccess(String response) throws Exception {
                // The body is parsed even when callback is null. The label and the result list are
                // then passed on as separate arguments.
                DataPackagesResponse resp = gson.fromJson(response, DataPackagesResponse.class);
                if (callback!=null) {
                    callback.onSuccess(resp.getLabelExtend(), resp.getResult());
                }
            }
        });
        request.build();
    }

    public void uploadCallReport(String data, String callerJid, String calleeJid,
                                 String callSessionId, boolean hasVideo, String sessionId) {
        // TextUtils.isEmpty covers both null and empty, so nothing is sent without data.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        String msisdn = app.getAccountManager().getMsisdn();
        String security = "";
        String token =  app.getAccountManager().getToken();
        String clientType = "Android";
        String revision = AppConstants.REVISION;
        // hasVideo is concatenated as "true" or "false", the same text that is sent as is_caller.
        // sessionId is both signed and sent as call_type.
        String rawString = msisdn + callerJid + calleeJid + callSessionId +
                clientType + hasVideo + sessionId + data + revision + token + timestamp;
        security = SecurityUtils.sign(app, rawString, app.getAccountManager().getToken());

        RequestBuilder request = newPutRequestWithParams(getBaseUrl(), "/ReengBackendBiz/call_logger/webrtc_dump");
        request
                .addParam("msisdn", app.getAccountManager().getMsisdn())
                .addParam("caller", callerJid)
                .addParam("callee", calleeJid)
                .addParam("session", callSessionId)
                .addParam("clientType", clientType)
                .addParam("is_caller", String.valueOf(hasVideo))
                .addParam("call_type", sessionId)
                .addParam("data", data)
                .addParam("revision", revision)
                .addParam("security", security)
                .addParam("timestamp", timestamp)
                .callback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    // Success and error are only written to the debug log; no result reaches the
                    // caller.
                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        LogHelper.logDebug("uploadCallReport", error);
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        LogHelper.logDebug("uploadCallReport", response);
                    }
                }).tag("TAG_UPLOG_REPORT_CALL").
                build();
    }
}
