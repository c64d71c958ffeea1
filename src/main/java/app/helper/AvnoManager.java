/*
 * Sends signed HTTP requests for virtual-number search and registration, package purchase and
 * cancellation, agency transfers, passwords and history, saving reports, scratch-card top-up and
 * contact broadcasts, and turns the JSON replies into feed models passed to per-operation
 * callbacks. Each public method checks connectivity, usually cancels requests queued under its own
 * tag, builds parameters plus a security value from SecurityUtils.encrypt over a concatenation
 * ending in the user token and a timestamp, and queues a TextRequest whose listeners read the
 * reply. Replies are read in one of three ways, depending on the endpoint: as plain JSON,
 * decrypted with the account secret key (sometimes only after a plain code check passes), or
 * decrypted with the user token. The only state kept across calls is the singleton instance, the
 * application and its Resources. Account values are read from the account manager when each
 * request is built.
 */
package app.helper;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;
import com.jalrolix.mocha.module.saving.model.SavingStatisticsModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ResponseListener;
import app.chat.room.SecurityUtils;
import app.feed.model.AvnoNumberItem;
import app.feed.model.ContentEntry;
import app.feed.model.FeedDetail;
import app.feed.model.IdLabel;
import app.feed.model.LabelTriple;
import app.feed.model.MediaItem;
import app.feed.model.MediaMetadata;
import app.feed.model.SearchState;
import app.feed.model.VideoEntry;
import app.payment.PaymentUrlSigner;
import app.util3.LogHelper;
import com.jalrolix.mocha.restful.QueryStringBuilder;
import com.jalrolix.mocha.restful.TextRequest;

/**
 * Keeps no per-request fields: every public method builds and queues its own request. Calls for
 * different operations can therefore be in flight together, while a repeat call of one operation
 * first cancels whatever is queued under that operation's tag.
 */
public class AvnoManager {

    /**
     * Serves as the tag for every log call, and also as the queue tag for registerAvnoNumber,
     * chargePaymentScratchCard, deleteAvnoNumber and registerFreeNumberPackage, so those four
     * requests share one queue tag.
     */
    private static final String TAG = "a";
    /**
     * Created lazily by getInstance and not cleared anywhere in this class, so it lives as long as
     * the class is loaded.
     */
    private static AvnoManager instance;
    private final ApplicationController application;
    /**
     * Not final, because requestBroadcastChangeNumber reloads it from the application when it is
     * null. The listeners read it to fetch error strings.
     */
    private Resources resources;

    /**
     * Private, so getInstance is the only way to obtain an instance. The Resources are captured
     * once here.
     */
    private AvnoManager(ApplicationController application) {
        this.application = application;
        resources = application.getResources();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances. Only
     * the application passed on the first call is kept; the argument on every later call is
     * ignored.
     */
    public synchronized static AvnoManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new AvnoManager(application);
        }
        return instance;
    }

    /**
     * Turns a JSON array of package objects into FeedDetail items in array order. Missing numeric
     * keys become 0 and missing strings become empty through optInt and optString. A non-object
     * element in the nested deeplinks or fake_mo arrays makes getJSONObject throw, and that
     * JSONException goes to the caller. versionBase offsets the version numbers, so two arrays
     * parsed one after the other can be told apart.
     */
    private ArrayList<FeedDetail> parsePackages(JSONArray jsonArray, int versionBase) throws JSONException {
        ArrayList<FeedDetail> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = jsonArray.getJSONObject(i);
            int packageId = data.optInt("id");
            String packageName = data.optString("title");
            String description = data.optString("desc");
            String explanation = data.optString("avatar");
            // Unlike the other optInt calls, this one names its default of 0 explicitly; the
            // result is the same as a plain optInt when the key is absent.
            int state = data.optInt("in_use", 0);
            String minute = data.optString("minute");
            String number = data.optString("number");
            String price = data.optString("price");
            int index = data.optInt("maxNumb");
            JSONArray listNumberArray = data.optJSONArray("listNumber");
            // Stays null when the key is missing or the array is empty, so setTags receives null
            // rather than an empty list in those cases.
            ArrayList<String> listNumber = null;
            if (listNumberArray != null && listNumberArray.length() != 0) {
                listNumber = new ArrayList<>();
                for (int j = 0; j < listNumberArray.length(); j++) {
                    listNumber.add(listNumberArray.optString(j));
                }
            }
            // The setter names do not match the JSON keys. avatar goes to artist, id to page,
            // title to thumbUrl, desc to key, in_use to count, minute to category, number to
            // subcategory, price to title and maxNumb to position. Readers of FeedDetail must use
            // the same mapping.
            FeedDetail mPackage = new FeedDetail();
            mPackage.setArtist(explanation);
            mPackage.setPage(packageId);
            mPackage.setThumbUrl(packageName);
            mPackage.setKey(description);
            mPackage.setCount(state);
            mPackage.setCategory(minute);
            mPackage.setSubcategory(number);
            mPackage.setTitle(price);
            mPackage.setPosition(index);
            mPackage.setTags(listNumber);
            // Java evaluates the % before the +, so the version is versionBase plus the index
            // modulo 9. With versionBase 3: index 4 gives 3 + 4 = 7, and index 10 gives 3 + 1 = 4.
            mPackage.setVersion(versionBase + i % 9);
            // setVideos runs whenever the key holds an array, even an empty one. It is skipped
            // only when the key is absent or not an array.
            JSONArray deepLinkArray = data.optJSONArray("deeplinks");
            if (deepLinkArray != null) {
                ArrayList<VideoEntry> deepLinks = new ArrayList<>();
                for (int j = 0; j < deepLinkArray.length(); j++) {
                    // Each field re-fetches the same element with getJSONObject(j). If that
                    // element is not an object, the first call throws and the rest of parsing
                    // stops.
                    String title = deepLinkArray.getJSONObject(j).optString("label");
                    String url = deepLinkArray.getJSONObject(j).optString("url");
                    // The state_button integer is passed straight to the VideoEntry constructor.
                    // The optional next_label becomes the subtitle.
                    int isMoDeepLink = deepLinkArray.getJSONObject(j).optInt("state_button");
                    VideoEntry deepLink = new VideoEntry(title, url, isMoDeepLink);
                    deepLink.setSubtitle(deepLinkArray.getJSONObject(j).optString("next_label"));
                    deepLinks.add(deepLink);
                }
                mPackage.setVideos(deepLinks);
            }
            // Built the same way as deeplinks: a present array, even an empty one, produces a
            // list, and an absent key leaves items unset.
            JSONArray fakeArray = data.optJSONArray("fake_mo");
            if (fakeArray != null) {
                ArrayList<MediaItem> fakes = new ArrayList<>();
                for (int j = 0; j < fakeArray.length(); j++) {
                    String title = fakeArray.getJSONObject(j).optString("label");
                    String desc = fakeArray.getJSONObject(j).optString("desc");
                    String cmd = fakeArray.getJSONObject(j).optString("content");
                    // The local names are crossed. The third MediaItem constructor argument
                    // carries the JSON cmd value and the fourth carries the JSON content value.
                    String content = fakeArray.getJSONObject(j).optString("cmd");
                    int isBackground = fakeArray.getJSONObject(j).optInt("state_button");
                    MediaItem fakeMo = new MediaItem(title, desc, content, cmd, isBackground);
                    // The confirm block is optional. Note the argument order of LabelTriple:
                    // label, then desc, then url, which differs from the order the fields are read
                    // above.
                    JSONObject infoObject = fakeArray.getJSONObject(j).optJSONObject("confirm");
                    if (infoObject != null) {
                        String infoDesc = infoObject.optString("desc");
                        String infoLabel = infoObject.optString("label");
                        String infoUrl = infoObject.optString("url");
                        fakeMo.setDetail(new LabelTriple(infoLabel, infoDesc, infoUrl));
                    }
                    fakes.add(fakeMo);
                }
                mPackage.setItems(fakes);
            }
            list.add(mPackage);
        }
        return list;
    }

    /**
     * Maps the data object of the get-info reply onto a SearchState: balance, the active and topup
     * flags, the transfer flag, the virtual number, package lists and gift banners. It then adds
     * extra entries that depend on whether the account manager reports the feature as enabled.
     * JSONExceptions from parsePackages or getJSONObject propagate to getInfoAvno, which reports
     * them as a failure.
     */
    private SearchState parseAccountInfo(JSONObject data) throws JSONException {
        SearchState accountInfo = new SearchState();
        accountInfo.setCategory(data.optString("balance"));
        // active defaults to 1 when absent, while topup and is_tranfer default to 0, so a missing
        // active key reads as set.
        accountInfo.setPage(data.optInt("active", 1));
        accountInfo.setKeyword(data.optString("virtualNumber"));
        accountInfo.setTotal(data.optInt("topup", 0));
        accountInfo.setOffset(data.optInt("is_tranfer", 0));
        // Regular packages are parsed with versionBase 0, so their versions run 0 to 8 by index
        // modulo 9.
        JSONArray section = data.optJSONArray("package");
        ArrayList<FeedDetail> sections = null;
        if (section != null && section.length() != 0) {
            sections = parsePackages(section, 0);
            accountInfo.setSections(sections);
        }
        // Hot packages start their versions at the number of regular sections. With 4 sections,
        // the first hot item gets 4 + 0 = 4, the second 5, and the tenth 4 + 9 % 9 = 4.
        JSONArray extra = data.optJSONArray("packageHot");
        if (extra != null && extra.length() != 0) {
            accountInfo.setExtras(parsePackages(extra, accountInfo.getSections().size()));
        }
        // Each gift becomes a ContentEntry of title, a null second field, the button label and the
        // deep link. The list is attached only when at least one gift exists.
        JSONArray banner = data.optJSONArray("gifts");
        ArrayList<ContentEntry> mainVideos = new ArrayList<>();
        if (banner != null && banner.length() != 0) {
            for (int i = 0; i < banner.length(); i++) {
                JSONObject item = banner.getJSONObject(i);
                String title = item.optString("title");
                String buttonLabel = item.optString("deeplink_label");
                String deepLink = item.optString("deeplink");
                mainVideos.add(new ContentEntry(title, null, buttonLabel, deepLink));
            }
            accountInfo.setMainVideos(mainVideos);
        }
        // The enabled flag selects which optional block is read. When disabled, more_info may add
        // one package-like entry to sections. When enabled, more_info_avno, introPackage and intro
        // are read instead.
        if (!application.getAccountManager().isAvnoEnabled()) {
            // the extra info is appended as one more package entry
            JSONObject moreInfo = data.optJSONObject("more_info");
            if (moreInfo != null) {
                String title = moreInfo.optString("title");
                String icon = moreInfo.optString("avatar");
                String desc = moreInfo.optString("desc");
                // Both the title and the description must be non-empty; an entry with only one of
                // them is dropped.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
                    // Built with the four-argument constructor, taking -1 and 0 plus the title and
                    // description, rather than through the setters that parsePackages uses. The
                    // avatar is added separately as the artist.
                    FeedDetail moreInfo2 = new FeedDetail(-1, title, desc, 0);
                    moreInfo2.setArtist(icon);
                    // When "package" was absent or empty, sections is still null here, so a fresh
                    // list is created and attached before adding. This way the entry is kept even
                    // without regular packages.
                    if (sections == null) {
                        sections = new ArrayList<>();
                        accountInfo.setSections(sections);
                    }
                    sections.add(moreInfo2);
                }
            }
        } else {
            JSONArray giftList = data.optJSONArray("more_info_avno");
            // Entries whose title or description is empty are skipped. setVideoList is still
            // called when every entry was skipped, and then receives an empty list.
            if (giftList != null && giftList.length() > 0) {
                ArrayList<ContentEntry> confirms = new ArrayList<>();
                for (int i = 0; i < giftList.length(); i++) {
                    JSONObject item = giftList.getJSONObject(i);
                    String title = item.optString("title");
                    String desc = item.optString("desc");
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
                        ContentEntry confirm = new ContentEntry(title, desc, null, null);
                        confirms.add(confirm);
                    }
                }
                accountInfo.setVideoList(confirms);
            }
            // introPackage is stored as the SearchState token even when empty. The intro object,
            // if present, becomes the current entry with a null fourth field.
            String token = data.optString("introPackage");
            JSONObject infoJson = data.optJSONObject("intro");
            accountInfo.setToken(token);
            if (infoJson != null) {
                accountInfo.setCurrent(new ContentEntry(infoJson.optString("title")
                        , infoJson.optString("desc"), infoJson.optString("label"), null));
            }
        }
        return accountInfo;
    }

    /**
     * Parses a JSON array string of number entries into AvnoNumberItem objects. Empty input gives
     * an empty list without parsing. Entries with an empty virtualNumber are skipped, and the
     * alert value is passed in the third position. The method never returns null.
     */
    private ArrayList<AvnoNumberItem> parseVirtualNumbers(String treeString) {
        ArrayList<AvnoNumberItem> mNumberList = new ArrayList<>();
        if (TextUtils.isEmpty(treeString)) return mNumberList;
        try {
            JSONArray listNumber = new JSONArray(treeString);
            for (int i = 0; i < listNumber.length(); i++) {
                JSONObject object = listNumber.getJSONObject(i);
                String number = object.optString("virtualNumber");
                String price = object.optString("price");
                String maxNumb = object.optString("alert");
                if (!TextUtils.isEmpty(number)) {
                    mNumberList.add(new AvnoNumberItem(number, price, maxNumb));
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "JSONException", e);
        }
        return mNumberList;
    }

    /**
     * Searches numbers matching queryKey, one page at a time, with a signed GET request. Network
     * loss gives fail(-1) with the disconnect string, and every server, parse or transport failure
     * also reports -1.
     */
    public void searchAvnoNumbers(String queryKey, SearchCallback listener, int page) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        // Cancels a search still queued from an earlier keystroke or page, so only the newest
        // search is left under this tag.
        RequestQueueManager.getInstance(application).cancelAll("TAG_AVNO_SEARCH");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.AVNO_SEARCH);
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        long timestamp = TimeUtils.now();
        String msisdn = userInfo.getMsisdn();
        String revision = AppConstants.REVISION;
        String language = application.getAccountManager().getLanguageCode();
        String country = application.getAccountManager().getCountryCode();
        String token = userInfo.getToken();
        // The parts are joined with no separators, and the order here differs from the order of
        // the query parameters. For page 2, the page contributes the single character 2 between
        // the revision and the language code. Any change to this order or to the values changes
        // the security string.
        String input = msisdn + queryKey + "Android" + revision + page + language + country + token + timestamp;
        // The user token is both the last part of the input and the key argument to encrypt. The
        // token itself is not sent as a query parameter.
        String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", userInfo.getMsisdn());
        builder.addParam("virtual_number", queryKey);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("page", String.valueOf(page));
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("timestamp", String.valueOf(timestamp));
        builder.addParam("security", security);
        LogHelper.logVerbose(TAG, "searchNumberAVNO: " + builder.toString());
        TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(),
                response -> {
                    LogHelper.logVerbose(TAG, "searchNumberAVNO onResponse: " + response);
                    // The whole raw body is decrypted with the account secret key before any JSON
                    // parsing, unlike getInfoAvno, which first checks a plain code.
                    response = SecurityUtils.decrypt(response, application.getAccountManager().getSecretKey());
                    LogHelper.logVerbose(TAG, "searchNumberAVNO decryptResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        // desc falls back to the generic error string, so a failure message is
                        // never empty when code is not 200.
                        String message = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            ArrayList<AvnoNumberItem> lists = parseVirtualNumbers(json.optString("listSearch"));
                            // parseVirtualNumbers never returns null, so a code-200 reply reaches
                            // succeed, with an empty list when nothing matched.
                            if (lists != null) {
                                listener.succeed(lists);
                            } else {
                                listener.fail(-1, "");
                            }
                        } else {
                            listener.fail(-1, message);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        });
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AVNO_SEARCH", false);
    }

    /**
     * Posts a call-limit setting for one package. The parameters are sent as packageId (from
     * code), contact (from market) and currOperator (from callNumber), together with the account
     * callout value. The no-connection case reports the generic error string, not the disconnect
     * string.
     */
    public void setCalledLimited(String code, String market, String callNumber, ResponseListener listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_SET_LIMITED");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CALLOUT_SET_CALL_LIMITED);
        LogHelper.logVerbose(TAG, "setCalledLimited: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "setCalledLimited onResponse: " + response);
                    // An empty body counts as a failure without attempting to parse it. Any
                    // non-200 code passes the server desc to onError.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int resultCode = json.optInt("code");
                            String message = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                            if (resultCode == 200) {
                                listener.onSuccess(message);
                            } else {
                                listener.onError(-1, message);
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
                        }
                    } else {
                        listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
                        LogHelper.logError(TAG, "error");
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            // Volley calls getParams when it builds the POST body, so the timestamp, user info and
            // security value reflect the moment of sending, not the moment setCalledLimited was
            // called.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                int callout = application.getAccountManager().getCallout();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                // The order here is msisdn, package code, callout, contact, operator, then the
                // fixed client fields, token and timestamp. It is not the order of the map entries
                // below, and the two must not be confused when editing.
                String input = msisdn + code + callout + market + callNumber + "Android" + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                map.put("msisdn", userInfo.getMsisdn());
                map.put("packageId", code);
                map.put("contact", market);
                map.put("callout", String.valueOf(callout));
                map.put("currOperator", callNumber);
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.toString());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_SET_LIMITED", false);
    }

    /**
     * Confirms an agency money transfer for a session id obtained from createSessionAgency, using
     * the one-time code the user entered. It reports through AgencyCallback: onResult on success,
     * and fail with code 0 for every server, parse or transport failure. It reports -1 only when
     * there is no connection.
     */
    public void transferMoneyAgency(String ssid, String otp, AgencyCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.no_connectivity_check_again));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AGENCY_TRANSFER");
        // The endpoint path is appended to the base URL here instead of being looked up through
        // getFileUrl.
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/callout/tranferMoney";
        // Captured once at call time; both the response listener (for the decrypt key) and
        // getParams use this same object.
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        LogHelper.logVerbose(TAG, "transferMoneyAgency: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    try {
                        // This family of agency endpoints is decrypted with the user token rather
                        // than the account secret key.
                        response = SecurityUtils.decrypt(response, userInfo.getToken());
                        String desc = null;
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonResult = new JSONObject(response);
                            desc = jsonResult.optString("desc");
                            if (jsonResult.optInt("code") == 200) {
                                listener.onResult(desc);
                                return;
                            }
                        }
                        // Reached for an empty body or a non-200 code. The server desc is used
                        // when present, otherwise the generic error string.
                        listener.fail(0, TextUtils.isEmpty(desc)
                                ? resources.getString(R.string.e601_error_but_undefined) : desc);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = userInfo.getToken();
                long timestamp = TimeUtils.now();
                String msisdn = userInfo.getMsisdn();
                int callout = application.getAccountManager().getCallout();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                // Callout comes before ssid and otp, and the token and timestamp are appended
                // last, as in the other signed inputs.
                String input = msisdn + callout + ssid + otp + "Android"
                        + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, token);
                map.put("msisdn", userInfo.getMsisdn());
                map.put("callout", String.valueOf(application.getAccountManager().getCallout()));
                map.put("ssid", ssid);
                map.put("otp", otp);
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.keySet());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AGENCY_TRANSFER", false);
    }
    
    /**
     * Registers (isRegister true) or cancels a package by id. The URL differs between the two, but
     * the parameters and signing are the same. It reports -2 with the disconnect string when
     * offline, and -1 for any server, parse or transport failure.
     */
    public void actionPackageAvno(boolean isRegister, String packageId, ActionCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-2, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AVNO_ACTION_PACKAGE");
        // Both URL keys are resolved through getFileUrl, so both endpoints come from the same
        // domain configuration.
        String url = isRegister ? DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CALLOUT_REGISTER_PACKAGE)
                : DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CALLOUT_CANCEL_PACKAGE);
        LogHelper.logVerbose(TAG, "actionPackageAVNO: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "onResponse: " + response);
                    try {
                        // The reply is read as plain JSON with no decryption step.
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String desc = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            listener.succeed(desc);
                        } else {
                            listener.fail(-1, desc);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                int callout = application.getAccountManager().getCallout();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                // The package id comes before callout here, while setCalledLimited and
                // registerFreeNumberPackage use the same msisdn, package id, callout order
                // followed by contact fields.
                String input = msisdn + packageId + callout + "Android"
                        + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                map.put("msisdn", userInfo.getMsisdn());
                map.put("packageId", String.valueOf(packageId));
                map.put("callout", String.valueOf(callout));
                map.put("revision", revision);
                map.put("clientType", "Android");
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.toString());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AVNO_ACTION_PACKAGE", false);
    }

    /**
     * Completes a package purchase with an OTP and the session id from a prior createOtp call. A
     * code-200 reply calls succeed with an IdLabel of the code and message. Code 0 is passed
     * through as fail(0), and any other code or error as fail(-1), so callers can treat 0
     * differently. When offline it reports -2.
     */
    public void buyPackageByOtp(String otp, String sessionId, String packageId, BuyPackageCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.fail(-2, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        // userInfo and callout are read when buyPackageByOtp is called, not when the body is
        // built, so a change to the account between queueing and sending is not seen.
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        int callout = application.getAccountManager().getCallout();
        RequestQueueManager.getInstance(application).cancelAll("TAG_BUY_PACKAGE_BY_OTP");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/avno/buyPackageByOTPCode";
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String desc = json.optString("desc");
                        // A missing desc is filled by code: the success string for 200, the
                        // generic error otherwise. This keeps the message non-empty on every
                        // branch.
                        if (TextUtils.isEmpty(desc)) {
                            if (code == 200) {
                                desc = resources.getString(R.string.buy_package_success_otp_avno);
                            } else {
                                desc = resources.getString(R.string.e601_error_but_undefined);
                            }
                        }
                        // Built before the branch but only handed over on success; failures pass
                        // only the description string.
                        IdLabel idLabel = new IdLabel(code, desc);
                        if (code == 200) {
                            callback.succeed(idLabel);
                        } else if (code == 0) {
                            callback.fail(0, desc);
                        } else {
                            callback.fail(-1, desc);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "VolleyError", e);
                        callback.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            callback.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = userInfo.getToken();
                long timestamp = TimeUtils.now();
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                // Order: msisdn, package id, OTP, session id, then the fixed fields. callout is
                // sent as a parameter but is not part of this input.
                String input = (msisdn + packageId + otp + sessionId + "Android" + revision + languageCode + countryCode + token + timestamp);
                String security = SecurityUtils.encrypt(application, input, token);
                map.put("msisdn", userInfo.getMsisdn());
                map.put("packageId", packageId);
                map.put("otp", otp);
                map.put("session_id", sessionId);
                map.put("callout", String.valueOf(callout));
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", languageCode);
                map.put("countryCode", countryCode);
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.keySet());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_BUY_PACKAGE_BY_OTP", false);
    }

    /**
     * Buys the chosen virtual number with an OTP and session id. The reply is checked in two
     * stages: a plain code check first, then a decrypt with the account secret key and a second
     * code check. A decrypted 200 stores the number on the account before calling onSuccess, and
     * 201 opens the payment web page instead of calling the listener.
     */
    public void registerAvnoNumber(BaseSlidingFragmentActivity activity, AvnoNumberItem selectedNumber, String otp, String sessionId, RegisterCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("AVNO_REGISTER");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/avno/buyVirtualNumberByOTPCode";
        LogHelper.logVerbose(TAG, "registerAVNONumber: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "registerAVNONumber onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getInt, unlike optInt elsewhere, throws when code is missing or not
                        // numeric. That sends control to the outer catch and fail(-1).
                        int firstCode = json.getInt("code");
                        if (firstCode == 200) {
                            // Decryption is attempted only after the plain body reports 200. The
                            // decrypted text is then parsed as a separate JSON object.
                            response = SecurityUtils.decrypt(response, application.getAccountManager().getSecretKey());
                            LogHelper.logVerbose(TAG, "registerAVNONumber decryptResponse: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("code");
                                String desc = jsonObject.optString("desc");
                                if (TextUtils.isEmpty(desc)) {
                                    if (code == 200) {
                                        desc = resources.getString(R.string.buy_package_success_otp_avno);
                                    } else {
                                        desc = resources.getString(R.string.e601_error_but_undefined);
                                    }
                                }
                                if (code == 200) {
                                    // The number is saved locally before the listener runs, so the
                                    // listener already sees the new virtual number.
                                    application.getAccountManager().setVirtualNumber(selectedNumber.getVirtualNumber());
                                    listener.onSuccess(desc);
                                } else if (code == 201) {
                                    // With 201 neither onSuccess nor fail is called. The flow
                                    // continues in the payment page opened with the activity
                                    // passed in.
                                    openPaymentWebsite(activity);
                                } else {
                                    listener.fail(-1, desc);
                                }
                            } catch (Exception e) {
                                LogHelper.logInfo(TAG, "Exception", e);
                                listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                            }
                        } else if (firstCode == 0) {
                            listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
                        } else {
                            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                int callout = application.getAccountManager().getCallout();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                // The current operator is read from the account manager twice, once here and once
                // for the map. Both reads happen inside getParams at send time.
                String input = msisdn + otp + sessionId + selectedNumber.getVirtualNumber() + application.getAccountManager().getCurrOperator()
                        + "Android" + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                map.put("msisdn", userInfo.getMsisdn());
                map.put("otp", otp);
                map.put("virtual_number", selectedNumber.getVirtualNumber());
                map.put("currOperator", application.getAccountManager().getCurrOperator());
                map.put("session_id", sessionId);
                map.put("callout", String.valueOf(callout));
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.keySet());
                return map;
            }
        };
        // Queued under TAG, the tag shared with the scratch-card, delete and free-package
        // requests, while the cancel above targets AVNO_REGISTER.
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, TAG, false);
    }

    /**
     * Uses the same request and reply shape as transferMoneyAgency, against the change-password
     * endpoint. Success calls onNotice with the server desc, and every failure except being
     * offline is fail(0).
     */
    public void changeOrResetPassAgency(String ssid, String otp, AgencyCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.no_connectivity_check_again));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AGENCY_CHANGE_PASS");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/callout/changePass";
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        LogHelper.logVerbose(TAG, "changeOrResetPassAgency: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    try {
                        // The user token captured at call time decrypts the reply. An empty result
                        // skips parsing and falls through to fail.
                        response = SecurityUtils.decrypt(response, userInfo.getToken());
                        String desc = null;
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonResult = new JSONObject(response);
                            desc = jsonResult.optString("desc");
                            if (jsonResult.optInt("code") == 200) {
                                listener.onNotice(desc);
                                return;
                            }
                        }
                        listener.fail(0, TextUtils.isEmpty(desc)
                                ? resources.getString(R.string.e601_error_but_undefined) : desc);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = userInfo.getToken();
                long timestamp = TimeUtils.now();
                String msisdn = userInfo.getMsisdn();
                int callout = application.getAccountManager().getCallout();
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String revision = AppConstants.REVISION;
                String input = msisdn + callout + ssid + otp + "Android"
                        + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, token);
                map.put("msisdn", userInfo.getMsisdn());
                map.put("callout", String.valueOf(application.getAccountManager().getCallout()));
                map.put("ssid", ssid);
                map.put("otp", otp);
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.keySet());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AGENCY_CHANGE_PASS", false);
    }

    /**
     * Tops up with a scratch card. code is sent as pincode and cardCode as serial, and the reply
     * is plain JSON. A progress indicator is shown on the given activity while the request runs.
     */
    public void chargePaymentScratchCard(BaseSlidingFragmentActivity activity, String code, String cardCode, ScratchCardCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AVNO_PAYMENT_SCRATCH_CARD");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.AVNO_PAYMENT_SCRATCH_CARD);
        LogHelper.logVerbose(TAG, "chargePaymentScratchCard: " + url);
        // Shown only after the connectivity check passes, so the offline path never needs to
        // dismiss it.
        activity.showProgress("", R.string.loading);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    // Dismissed before parsing, so a parse exception cannot leave the progress
                    // showing. The error listener dismisses it too.
                    activity.dismissProgress();
                    LogHelper.logVerbose(TAG, "chargePaymentScratchCard onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int resultCode = json.optInt("code");
                        String desc = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (resultCode == 200) {
                            listener.onSuccess(desc);
                        } else {
                            listener.fail(-1, desc);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            activity.dismissProgress();
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                // cardCode (the serial) comes before code (the pincode) in this input, the reverse
                // of the order of the map entries.
                String input = msisdn + cardCode + code + "Android" + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, token);
                map.put("msisdn", userInfo.getMsisdn());
                map.put("pincode", code);
                map.put("serial", cardCode);
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.keySet());
                return map;
            }
        };
        // Shares the TAG queue tag, while the cancel above targets its own scratch-card tag.
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, TAG, false);
    }

    /**
     * Asks the server to send an OTP for a package id or a virtual number (sent as
     * packageIdOrVirtualNumber). On success it returns the session id inside an IdLabel. That
     * IdLabel holds the values the OTP-based buy methods take as sessionId.
     */
    public void createOtp(String packageId, BuyPackageCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-2, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        RequestQueueManager.getInstance(application).cancelAll("TAG_CREATE_OTP");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/avno/createOtp";
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, response -> {
            LogHelper.logVerbose(TAG, "onResponse: " + response);
            try {
                JSONObject json = new JSONObject(response);
                // This endpoint uses result and error_msg instead of the code and desc keys read
                // by the other endpoints.
                int code = json.optInt("result");
                String desc = json.optString("error_msg");
                String sessionId = json.optString("session_id");
                // The fallback applies on success as well, so a 200 reply without error_msg
                // carries the generic error string as its label.
                if (TextUtils.isEmpty(desc)) {
                    desc = resources.getString(R.string.e601_error_but_undefined);
                }
                // The third argument carries session_id, which is empty when the reply lacks it.
                IdLabel idLabel = new IdLabel(code, desc, sessionId);
                if (code == 200) {
                    listener.succeed(idLabel);
                } else {
                    listener.fail(-1, desc);
                }
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "VolleyError", e);
                listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
            }
        }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = userInfo.getToken();
                long timestamp = TimeUtils.now();
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                // Only msisdn, the package or number and the fixed fields are signed; there is no
                // callout parameter for this endpoint.
                String input = (msisdn + packageId + "Android" + revision + languageCode + countryCode + token + timestamp);
                String security = SecurityUtils.encrypt(application, input, token);
                map.put("msisdn", userInfo.getMsisdn());
                map.put("packageIdOrVirtualNumber", packageId);
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", languageCode);
                map.put("countryCode", countryCode);
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.toString());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_CREATE_OTP", false);
    }

    /**
     * Opens an agency transfer session and returns its ssid through onMessage. The ssid then goes
     * to transferMoneyAgency together with an OTP. A 200 reply with an empty ssid is treated as a
     * failure.
     */
    public void createSessionAgency(String phone, String amount, String note, String pin, String mode, AgencyCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.no_connectivity_check_again));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AGENCY_CREATE_SESSION");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/callout/createSession";
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        LogHelper.logVerbose(TAG, "createSessionAgency: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    try {
                        response = SecurityUtils.decrypt(response, userInfo.getToken());
                        String desc = null;
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonResult = new JSONObject(response);
                            desc = jsonResult.optString("desc");
                            if (jsonResult.optInt("code") == 200) {
                                String ssid = jsonResult.optString("ssid");
                                // Requiring a non-empty ssid keeps onMessage from delivering a
                                // session id that transferMoneyAgency could not use.
                                if (!TextUtils.isEmpty(ssid)) {
                                    listener.onMessage(ssid);
                                    return;
                                }
                            }
                        }
                        listener.fail(0, TextUtils.isEmpty(desc)
                                ? resources.getString(R.string.e601_error_but_undefined) : desc);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = userInfo.getToken();
                long timestamp = TimeUtils.now();
                String msisdn = userInfo.getMsisdn();
                int callout = application.getAccountManager().getCallout();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                // The input takes the arguments in their declared order: phone, then callout, then
                // amount, note, pin and mode. The map entries below assign each argument to its
                // own key, and both must stay in step when arguments change.
                String input = msisdn + phone + callout + amount + note + pin + mode + "Android"
                        + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, token);
                map.put("msisdn", userInfo.getMsisdn());
                map.put("friend", phone);
                map.put("callout", String.valueOf(application.getAccountManager().getCallout()));
                map.put("type", amount);
                map.put("password", note);
                map.put("amount", pin);
                map.put("note", mode);
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.keySet());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AGENCY_CREATE_SESSION", false);
    }

    /**
     * Releases the virtual number given as userMsisdn, sent as virtual_number. The current
     * operator from the account manager is also sent. The reply is plain JSON.
     */
    public void deleteAvnoNumber(String userMsisdn, ResponseListener listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("AVNO_ABORT");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.AVNO_ABORT);
        LogHelper.logVerbose(TAG, "deleteAVNONumber: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "deleteAVNONumber onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String desc = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            listener.onSuccess(desc);
                        } else {
                            listener.onError(-1, desc);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                // The released number comes right after the user's own msisdn, followed by the
                // operator.
                String input = msisdn + userMsisdn + application.getAccountManager().getCurrOperator()
                        + "Android" + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                map.put("msisdn", userInfo.getMsisdn());
                map.put("virtual_number", userMsisdn);
                map.put("currOperator", application.getAccountManager().getCurrOperator());
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.toString());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, TAG, false);
    }

    /**
     * Fetches one page of agency transaction history. Because this is a GET request, the security
     * value is computed when the method is called and put in the query string, not at send time as
     * in the POST methods. Each entry is turned into a MediaMetadata, using the local contact name
     * when one exists.
     */
    public void getHistoryAgency(int page, AgencyCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.no_connectivity_check_again));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AGENCY_GET_HISTORY");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/callout/getHistory";
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        String token = userInfo.getToken();
        long timeStamp = TimeUtils.now();
        String msisdn = userInfo.getMsisdn();
        int callout = application.getAccountManager().getCallout();
        String revision = AppConstants.REVISION;
        String languageCode = application.getAccountManager().getLanguageCode();
        String countryCode = application.getAccountManager().getCountryCode();
        // The page number is joined as plain digits. For page 3, the sequence reads msisdn,
        // callout, 3, then the client fields.
        String input = msisdn + callout + page + "Android"
                + revision + languageCode + countryCode + token + timeStamp;
        String security = SecurityUtils.encrypt(application, input, token);
        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", userInfo.getMsisdn());
        builder.addParam("callout", application.getAccountManager().getCallout());
        builder.addParam("page", String.valueOf(page));
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", security);
        LogHelper.logVerbose(TAG, "getHistoryAgency: " + builder.toString());
        TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(),
                response -> {
                    try {
                        // Decrypted with the same token that signed the request. An empty result
                        // skips straight to fail(0).
                        response = SecurityUtils.decrypt(response, userInfo.getToken());
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("code") == 200) {
                                JSONArray historyArr = json.optJSONArray("lst_his");
                                if (historyArr != null) {
                                    ArrayList<MediaMetadata> histories = new ArrayList<>();
                                    // An empty lst_his array still produces an empty list for
                                    // onList.
                                    if (historyArr.length() != 0) {
                                        for (int i = 0; i < historyArr.length(); i++) {
                                            JSONObject item = historyArr.getJSONObject(i);
                                            MediaMetadata history = new MediaMetadata();
                                            history.setLabel(item.optString("id"));
                                            // These getString calls throw when a key is missing.
                                            // One incomplete entry therefore fails the whole page
                                            // with fail(0) instead of skipping that entry.
                                            history.setName(item.getString("name"));
                                            String msisdnHistory = item.getString("msisdn");
                                            history.setCode(msisdnHistory);
                                            // The server name is kept unless the phone book has a
                                            // contact for that number with a non-empty name, which
                                            // then replaces it.
                                            Contact contact = application.getContactManager().getContact(msisdnHistory);
                                            if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                                                history.setName(contact.getName());
                                            }
                                            // The setters do not match the keys: amount goes to
                                            // id, unit to url, last_avatar to type, created_date
                                            // to path, id to label and msisdn to code. Screens
                                            // reading these entries must use the same mapping.
                                            history.setId(item.getString("amount"));
                                            history.setUrl(item.getString("unit"));
                                            history.setType(item.getString("last_avatar"));
                                            history.setPath(item.getString("created_date"));
                                            histories.add(history);
                                        }
                                    }
                                    listener.onList(histories);
                                }
                                return;
                            }
                        }
                        listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(0, resources.getString(R.string.e601_error_but_undefined));
        });
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AGENCY_GET_HISTORY", false);
    }

    /**
     * Loads the account overview. The reply is checked first as plain JSON and then decrypted with
     * the account secret key, and its data object is parsed through parseAccountInfo. On success
     * the callout balance is also stored in preferences and posted on the EventBus. When offline
     * it reports -2.
     */
    public void getInfoAvno(AccountInfoCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-2, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AVNO_GET_INFO");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CALLOUT_GET_INFO);
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        long timestamp = TimeUtils.now();
        String msisdn = userInfo.getMsisdn();
        int callout = application.getAccountManager().getCallout();
        String revision = AppConstants.REVISION;
        String languageCode = application.getAccountManager().getLanguageCode();
        String countryCode = application.getAccountManager().getCountryCode();
        String token = userInfo.getToken();
        // Only msisdn, callout and the fixed fields are signed, and the query parameters are added
        // in a different order from this input.
        String input = msisdn + callout + "Android" + revision + languageCode + countryCode + token + timestamp;
        String security = SecurityUtils.encrypt(application, input, token);
        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", userInfo.getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("timestamp", String.valueOf(timestamp));
        builder.addParam("security", security);
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("callout", application.getAccountManager().getCallout());
        LogHelper.logVerbose(TAG, "getInfoAVNO: " + builder.toString());
        TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(),
                response -> {
                    LogHelper.logVerbose(TAG, "getInfoAVNOV3 onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // optString turns a numeric code into text, so a plain 200 and a quoted
                        // "200" both pass. Any other value, or a missing code, gives fail(-1)
                        // without decrypting.
                        if ("200".equals(json.optString("code"))) {
                            // The raw body is decrypted as a whole, and the result replaces json.
                            // Later reads therefore refer to the decrypted object only.
                            response = SecurityUtils.decrypt(response, application.getAccountManager().getSecretKey());
                            LogHelper.logVerbose(TAG, "getInfoAVNO decryptResponse: " + response);
                            json = new JSONObject(response);
                            int codeGetInfoAvno = json.optInt("code");
                            String messageServerError = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                            if (codeGetInfoAvno == 200) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    // An exception from parseAccountInfo is caught below and
                                    // reported as fail(-1), so a malformed package list fails the
                                    // whole call.
                                    SearchState account = parseAccountInfo(data);
                                    // The listener runs before the balance is stored and posted,
                                    // so it cannot read the new balance from preferences.
                                    listener.succeed(account);
                                    //push event dien thoai update balance callout
                                    String balance = data.optString("balance_callout", "");
                                    // A missing or empty balance_callout leaves the stored value
                                    // and subscribers unchanged.
                                    if (!TextUtils.isEmpty(balance)) {
                                        // apply writes the preference asynchronously; the event
                                        // below is posted without waiting for that write.
                                        application.getPreferences().edit().putString(
                                                "PREF_TIME_CALLOUT_REMAIN", balance).apply();
                                        TabMobileFragment.SubTabCallEvent event = new TabMobileFragment.SubTabCallEvent();
                                        event.setBalanceCallout(balance);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                                    }
                                } else {
                                    // Without a data object, the server code and desc are passed
                                    // on when desc exists. Otherwise the failure is -1 with
                                    // messageServerError, which itself falls back to the generic
                                    // string.
                                    if (json.has("desc")) {
                                        String desc = json.getString("desc");
                                        listener.fail(codeGetInfoAvno, desc);
                                    } else {
                                        listener.fail(-1, messageServerError);
                                    }
                                }
                            } else {
                                listener.fail(-1, messageServerError);
                            }
                        } else {
                            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        });
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AVNO_GET_INFO", false);
    }

    /**
     * Fetches a page of saving details between two dates and maps the decrypted data object with
     * Gson onto SavingDetailModel. A 200 reply without data calls succeed(null). The listener may
     * be null, and every callback below checks it first.
     */
    public void getSavingDetail(String currentDate, String previousDate, int page, SavingDetailCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            if (listener != null) {
                listener.fail(-2, resources.getString(R.string.error_internet_disconnect));
            }
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_SAVING_DETAIL");
        String savingDetailUrl = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/callout/getSavingDetail";
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        String msisdn = userInfo.getMsisdn();
        String token = userInfo.getToken();
        long timestamp = TimeUtils.now();
        int callout = application.getAccountManager().getCallout();
        String revision = AppConstants.REVISION;
        String languageCode = application.getAccountManager().getLanguageCode();
        String countryCode = application.getAccountManager().getCountryCode();
        // currentDate is joined before previousDate, matching how they are sent below as startDate
        // and endDate.
        String input = msisdn + callout + currentDate + previousDate + page + "Android"
                + revision + languageCode + countryCode + token + timestamp;
        String security = SecurityUtils.encrypt(application, input, token);
        QueryStringBuilder builder = new QueryStringBuilder(savingDetailUrl);
        builder.addParam("msisdn", msisdn);
        builder.addParam("callout", application.getAccountManager().getCallout());
        // currentDate is sent as startDate and previousDate as endDate, whatever their
        // chronological order.
        builder.addParam("startDate", currentDate);
        builder.addParam("endDate", previousDate);
        builder.addParam("page", page);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("timestamp", String.valueOf(timestamp));
        builder.addParam("security", security);
        TextRequest authRequest = new TextRequest(Request.Method.GET, builder.toString(),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.optString("code");
                        // Compared as a string, so a numeric 200 also matches after optString.
                        // Only then is the body decrypted with the account secret key.
                        if ("200".equals(code)) {
                            response = SecurityUtils.decrypt(response, application.getAccountManager().getSecretKey());
                            LogHelper.logVerbose(TAG, "getSavingDetail decryptResponse: " + response);
                            json = new JSONObject(response);
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                if (listener != null) {
                                    // Gson fills the model from the data object's text; fields
                                    // missing in the JSON keep their default values.
                                    listener.succeed(new Gson().fromJson(data.toString(), SavingDetailModel.class));
                                }
                            } else {
                                if (listener != null) {
                                    listener.succeed(null);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        if (listener != null) {
                            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                        }
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            if (listener != null) {
                listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
            }
        });
        RequestQueueManager.getInstance(application).addToRequestQueue(authRequest, "TAG_SAVING_DETAIL", false);
    }

    /**
     * Fetches saving statistics with the same two-stage check as getSavingDetail, mapped onto
     * SavingStatisticsModel. This method does not guard against a null listener.
     */
    public void getSavingStatistic(SavingStatisticsCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-2, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_SAVING_STATISTIC");
        String url = DomainConfig.getInstance(application).getBaseUrl() + "/ReengBackendBiz/callout/getSavingStatistic";
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        String token = userInfo.getToken();
        long timestamp = TimeUtils.now();
        String msisdn = userInfo.getMsisdn();
        int callout = application.getAccountManager().getCallout();
        String currOperator = application.getAccountManager().getCurrOperator();
        String revision = AppConstants.REVISION;
        String languageCode = application.getAccountManager().getLanguageCode();
        String countryCode = application.getAccountManager().getCountryCode();
        // The current operator is signed and sent here, which getSavingDetail does not do.
        String input = msisdn + callout + currOperator + "Android" + revision
                + languageCode + countryCode + token + timestamp;
        String security = SecurityUtils.encrypt(application, input, token);
        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", userInfo.getMsisdn());
        builder.addParam("callout", application.getAccountManager().getCallout());
        builder.addParam("currOperator", application.getAccountManager().getCurrOperator());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("timestamp", String.valueOf(timestamp));
        builder.addParam("security", security);
        TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(),
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.optString("code");
                        if ("200".equals(code)) {
                            response = SecurityUtils.decrypt(response, application.getAccountManager().getSecretKey());
                            LogHelper.logVerbose(TAG, "getSavingStatistic decryptResponse: " + response);
                            json = new JSONObject(response);
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                listener.succeed(new Gson().fromJson(data.toString(), SavingStatisticsModel.class));
                            } else {
                                // A 200 reply without data is reported as succeed(null), so
                                // callers must handle a null model.
                                listener.succeed(null);
                            }
                        } else {
                            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        });
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_SAVING_STATISTIC", false);
    }

    /**
     * Fetches one page of suggested numbers. It works like searchAvnoNumbers but has no query key
     * and reads the listSuggestion array.
     */
    public void getSuggestNumbers(SearchCallback listener, int page) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-1, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AVNO_SUGGEST");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.AVNO_SUGGEST);
        UserInfo2 userInfo = application.getAccountManager().getUserInfo();
        long timeStamp = TimeUtils.now();
        String msisdn = userInfo.getMsisdn();
        String revision = AppConstants.REVISION;
        String language = application.getAccountManager().getLanguageCode();
        String country = application.getAccountManager().getCountryCode();
        String token = userInfo.getToken();
        // Unlike the search input, this one has no query key between msisdn and the client type.
        String input = msisdn + "Android" + revision + page + language + country + token + timeStamp;
        String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", userInfo.getMsisdn());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("page", String.valueOf(page));
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", security);
        LogHelper.logVerbose(TAG, "getSuggestNumberAVNO: " + builder.toString());
        TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(),
                response -> {
                    LogHelper.logVerbose(TAG, "getSuggestNumberAVNO onResponse: " + response);
                    response = SecurityUtils.decrypt(response, application.getAccountManager().getSecretKey());
                    LogHelper.logVerbose(TAG, "getSuggestNumberAVNO decryptResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            ArrayList<AvnoNumberItem> lists = parseVirtualNumbers(json.optString("listSuggestion"));
                            // parseVirtualNumbers never returns null, so a code-200 reply goes to
                            // succeed here, with an empty list when nothing was parsed.
                            if (lists == null && lists.isEmpty()) {
                                listener.fail(-1, "");
                            } else {
                                listener.succeed(lists);
                            }
                        } else {
                            listener.fail(-1, message);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        });
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AVNO_SUGGEST", false);
    }

    /**
     * Opens the payment site in a web view. The site address comes from a server setting, and the
     * account session id is signed and appended as the search query parameter. registerAvnoNumber
     * calls this when the server answers 201.
     */
    public void openPaymentWebsite(BaseSlidingFragmentActivity activity) {
        String paymentDomain = application.getSettingsManager().getString("avno.payment.wapsite");
        // The toast is shown only when an activity is given. Execution continues past this check
        // either way.
        if (TextUtils.isEmpty(paymentDomain) && activity != null) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
        PaymentUrlSigner paymentUrlSigner = PaymentUrlSigner.getInstance(application);
        // The session id is signed by PaymentUrlSigner, and the result is sent as the only query
        // parameter.
        String signedRequest = paymentUrlSigner.sign(application, application.getAccountManager().getSessionId());
        // Uri.encode percent-escapes the signed value, so characters such as + or = in it survive
        // in the query string.
        String url = paymentDomain + "?search=" + Uri.encode(signedRequest);
        LogHelper.logVerbose(TAG, "URL: " + url);
        DomainConfig.showWebView(application, activity, url);
    }

    /**
     * Registers a free package for the chosen contact. The contact's number is sent as contact and
     * its operator as currOperator, with the account callout value. The reply is plain JSON
     * reported through ResponseListener.
     */
    public void registerFreeNumberPackage(Contact selectNumber, String packageId, ResponseListener listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("AVNO_REGISTER");
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CALLOUT_REGISTER_FREE);
        LogHelper.logVerbose(TAG, "registerFreeNumberPackage: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "registerFreeNumberPackage onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String desc = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            listener.onSuccess(desc);
                        } else {
                            listener.onError(-1, desc);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.onError(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                int callout = application.getAccountManager().getCallout();
                String msisdn = userInfo.getMsisdn();
                String revision = AppConstants.REVISION;
                String languageCode = application.getAccountManager().getLanguageCode();
                String countryCode = application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                // The contact's number and operator come after callout, mirroring
                // setCalledLimited's order for contact and operator.
                String input = msisdn + packageId + callout + selectNumber.getNumber() + selectNumber.getOperator()
                        + "Android" + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                map.put("msisdn", userInfo.getMsisdn());
                map.put("packageId", packageId);
                map.put("callout", String.valueOf(callout));
                map.put("contact", selectNumber.getNumber());
                map.put("currOperator", selectNumber.getOperator());
                map.put("clientType", "Android");
                map.put("revision", revision);
                map.put("languageCode", application.getAccountManager().getLanguageCode());
                map.put("countryCode", application.getAccountManager().getCountryCode());
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.toString());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, TAG, false);
    }

    /**
     * Sends a request to register (type 1) or remove (type 2) the identity card. It uses a URL
     * from getImageUrl rather than getFileUrl, and a shorter signed input than the other requests.
     * Success calls succeed with no arguments.
     */
    public void removeIdentifyCard(boolean isRegister, RemoveIdentityCallback listener) {
        if (!NetworkUtils.isConnected(application)) {
            listener.fail(-2, resources.getString(R.string.error_internet_disconnect));
            return;
        }
        RequestQueueManager.getInstance(application).cancelAll("TAG_AVNO_REMOVE_IC");
        String url = DomainConfig.getInstance(application).getImageUrl(AppConstants.UrlKey.AVNO_REMOVE_IC);
        LogHelper.logVerbose(TAG, "removeIdentifyCard: " + url);
        TextRequest textRequest = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logVerbose(TAG, "onResponse: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String desc = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            listener.succeed();
                        } else {
                            listener.fail(-1, desc);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                    }
                }, error -> {
            LogHelper.logInfo(TAG, "VolleyError", error);
            listener.fail(-1, resources.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.now();
                Map<String, String> map = new HashMap<>();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                String msisdn = userInfo.getMsisdn();
                // This input leaves out revision, language and country. isRegister true
                // contributes 1 and false contributes 2, for example msisdn, 1, client type,
                // token, timestamp.
                String input = (msisdn + (isRegister ? 1 : 2) + "Android" + userInfo.getToken() + timestamp);
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                map.put("msisdn", userInfo.getMsisdn());
                // Written as the negation, but it yields the same 1 or 2 as the input above, so
                // the signed and sent types agree.
                map.put("type", String.valueOf(!isRegister ? 2 : 1));
                map.put("clientType", "Android");
                map.put("timestamp", String.valueOf(timestamp));
                map.put("security", security);
                LogHelper.logDebug(TAG, "params: " + map.toString());
                return map;
            }
        };
        RequestQueueManager.getInstance(application).addToRequestQueue(textRequest, "TAG_AVNO_REMOVE_IC", false);
    }

    /**
     * Posts the deduplicated contact list so the server can notify those contacts of the user's
     * virtual number. A waiting message is shown first. Unlike most methods, this one passes the
     * server's own code to fail, and it queues without cancelling earlier requests.
     */
    public void requestBroadcastChangeNumber(ApplicationController application, BaseSlidingFragmentActivity activity, ArrayList<String> contacts,
                                             BroadcastCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.fail(-2, resources.getString(R.string.no_connectivity_check_again));
            return;
        }
        // The application parameter, not the field, supplies this string. The parameter shadows
        // the field throughout this method.
        activity.showMessageDialog(null, application.getString(R.string.waiting));
        // Reloads the shared field when it is null so the listeners can fetch strings. When the
        // field is set, it is left as it was.
        if (resources == null) {
            resources = application.getResources();
        }
        String url = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.BROADCAST_CHANGE_NUMBER_AVNO);
        LogHelper.logDebug(TAG, "requestBroadcastChangeNumberAVNO url: " + url);
        TextRequest authRequestChangePhone = new TextRequest(Request.Method.POST, url,
                response -> {
                    LogHelper.logDebug(TAG, "onResponse:" + response);
                    // Starts at -1, so a reply that fails to parse before the code is read reports
                    // -1. Once the code has been read, a later exception reports the server code.
                    int code = -1;
                    try {
                        // Called before parsing, so a parse failure still dismisses the progress.
                        activity.dismissProgress();
                        JSONObject json = new JSONObject(response);
                        code = json.optInt("code");
                        String message = json.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                        if (code == 200) {
                            callback.succeed(message);

                        } else {
                            // The server code is passed through unchanged. Callers therefore see
                            // values other than -1 and -2 from this method.
                            callback.fail(code, message);
                        }
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                        callback.fail(code, resources.getString(R.string.e601_error_but_undefined));
                    }
                },
                error -> {
                    activity.dismissProgress();
                    callback.fail(-1, resources.getString(R.string.e601_error_but_undefined));
                }
        ) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The account values come from the singleton's application field, while the
                // encrypt call below uses the method's application parameter.
                UserInfo2 userInfo = AvnoManager.this.application.getAccountManager().getUserInfo();
                //remove duplication
                HashSet<String> contactListRemoverDup = new HashSet<>(contacts);
                long timestamp = TimeUtils.now();
                //build string array
                JSONArray listNumber = new JSONArray();
                // A HashSet does not keep the caller's order, so the JSON array order can differ
                // from the input list. For example, ["a","b","a"] gives two entries in an order
                // that is not guaranteed.
                for (String key : contactListRemoverDup) {
                    listNumber.put(key);
                }
                // The same serialized string is used in both the signed input and the contacts
                // parameter, so the two match whatever order the set produced.
                String contactString = listNumber.toString();
                String msisdn = userInfo.getMsisdn();
                String name = userInfo.getName();
                String avnoNumber = userInfo.getVirtualNumber();
                String revision = AppConstants.REVISION;
                String languageCode = AvnoManager.this.application.getAccountManager().getLanguageCode();
                String countryCode = AvnoManager.this.application.getAccountManager().getCountryCode();
                String token = userInfo.getToken();
                String input = msisdn + name + avnoNumber + contactString + "Android" + revision + languageCode + countryCode + token + timestamp;
                String security = SecurityUtils.encrypt(application, input, userInfo.getToken());
                Map<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("name", userInfo.getName());
                params.put("virtual_number", userInfo.getVirtualNumber());
                params.put("contacts", contactString);
                params.put("languageCode", AvnoManager.this.application.getAccountManager().getLanguageCode());
                params.put("countryCode", AvnoManager.this.application.getAccountManager().getCountryCode());
                params.put("clientType", "Android");
                params.put("revision", revision);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                LogHelper.logDebug(TAG, "requestBroadcastChangeNumberAVNO params: " + params.toString());
                return params;
            }
        };
        // The queue manager is obtained from the activity's application, and the request is queued
        // under the DeepLinkCampaign tag with no prior cancel.
        RequestQueueManager.getInstance((ApplicationController) activity.getApplication()).addToRequestQueue(authRequestChangePhone, "DeepLinkCampaign", false);
    }

    /**
     * Receives the parsed account overview from getInfoAvno, or a code and message on failure. The
     * code -2 means no connection.
     */
    public interface AccountInfoCallback {
        void succeed(SearchState accountInfo);

        void fail(int code, String desc);
    }

    /**
     * Receives the server message from chargePaymentScratchCard. fail always gets -1.
     */
    public interface ScratchCardCallback {
        void onSuccess(String msg);

        void fail(int code, String desc);
    }

    /**
     * Receives requestBroadcastChangeNumber's result. fail may carry the server's own code as well
     * as -1 or -2.
     */
    public interface BroadcastCallback {
        void succeed(String msg);

        void fail(int code, String desc);
    }

    /**
     * Receives actionPackageAvno's result for both register and cancel. The code -2 means no
     * connection.
     */
    public interface ActionCallback {
        void succeed(String msg);

        void fail(int code, String desc);
    }

    /**
     * Receives number lists from searchAvnoNumbers and getSuggestNumbers. The list may be empty
     * but is never null on the success path.
     */
    public interface SearchCallback {
        void succeed(ArrayList<AvnoNumberItem> listNumber);

        void fail(int code, String message);
    }

    /**
     * Receives registerAvnoNumber's result. The payment-page case (201) calls neither method.
     */
    public interface RegisterCallback {
        void onSuccess(String msg);

        void fail(int code, String desc);
    }

    /**
     * Shared by createOtp and buyPackageByOtp. The IdLabel carries the session id from createOtp,
     * or the code and message from buyPackageByOtp.
     */
    public interface BuyPackageCallback {
        void succeed(IdLabel idLabel);

        void fail(int code, String desc);
    }

    /**
     * Receives removeIdentifyCard's outcome. Success carries no data.
     */
    public interface RemoveIdentityCallback {
        void succeed();

        void fail(int code, String desc);
    }

    /**
     * An abstract class rather than an interface, so each agency caller overrides fail plus only
     * the hook its method uses: onResult for transfers, onNotice for password changes, onMessage
     * for a new session id, and onList for history.
     */
    public abstract static class AgencyCallback {
        public abstract void fail(int code, String desc);

        /**
         * Called by changeOrResetPassAgency with the server desc. Does nothing unless overridden.
         */
        public void onNotice(String msg) {

        }

        /**
         * Called by createSessionAgency with the new, non-empty ssid. Does nothing unless
         * overridden.
         */
        public void onMessage(String msg) {

        }

        /**
         * Called by getHistoryAgency with the parsed page, possibly empty. Does nothing unless
         * overridden.
         */
        public void onList(ArrayList<MediaMetadata> histories) {

        }

        /**
         * Called by transferMoneyAgency with the server desc. Does nothing unless overridden.
         */
        public void onResult(String msg) {

        }
    }

    /**
     * Receives the Gson-mapped detail from getSavingDetail. A null model means the reply had no
     * data object.
     */
    public interface SavingDetailCallback {
        void succeed(SavingDetailModel savingDetail);

        void fail(int code, String desc);
    }

    /**
     * Receives the Gson-mapped statistics from getSavingStatistic. A null model means the reply
     * had no data object.
     */
    public interface SavingStatisticsCallback {
        void succeed(SavingStatisticsModel savingDetail);

        void fail(int code, String desc);
    }

    /**
     * Takes the FeedDetail and ContentEntry models that parseAccountInfo builds: a chosen package,
     * or an entry to show more details for.
     */
    public interface PackageSelectionListener {
        void onPackageSelected(FeedDetail selectedPack);

        void onMoreInfo(ContentEntry data);
    }

    /**
     * Reports a FeedDetail package that was updated or added, the same model that parsePackages
     * fills.
     */
    public interface PackageActionListener {
        void onPackageUpdated(FeedDetail updatedPack);

        void onPackageAdded(FeedDetail targetPack);
    }

    /**
     * Takes the MediaItem entries built from fake_mo and the VideoEntry entries built from
     * deeplinks in parsePackages.
     */
    public interface DeepLinkListener {
        void onFakeMo(MediaItem item);

        void onDeepLink(VideoEntry item);
    }
}
