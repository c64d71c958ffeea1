/*
 * Sends signed HTTP requests to the mobile-security backend for the current account and keeps
 * local copies of the results in PrefsStore. Every method joins the account number, optional
 * changed setting, token and timestamp into one string, passes it with the token to
 * SecurityUtils.encrypt, and sends the result as the security parameter next to the common client
 * parameters. Most replies count only when their code field is 200. On success most methods write
 * preferences first, then post PlaybackFlags events on the default EventBus, then report to the
 * optional callback. All requests go through one shared instance whose base URL is re-read on each
 * getInstance call.
 */
package app.security2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.SecurityModel;
import com.jalrolix.mocha35.R;

import app.viettel.game.ApiCallback;
import app.viettel.game.BaseApi;
import app.chat.room.SecurityUtils;
import app.common.imageutil.PrefsStore;
import app.helper.AppConstants;
import app.helper.NetworkUtils;
import app.helper.TimeUtils;
import app.state.PlaybackFlags;
import org.greenrobot.eventbus.EventBus;
import http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each request method reads the account through getAccount() when it is called, so a token or
 * number changed between calls is used on the next request.
 */
public class SecurityBackend extends BaseApi {
    /**
     * Created eagerly when the class loads, so getInstance normally finds it already set.
     */
    private static SecurityBackend instance = new SecurityBackend();
    /**
     * Base URL passed as the first argument to get and post, with the endpoint path as the second;
     * refreshed by getInstance.
     */
    private String backendPath;

    /**
     * Private so callers go through getInstance; BaseApi receives the application-wide context
     * taken from ApplicationController.
     */
    private SecurityBackend() {
        super(ApplicationController.getInstance());
        backendPath = getBaseUrl();
    }

    /**
     * Returns the shared instance after re-reading getBaseUrl(). A base URL changed after
     * construction is therefore used by requests built afterwards, while a request already built
     * keeps the string it was given.
     */
    public static SecurityBackend getInstance() {
        if (instance == null) {
            instance = new SecurityBackend();
        }
        // Runs on every call, not only at creation, so the stored path follows the current value
        // of getBaseUrl().
        instance.backendPath = instance.getBaseUrl();
        return instance;
    }

    /**
     * lấy cấu hình của ứng dụng: white list
     * swith mode...
     */
    public void fetchConfig(@Nullable final ApiCallback<SecurityModel> callback) {
        // The number and token are read once here for the signed value; the other parameters below
        // call getAccount() again.
        String msisdn = getAccount().getMsisdn();
        String token = getAccount().getToken();
        long timestamp = TimeUtils.getCurrentTime();
        // The signed value is a plain concatenation with no separators. For example, number A,
        // token T and timestamp 1000 give AT1000. The same timestamp is sent below as a parameter,
        // so the signed string and the request carry matching values.
        String data = msisdn + token + timestamp;
        // The token is both part of the input and the key argument to SecurityUtils.encrypt; the
        // returned string travels as the security parameter.
        String security = SecurityUtils.encrypt(context, data, token);
        get(backendPath, "/ReengBackendBiz/mobilesecurity/getconfig")
                .putParameter("msisdn", getAccount().getMsisdn())
                .putParameter("clientType", "Android")
                .putParameter("revision", AppConstants.REVISION)
                .putParameter("languageCode", getAccount().getLanguageCode())
                .putParameter("countryCode", getAccount().getCountryCode())
                .putParameter("timestamp", timestamp + "")
                .putParameter("security", security)
                .withCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        // The callback is optional, so each forward to it is null-checked.
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        String result;
                        // When the device is offline, the localized disconnect text replaces the
                        // message from the request layer; otherwise that message is passed on
                        // unchanged.
                        if (!NetworkUtils.isConnected(context)) {
                            result = context.getResources().getString(R.string.error_internet_disconnect);
                        } else {
                            result = s;
                        }
                        if (callback != null) {
                            callback.onError(result);
                        }
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        // Throws if the body is not JSON. The exception leaves through the throws
                        // clause of onSuccess, and no callback method is called from here.
                        JSONObject root = new JSONObject(response);
                        if (root.has("code")) {
                            // optString turns a numeric code into text, so both 200 and "200"
                            // match. Any other code, or a missing one, falls through to the null
                            // success at the end.
                            if ("200".equals(root.optString("code"))) {
                                // The anonymous subclass keeps the generic type at runtime so Gson
                                // can build a SecurityModel.
                                TypeToken<SecurityModel> typeToken = new TypeToken<SecurityModel>() {
                                };
                                // The data member is read as text and given to Gson. When it is
                                // missing, optString yields an empty string, Gson returns null,
                                // and the else branch runs.
                                SecurityModel securityModel = gson.fromJson(new JSONObject(response).optString("data"), typeToken.getType());

                                if (securityModel != null) {
                                    // Each of the four keys is overwritten with the server value,
                                    // so lists from an earlier fetch are replaced, not merged.
                                    PrefsStore.create(context).putString("PREF_SECURITY_FIREWALL_MODE", securityModel.getSmsFirewallMode());
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_FIREWALL_WHITE_LIST", securityModel.getSmsFirewallWhitelist());
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_SPAM_WHITE_LIST", securityModel.getSmsSpamWhitelist());
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_SPAM_BLACK_LIST", securityModel.getSmsSpamBlacklist());
                                } else {
                                    // Without a model, the stored mode becomes empty and the three
                                    // lists null, which clears whatever an earlier fetch saved.
                                    PrefsStore.create(context).putString("PREF_SECURITY_FIREWALL_MODE", "");
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_FIREWALL_WHITE_LIST", null);
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_SPAM_WHITE_LIST", null);
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_SPAM_BLACK_LIST", null);
                                }

                                // Four events are posted after the prefs are written, so a
                                // subscriber that reacts by reading these keys sees the new
                                // values. Positions 222, 225 and 226 are also posted by the set
                                // methods after they store the firewall whitelist, spam blacklist
                                // and spam whitelist.
                                PlaybackFlags flag1 = new PlaybackFlags();//lấy config thành công
                                flag1.setBuffering(true);
                                flag1.setPosition(221);
                                EventBus.getDefault().post(flag1);

                                PlaybackFlags flag2 = new PlaybackFlags();//lấy config thành công
                                flag2.setBuffering(true);
                                flag2.setPosition(222);
                                EventBus.getDefault().post(flag2);

                                PlaybackFlags flag3 = new PlaybackFlags();//lấy config thành công
                                flag3.setBuffering(true);
                                flag3.setPosition(225);
                                EventBus.getDefault().post(flag3);

                                PlaybackFlags flag4 = new PlaybackFlags();//lấy config thành công
                                flag4.setBuffering(true);
                                flag4.setPosition(226);
                                EventBus.getDefault().post(flag4);

                                // The model passed here is null when data was missing or
                                // unparsable into an object.
                                if (null != callback) {
                                    callback.onSuccess("", securityModel);
                                }
                                // Written only on a 200 reply and only after the callback returns,
                                // so an exception from the callback leaves the last-fetch time
                                // unchanged.
                                PrefsStore.create(context).putLong("PREF_LAST_TIME_GET_SECURITY_DATA", System.currentTimeMillis());
                                return;
                            }
                        }
                        // A missing or non-200 code is reported as success with a null model, not
                        // through onError, unlike fetchLog and the set methods.
                        if (null != callback) {
                            callback.onSuccess("", null);
                        }
                    }
                }).setTag("TAG_SECURITY_GET_CONFIG").execute();
    }

    /**
     * Downloads new security log entries, appends them to the cached spam and firewall lists, and
     * returns only the downloaded batch.
     */
    public void fetchLog(@Nullable final ApiCallback<ArrayList<LogModel>> callback) {
        String token = getAccount().getToken();
        String msisdn = getAccount().getMsisdn();
        long timestamp = TimeUtils.getCurrentTime();
        String data = msisdn + token + timestamp;
        String security = SecurityUtils.encrypt(context, data, token);
        get(backendPath, "/ReengBackendBiz/mobilesecurity/getlog")
                .putParameter("msisdn", msisdn)
                .putParameter("clientType", "Android")
                .putParameter("revision", AppConstants.REVISION)
                .putParameter("languageCode", getAccount().getLanguageCode())
                .putParameter("countryCode", getAccount().getCountryCode())
                .putParameter("timestamp", timestamp + "")
                .putParameter("security", security)
                .withCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        // Same offline substitution as in fetchConfig.
                        String message;
                        if (!NetworkUtils.isConnected(context)) {
                            message = context.getResources().getString(R.string.error_internet_disconnect);
                        } else {
                            message = s;
                        }
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {

                        JSONObject root = new JSONObject(response);
                        if (root.has("code")) {
                            if ("200".equals(root.optString("code"))) {
                                // Reused below to parse both cached lists, since they are stored
                                // in the same JSON shape.
                                TypeToken<ArrayList<LogModel>> typeToken = new TypeToken<ArrayList<LogModel>>() {
                                };
                                ArrayList<LogModel> logResult = gson.fromJson(new JSONObject(response).optString("data"), typeToken.getType());

                                /*lay cache*/
                                if (logResult != null) {
                                    // Both caches start as null, so an empty or unreadable entry
                                    // turns into a fresh empty list in the checks below.
                                    ArrayList<LogModel> logSpamList = null;
                                    ArrayList<LogModel> logFilterList = null;
                                    // A cache that Gson cannot parse is ignored without a message.
                                    // The list is replaced by an empty one, so its earlier entries
                                    // are lost when the list is written back.
                                    try {
                                        String logSpamListCache = PrefsStore.create(context).getString("PREF_SECURITY_SPAM_SMS_LIST", "");
                                        if (!TextUtils.isEmpty(logSpamListCache)) {
                                            logSpamList = gson.fromJson(logSpamListCache, typeToken.getType());
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (logSpamList == null) {
                                        logSpamList = new ArrayList<>();
                                    }

                                    try {
                                        String logFilterListCache = PrefsStore.create(context).getString("PREF_SECURITY_FIREWALL_SMS_LIST", "");
                                        if (!TextUtils.isEmpty(logFilterListCache)) {
                                            logFilterList = gson.fromJson(logFilterListCache, typeToken.getType());
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (logFilterList == null) {
                                        logFilterList = new ArrayList<>();
                                    }
                                    // Each new entry is marked unread and appended at the end. The
                                    // spam check comes first, so an entry flagged both ways goes
                                    // only into the spam list. Null entries and entries with
                                    // neither flag stay out of both caches but are still returned
                                    // to the caller. Nothing is deduplicated, so an entry received
                                    // twice is stored twice.
                                    for (int i = 0; i < logResult.size(); i++) {
                                        if (logResult.get(i) != null) {
                                            if (logResult.get(i).isLogSpam()) {//log spam
                                                logResult.get(i).setReaded(false);
                                                logSpamList.add(logResult.get(i));
                                            } else if (logResult.get(i).isLogFirewall()) {
                                                logResult.get(i).setReaded(false);
                                                logFilterList.add(logResult.get(i));
                                            }
                                        }
                                    }
                                    // Both lists are written back in full, with older cached
                                    // entries before new ones.
                                    PrefsStore.create(context).putString("PREF_SECURITY_SPAM_SMS_LIST", gson.toJson(logSpamList));
                                    PrefsStore.create(context).putString("PREF_SECURITY_FIREWALL_SMS_LIST", gson.toJson(logFilterList));
                                }

                                // These events are posted even when data was missing and the
                                // caches were left untouched.
                                PlaybackFlags flag1 = new PlaybackFlags();//lấy log security thành công
                                flag1.setBuffering(true);
                                flag1.setPosition(223);
                                EventBus.getDefault().post(flag1);

                                PlaybackFlags flag2 = new PlaybackFlags();
                                flag2.setBuffering(true);
                                flag2.setPosition(224);
                                EventBus.getDefault().post(flag2);

                                // logResult may be null; any entries it holds carry the unread
                                // mark set above.
                                if (null != callback) {
                                    callback.onSuccess("", logResult);
                                }
                                return;
                            }
                        }
                        // A missing or non-200 code becomes the generic error, and no cache write
                        // or event happens.
                        if (null != callback) {
                            callback.onError(context.getString(R.string.e601_error_but_undefined));
                        }
                    }
                }).setTag("TAG_SECURITY_GET_LOG").execute();
    }

    /**
     * Fetches the news list, hands it to the callback and caches it as JSON.
     */
    public void fetchNews(@Nullable final ApiCallback<ArrayList<NewsModel>> callback) {
        String token = getAccount().getToken();
        String msisdn = getAccount().getMsisdn();
        long timestamp = TimeUtils.getCurrentTime();
        String data = msisdn + token + timestamp;
        // Signed the same way as fetchConfig: number, token and timestamp joined.
        String security = SecurityUtils.encrypt(context, data, token);
        get(backendPath, "/ReengBackendBiz/mobilesecurity/getNews")
                .putParameter("msisdn", msisdn)
                .putParameter("clientType", "Android")
                .putParameter("revision", AppConstants.REVISION)
                .putParameter("languageCode", getAccount().getLanguageCode())
                .putParameter("countryCode", getAccount().getCountryCode())
                .putParameter("timestamp", timestamp + "")
                .putParameter("security", security)
                .withCallback(new ResponseCallback() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(String s) {
                        String message;
                        if (!NetworkUtils.isConnected(context)) {
                            message = context.getResources().getString(R.string.error_internet_disconnect);
                        } else {
                            message = s;
                        }
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        // No code check happens here. The list is read from lst_news whatever the
                        // code, and a missing member gives a null list.
                        TypeToken<ArrayList<NewsModel>> typeToken = new TypeToken<ArrayList<NewsModel>>() {
                        };
                        ArrayList<NewsModel> logResult = gson.fromJson(new JSONObject(response).optString("lst_news"), typeToken.getType());

                        // The callback runs before the cache write, so a callback that throws
                        // skips the write.
                        if (null != callback) {
                            callback.onSuccess("", logResult);
                        }
                        // Gson writes a null list as the text null, which replaces any earlier
                        // cached news.
                        PrefsStore.create(context).putString("PREF_SECURITY_NEWS_LIST", gson.toJson(logResult));
                    }
                }).setTag("TAG_SECURITY_GET_NEWS").execute();
    }

    /**
     * Sends a new firewall mode and stores nothing locally; within this class only fetchConfig
     * writes PREF_SECURITY_FIREWALL_MODE.
     */
    public void setFirewallMode(String mode, @Nullable final ApiCallback<String> callback) {
        String msisdn = getAccount().getMsisdn();
        String threadToken = getAccount().getToken();

        long timestamp = TimeUtils.getCurrentTime();
        // Here the mode sits between number and token. For example, A, mode 1, token T and time
        // 1000 give A1T1000.
        String data = msisdn + mode + threadToken + timestamp;
        String security = SecurityUtils.encrypt(context, data, threadToken);
        // Changes use post, while the fetch methods use get.
        post(backendPath, "/ReengBackendBiz/mobilesecurity/fw")
                            .putParameter("msisdn", msisdn)
                            .putParameter("mode", mode)
                            .putParameter("clientType", "Android")
                            .putParameter("revision", AppConstants.REVISION)
                            .putParameter("languageCode", getAccount().getLanguageCode())
                            .putParameter("countryCode", getAccount().getCountryCode())
                            .putParameter("timestamp", timestamp + "")
                            .putParameter("security", security)
                            .withCallback(new ResponseCallback() {
                                @Override
                                public void onComplete() {
                                    if (callback != null) {
                                        callback.onComplete();
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    String message;
                                    if (!NetworkUtils.isConnected(context)) {
                                        message = context.getResources().getString(R.string.error_internet_disconnect);
                                    } else {
                                        message = s;
                                    }
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }

                                @Override
                                public void onSuccess(String response) throws Exception {
                                    JSONObject root = new JSONObject(response);
                                    if (root.has("code")) {
                                        // On 200 the raw response body, not a parsed model, goes
                                        // to the callback; any other code becomes the generic
                                        // error.
                                        if ("200".equals(root.optString("code"))) {
                                            if (null != callback) {
                                                callback.onSuccess("", response);
                                            }
                                            return;
                                        }
                                    }
                                    if (null != callback) {
                                        callback.onError(context.getString(R.string.e601_error_but_undefined));
                                    }
                                }
                            }).setTag("TAG_SECURITY_SET_FIREWALL_SMS").execute();
    }

    /**
     * Sends a new firewall whitelist and, once the server answers 200, stores the same list
     * locally and posts position 222.
     */
    public void setFirewallWhitelist(String mode, ArrayList<String> whitelist, @Nullable final ApiCallback<String> callback) {
        String token = getAccount().getToken();
        String msisdn = getAccount().getMsisdn();
        long timestamp = TimeUtils.getCurrentTime();
        // The list enters the signed value through its toString. For example, [a, b] gives A[a,
        // b]T1000. The whitelist parameter uses String.valueOf, which yields the same text; a null
        // list becomes null in both. mode is sent but not signed.
        String data = msisdn + whitelist + token + timestamp;
        String security = SecurityUtils.encrypt(context, data, token);
        post(backendPath, "/ReengBackendBiz/mobilesecurity/fwwhitelist")
                                .putParameter("msisdn", msisdn)
                                .putParameter("whitelist", String.valueOf(whitelist))
                                .putParameter("mode", mode)
                                .putParameter("clientType", "Android")
                                .putParameter("revision", AppConstants.REVISION)
                                .putParameter("languageCode", getAccount().getLanguageCode())
                                .putParameter("countryCode", getAccount().getCountryCode())
                                .putParameter("timestamp", timestamp + "")
                                .putParameter("security", security)
                                .withCallback(new ResponseCallback() {
                                    @Override
                                    public void onComplete() {
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(String s) {
                                        String message;
                                        if (!NetworkUtils.isConnected(context)) {
                                            message = context.getResources().getString(R.string.error_internet_disconnect);
                                        } else {
                                            message = s;
                                        }
                                        if (callback != null) {
                                            callback.onError(message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String response) throws Exception {
                                        JSONObject root = new JSONObject(response);
                                        if (root.has("code")) {
                                            if ("200".equals(root.optString("code"))) {
                                                // The callback holds a reference to the caller's
                                                // list, so what gets stored is that list as it
                                                // stands when the reply arrives, not a snapshot
                                                // taken at the call.
                                                PrefsStore.create(context).putStringList("PREF_SECURITY_FIREWALL_WHITE_LIST", whitelist);
                                                PlaybackFlags flag1 = new PlaybackFlags();
                                                flag1.setBuffering(true);
                                                // 222 is also one of the values fetchConfig posts
                                                // after writing this key, so subscribers get the
                                                // same event after either update.
                                                flag1.setPosition(222);
                                                EventBus.getDefault().post(flag1);

                                                if (null != callback) {
                                                    callback.onSuccess("", response);
                                                }
                                                return;
                                            }
                                        }
                                        // A rejected change leaves the stored whitelist as it was.
                                        if (null != callback) {
                                            callback.onError(context.getString(R.string.e601_error_but_undefined));
                                        }
                                    }
                                }).setTag("TAG_SECURITY_SET_FIREWALL_WHITE_LIST").execute();
    }

    /**
     * Sends a new spam blacklist, signed and stored the same way as setFirewallWhitelist, but
     * under the spam blacklist key with position 225.
     */
    public void setSpamBlacklist(String mode, ArrayList<String> blacklist, @Nullable final ApiCallback<String> callback) {
        String token = getAccount().getToken();
        String msisdn = getAccount().getMsisdn();
        long timestamp = TimeUtils.getCurrentTime();
        // The blacklist text, not mode, is part of the signed value.
        String data = msisdn + blacklist + token + timestamp;
        String security = SecurityUtils.encrypt(context, data, token);
        post(backendPath, "/ReengBackendBiz/mobilesecurity/spblacklist")
                            .putParameter("msisdn", msisdn)
                            .putParameter("blacklist", String.valueOf(blacklist))
                            .putParameter("mode", mode)
                            .putParameter("clientType", "Android")
                            .putParameter("revision", AppConstants.REVISION)
                            .putParameter("languageCode", getAccount().getLanguageCode())
                            .putParameter("countryCode", getAccount().getCountryCode())
                            .putParameter("timestamp", timestamp + "")
                            .putParameter("security", security)
                            .withCallback(new ResponseCallback() {
                                @Override
                                public void onComplete() {
                                    if (callback != null) {
                                        callback.onComplete();
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    String message;
                                    if (!NetworkUtils.isConnected(context)) {
                                        message = context.getResources().getString(R.string.error_internet_disconnect);
                                    } else {
                                        message = s;
                                    }
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }

                                @Override
                                public void onSuccess(String response) throws Exception {
                                    JSONObject root = new JSONObject(response);
                                    if (root.has("code")) {
                                        if ("200".equals(root.optString("code"))) {
                                            // Stored only after a 200 reply, so a failure leaves
                                            // the previous blacklist in place.
                                            PrefsStore.create(context).putStringList("PREF_SECURITY_SPAM_BLACK_LIST", blacklist);
                                            PlaybackFlags flag1 = new PlaybackFlags();
                                            flag1.setBuffering(true);
                                            flag1.setPosition(225);
                                            EventBus.getDefault().post(flag1);

                                            if (null != callback) {
                                                callback.onSuccess("", response);
                                            }
                                            return;
                                        }
                                    }
                                    if (null != callback) {
                                        callback.onError(context.getString(R.string.e601_error_but_undefined));
                                    }
                                }
                            }).setTag("TAG_SECURITY_SET_SPAM_BLACK_LIST").execute();
    }

    /**
     * Sends a new spam whitelist; on 200 it stores PREF_SECURITY_SPAM_WHITE_LIST and posts
     * position 226, the value fetchConfig also posts for this key.
     */
    public void setSpamWhitelist(String mode, ArrayList<String> whitelist, @Nullable final ApiCallback<String> callback) {
        String token = getAccount().getToken();
        String msisdn = getAccount().getMsisdn();
        long timestamp = TimeUtils.getCurrentTime();
        // As in the other list setters, the list text joins the signed value and mode does not.
        String data = msisdn + whitelist + token + timestamp;
        String security = SecurityUtils.encrypt(context, data, token);
        post(backendPath, "/ReengBackendBiz/mobilesecurity/spwhitelist")
                    .putParameter("msisdn", msisdn)
                    .putParameter("whitelist", String.valueOf(whitelist))
                    .putParameter("mode", mode)
                    .putParameter("clientType", "Android")
                    .putParameter("revision", AppConstants.REVISION)
                    .putParameter("languageCode", getAccount().getLanguageCode())
                    .putParameter("countryCode", getAccount().getCountryCode())
                    .putParameter("timestamp", timestamp + "")
                    .putParameter("security", security)
                    .withCallback(new ResponseCallback() {
                        @Override
                        public void onComplete() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onError(String s) {
                            String message;
                            if (!NetworkUtils.isConnected(context)) {
                                message = context.getResources().getString(R.string.error_internet_disconnect);
                            } else {
                                message = s;
                            }
                            if (callback != null) {
                                callback.onError(message);
                            }
                        }

                        @Override
                        public void onSuccess(String response) throws Exception {
                            JSONObject root = new JSONObject(response);
                            if (root.has("code")) {
                                if ("200".equals(root.optString("code"))) {
                                    // Stores the caller's list as it stands when the reply
                                    // arrives.
                                    PrefsStore.create(context).putStringList("PREF_SECURITY_SPAM_WHITE_LIST", whitelist);
                                    PlaybackFlags flag1 = new PlaybackFlags();
                                    flag1.setBuffering(true);
                                    flag1.setPosition(226);
                                    EventBus.getDefault().post(flag1);

                                    if (null != callback) {
                                        callback.onSuccess("", response);
                                    }
                                    return;
                                }
                            }
                            // A non-200 or missing code reports the generic error and leaves the
                            // stored whitelist unchanged.
                            if (null != callback) {
                                callback.onError(context.getString(R.string.e601_error_but_undefined));
                            }
                        }
                    }).setTag("TAG_SECURITY_SET_SPAM_WHITE_LIST").execute();
    }
}
