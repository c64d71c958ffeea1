/*
 * Builds signed calls to the OnMedia backend for feeds, timelines, notifications, comments, link
 * metadata, action and click logs, tab clicks and album uploads. Most methods first check that a
 * user is logged in. Each then joins the request values with the user token and the current time
 * in milliseconds, passes that string to SecurityUtils.generateSecurity, and sends the result as
 * the "security" parameter. The request goes out through TextRequest and RequestQueueManager. Most
 * handlers that parse a response first pass it through SecurityUtils.decryptResponse with the
 * account's security key, then map it with Gson to a model and hand it to a FeedCallback.
 */
package com.jalrolix.mocha.restful;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedContent;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.RestAllNotifyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.chat.room.SecurityUtils;
import app.callbacks.FeedCallback;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.LogUploader;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.ResultCode;
import app.helper.MoneyFormatter;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.viettel.game.BaseApi;
import http.HttpRequest;
import http.ResponseCallback;

public class OnMediaApi extends BaseApi {
    /**
     * Serves as the log tag and also as the queue tag for getNumberNotifies and getDetailNotify,
     * so those two share one tag.
     */
    private static final String TAG = "OnMediaApi";
    /**
     * Instance field initializers run after the super(application) call returns, so getBaseUrl()
     * sees the state BaseApi set up; the value is then fixed for this object's lifetime, unlike
     * postTabClick, which calls getBaseUrl() again on each call.
     */
    private final String baseUrl = getBaseUrl();

    public OnMediaApi(ApplicationController application) {
        super(application);
    }

    /**
     * Returns the user's JSON description for postActionLog, or "" if building it throws; that
     * string is both signed and sent, so both places see the same text.
     */
    private String buildUserInfo(UserInfo2 userInfo) {
        String userInfoStr = "";
        try {
            JSONObject userInfoObj = new JSONObject();
            userInfoObj.put("msisdn", userInfo.getMsisdn());
            userInfoObj.put("name", userInfo.getName());
            userInfoObj.put("avatar", userInfo.getAvatar());
            // Fixed flags, not read from the user: isMochaUser is always 1 and user_type always 0.
            userInfoObj.put("isMochaUser", 1);
            userInfoObj.put("user_type", 0);
            userInfoObj.put("revision", AppConstants.REVISION);
            userInfoObj.put("client_type", "Android");

            // The string is produced once here and reused by the caller for both the signature and
            // the "userinfo" parameter, so field order inside the JSON must not differ between the
            // two.
            userInfoStr = userInfoObj.toString();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return userInfoStr;
    }

    /**
     * Loads the details of one image. Nothing is sent, and no callback fires, when no user is
     * logged in or there is no current user.
     */
    public void getImageDetail(final String url, final String friend, final String type, final FeedCallback.ContentLoadCallback callback, final Response.ErrorListener errorListener) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // Uses the same tag this request is queued under, so an earlier image-detail request
            // still under that tag is the one affected.
            RequestQueueManager.getInstance(app).cancelRequests("TAG_GET_IMAGE_DETAIL");
            final String timestamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();

            // The order msisdn, friend, url, type, token, timestamp fixes the exact string given
            // to generateSecurity; changing the order or the values changes the security parameter
            // even though the query parameters stay the same.
            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(friend);
            contextBuilder.append(url);
            contextBuilder.append(type);
            contextBuilder.append(userToken);
            contextBuilder.append(timestamp);

            // The token is used twice: once inside the signed text and once as the separate third
            // argument.
            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(baseUrl + "/onMediaBackendBiz/onmedia/getImageDetail/v3");

            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("friend", friend);
            queryStringBuilder.addParam("type", type);
            queryStringBuilder.addParam("timestamp", timestamp);
            queryStringBuilder.addParam("url", url);
            queryStringBuilder.addParam("security", security);

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A decrypted result that is empty, including an empty body, goes to
                            // the error branch below instead of Gson.
                            response = SecurityUtils.decryptResponse(response, app.getAccountManager().getSecurityKey());
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                RestAllFeedContent model = gson.fromJson(response, RestAllFeedContent.class);
                                callback.onContentLoaded(model);
                            } else {
                                // A ParseError is passed to the same errorListener that receives
                                // network errors, so the caller cannot tell an empty body from a
                                // transport failure by listener alone.
                                errorListener.onErrorResponse(new ParseError());
                            }
                        }
                    },
                    errorListener);

            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_GET_IMAGE_DETAIL", false);
        }
    }

    /**
     * The timestamp argument is a paging cursor sent as row_start, while the current time goes out
     * as "timestamp"; pages hold 20 items.
     */
    public void getNotifies(final String timestamp, final FeedCallback.NotifyLoadCallback callback, final Response.ErrorListener errorListener) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            if (!NetworkUtils.isNetworkAvailable(app)) {
                errorListener.onErrorResponse(new NoConnectionError());
            }
            String currentTimeStamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            // Appended to the signed text as the digits "20", matching the "num" query parameter.
            int numItemOnPage = 20;
            String countryCode = app.getAccountManager().getLanguageCode();
            String timeStamp = timestamp;
            String userToken = userInfo.getToken();

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(timeStamp);
            contextBuilder.append(numItemOnPage);
            contextBuilder.append(countryCode);
            contextBuilder.append(userToken);
            contextBuilder.append(currentTimeStamp);

            // The signed order is msisdn, row_start cursor, page size, language code, token and
            // current time; languageCode is read again for the query parameter, so both reads must
            // return the same value for the signature to cover what is sent.
            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(baseUrl + "/onMediaBackendBiz/onmedia/getNotifies/v1");

            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("num", numItemOnPage);
            queryStringBuilder.addParam("security", security);
            queryStringBuilder.addParam("timestamp", currentTimeStamp);
            queryStringBuilder.addParam("row_start", timestamp);
            queryStringBuilder.addParam("clientType", "Android");
            queryStringBuilder.addParam("revApp", AppConstants.REVISION);
            queryStringBuilder.addParam("languageCode", app.getAccountManager().getLanguageCode());

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            response = SecurityUtils.decryptResponse(response, app.getAccountManager().getSecurityKey());
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                RestAllNotifyModel model = gson.fromJson(response, RestAllNotifyModel.class);
                                callback.onNotifyLoaded(model);
                            } else {
                                errorListener.onErrorResponse(new ParseError());
                            }
                        }
                    },
                    errorListener);

            // Only this call and no other in the class asks Volley to retry on server errors as
            // well.
            request.setShouldRetryServerErrors(true);
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_GET_LIST_NOTIFY", false);
        }
    }

    /**
     * Fetches metadata for a link; an empty url returns at once with no callback.
     */
    public void getMetadata(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener, final boolean isShowLoading) {
        if (TextUtils.isEmpty(url)) return;
        // The encoded form, not the raw url, is both signed and sent, so the two stay identical.
        final String encodeUrl = MoneyFormatter.encode(url);
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // Cancels earlier metadata requests only when the caller shows a loading state;
            // otherwise several metadata requests may be queued under the same tag at once.
            if (isShowLoading) RequestQueueManager.getInstance(app).cancelRequests("TAG_GET_METADATA");
            final String timestamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(encodeUrl);
            contextBuilder.append(userToken);
            contextBuilder.append(timestamp);

            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(baseUrl + "/onMediaBackendBiz/onmedia/getMetadata");

            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("url", encodeUrl);
            queryStringBuilder.addParam("timestamp", timestamp);
            queryStringBuilder.addParam("clientType", "Android");
            queryStringBuilder.addParam("revision", AppConstants.REVISION);
            queryStringBuilder.addParam("security", security);

            // The raw response string reaches the caller's listener; unlike the feed loaders, this
            // method neither decrypts nor parses it.
            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(), listener, errorListener);
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_GET_METADATA", false);
        }
    }

    //lay so item moi
    public void getNumberNotifies(final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // The signed text is the shortest in the class: msisdn, token and time, for example
        // "84900" + "tk" + "1000" gives "84900tk1000".
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(userToken);
            contextBuilder.append(timestamp);

            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());
            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(baseUrl + "/onMediaBackendBiz/onmedia/getNumberNotifies");
            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("timestamp", timestamp);
            queryStringBuilder.addParam("security", security);

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(), listener, errorListener);
            RequestQueueManager.getInstance(app).addToQueue(request, TAG, false);
        }
    }

    public void getUserTimeline(final String friend, final String timestamp, final FeedCallback.FeedsLoadCallback callback, final Response.ErrorListener errorListener) {
        // Captured before the login check so that the delay logged later covers the full time from
        // this call to the response.
        final long startTime = System.currentTimeMillis();
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // The same start time is sent as "timestamp", used in the signature and recorded with
            // the log entry, so all three carry one value.
            final String currentTimeStamp = String.valueOf(startTime);
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();
            int numItemOnPage = 20;

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(friend);
            contextBuilder.append(timestamp);
            contextBuilder.append(numItemOnPage);
            contextBuilder.append(userToken);
            contextBuilder.append(currentTimeStamp);

            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(baseUrl + "/onMediaBackendBiz/onmedia/getUserTimeline/v3");

            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("friend", friend);
            queryStringBuilder.addParam("num", numItemOnPage);
            queryStringBuilder.addParam("timestamp", currentTimeStamp);
            queryStringBuilder.addParam("security", security);
            queryStringBuilder.addParam("row_start", timestamp);
            queryStringBuilder.addParam("clientType", "Android");
            queryStringBuilder.addParam("revApp", AppConstants.REVISION);

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Delay in milliseconds from the call to the response, for example
                                // a start of 1000 and a response at 1350 gives "350".
                                long deltaTime = System.currentTimeMillis() - startTime;
                                String deltaTimeString = "" + deltaTime;
                                response = SecurityUtils.decryptResponse(response, app.getAccountManager().getSecurityKey());
                                if (!TextUtils.isEmpty(response)) {
                                    Gson gson = new Gson();
                                    RestAllFeedsModel model = gson.fromJson(response, RestAllFeedsModel.class);
                                    callback.onFeedsLoaded(model);
                                    // A success entry is written only after the callback returns;
                                    // if the callback throws, the catch below logs it and no entry
                                    // is written.
                                    LogUploader.getInstance(app).createLogEntry("ONMEDIA_GET_USER_TIMELINE", deltaTimeString, currentTimeStamp, ResultCode.SUCCESS.getCode());
                                } else {
                                    errorListener.onErrorResponse(new ParseError());
                                    LogUploader.getInstance(app).createLogEntry("ONMEDIA_GET_USER_TIMELINE", deltaTimeString, currentTimeStamp, ResultCode.ERROR_EXCEPTION.getCode());
                                }
                            } catch (RuntimeException e) {
                                LogHelper.logInfo(TAG, "Exception", e);
                            }
                        }
                    }, errorListener);

            LogHelper.logVerbose(TAG, "getUserTimeLine: " + queryStringBuilder.toString());
            // Shares its queue tag with postActionLog.
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_FEED_ONMEDIA", false);
        }
    }

    /**
     * Posts one user action on a feed item. The url must be non-empty and actionLogApp non-null,
     * since its name() is read without a check; a null feedContent or actionFrom is sent as "".
     */
    public void postActionLog(final String url, final String rowId_suggestion, final FeedContent feedContent, final FeedModelOnMedia.ActionLogApp actionLogApp, final String status, final String rowId, final String tags, final FeedModelOnMedia.ActionFrom actionFrom, final Response.Listener<String> callBack, final Response.ErrorListener errorCallBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            final String action_from = (actionFrom != null) ? actionFrom.name() : "";
            // Relies on the gson field, not a new Gson, to serialise the feed content; the same
            // JSON text is signed and posted as "content".
            final String content = (feedContent != null) ? gson.toJson(feedContent) : "";
            final String timestamp = String.valueOf(System.currentTimeMillis());
            final String userInfoStr = buildUserInfo(userInfo);
            String msisdn = userInfo.getMsisdn();
            String action_type = actionLogApp.name();
            String userToken = userInfo.getToken();

            // The signed order is msisdn, content, url, action type, action origin, status, rowId,
            // tags, userinfo, rowId_suggestion, token, timestamp; this order is not the order of
            // the parameters in getParams, and only the signed order affects the security value.
            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(content);
            contextBuilder.append(url);
            contextBuilder.append(action_type);
            contextBuilder.append(action_from);
            contextBuilder.append(status);
            contextBuilder.append(rowId);
            contextBuilder.append(tags);
            contextBuilder.append(userInfoStr);
            contextBuilder.append(rowId_suggestion);
            contextBuilder.append(userToken);
            contextBuilder.append(timestamp);

            final String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            Request<String> request = new TextRequest(Request.Method.POST, baseUrl + "/onMediaBackendBiz/onmedia/actionApp/v6",
                    callBack,
                    errorCallBack) {
                // Volley calls getParams when it builds the POST body, after this method has
                // returned, so every value is captured in final locals now; that keeps the posted
                // timestamp equal to the one that was signed.
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("msisdn", userInfo.getMsisdn());
                    params.put("content", content);
                    params.put("url", url);
                    params.put("action_type", actionLogApp.name());
                    params.put("post_action_from", action_from);
                    params.put("status", status);
                    params.put("row_id", rowId);
                    params.put("tags", tags);
                    params.put("userinfo", userInfoStr);
                    params.put("timestamp", timestamp);
                    // The value named rowId_suggestion is sent under the key url_sub_comment.
                    params.put("url_sub_comment", rowId_suggestion);
                    params.put("security", security);
                    LogHelper.logVerbose(TAG, "params: " + params.toString());
                    return params;
                }
            };
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_FEED_ONMEDIA", false);
        }
    }

    /**
     * Logs a click on a link. An empty url returns before any user check.
     */
    public void postClickLink(final String url, final String type, final Response.Listener<String> callBack, final Response.ErrorListener errorCallBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String encodeUrl = MoneyFormatter.encode(url);
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // The "domain.log.action.media" setting chooses the host: empty or "-" uses baseUrl
            // with the clickLink path, and any other value is used as a prefix before the path
            // mapped for ONMEDIA_LOG_CLICK_LINK.
            String currentDomainLog = app.getSettingsManager().getString("domain.log.action.media");
            String urlPost;
            // "-" or an empty setting means no separate log domain is configured
            if (TextUtils.isEmpty(currentDomainLog) || "-".equals(currentDomainLog)) {
                urlPost = baseUrl + "/onMediaBackendBiz/onmedia/clickLink";
            } else {
                String domainLog = DomainConfig.getInstance(app).getMappedUrl(AppConstants.UrlKey.ONMEDIA_LOG_CLICK_LINK);
                urlPost = currentDomainLog + domainLog;
            }
            LogHelper.logVerbose(TAG, "logClickLink: " + urlPost);

            final String timestamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(encodeUrl);
            contextBuilder.append(type);
            contextBuilder.append(userToken);
            contextBuilder.append(timestamp);

            // The signed order is msisdn, encoded url, type, token and timestamp, matching the
            // posted values.
            final String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            Request<String> request = new TextRequest(Request.Method.POST, urlPost,
                    callBack,
                    errorCallBack) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("msisdn", userInfo.getMsisdn());
                    params.put("url", encodeUrl);
                    params.put("type", type);
                    params.put("timestamp", timestamp);
                    params.put("security", security);
                    LogHelper.logVerbose(TAG, "params: " + params.toString());
                    return params;
                }
            };
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_LOG_CLICK_LINK", false);
        }
    }

    /**
     * Reports a tab click through the HttpRequest builder instead of Volley, and takes all user
     * data from getAppConfig() instead of the account's current user, so it runs even when nobody
     * is logged in.
     */
    public void postTabClick(String idTab, ResponseCallback httpCallBack) {
        // loginStatus is "0" when logged in and "1" otherwise; the flag is also part of the signed
        // text.
        String strClick = "0";
        boolean isLogin = getAppConfig().isLoggedIn();
        if (!isLogin) {
            strClick = "1";
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Unlike the other methods, the security key from getAppConfig() takes the token's place,
        // both inside the signed text and as the key argument; the signed order is msisdn, tab id,
        // "Android", revision, country code, login flag, security key, timestamp.
        String security = SecurityUtils.generateSecurity(app,
                getAppConfig().getMsisdn() + idTab + "Android" + AppConstants.REVISION
                        + getAppConfig().getCountryCode() + strClick + getAppConfig().getSecurityKey()
                        + timestamp,
                getAppConfig().getSecurityKey());

        String path = "/onMediaBackendBiz/tablog/tabclick";
        // The path is given here and set again below with requestBuilder.path.
        HttpRequest.RequestBuilder requestBuilder = newRequestWithParams(getBaseUrl(), path);
        requestBuilder.addParam("msisdn", getAppConfig().getMsisdn());
        requestBuilder.addParam("idTab", idTab);
        requestBuilder.addParam("loginStatus", strClick);
        requestBuilder.addParam("uuid", AppUtils.getAndroidId());
        requestBuilder.addParam("languageCode", getAppConfig().getLanguageCode());
        requestBuilder.addParam("countryCode", getAppConfig().getCountryCode());
        requestBuilder.addParam("clientType", "Android");
        requestBuilder.addParam("revision", AppConstants.REVISION);
        requestBuilder.addParam("timestamp", timestamp);
        requestBuilder.addParam("security", security);
        requestBuilder.path(path);
        requestBuilder.callback(httpCallBack);
        // The callback is set before build(), which is the final step of this request.
        requestBuilder.build();
    }

    /**
     * Posts a list of images as an album of the given type. It reads the current user without the
     * login check the other methods make, so a current user must exist before calling.
     */
    public void uploadAlbum(final ArrayList<String> listImage, final String _type, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        // Any earlier request queued under this tag is cancelled first, so calls made in a row
        // leave only the latest upload request under the tag.
        RequestQueueManager.getInstance(app).cancelRequests("TAG_UPLOAD_ALBUM_TO_ONMEDIA");

        // Serialised as a JSON array, for example ["a.jpg","b.jpg"]; this exact text is both
        // signed and posted as listImg.
        final String listImg = gson.toJson(listImage);
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String type = _type;

        String msisdn = userInfo.getMsisdn();
        String userToken = userInfo.getToken();

        StringBuilder contextBuilder = new StringBuilder();
        contextBuilder.append(msisdn);
        contextBuilder.append(listImg);
        contextBuilder.append(type);
        contextBuilder.append(userToken);
        contextBuilder.append(timestamp);

        final String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

        Request<String> request = new TextRequest(Request.Method.POST, baseUrl + "/onMediaBackendBiz/onmedia/album",
                listener,
                errorListener) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("listImg", listImg);
                params.put("timestamp", timestamp);
                params.put("type", type);
                params.put("security", security);
                LogHelper.logVerbose(TAG, "params: " + params.toString());
                return params;
            }
        };
        RequestQueueManager.getInstance(app).addToQueue(request, "TAG_UPLOAD_ALBUM_TO_ONMEDIA", false);
    }

    /**
     * Requests one page of discovery content; it sends no user data or signature, yet still
     * returns without a request when nobody is logged in.
     */
    public void getContentDiscovery(final Response.Listener<String> callBack, final Response.ErrorListener errorCallBack, int page) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            RequestQueueManager.getInstance(app).cancelRequests("TAG_GET_CONTENT_DISCOVERY");

            // The URL comes from DomainConfig's file URL for GET_LIST_VIDEO_DISCOVERY, not from
            // baseUrl; only the page number is added.
            final String urlPath = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.GET_LIST_VIDEO_DISCOVERY);
            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(urlPath);
            queryStringBuilder.addParam("page", page);

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    callBack,
                    errorCallBack);
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_GET_CONTENT_DISCOVERY", false);
        }
    }

    /**
     * Loads feeds through BaseApi.fetchFeeds instead of building a signed Volley request here;
     * callback and errorListener may be null and are checked before use.
     */
    public void getUserFeeds(final FeedCallback.FeedsLoadCallback callback, final Response.ErrorListener errorListener, String friend, boolean enableLoading) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // With no network, a NoConnectionError is reported (when a listener exists) and the
            // method returns before fetching.
            if (!NetworkUtils.isNetworkAvailable(this.app)) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(new NoConnectionError());
                }
                return;
            }

            BaseApi baseApi = new BaseApi(app);
            baseApi.fetchFeeds(friend, enableLoading, new ResponseCallback() {
                @Override
                public void onSuccess(String response) throws Exception {
                    // The response string is mapped straight to RestAllFeedsModel here; this path
                    // does not call decryptResponse.
                    Gson gson = new Gson();
                    RestAllFeedsModel model = gson.fromJson(response, RestAllFeedsModel.class);
                    if (callback != null) {
                        callback.onFeedsLoaded(model);
                    }

                }

                @Override
                public void onError(String message) {
                    // Any error message from fetchFeeds is turned into a plain ParseError, so its
                    // text does not reach the caller.
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new ParseError());
                    }
                }
            });

        }
    }

    /**
     * Loads the timeline for one feed id; an empty id returns with no callback.
     */
    public void getFeedComments(final String feedId, final FeedCallback.FeedsLoadCallback callback, final Response.ErrorListener errorListener) {

        if (TextUtils.isEmpty(feedId)) return;

        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // Its tag differs from the "TAG_FEED_COMMENT_LIST" string used by getListComment, so
            // the two kinds of comment request are tagged apart.
            RequestQueueManager.getInstance(app).cancelRequests("TAG_FEED_COMMENT");

            // This local baseUrl hides the field: the host comes from DomainConfig's OnMedia v1
            // domain, not from getBaseUrl().
            String baseUrl = DomainConfig.getInstance(app).getOnMediaDomainV1();
            String urlPath = "/onMediaBackendBiz/onmedia/getTimelineByFeedid";
            String urlFeedComment = baseUrl + urlPath;

            final String timestamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(feedId);
            contextBuilder.append(userToken);
            contextBuilder.append(timestamp);

            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(urlFeedComment);
            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("row_id", feedId);
            queryStringBuilder.addParam("timestamp", timestamp);
            queryStringBuilder.addParam("security", security);

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            response = SecurityUtils.decryptResponse(response, app.getAccountManager().getSecurityKey());
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                RestAllFeedsModel model = gson.fromJson(response, RestAllFeedsModel.class);
                                callback.onFeedsLoaded(model);
                            } else {
                                errorListener.onErrorResponse(new ParseError());
                            }
                        }
                    },
                    errorListener);

            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_FEED_COMMENT", false);
        }
    }

    /**
     * A page of a post's comments (or of the replies to its comment urlSubComment), newest first,
     * after the comment rowStart ("" for the first page).
     */
    public void getListComment(final String url, final String urlSubComment, final String rowStart, final Response.Listener<ArrayList<FeedAction>> callback, final Response.ErrorListener errorListener) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The signed order is msisdn, url, sub-comment url, row start, token, timestamp,
            // matching the query parameters sent.
            String security = SecurityUtils.generateSecurity(app, userInfo.getMsisdn() + url + urlSubComment + rowStart
                    + userInfo.getToken() + timestamp, userInfo.getToken());
            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(baseUrl + "/onMediaBackendBiz/onmedia/getListComment");
            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("url", url);
            queryStringBuilder.addParam("url_sub_comment", urlSubComment);
            queryStringBuilder.addParam("row_start", rowStart);
            queryStringBuilder.addParam("timestamp", timestamp);
            queryStringBuilder.addParam("security", security);
            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The decrypted body must be a JSON object; a null, empty or
                                // non-object result makes this constructor throw, which the catch
                                // below reports.
                                JSONObject object = new JSONObject(SecurityUtils.decryptResponse(response, app.getAccountManager().getSecurityKey()));
                                // Only the "data" array is mapped; a missing "data" key throws and
                                // goes to errorListener, and an empty array gives an empty list.
                                FeedAction[] comments = gson.fromJson(object.getJSONArray("data").toString(), FeedAction[].class);
                                // Arrays.asList gives a fixed-size view, so it is copied into an
                                // ArrayList that the receiver may add to or remove from.
                                callback.onResponse(new ArrayList<>(java.util.Arrays.asList(comments)));
                            } catch (Exception e) {
                                // Unlike the other loaders here, the cause is kept inside the
                                // ParseError.
                                errorListener.onErrorResponse(new ParseError(e));
                            }
                        }
                    }, errorListener);
            RequestQueueManager.getInstance(app).addToQueue(request, "TAG_FEED_COMMENT_LIST", false);
        }
    }

    /**
     * Loads the feed item behind one notification, found by rowId, into the feeds callback.
     */
    public void getDetailNotify(final FeedCallback.FeedsLoadCallback callback, final Response.ErrorListener errorListener, String rowId) {
        final UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (app.getAccountManager().isLoggedIn() && userInfo != null) {
            // With no network, a NoConnectionError is passed to errorListener, which must not be
            // null here.
            if (!NetworkUtils.isNetworkAvailable(this.app)) {
                errorListener.onErrorResponse(new NoConnectionError());
            }
            String currentTimeStamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String userToken = userInfo.getToken();

            StringBuilder contextBuilder = new StringBuilder();
            contextBuilder.append(msisdn);
            contextBuilder.append(rowId);
            contextBuilder.append(userToken);
            contextBuilder.append(currentTimeStamp);

            // The signed order is msisdn, rowId, token, current time; clientType and revApp are
            // sent but not signed.
            String security = SecurityUtils.generateSecurity(app, contextBuilder.toString(), userInfo.getToken());

            String requestUrl = baseUrl + "/onMediaBackendBiz/onmedia/getDetailNotify/v1";
            QueryStringBuilder queryStringBuilder = new QueryStringBuilder(requestUrl);
            queryStringBuilder.addParam("msisdn", userInfo.getMsisdn());
            queryStringBuilder.addParam("timestamp", currentTimeStamp);
            queryStringBuilder.addParam("row_id", rowId);
            queryStringBuilder.addParam("clientType", "Android");
            queryStringBuilder.addParam("revApp", AppConstants.REVISION);
            queryStringBuilder.addParam("security", security);

            Request<String> request = new TextRequest(Request.Method.GET, queryStringBuilder.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            response = SecurityUtils.decryptResponse(response, app.getAccountManager().getSecurityKey());
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                RestAllFeedsModel model = gson.fromJson(response, RestAllFeedsModel.class);
                                callback.onFeedsLoaded(model);
                            } else {
                                errorListener.onErrorResponse(new ParseError());
                            }
                        }
                    },
                    errorListener);
            // Queued under the class TAG, the same tag as getNumberNotifies.
            RequestQueueManager.getInstance(app).addToQueue(request, TAG, false);
        }
    }
}
