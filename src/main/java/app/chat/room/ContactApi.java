/*
 * Wraps the contact sync, block list, profile lookup, user search, fortune and friend-request HTTP
 * calls in one lazily created singleton. Each request method first checks the account held in the
 * shared UserSession. It then builds a security value from a fixed concatenation of the request
 * fields, the user token and a timestamp, and enqueues a Volley TextRequest on
 * RequestQueueManager. Responses come back on the listener callbacks and are usually decrypted
 * with the user token and parsed as JSON, where a "code" of 200 means success. Results reach one
 * of the nested callback interfaces; failures arrive as onError with the server code, -1, or -2
 * when there is no network. POST calls build their form parameters lazily in getParams, while GET
 * calls put them in the query string.
 */
package app.chat.room;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.message.ContactBusiness;
import app.message.UserSession;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedNumber;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.QueryStringBuilder;
import com.jalrolix.mocha.restful.TextRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helper.AppConstants;
import app.helper.AppConstants.UrlKey;
import app.helper.DomainConfig;
import app.helper.EventDispatcher;
import app.helper.LuckyWheelManager;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;

public class ContactApi {
    private static final String TAG = "a";
    /**
     * Holds the single shared object; it is created by the first getInstance call and then kept
     * for the life of the process.
     */
    private static ContactApi instance;
    /**
     * Private preferences file; getBlockList is the only code here that writes to it, setting a
     * flag once a block list response with code 200 has arrived.
     */
    private final SharedPreferences preferences;
    /**
     * Supplies the local phone-number list that updateAllContacts uploads, and stores profiles
     * fetched by getContactInfoFromNumber.
     */
    private final ContactBusiness contactDao;
    /**
     * Not final because requestSocialFriend reloads it from the account manager; every other
     * method reads whatever session it holds at that moment.
     */
    private UserSession userSession;
    private final ApplicationController controller;

    /**
     * Takes all collaborators from the controller once, so they stay fixed for as long as the
     * singleton lives.
     */
    private ContactApi(ApplicationController controller) {
        this.controller = controller;
        this.contactDao = controller.getContactManager();
        this.userSession = controller.getAccountManager();
        this.preferences = controller.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances. Once
     * an instance exists, the controller passed in later calls is ignored.
     */
    public static synchronized ContactApi getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ContactApi(app);
        }
        return instance;
    }

    /**
     * Returns null for a null or empty list, and callers treat null as a reason to reject the
     * call. Duplicates are dropped through a HashSet, so the output order is not the input order.
     * Example: ["111", "111", "222"] gives two objects, {"cmsisdn":"111"} and {"cmsisdn":"222"},
     * in set iteration order.
     */
    private JSONArray toJsonNumberArray(ArrayList<String> numbers) {
        if (numbers == null || numbers.isEmpty()) return null;
        JSONArray jsonArray = new JSONArray();
        HashSet<String> setUniqueNumber = new HashSet<>(numbers);
        try {
            for (String number : setUniqueNumber) {
                JSONObject object = new JSONObject();
                object.put("cmsisdn", number);
                jsonArray.put(object);
            }
            return jsonArray;
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Unlike toJsonNumberArray, this returns an empty array rather than null for missing input, so
     * callers cannot tell the two cases apart. Duplicates are removed according to Contact's
     * equals and hashCode, and each remaining contact serialises itself through toJson with the
     * getInfoContact flag.
     */
    private JSONArray toJsonContactArray(ArrayList<Contact> list, boolean getInfoContact) {
        JSONArray jsonArray = new JSONArray();
        if (list == null || list.isEmpty()) return jsonArray;
        HashSet<Contact> setUniqueContact = new HashSet<>(list);
        LogHelper.logDebug(TAG, "request getJsonArrayFromListPhoneNumber size : " + setUniqueContact.size());
        for (Contact contact : setUniqueContact) {
            jsonArray.put(contact.toJson(getInfoContact));
        }
        return jsonArray;
    }

    /**
     * Produces the same bracketed, comma-separated form as a standard list's toString. Null gives
     * "null", an empty list gives "[]", and two entries A and B give "[A, B]", where each part is
     * that entry's own toString. The result is both signed and sent by setBlockList, so any change
     * to this format changes both.
     */
    private String blockListToString(ArrayList<BlockedNumber> list) {
        if (list == null) return "null";
        int iMax = list.size() - 1;
        if (iMax == -1) return "[]";
        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop has no exit condition and ends through the return once i equals iMax; that
        // index always exists because the empty case already returned.
        for (int i = 0; ; i++) {
            b.append(list.get(i).toString());
            if (i == iMax) return b.append(']').toString();
            b.append(", ");
        }
    }

    /**
     * Builds the JSON string sent as "userInfo" by requestSocialFriend for types 0 and 2. It
     * carries the client type, the revision, and the language and name from the account. If any
     * put throws, it logs the error and returns an empty string.
     */
    private String buildUserInfoJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("client_type", "Android");
            obj.put("revision", AppConstants.REVISION);
            obj.put("language", controller.getAccountManager().getLanguage());
            obj.put("name", controller.getAccountManager().getUserName());
            return obj.toString();
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
        }
        return "";
    }

    // No endpoint is configured for any request type, so callers always get an empty url.
    private String buildSocialFriendUrl(int type) {
        return "";
    }

    /**
     * The server "timestamps" value, converted by TimeUtils, becomes every parsed contact's
     * last-modified time; without that key the time is 0. A missing or empty "contacts" array
     * returns null, so the success callbacks of updateAllContacts, addContacts and getContactsInfo
     * can receive null. Each contact is given type 1 after parsing.
     */
    private ArrayList<Contact> parseContacts(JSONObject jsonObject) throws JSONException {
        long lastModified = 0;
        if (jsonObject.has("timestamps")) {
            long timestamp = jsonObject.getLong("timestamps");
            lastModified = TimeUtils.convertServerTime(timestamp);
        }
        // optJSONArray yields null instead of throwing when the key is absent or not an array,
        // which the check below relies on.
        JSONArray jsonArray = jsonObject.optJSONArray("contacts");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        ArrayList<Contact> list = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            Contact contact = new Contact();
            contact.parseFromJson(itemJson, lastModified);
            contact.setType(1);
            list.add(contact);
        }
        return list;
    }

    /**
     * Same steps as parseContacts, but it reads "listStrangerSearch" through
     * parseFromStrangerJson. When there are no results it returns an empty list rather than null,
     * so searchUser callbacks never receive null.
     */
    private ArrayList<Contact> parseStrangerContacts(JSONObject jsonObject) throws JSONException {
        long lastModified = 0;
        if (jsonObject.has("timestamps")) {
            long timestamp = jsonObject.getLong("timestamps");
            lastModified = TimeUtils.convertServerTime(timestamp);
        }
        JSONArray jsonArray = jsonObject.optJSONArray("listStrangerSearch");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return new ArrayList<>();
        }
        ArrayList<Contact> list = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            Contact contact = new Contact();
            contact.parseFromStrangerJson(itemJson, lastModified);
            contact.setType(1);
            list.add(contact);
        }
        return list;
    }

    /**
     * Uploads every local phone number with full contact info and returns the server's parsed
     * contact list. It is the only method here that checks the callback for null before each use.
     */
    public void updateAllContacts(SyncContactsCallback callback) {
        ArrayList<Contact> list = contactDao.getPhoneNumberList();
        // All four conditions must hold; otherwise onError(-1) is reported at once, on the calling
        // thread, and no request is sent.
        if (userSession.isValidAccount() && list != null && !list.isEmpty()
                && !userSession.isRestricted()) {
            final JSONArray jsonContact = toJsonContactArray(list, true);
            final String url = DomainConfig.getInstance(controller).getUrl(UrlKey.SET_CONTACT);
            LogHelper.logDebug(TAG, "setInfoAllPhoneNumber url: " + url);
            TextRequest mTextRequest = new TextRequest(Request.Method.POST, url
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final UserInfo2 user = userSession.getUserInfo();
                    // The body is decrypted with the token of the user who is logged in when the
                    // response arrives, not the one captured when the request was built.
                    response = SecurityUtils.decrypt(response, user.getToken());
                    LogHelper.logVerbose(TAG, "onResponse: decrypt: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code", -1);
                        if (code == 200) {
                            // May be null when the server sends code 200 with no contacts; see
                            // parseContacts.
                            ArrayList<Contact> contacts = parseContacts(jsonObject);
                            if (callback != null) callback.onContactsLoaded(contacts);
                        } else if (callback != null) {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception", e);
                        if (callback != null) callback.onError(-1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logInfo(TAG, "Error:", error);
                    if (callback != null) callback.onError(-1);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    long timestamp = TimeUtils.getCurrentTime();
                    String jsonString = jsonContact.toString();
                    UserInfo2 userInfo = userSession.getUserInfo();
                    String msisdn = userInfo.getMsisdn();
                    String clientType = "Android";
                    String revision = AppConstants.REVISION;
                    int desktopType = controller.getAccountManager().getDesktopType();
                    String token = userInfo.getToken();
                    StringBuilder sb = new StringBuilder();

                    // Signed fields in this order: msisdn, contacts JSON, client type, revision,
                    // desktop type, token, timestamp. The same timestamp and contacts string are
                    // then sent as parameters, so the signature and the form values stay
                    // consistent; the token itself is not sent.
                    sb.append(msisdn).append(jsonString).append(clientType).append(revision)
                            .append(desktopType).append(token).append(timestamp);
                    String securityString = sb.toString();
                    String security = SecurityUtils.computeSecurity(controller, securityString,
                            userInfo.getToken());
                    String contact = jsonString;

                    Map<String, String> params = new HashMap<>();
                    params.put("msisdn", userInfo.getMsisdn());
                    params.put("contacts", contact);
                    params.put("timestamp", String.valueOf(timestamp));
                    params.put("security", security);
                    params.put("clientType", clientType);
                    params.put("revision", revision);
                    params.put("desktop", String.valueOf(controller.getAccountManager().getDesktopType()));

                    return params;
                }
            };
            // Queued under the shared TAG and never cancelled here, so overlapping sync calls each
            // deliver their own callback.
            RequestQueueManager.getInstance(controller).addRequest(mTextRequest, TAG,false);
        } else {
            if (callback != null) callback.onError(-1);
        }
    }

    /**
     * Sends the given contacts to the add-contact endpoint and returns the server's parsed list.
     * The callback is used without a null check, so a callback must be supplied.
     */
    public void addContacts(ArrayList<Contact> contacts, ContactListCallback callback) {
        // Converting before validating is harmless, because toJsonContactArray returns an empty
        // array for null input.
        final JSONArray jsonContact = toJsonContactArray(contacts, true);
        if (!userSession.isValidAccount() || contacts == null) {
            callback.onError(-1);
            return;
        }

        final String url = DomainConfig.getInstance(controller).getUrl(UrlKey.ADD_CONTACT);
        LogHelper.logDebug(TAG, "url: " + url);

        TextRequest mTextRequest = new TextRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = SecurityUtils.decrypt(response, userSession.getToken());
                        LogHelper.logVerbose(TAG, "onResponse: decrypt: " + response);
                        // An empty decrypted body is reported as -1 before parsing, so the JSON
                        // constructor never sees it.
                        if (TextUtils.isEmpty(response)) {
                            callback.onError(-1);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                // Shadows the method's contacts argument; the callback gets the
                                // server's list, which may be null.
                                ArrayList<Contact> contacts = parseContacts(jsonObject);

                                callback.onContactsLoaded(contacts);
                            } else {
                                callback.onError(code);
                            }
                        } catch (Exception e) {
                            LogHelper.logError(TAG, "Exception", e);
                            callback.onError(-1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logError(TAG, "Error:", error);
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTime();
                String phoneNumb = jsonContact.toString();
                UserInfo2 userInfo = userSession.getUserInfo();
                String msisdn = userInfo.getMsisdn();
                String clientType = "Android";
                String revision = AppConstants.REVISION;
                int desktopType = controller.getAccountManager().getDesktopType();
                String token = userInfo.getToken();
                StringBuilder sb = new StringBuilder();
                sb.append(msisdn).append(phoneNumb).append(clientType).append(revision).append(desktopType).append(token).append(timestamp);
                String sendString = sb.toString();
                String security = SecurityUtils.computeSecurity(controller, sendString, userInfo.getToken());

                Map<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("contacts", phoneNumb);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                params.put("clientType", clientType);
                params.put("revision", revision);
                params.put("desktop", String.valueOf(controller.getAccountManager().getDesktopType()));
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addRequest(mTextRequest, TAG,false);

    }

    /**
     * Fetches the server block list and has no callback: results reach the UI only through the
     * room manager and the event dispatcher. Invalid or restricted accounts return silently.
     */
    public void getBlockList() {
        if (!userSession.isValidAccount() || userSession.isRestricted())
            return;
        long timestamp = TimeUtils.getCurrentTime();
        String msisdn = userSession.getMsisdn();
        String clientType = "Android";
        String revision = userSession.getToken();
        StringBuilder sb = new StringBuilder();
        // Signed string: msisdn, client type, the user token and the timestamp, in that order. The
        // same timestamp goes into the query so the values match.
        sb.append(msisdn).append(clientType).append(revision).append(timestamp);
        String sendString = sb.toString();
        String security = SecurityUtils.computeSecurity(controller, sendString,
                userSession.getToken());
        DomainConfig domainManager = DomainConfig.getInstance(controller);
        String domain = domainManager.getUrl(UrlKey.GET_BLOCKLIST_V5);
        QueryStringBuilder builder = new QueryStringBuilder(domain);
        builder.addParam("msisdn", userSession.getMsisdn());
        builder.addParam("clientType", clientType);
        builder.addParam("timestamp", String.valueOf(timestamp));
        builder.addParam("security", security);
        TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logDebug(TAG, "getBlockListV5 onResponse : " + response);
                        response = SecurityUtils.decrypt(response, userSession.getToken());
                        LogHelper.logVerbose(TAG, "onresponse decrypt: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            switch (code) {
                                case 200:
                                    // The flag is written before the array is read, so a code 200
                                    // response marks the list as fetched even when it is empty or
                                    // has no "blockChat" key.
                                    preferences.edit()
                                            .putBoolean("pref_get_list_block", true).apply();
                                    // getJSONArray throws when the key is missing; the catch below
                                    // logs it, and the flag set above remains true.
                                    JSONArray arrayBlocks = jsonObject.getJSONArray("blockChat");
                                    if (arrayBlocks == null || arrayBlocks.length() == 0) {
                                        return;
                                    }
                                    ArrayList<String> numbers = new ArrayList<>();
                                    for (int i = 0; i < arrayBlocks.length(); i++) {
                                        // The cast assumes every element is a string; any other
                                        // type throws ClassCastException, which ends up in the
                                        // catch and skips the whole list.
                                        String blockNumber = (String) arrayBlocks.get(i);
                                        numbers.add(blockNumber);
                                    }
                                    // Duplicate numbers are removed before handing the list to the
                                    // room manager, so ["1", "2", "1"] adds only "1" and "2".
                                    HashSet<String> uniqueNumbers = new HashSet<>(numbers);
                                    controller.getRoomManager().addItems(new ArrayList<>(uniqueNumbers), true);
                                    // the block list screen shows the stored list again (onDataLoaded)
                                    EventDispatcher.getInstance().notifyDataLoaded();
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            LogHelper.logError(TAG, "Exception getListBlockUser", e);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "Error:", error);
            }
        });
        RequestQueueManager.getInstance(controller).addRequest(textRequest, TAG,false);
    }

    /**
     * Requests a compatibility result between the user and a friend, identified by number and
     * birth dates. An empty friend number or an invalid account yields onError(-1) without a
     * request.
     */
    public void getFortune(final String friendMsisdn, String birthDateFriendApi,
                                     final FortuneCallback callback) {
        if (TextUtils.isEmpty(friendMsisdn) || !userSession.isValidAccount()) {
            callback.onError(-1);
            return;
        }
        // StringBuilder appends a null String as the text "null", so replacing null with "" keeps
        // the signed string and the query parameter equal. For example, the friend date part
        // becomes "" rather than "null".
        if ( birthDateFriendApi == null) birthDateFriendApi = "";
        String birthDateFriendUrl = birthDateFriendApi;
        long timestamp = TimeUtils.getCurrentTime();
        String birthDateUser = String.valueOf(userSession.getUserInfo().getBirthday());
        String msisdn = userSession.getMsisdn();
        String userToken = userSession.getToken();

        StringBuilder sb = new StringBuilder();
        // Signed fields in this order: own msisdn, friend msisdn, own birthday, friend birthday,
        // token, timestamp.
        sb.append(msisdn).append(friendMsisdn).append(birthDateUser).append(birthDateFriendApi).append(userToken).append(timestamp);
        String sendString = sb.toString();
        String security = SecurityUtils.computeSecurity(controller, sendString, userSession.getToken());

        DomainConfig domainManager = DomainConfig.getInstance(controller);
        String domain = domainManager.getUrl(UrlKey.GET_FORTUNE);
        QueryStringBuilder builder = new QueryStringBuilder(domain);
        builder.addParam("msisdn", userSession.getMsisdn());
        builder.addParam("msisdnFriend", friendMsisdn);
        builder.addParam("birthday_msisdn", birthDateUser);
        builder.addParam("birthday_friend", birthDateFriendUrl);
        builder.addParam("timestamp", String.valueOf(timestamp));
        builder.addParam("security", security);
        String url = builder.toString();
        LogHelper.logDebug(TAG, "getDivineDetail url:" + url);

        TextRequest mTextRequest = new TextRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "onResponse: " + response);
                try {
                    // The raw response is parsed as JSON directly, without the decrypt step used
                    // by most other calls here.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    switch (code) {
                        case 200:
                            String percent = jsonObject.optString("percent");
                            String message = jsonObject.optString("content");
                            // Success needs both "percent" and "content" to be non-empty; if
                            // either is missing, onError(-1) is reported even though the code was
                            // 200.
                            if (TextUtils.isEmpty(percent) || TextUtils.isEmpty(message)) {
                                callback.onError(-1);
                                break;
                            }

                            callback.onFortune(percent, message);
                            break;

                        default:
                            callback.onError(code);
                            break;
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "Error:", error);
                callback.onError(-1);
            }
        });
        RequestQueueManager.getInstance(controller).addRequest(mTextRequest, TAG,false);
    }

    /**
     * Looks up server info for a list of numbers, which are deduplicated by toJsonNumberArray. A
     * null or empty list, an invalid account or a restricted account gives onError(-1) with no
     * request.
     */
    public void getContactsInfo(ArrayList<String> numberList, final ContactsInfoCallback callback) {
        final UserInfo2 userInfo = userSession.getUserInfo();
        JSONArray jsonNumber = toJsonNumberArray(numberList);
        if (jsonNumber == null || !userSession.isValidAccount() || userSession.isRestricted()) {
            callback.onError(-1);
            return;
        }

        // Cancels any earlier lookup still queued under this tag before adding the new one under
        // the same tag. Volley does not deliver responses for cancelled requests, so only the
        // latest lookup reaches its callback.
        RequestQueueManager.getInstance(controller).cancelRequests("TAG_GET_INFO_NUMBER");
        final String phoneNumb = jsonNumber.toString();

        final long timestamp = TimeUtils.getCurrentTime();
        final String msisdn = userInfo.getMsisdn();
        final String clientType = "Android";
        final String revision = AppConstants.REVISION;
        final String token = userInfo.getToken();
        StringBuilder sendString = new StringBuilder();
        // Signed fields: msisdn, numbers JSON, client type, revision, token, timestamp. Unlike the
        // POST contact calls, no desktop type is included.
        sendString.append(msisdn).append(phoneNumb).append(clientType).append(revision).append(token).append(timestamp);
        final String security = SecurityUtils.computeSecurity(controller, sendString.toString(),
                userInfo.getToken());

        final String url = DomainConfig.getInstance(controller).getUrl(UrlKey.GET_CONTACT);

        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", msisdn);
        builder.addParam("contacts", phoneNumb);
        builder.addParam("clientType", clientType);
        builder.addParam("revision", revision);
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", security);

        String urlBuild = builder.toString();
        LogHelper.logDebug(TAG, "url:" + urlBuild);

        TextRequest mTextRequest = new TextRequest(Request.Method.GET, urlBuild
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = SecurityUtils.decrypt(response, userSession.getUserInfo().getToken());
                LogHelper.logVerbose(TAG, "onResponse: decrypt: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {

                        ArrayList<Contact> contactList = parseContacts(jsonObject);
                        callback.onContactsLoaded(contactList);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    LogHelper.logError(TAG, "Exception", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logError(TAG, "Error:", error);
                callback.onError(-1);
            }
        });

        RequestQueueManager.getInstance(controller).addRequest(mTextRequest, "TAG_GET_INFO_NUMBER",false);
    }

    /**
     * Fetches one profile by number and stores it locally before reporting it.
     */
    public void getContactInfoFromNumber(final String number, final ContactLoadCallback callback) {
        final UserInfo2 userInfo = userSession.getUserInfo();
        if (TextUtils.isEmpty(number) || !userSession.isValidAccount()) {
            callback.onError(-1);
            return;
        }
        final long timestamp = TimeUtils.getCurrentTime();
        final String myMsisdn = userInfo.getMsisdn();
        String token = userInfo.getToken();
        String security = SecurityUtils.computeProfileSecurity(controller, myMsisdn, token, timestamp, number);

        // The configured URL is a format template filled with four values in order: the encoded
        // own msisdn, the encoded security value, the raw timestamp and the encoded target number.
        final String url = String.format(DomainConfig.getInstance(controller).getUrl(UrlKey.GET_PROFILE_URL),
                SecurityUtils.encode(myMsisdn), SecurityUtils.encode(security), timestamp,
                SecurityUtils.encode(number));

        LogHelper.logDebug(TAG, "getInfoContactFromNumber url:" + url);

        TextRequest mGetContactRequest = new TextRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "onResponse: " + response);

                try {
                    // Decryption runs inside the try, so a failure there is reported as
                    // onError(-1) like a parse error.
                    response = SecurityUtils.decrypt(response, controller.getAccountManager().getToken());
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);

                        int code = jsonObject.optInt("code", -1);
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.optJSONArray("contacts");

                            Contact contact = null;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Only the first entry of "contacts" is used, and it is given a
                                // last-modified time of 0, unlike parseContacts, which reads
                                // "timestamps".
                                JSONObject itemJson = jsonArray.getJSONObject(0);

                                long lastModified = 0;
                                contact = new Contact();
                                contact.parseFromJson(itemJson, lastModified);
                                // The contact is written to local storage before the callback
                                // fires, so a listener that reloads from storage sees the new
                                // data.
                                contactDao.updateContact(contact);
                            }

                            // A code 200 response with no contacts still ends in onError(-1).
                            if (contact != null) {
                                callback.onContactLoaded(contact);
                            } else {
                                callback.onError(-1);
                            }
                        } else {
                            callback.onError(code);
                        }
                    } else {
                        callback.onError(-1);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "Error:", error);
                callback.onError(-1);
            }
        });
        RequestQueueManager.getInstance(controller).addRequest(mGetContactRequest, TAG, false);
    }

    /**
     * Uploads the whole block list. Null or empty input, or an invalid account, gives onError(-1);
     * no network gives onError(-2).
     */
    public void setBlockList(final ArrayList<BlockedNumber> blockedNumbers, final BlockListCallback callback) {
        if (blockedNumbers == null || blockedNumbers.isEmpty() || !userSession.isValidAccount()) {
            callback.onError(-1);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(controller)) {
            callback.onError(-2);
            return;
        }

        String domain = DomainConfig.getInstance(controller).getUrl(UrlKey.SET_BLOCKLIST_V5);
        // Only the newest block-list upload stays queued: earlier ones under "TAG_SET_BLOCK" are
        // cancelled before this one is added.
        RequestQueueManager.getInstance(controller).cancelRequests("TAG_SET_BLOCK");
        TextRequest textRequest = new TextRequest(Request.Method.POST, domain,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(TAG, "onresponse " + response);
                        // The body is passed on as received, without decryption or a code check,
                        // so any response Volley treats as a success reaches onSuccess.
                        callback.onSuccess(response);
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "Error:", error);
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTime();
                String userNumber = userSession.getMsisdn();
                String token = userSession.getToken();
                String clientType = "Android";
                String blocklist = blockListToString(blockedNumbers);
                String revision = AppConstants.REVISION;
                String lang = controller.getAccountManager().getLanguageCode();
                String country = controller.getAccountManager().getCountryCode();
                int desktop = controller.getAccountManager().getDesktopType();
                StringBuilder sendString = new StringBuilder();
                // Signed fields: msisdn, client type, the blocklist string from blockListToString,
                // revision, language code, country code, desktop type, token, timestamp. The
                // blocklist string signed here is the exact value sent as "blocklist".
                sendString.append(userNumber).append(clientType).append(blocklist).append(revision).append(lang).append(country).append(desktop).append(token).append(timestamp);
                String security = SecurityUtils.computeSecurity(controller, sendString.toString(), token);
                Map<String, String> params = new HashMap<>();
                params.put("msisdn", userNumber);
                params.put("blocklist", blocklist);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("clientType", clientType);
                params.put("security", security);
                params.put("languageCode", controller.getAccountManager().getLanguageCode());
                params.put("countryCode", controller.getAccountManager().getCountryCode());
                params.put("revision", revision);
                params.put("desktop", String.valueOf(controller.getAccountManager().getDesktopType()));
                LogHelper.logVerbose(TAG, "params: " + params.toString());
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addRequest(textRequest, "TAG_SET_BLOCK",false);
    }

    /**
     * Removes the given numbers from the server contact list. Success is reported as
     * onContactsLoaded(null), because only the response code is read.
     */
    public void removeContacts(ArrayList<String> contacts, final ContactListCallback callback) {
        final JSONArray jsonContact = toJsonNumberArray(contacts);
        // jsonContact is null when the list is null or empty, so both cases stop here before any
        // request is built.
        if (!userSession.isValidAccount() || contacts == null || jsonContact == null) {
            return;
        }

        final String url = DomainConfig.getInstance(controller).getUrl(UrlKey.REMOVE_CONTACT);
        LogHelper.logDebug(TAG, "url: " + url);

        TextRequest mTextRequest = new TextRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final UserInfo2 user = userSession.getUserInfo();
                response = SecurityUtils.decrypt(response, user.getToken());
                LogHelper.logVerbose(TAG, "onResponse: decrypt: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        callback.onContactsLoaded(null);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    LogHelper.logError(TAG, "Exception", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logError(TAG, "Error:", error);
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTime();
                String phoneNumb = jsonContact.toString();
                UserInfo2 userInfo = userSession.getUserInfo();
                String msisdn = userInfo.getMsisdn();
                String clientType = "Android";
                String revision = AppConstants.REVISION;
                int desktopType = controller.getAccountManager().getDesktopType();
                String token = userInfo.getToken();
                StringBuilder sb = new StringBuilder();

                // Signed in the same order as updateAllContacts, with the removed numbers' JSON in
                // place of full contact data.
                sb.append(msisdn).append(phoneNumb).append(clientType).append(revision).append(desktopType).append(token).append(timestamp);
                String securityString = sb.toString();
                String security = SecurityUtils.computeSecurity(controller, securityString,
                        userInfo.getToken());
                String contact = phoneNumb;
                Map<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("contacts", contact);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                params.put("clientType", clientType);
                params.put("revision", revision);
                params.put("desktop", String.valueOf(controller.getAccountManager().getDesktopType()));
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addRequest(mTextRequest, TAG,false);
    }

    /**
     * Sends a friend request action whose kind is chosen by type. Type 0 adds names and source,
     * and types 0 and 2 add the userInfo JSON; the result is reported as a friend status and
     * request row id.
     */
    public void requestSocialFriend(String otherMsisdn, String requestName, int source, int type, String rowIdRequest, SocialFriendCallback callback) {
        // Refreshes the shared session field from the account manager, so this and every later
        // method use the current account.
        userSession = controller.getAccountManager();
        if (!userSession.isValidAccount()) {
            callback.onError(-1);
            return;
        }

        String url = buildSocialFriendUrl(type);
        // An empty url ends the call with onError(-1) before any request is built.
        if (TextUtils.isEmpty(url)) {
            callback.onError(-1);
            return;
        }

        LogHelper.logDebug(TAG, "url: " + url);
        TextRequest mTextRequest = new TextRequest(Request.Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logDebug(TAG, "requestSocialFriend : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            switch (code) {
                                case 200:
                                    // Defaults used when "data" is missing: status -2 and a null
                                    // row id. This local rowIdRequest shadows the method argument
                                    // of the same name.
                                    int friendStatus = -2;
                                    String rowIdRequest = null;
                                    JSONObject dataObject = jsonObject.optJSONObject(("data"));
                                    if (dataObject != null) {
                                        friendStatus = dataObject.optInt("friendStatus", -2);
                                        rowIdRequest = dataObject.optString("rowIdRequest", null);
                                    }
                                    callback.onSocialFriend(friendStatus, rowIdRequest);
                                    // Only a successful type 0 request counts toward lucky-wheel
                                    // mission 13.
                                    if (type == 0) {
                                        LuckyWheelManager.getInstance(controller).doMission(13);
                                    }
                                    break;
                                default:
                                    callback.onError(code);
                                    break;
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception:", e);
                            callback.onError(-1);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logError(TAG, "VolleyError", error);
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                long timestamp = TimeUtils.getCurrentTime();
                StringBuilder sb = new StringBuilder();
                String msisdn = userSession.getMsisdn();
                sb.append(msisdn).append(otherMsisdn);
                // For type 0, the signature also covers the user name, the requested name and the
                // source. This keeps the signed string in line with the extra parameters added
                // below for the same type.
                if (type == 0) {
                    sb.append(userSession.getUserName()).append(requestName).append(source);
                }
                sb.append(userSession.getToken())
                        .append(timestamp);
                String security = SecurityUtils.computeSecurity(controller, sb.toString(),
                        userSession.getToken());
                params.put("msisdn", msisdn);
                params.put("otherMsisdn", otherMsisdn);
                if (type == 0) {
                    params.put("requestorName", userSession.getUserName());
                    params.put("requestedName", requestName);
                    params.put("source", String.valueOf(source));
                }
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                // The row id is sent only when it is non-empty and not the single character "_";
                // otherwise the parameter is left out.
                if (!TextUtils.isEmpty(rowIdRequest) && !"_".equals(rowIdRequest)) {
                    params.put("rowIdRequest", rowIdRequest);
                }

                // userInfo is not part of the signed string, so it is added after the security
                // value is computed.
                if (type == 0 || type == 2) {
                    params.put("userInfo", buildUserInfoJson());
                }

                LogHelper.logDebug(TAG, "requestSocialFriend params: " + params.toString());
                return params;
            }

        };
        RequestQueueManager.getInstance(controller).addRequest(mTextRequest, TAG,false);

    }

    /**
     * Searches users by keyword with paging; an empty keyword or an invalid account gives
     * onError(-1).
     */
    public void searchUser(String keyword, int page, ContactListCallback callback) {
        if (TextUtils.isEmpty(keyword) || !userSession.isValidAccount()) {
            callback.onError(-1);
            return;
        }

        String domain = DomainConfig.getInstance(controller).getUrl(UrlKey.SEARCH_USER_MOCHA);
        long timestamp = TimeUtils.getCurrentTime();
        String msisdn = userSession.getMsisdn();
        String userToken = userSession.getToken();
        QueryStringBuilder builder = new QueryStringBuilder(domain);
        builder.addParam("msisdn", userSession.getMsisdn());
        builder.addParam("content", keyword);
        builder.addParam("page", page);
        builder.addParam("timestamp", timestamp);
        builder.addParam("security", SecurityUtils.computeSecurity(controller,
                msisdn + keyword + page + userToken + timestamp, userSession.getToken()));
        String url = builder.toString();
        LogHelper.logVerbose(TAG, "url: " + url);

        TextRequest mTextRequest = new TextRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = SecurityUtils.decrypt(response, userSession.getToken());
                LogHelper.logVerbose(TAG, "response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        // Returns an empty list, never null, when there are no matches; see
                        // parseStrangerContacts.
                        ArrayList<Contact> contactList = parseStrangerContacts(jsonObject);
                        callback.onContactsLoaded(contactList);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    LogHelper.logError(TAG, "Exception", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logWarn(TAG, "error: " + error.toString());
                callback.onError(-1);
            }
        });
        RequestQueueManager.getInstance(controller).addRequest(mTextRequest, TAG,false);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Used by addContacts (the list may be null), removeContacts (always null on success) and
     * searchUser (never null).
     */
    public interface ContactListCallback {
        void onContactsLoaded(ArrayList<Contact> contacts);
        void onError(int code);
    }

    /**
     * Callback for updateAllContacts; onContactsLoaded may receive null when the server returns no
     * contacts.
     */
    public interface SyncContactsCallback {
        void onContactsLoaded(ArrayList<Contact> contacts);
        void onError(int code);
    }

    /**
     * Callback for getContactsInfo; only the latest outstanding lookup delivers, because earlier
     * ones are cancelled.
     */
    public interface ContactsInfoCallback {
        void onContactsLoaded(ArrayList<Contact> contacts);
        void onError(int code);
    }

    /**
     * onSuccess receives the raw, undecrypted response body; onError gets -1 for bad input or
     * transport errors and -2 for no network.
     */
    public interface BlockListCallback {
        void onSuccess(String response);
        void onError(int code);
    }

    /**
     * Callback for getContactInfoFromNumber; the contact passed to onContactLoaded has already
     * been saved through the contact business layer.
     */
    public interface ContactLoadCallback {
        void onContactLoaded(Contact contact);
        void onError(int code);
    }

    /**
     * friendStatus is -2 and rowIdRequest is null when the success response has no "data" object.
     */
    public interface SocialFriendCallback {
        void onSocialFriend(int friendStatus, String rowIdRequest);
        void onError(int code);
    }

    /**
     * Both strings passed to onFortune are non-empty; an empty value is reported as onError(-1)
     * instead.
     */
    public interface FortuneCallback {
        void onFortune(String percent, String message);
        void onError(int code);
    }
}
