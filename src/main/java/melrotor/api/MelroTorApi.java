/*
 * Wraps a set of backend endpoints as one asynchronous HTTP call each: account checks, captcha,
 * card payment, data packages, and an invite-and-commission program. Every request method follows
 * the same path. It reads the clock once, gets msisdn and token from getAccount(), and builds a
 * rawData string. It hashes that string with SecurityUtils.computeHash keyed by the token, then
 * adds the parameters and the resulting security value. Finally it attaches a ResponseCallback,
 * the 30 second timeout and, in most methods, a tag before build() sends it. Replies are parsed
 * with org.json and the inherited gson, and results go to an optional DataCallback. The only field
 * set per instance is baseUrl; getAccount() is called again inside each method.
 */
package melrotor.api;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.viettel.game.BaseApi;

import http.HttpRequest;
import http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.response.AccountInfo;
import app.response.CaptchaInfo;
import app.response.CommissionItem;
import app.response.MediaItem;
import app.response.SearchResult;

/**
 * Client for the MelroTor backend endpoints. Every request signs its parameters by hashing a
 * fixed concatenation that ends with the account token and the timestamp, so each method's rawData
 * order must match what the server rebuilds.
 */
public class MelroTorApi extends BaseApi {
    /**
     * Every request method passes this to builder.timeout, so all calls share one 30 second limit;
     * changing it here changes every endpoint at once.
     */
    private final int timeoutSeconds = 30;
    /**
     * Read once in the constructor and final, so each request in this instance is built against
     * the same base address.
     */
    private final String baseUrl;
    public MelroTorApi() {
        super(ApplicationController.getInstance());
        // Runs after the super call, so getBaseUrl is read only once the base class has been
        // constructed with the application instance.
        this.baseUrl = getBaseUrl();
    }

    /**
     * These paths are appended to baseUrl by the request builders, and most methods also pass
     * their path to builder.tag, so a path constant doubles as the key for cancelling that
     * request.
     */
    public static final String CHECK_KTTK_URL = "/ReengBackendBiz/melrotor/checkKTTK";
    public static final String GET_CAPTCH_URL = "/ReengBackendBiz/melrotor/getCaptcha";
    public static final String GET_DATA_PAYMENT_URL = "/ReengBackendBiz/melrotor/getDataByType";
    public static final String API_PAYMENT_URL = "/ReengBackendBiz/myviettel/paymentOnlineV2ForMocha";

    //Xuyên họ bảo hộ
    public static final String REGISTER_DATA_PACKAGE_URL = "/ReengBackendBiz/melrotor/registerData";
    public static final String GROUP_TEL_V1_LIST_MSISDN_URL = "/ReengBackendBiz/myviettel/xhbh/v1/list/msisdn";
    public static final String GROUP_TEL_V1_INVITE_URL = "/ReengBackendBiz/myviettel/xhbh/v1/invite";
    public static final String GROUP_TEL_V1_REGISTER_URL = "/ReengBackendBiz/myviettel/xhbh/v1/register";
    public static final String GROUP_TEL_GET_TOTAL_COMMISION_URL = "/ReengBackendBiz/myviettel/xhbh/v1/total/commission";
    public static final String GROUP_TEL_GET_COMMISION_URL = "/ReengBackendBiz/myviettel/xhbh/v1/detail/commission";
    public static final String GET_DATA_PACKAGE_URL= "/ReengBackendBiz/myviettel/xhbh/v1/data/package";
    public static final String GET_INVITATIONS_URL="/ReengBackendBiz/myviettel/xhbh/v1/history";


    /**
     * Signs msisdn, the client type, revision, token and time, then delivers the data object of
     * the reply as AccountInfo with the top-level desc copied onto it.
     */
    public void checkKttk(@Nullable DataCallback<AccountInfo> callback) {
        String service = CHECK_KTTK_URL;
        // One reading of the clock feeds both the timestamp parameter and the hashed string;
        // reading it twice could make the two differ and the signature no longer match the sent
        // time.
        long timestamp = System.currentTimeMillis();

        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // The order is fixed: msisdn, the literal client type, revision, token, then time. For
        // example, msisdn A, revision R, token T and time 1700 give "AAndroidRT1700". languageCode
        // and countryCode are sent but are not part of the hash.
        rawData = msisdn + "Android" + revision + token + time;
        // The token appears twice: inside rawData and as the key argument, so a change in either
        // place alters the security value.
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());

        // Each handler forwards only when a callback was given; with a null callback the request
        // is still sent and its reply is parsed and discarded.
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    // The result text from the transport is dropped, so callers always receive the
                    // same localized generic message rather than the server's error.
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                // optString returns an empty string when data is absent, and Gson returns null for
                // empty input, which is why the parsed object is checked for null below.
                String data = res.optString("data");

                AccountInfo accountInfo = gson.fromJson(data, AccountInfo.class);
                if(accountInfo!= null){
                    // desc sits beside data at the top level of the reply, so it is copied onto
                    // the parsed object for the caller to show.
                    accountInfo.setDesc(res.optString("desc"));
                }

                if (callback != null) {
                    // The message argument here is the whole raw response body, not desc, and
                    // accountInfo may be null when data was empty.
                    callback.onResult(response, accountInfo);
                }
            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Uses the same signature layout as checkKttk. The parsed CaptchaInfo is passed on without a
     * null check, so the callback gets null when data is missing or empty.
     */
    public void getCaptcha(@Nullable DataCallback<CaptchaInfo> callback) {
        String service = GET_CAPTCH_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        rawData = msisdn + "Android" + revision + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                String data = res.optString("data");

                if (callback != null) {
                    callback.onResult(response, gson.fromJson(data, CaptchaInfo.class));
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * type is both sent as a parameter and hashed between revision and token. The reply's data
     * array is turned element by element into a MediaItem list.
     */
    public void getDataByType(String type, @Nullable DataCallback<ArrayList<MediaItem>> callback) {
        String service = GET_DATA_PAYMENT_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // For example, msisdn A, revision R, type X, token T and time 1700 give "AAndroidRXT1700";
        // moving type anywhere else in the string changes the hash.
        rawData = msisdn + "Android" + revision + type + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("type", type);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {

                // Starting from an empty list means the caller receives an empty list, never null,
                // when data is missing or is not a JSON array.
                ArrayList<MediaItem> data = new ArrayList<>();

                JSONObject res = new JSONObject(response);
                JSONArray list = res.optJSONArray("data");

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // optString gives the JSON text of an object element, which Gson then
                        // parses. A JSON null element comes back as the text "null", Gson parses
                        // it to null, and the null check below skips it.
                        String item = list.optString(i);
                        if(AppUtils.isNotBlank(item)) {
                            try {
                                MediaItem mediaItem = gson.fromJson(item, MediaItem.class);
                                if (mediaItem != null) {
                                    data.add(mediaItem);
                                }
                            }catch (Exception e){
                                LogHelper.logError("MelroTorApi", e);
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult(response, data);
                }

            }
        });
        // Unlike the other methods, no tag is set on this request before it is built.
        builder.timeout(timeoutSeconds);
        builder.build();
    }

    /**
     * Sent as a PUT. The card code, captcha, sid and receiving number are hashed in that order
     * right after revision, and the outcome is reduced to a boolean plus a message.
     */
    public void submitPayment(String cardCode, String captcha, String sid, String receiveMsisdn, @Nullable DataCallback<Boolean> callback) {
        String service = API_PAYMENT_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newPutRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // For example, msisdn A, revision R, card C, captcha K, sid S, receiver B, token T and
        // time 1700 give "AAndroidRCKSBT1700".
        rawData = msisdn + "Android" + revision + cardCode + captcha + sid + receiveMsisdn + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        // The server key is all lowercase, cardcode, while the Java argument is cardCode; the key
        // must stay as written for the server to read it.
        builder.addParam("cardcode", cardCode);
        builder.addParam("captcha", captcha);
        builder.addParam("sid", sid);
        builder.addParam("receiveMsisdn", receiveMsisdn);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                String desc = res.optString("desc");
                if(TextUtils.isEmpty(desc)){
                    // An empty or missing desc is replaced with the generic localized message, so
                    // the callback never gets an empty text from this method.
                    desc = context.getString(R.string.e601_error_but_undefined);
                }
                boolean submitSuccess;
                // optString also turns a numeric code into text, so both "200" and 200 in the JSON
                // count as success; any other value, or a missing code, gives false.
                if("200".equals(res.optString("code"))){
                    submitSuccess = true;
                } else {
                    submitSuccess = false;
                }
                if (callback != null) {
                    // Here the message is desc, not the raw body that checkKttk passes.
                    callback.onResult(desc, submitSuccess);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    // Xuyên họ bảo hộ
    /**
     * Đăng ký gói cước Data
     */
    public void registerDataPackage(String type, String packCode, @Nullable DataCallback callback) {
        // Sent as a PUT. type and the package code are hashed after revision, and the package code
        // goes out under the key pack_code.
        String service = REGISTER_DATA_PACKAGE_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newPutRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        rawData = msisdn + "Android" + revision + type + packCode + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("type", type);
        builder.addParam("pack_code", packCode);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                String desc = res.optString("desc");
                if(TextUtils.isEmpty(desc)){
                    desc = context.getString(R.string.e601_error_but_undefined);
                }

                if (callback != null) {
                    // The untyped callback lets the whole raw response string be passed as the
                    // value, with desc or the generic message as the message.
                    callback.onResult(desc, response);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Đăng ký xuyên họ bảo hộ
     */
    public void register(@Nullable DataCallback<Boolean> callback) {
        // Enrolls the current account. The hash leaves out clientType and revision, and it uses
        // msisdn twice because the number is sent both as msisdn_a and as msisdn.
        String service = GROUP_TEL_V1_REGISTER_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newPutRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // For example, msisdn A, token T and time 1700 give "AAT1700"; this layout differs from
        // the client-type layout used by the earlier methods.
        rawData = msisdn + msisdn + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn_a", msisdn);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                // optInt returns 0 when errorCode is absent or not numeric, and 0 counts as
                // success below, so such a reply is reported as success.
                int code = res.optInt("errorCode");
                // This endpoint family returns its text under message, not desc as the earlier
                // endpoints do.
                String desc = res.optString("message");
                if(TextUtils.isEmpty(desc)){
                    desc = context.getString(R.string.e601_error_but_undefined);
                }

                if (callback != null) {
                    // Both 0 and 1 map to true; for example, 1 gives true and 2 gives false.
                    callback.onResult(desc, code==0 || code==1);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Mời người khác xuyên họ bảo hộ
     */
    public void invite(String msisdnB, String dataPackage, @Nullable DataCallback callback) {
        // Sent as a PUT. The hash takes the own number twice, then msisdnB, then dataPackage, then
        // token and time.
        String service = GROUP_TEL_V1_INVITE_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newPutRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // For example, own number A, invitee B, package P, token T and time 1700 give "AABPT1700".
        rawData = msisdn + msisdn + msisdnB + dataPackage + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn_a", msisdn);
        builder.addParam("msisdn_b", msisdnB);
        builder.addParam("datapackage", dataPackage);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                int code = res.optInt("errorCode");
                // Unlike register, message has no fallback here, so the callback can receive an
                // empty string.
                String desc = res.optString("message");

                if (callback != null) {
                    // The value is the raw int errorCode, passed through the untyped callback for
                    // the caller to interpret; a missing code arrives as 0.
                    callback.onResult(desc, code);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Lấy danh sách số đang đăng ký xuyên họ bảo hộ
     */
    public void getMsisdnList(String listMsisdn, @Nullable DataCallback<ArrayList<String>> callback) {
        // listMsisdn is sent as one string and hashed between the own number and the token. The
        // reply's listIsdn array becomes the list of numbers.
        String service = GROUP_TEL_V1_LIST_MSISDN_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // For example, own number A, list L, token T and time 1700 give "ALT1700"; msisdn appears
        // only once in this layout.
        rawData = msisdn + listMsisdn + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("listMsisdn", listMsisdn);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                int code = res.optInt("errorCode");
                String desc = res.optString("message");
                if(TextUtils.isEmpty(desc)){
                    desc = context.getString(R.string.e601_error_but_undefined);
                }

                // The reply key is listIsdn. A missing key gives an empty string, which Gson turns
                // into null, so the callback may receive a null list.
                ArrayList<String> data = gson.fromJson(res.optString("listIsdn"), new TypeToken<ArrayList<String>>() {
                }.getType());

                if (callback != null) {
                    callback.onResult(desc, data);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Lấy số tiền hoa hồng mời người khác
     */
    public void getTotalCommission(@Nullable DataCallback<String> callback) {
        // A GET request that uses the same msisdn-twice hash as register; the total comes back as
        // text from the totalCommision field.
        String service = GROUP_TEL_GET_TOTAL_COMMISION_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        rawData = msisdn + msisdn + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn_a", msisdn);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                // The total stays a string, empty when the field is absent, and the message passed
                // on is the full raw body.
                String data = res.optString("totalCommision");

                if (callback != null) {
                    callback.onResult(response, data);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Lấy danh sách số điện thoại đươc mời
     */
    public void getCommissionDetail(long startDate, long endDate, @Nullable DataCallback<SearchResult> callback) {
        // The own number goes out as msisdn_check. start and end are sent as decimal strings and
        // hashed in that same decimal form.
        String service = GROUP_TEL_GET_COMMISION_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // String concatenation writes the longs in decimal with no separator. For example, msisdn
        // A, startDate 1000 and endDate 2000 give "AA10002000" before the token and time.
        rawData = msisdn + msisdn + startDate + endDate + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn_check", msisdn);
        builder.addParam("startDate", String.valueOf(startDate));
        builder.addParam("endDate", String.valueOf(endDate));
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                int code = res.optInt("errorCode");
                String desc = res.optString("message");

                // optInt gives 0 for a missing count. The total here is read from totalCommisions,
                // the plural key, unlike the text field read in getTotalCommission.
                int totalRecord = res.optInt("totalRecords");
                int totalCommission = res.optInt("totalCommisions");

                // Gson returns null when invitations is missing, so SearchResult can hold null
                // items.
                ArrayList<CommissionItem> data = gson.fromJson(res.optString("invitations"), new TypeToken<ArrayList<CommissionItem>>() {
                }.getType());

                SearchResult searchResult = new SearchResult();
                searchResult.setItems(data);
                searchResult.setTotalCommission(totalCommission);
                searchResult.setTotalRecords(totalRecord);
                // The range comes from the request arguments, not the reply, so the result records
                // what was asked for.
                searchResult.setStartTime(startDate);
                searchResult.setEndTime(endDate);

                if (callback != null) {
                    callback.onResult(desc, searchResult);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Lấy danh sách số điện thoại đươc mời kèm trạng thái
     */
    public void getInvitationHistory(long startDate, long endDate, int limit, int offset, int status, @Nullable DataCallback<SearchResult> callback) {
        // Paged query over the invite history: the date range, limit, offset and status are all
        // hashed and sent, and the reply is shaped into the same SearchResult as
        // getCommissionDetail.
        String service = GET_INVITATIONS_URL;
        long timestamp = System.currentTimeMillis();
        // Cancels any pending request carrying this path as its tag, which this method sets before
        // build, so a new query replaces one still in flight.
        HttpRequest.cancelByTag(service);
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        // Numbers are appended in decimal with no separators. For example, dates 1000 and 2000
        // with limit 20, offset 40 and status 1 give "AA10002000" followed by "20401", then the
        // token and time.
        rawData = msisdn + msisdn + startDate + endDate + limit + offset + status + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn_check", msisdn);
        builder.addParam("startDate", String.valueOf(startDate));
        builder.addParam("endDate", String.valueOf(endDate));
        // Limit, offset and status are sent as decimal strings identical to their hashed form.
        builder.addParam("limit", String.valueOf(limit));
        builder.addParam("offset", String.valueOf(offset));
        builder.addParam("status", String.valueOf(status));
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                int code = res.optInt("errorCode");
                String desc = res.optString("message");

                int totalRecord = res.optInt("totalRecords");
                int totalCommission = res.optInt("totalCommisions");

                ArrayList<CommissionItem> data = gson.fromJson(res.optString("invitations"), new TypeToken<ArrayList<CommissionItem>>() {
                }.getType());

                SearchResult searchResult = new SearchResult();
                searchResult.setItems(data);
                searchResult.setTotalCommission(totalCommission);
                searchResult.setTotalRecords(totalRecord);
                searchResult.setStartTime(startDate);
                searchResult.setEndTime(endDate);

                if (callback != null) {
                    callback.onResult(desc, searchResult);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }

    /**
     * Lấy danh sách gói cước data
     */
    public void getDataPackages(String contact, @Nullable DataCallback<SearchResult> callback) {
        // contact is sent as msisdn_b and hashed between the own number and the token. revision
        // and clientType are sent but not hashed.
        String service = GET_DATA_PACKAGE_URL;
        long timestamp = System.currentTimeMillis();
        HttpRequest.RequestBuilder builder = newRequestWithParams(baseUrl, service);

        String rawData;
        String hash;
        String msisdn = getAccount().getMsisdn();
        String revision = AppConstants.REVISION;
        String token = getAccount().getToken();
        String time = String.valueOf(timestamp);
        rawData = msisdn + contact + token + time;
        hash = SecurityUtils.computeHash(context, rawData, token);

        builder.addParam("msisdn_b", contact);
        builder.addParam("msisdn", msisdn);
        builder.addParam("timestamp", time);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("security", hash);
        builder.addParam("languageCode", getAccount().getLanguageCode());
        builder.addParam("countryCode", getAccount().getCountryCode());
        builder.callback(new ResponseCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(String result) {
                if (callback != null) {
                    callback.onError(context.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject res = new JSONObject(response);
                int code = res.optInt("errorCode");
                String desc = res.optString("message");

                // Packages are read as CommissionItem objects from dataPackages; a missing key
                // leaves the items null.
                ArrayList<CommissionItem> data = gson.fromJson(res.optString("dataPackages"), new TypeToken<ArrayList<CommissionItem>>() {
                }.getType());

                SearchResult searchResult = new SearchResult();
                searchResult.setItems(data);
                // Success here is strictly errorCode 0, and because optInt returns 0 for a missing
                // code, a reply without errorCode is also marked successful.
                searchResult.setSuccess(code == 0);

                if (callback != null) {
                    callback.onResult(desc, searchResult);
                }

            }
        });
        builder.timeout(timeoutSeconds);
        builder.tag(service);
        builder.build();
    }
}
