/*
 * Starts an HttpRequest builder for the given application and adds two headers: mocha-api from the
 * account manager and uuid from AppUtils.getAndroidId().
 */
package api.request;

import com.jalrolix.mocha.app.ApplicationController;

import app.util3.AppUtils;

import http.HttpRequest;

public final class RequestHeaders {
    public static HttpRequest.RequestBuilder buildRequest(ApplicationController application) {
        HttpRequest.RequestBuilder builder = HttpRequest.withContext(application);
        builder.addHeader("mocha-api", application.getAccountManager().getMochaApiHeader());
        builder.addHeader("uuid", AppUtils.getAndroidId());
        return builder;
    }
}
