package app.viettel.game;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;

import app.message.UserSession;

import app.util3.AppUtils;

import app.helper.DomainConfig;

import http.HttpRequest;
import http.HttpRequest.RequestBuilder;
import http.ResponseCallback;

/**
 * Base for the API classes. Holds the application and its Gson, and builds requests that carry the
 * session headers.
 */
public class BaseApi {
    protected final ApplicationController app;
    protected final Gson gson;
    protected final Context context;
    public BaseApi(ApplicationController app) {
        this.app = app;
        this.context = app;
        this.gson = app.getGson();
    }
    /**
     * Does nothing here; a subclass that needs it must override it.
     */
    public void fetchData(String url, boolean isRetry, ResponseCallback callback) {}

    /** Loads the feeds of one user (the friend's number) from the OnMedia server. */
    public void fetchFeeds(String friend, boolean showLoading, ResponseCallback callback) {
        get(getUploadUrl()).addParam("msisdn", friend).callback(callback).execute();
    }

    public String getBaseUrl() {
        return DomainConfig.getInstance(app).getFileDomainV1();
    }

    public String getUploadUrl() {
        return DomainConfig.getInstance(app).getOnMediaDomainV1();
    }

    /**
     * Adds the session's API header, language, country and device id. Values are read at call
     * time, so they follow the current session. Returns the same builder.
     */
    protected RequestBuilder addCommonParams(@NonNull RequestBuilder requestBuilder) {
        UserSession userSession = getAppConfig();
        requestBuilder.addHeader("mocha-api", userSession.getApiHeader());
        requestBuilder.addHeader("languageCode", userSession.getLanguageCode());
        requestBuilder.addHeader("countryCode", userSession.getCountryCode());
        requestBuilder.addHeader("uuid", AppUtils.getAndroidId());
        return requestBuilder;
    }
    protected RequestBuilder newRequest(String url) {

        RequestBuilder requestBuilder = HttpRequest.get(url);
        requestBuilder.context(app);
        addCommonParams(requestBuilder);
        return requestBuilder;
    }

    /**
     * The second argument goes to getWithContext as params; callers here pass the path there.
     */
    protected RequestBuilder newRequestWithParams(String url, String params) {
        return addCommonParams(HttpRequest.getWithContext(app, url, params));
    }

    protected UserSession getAppConfig() {
        return app.getAccountManager();
    }

    /**
     * The signed-in account (same as getAppConfig): msisdn, token, language and country for signed requests.
     */
    protected UserSession getAccount() {
        return getAppConfig();
    }

    protected UserInfo2 getCurrentUser() {
        return getAppConfig().getUserInfo();
    }

    /** The signed-in user's info (msisdn and token for the checksum). */
    protected UserInfo2 getUserInfo() {
        return getCurrentUser();
    }

    /** The account settings (msisdn, country code, device id) that signed requests send. */
    protected UserSession getSettings() {
        return getAppConfig();
    }

    /** A POST request to a full url, with the common headers. */
    protected RequestBuilder post(String url) {
        return newPutRequest(url);
    }

    /** A POST request to base url + path, with the common headers. */
    protected RequestBuilder post(String baseUrl, String path) {
        return newPutRequestWithParams(baseUrl, path);
    }

    /** A GET request to a full url, with the common headers. */
    protected RequestBuilder get(String url) {
        return newRequest(url);
    }

    /** A GET request to base url + path, with the common headers. */
    protected RequestBuilder get(String baseUrl, String path) {
        return newRequestWithParams(baseUrl, path);
    }

    /**
     * Builds with HttpRequest.post, plus the common headers.
     */
    protected RequestBuilder newPutRequest(String url) {
        RequestBuilder requestBuilder = HttpRequest.post(url);
        requestBuilder.context(app);
        addCommonParams(requestBuilder);
        return requestBuilder;
    }

    protected RequestBuilder newPutRequestWithParams(String url, String params) {
        return addCommonParams(HttpRequest.postWithContext(app, url, params));
    }

    /**
     * Builds with HttpRequest.fileUpload; the upload methods here use it for file requests.
     */
    protected RequestBuilder newDeleteRequest(String url) {
        RequestBuilder requestBuilder = HttpRequest.fileUpload(url);
        requestBuilder.context(app);
        addCommonParams(requestBuilder);
        return requestBuilder;
    }
}
