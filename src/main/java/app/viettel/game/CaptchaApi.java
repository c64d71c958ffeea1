/*
 * Sends captcha refresh and check requests to the file-domain backend. Each is built as a POST
 * with the common headers and form parameters and passes the reply to the given callback.
 */
package app.viettel.game;

import android.os.Build;

import com.jalrolix.mocha.app.ApplicationController;

import app.helper.AppConstants;
import http.HttpRequest.RequestBuilder;
import http.ResponseCallback;

public class CaptchaApi extends BaseApi {
    public CaptchaApi(ApplicationController app) {
        super(app);
    }

    /**
     * anyData is sent as the username parameter.
     */
    public void refreshCaptcha(ResponseCallback responseCallback, String anyData) {
        RequestBuilder builderRequest = newPutRequestWithParams(getBaseUrl(), "/ReengBackendBiz/genotp/captcha/refresh");
        builderRequest.addParam("username", anyData);
        builderRequest.callback(responseCallback).build();
    }

    /**
     * id becomes username, casaData becomes countryCode and point becomes pointJson. The other
     * parameters describe the client, with device sent as "maker-brand-model".
     */
    public void checkCaptcha(ResponseCallback responseCallback, String id, String casaData, String point) {
        RequestBuilder builderRequest = newPutRequestWithParams(getBaseUrl(), "/ReengBackendBiz/genotp/captcha/check");
        builderRequest.addParam("username", id);
        builderRequest.addParam("countryCode", casaData);
        builderRequest.addParam("platform", "Android");
        builderRequest.addParam("os_version", Build.VERSION.RELEASE);
        builderRequest.addParam("device", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL);
        builderRequest.addParam("revision", AppConstants.REVISION);
        builderRequest.addParam("version", "1.0.44");
        builderRequest.addParam("clientType", "Android");
        builderRequest.addParam("pointJson", point);
        builderRequest.callback(responseCallback).build();
    }


}
