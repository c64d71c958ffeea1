/*
 * Keeps the user's point balances and the task, gift and history lists in memory, loading them
 * from the backend and sending signed requests for point conversion, sponsor reads and mission
 * logs. Every network method first checks connectivity and reports -2 without a network. Each one
 * then reads the current account session and queues a Volley request whose reply is judged by a
 * JSON code, where 200 means success and -1 stands for transport errors and unparsable replies.
 * getAccumulateDetail fills the shared point, vtPoint and list fields that the getters read. A
 * successful conversion updates point, notifies registered listeners with false, then reloads the
 * detail and notifies them again with true.
 */
package app.helper;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import app.chat.room.SecurityUtils;
import app.crypto.CryptoUtils;
import app.message.UserSession;
import app.points.AccumulatePointItem;
import app.util3.AppUtils;
import app.util3.LogHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Process-wide singleton; the cached values live only in memory and are replaced whole by each
 * successful detail load.
 */
public class AccumulateManager {
    /**
     * Used both as the log tag and as the queue tag for the two conversion requests.
     */
    private static final String TAG = "b";
    private static AccumulateManager instance;
    private final ApplicationController controller;
    private final Resources resources;
    /**
     * Replaced by each network method with the current account before a request is built, so the
     * constructor's value is only a starting point.
     */
    private UserSession userSession;
    /**
     * Copy-on-write so notifyListeners iterates a snapshot while listeners add or remove
     * themselves inside onChanged.
     */
    private final CopyOnWriteArrayList<AccumulateListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Object> objectListeners = new CopyOnWriteArrayList<>();
    /**
     * Balances are kept as the server's strings; they are null until loaded or after clear, and in
     * that case the getters return "0".
     */
    private String point;
    private String vtPoint;
    /**
     * Filled by getAccumulateDetail and selected by getListByType with type 0, 1 and any other
     * value respectively.
     */
    private ArrayList<AccumulatePointItem> taskList;
    private ArrayList<AccumulatePointItem> giftList;
    private ArrayList<AccumulatePointItem> historyList;

    /**
     * Lazily creates the single instance; the application passed by the first caller is the one
     * kept, and later arguments are ignored. Synchronized so two threads cannot both create one.
     */
    public static synchronized AccumulateManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new AccumulateManager(application);
        }
        return instance;
    }

    /**
     * Caches resources for the localized error strings used by the sponsor and log requests.
     */
    private AccumulateManager(ApplicationController application) {
        this.controller = application;
        this.resources = application.getResources();
        this.userSession = application.getAccountManager();
    }

    /**
     * Ignores a listener that is already registered, so one object gets one onChanged per
     * notification.
     */
    public void addListener(AccumulateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccumulateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads balances and lists. Errors reach the callback as -2 without network, -1 for transport
     * or parse failures, or the server's code. On success the fields are already updated when
     * onSuccess runs, but listeners are not notified here.
     */
    public void getAccumulateDetail(DetailCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(controller)) {
            callback.onError(-2, null);
            return;
        }
        // Uses the same tag as the queueing call below, so starting a new load cancels one still
        // pending under that tag.
        RequestQueueManager.getInstance(controller).cancelRequest("ACCUMULATE_GET_DETAIL");
        // Read again on every call so the request is signed with the account that is current now.
        userSession = controller.getAccountManager();
        long timestamp = TimeUtils.getCurrentTimeMillis();
        String lang = userSession.getLanguage();
        // The signed string joins msisdn, client type, revision, language, token and timestamp in
        // this order. The same timestamp is sent in the query, so both must come from the single
        // value read above.
        String payload = userSession.getMsisdn() + "Android" +
                AppConstants.REVISION + lang + userSession.getToken() + timestamp;
        String security = SecurityUtils.generateSecurity(controller, payload, userSession.getToken());
        // Only msisdn and security are encoded; the other query values are sent as they are.
        String url = DomainConfig.getInstance(controller).getFileDomainV1() +
                "/ReengBackendBiz/accumulate/getListAccumulate/v5" +
                "?msisdn=" + SecurityUtils.encode(userSession.getMsisdn()) +
                "&clientType=" + "Android" +
                "&revision=" + AppConstants.REVISION +
                "&languageCode=" + lang +
                "&timestamp=" + timestamp +
                "&security=" + SecurityUtils.encode(security);
        LogHelper.logVerbose(TAG, "getAccumulateDetail: " + url);
        TextRequest request = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "getAccumulateDetail onResponse: " + response);
                try {
                    JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                    // Stays -1 unless both code and data exist, so a reply like {"code":200} with
                    // no data is reported as onError(-1, null).
                    int code = -1;
                    if (json.has("code") && json.has("data")) {
                        code = json.get("code").getAsInt();
                    }
                    if (code == 200) {
                        JsonObject json1 = json.getAsJsonObject("data");
                        // A missing balance is stored as "0", unlike the null left by clear.
                        if (json1.has("point")) {
                            point = json1.get("point").getAsString();
                        } else {
                            point = "0";
                        }

                        if (json1.has("vtPoint")) {
                            vtPoint = json1.get("vtPoint").getAsString();
                        } else {
                            vtPoint = "0";
                        }

                        // Parsed in this order. If a later parser throws, the catch reports -1,
                        // while point, vtPoint and any lists already assigned keep their new
                        // values. parseTasks can also start a logging request.
                        taskList = parseTasks(json1);
                        giftList = parseGifts(json1);
                        historyList = parseHistory(json1);

                        callback.onSuccess();
                    } else {
                        callback.onError(code, null);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(-1, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogHelper.logInfo(TAG, "VolleyError", e);
                // Transport failures carry no server code and are reported with the same -1 as
                // parse failures.
                callback.onError(-1, null);
            }
        });
        RequestQueueManager.getInstance(controller).addToRequestQueue(request,
                "ACCUMULATE_GET_DETAIL", false);
    }

    /**
     * Turns listTask into items tagged with pointsEarned 0. Example: three tasks, two of them new
     * INSTALLAPP tasks with one of those apps installed, give a result of two items and one
     * INSTALLED log call carrying that one app id.
     */
    private ArrayList<AccumulatePointItem> parseTasks(JsonObject jsonObject) throws Exception {
        ArrayList<AccumulatePointItem> result = new ArrayList<>();
        ArrayList<String> installedPkgName = new ArrayList<>();
        if (jsonObject.has("listTask")) {
            JsonArray mArray = jsonObject.getAsJsonArray("listTask");

            int size;
            if (mArray != null && (size = mArray.size()) > 0) {
                Gson gson = new Gson();
                for (int i = 0; i < size; i++) {
                    AccumulatePointItem item = gson.fromJson(mArray.get(i), AccumulatePointItem.class);
                    item.setPointsEarned(0);
                    // install tasks whose app is already on the device are reported instead of listed
                    if ("INSTALLAPP".equals(item.getMissionType())
                            && "new".equals(item.getMissionStatus())) {
                        if (AppUtils.isPackageInstalled(controller, item.getAppId())) {
                            installedPkgName.add(item.getAppId());
                        } else {
                            result.add(item);
                        }
                    } else {
                        result.add(item);
                    }
                }
            }
        }

        // Sends one batched log for all installed apps found, and only when there is at least one.
        // Its outcome is only written to the log and does not change the returned list.
        if (!installedPkgName.isEmpty()) {
            logAccumulate(AccumulatePointItem.MissionAction.INSTALLED, installedPkgName, new LogCallback() {
                @Override
                public void onSuccess(String desc) {
                    LogHelper.logVerbose(TAG, "onLogSuccess: " + desc);
                }

                @Override
                public void onError(int code, String desc) {
                    LogHelper.logVerbose(TAG, "onLogError: " + code + " desc: " + desc);
                }
            });
        }

        return result;
    }

    /**
     * Flattens listGifChange into one list. For each group it adds a header item built from
     * gif_type, title, balance, point_desc and the optional label, followed by its lst_gif_card,
     * lst_gif_point and lst_gif_vtpoint entries in that order. Example: a group with two cards and
     * one point gift yields four items: header, card, card, point.
     */
    private ArrayList<AccumulatePointItem> parseGifts(JsonObject jsonObject) throws Exception {
        ArrayList<AccumulatePointItem> result = new ArrayList<>();
        if (jsonObject.has("listGifChange")) {
            JsonArray listGifChange = jsonObject.getAsJsonArray("listGifChange");
            if (listGifChange != null) {
                int size = listGifChange.size();
                if (size > 0) {
                    Gson gson1 = new Gson();
                    for (int i = 0; i < size; i++) {
                        JsonObject gifChange = listGifChange.get(i).getAsJsonObject();
                        // These four keys are required. If one is absent, get returns null and the
                        // call throws, which fails the whole detail load with -1.
                        int gifType = gifChange.get("gif_type").getAsInt();
                        String title = gifChange.get("title").getAsString();
                        String balance = gifChange.get("balance").getAsString();
                        String pointDesc = gifChange.get("point_desc").getAsString();

                        AccumulatePointItem groupItem = new AccumulatePointItem();
                        groupItem.setGiftType(gifType);
                        groupItem.setTitle(title);
                        groupItem.setBalance(balance);
                        groupItem.setPointDesc(pointDesc);
                        if (gifChange.has("label")) {
                            groupItem.setLabel(gifChange.get("label").getAsString());
                        }
                        // Every item from this method gets pointsEarned 1, matching type 1 in
                        // getListByType; pointsLimit then sets the three sub-lists apart.
                        groupItem.setPointsEarned(1);
                        result.add(groupItem);

                        if (gifChange.has("lst_gif_card")) {
                            JsonArray lstGifCard = gifChange.getAsJsonArray("lst_gif_card");
                            if (lstGifCard != null) {
                                int size1 = lstGifCard.size();
                                if (size1 > 0) {
                                    for (int i2 = 0; i2 < size1; i2++) {
                                        AccumulatePointItem item = gson1.fromJson(lstGifCard.get(i2), AccumulatePointItem.class);
                                        item.setPointsEarned(1);
                                        // pointsLimit 0 marks card entries; point entries get 2
                                        // and vtpoint entries get 3 below.
                                        item.setPointsLimit(0);
                                        result.add(item);
                                    }
                                }
                            }
                        }

                        if (gifChange.has("lst_gif_point")) {
                            JsonArray lstGifCard = gifChange.getAsJsonArray("lst_gif_point");
                            if (lstGifCard != null) {
                                int size1 = lstGifCard.size();
                                if (size1 > 0) {
                                    for (int i2 = 0; i2 < size1; i2++) {
                                        AccumulatePointItem item = gson1.fromJson(lstGifCard.get(i2), AccumulatePointItem.class);
                                        item.setPointsEarned(1);
                                        item.setPointsLimit(2);
                                        result.add(item);
                                    }
                                }
                            }
                        }

                        if (gifChange.has("lst_gif_vtpoint")) {
                            JsonArray lstGifCard = gifChange.getAsJsonArray("lst_gif_vtpoint");
                            if (lstGifCard != null) {
                                int size1 = lstGifCard.size();
                                if (size1 > 0) {
                                    for (int i2 = 0; i2 < size1; i2++) {
                                        AccumulatePointItem item = gson1.fromJson(lstGifCard.get(i2), AccumulatePointItem.class);
                                        item.setPointsEarned(1);
                                        item.setPointsLimit(3);
                                        result.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps listHis to items tagged with pointsEarned 2; a missing or empty array gives an empty
     * list, not null.
     */
    private ArrayList<AccumulatePointItem> parseHistory(JsonObject jsonObject) throws Exception {
        ArrayList<AccumulatePointItem> result = new ArrayList<>();
        if (jsonObject.has("listHis")) {
            JsonArray mArray = jsonObject.getAsJsonArray("listHis");
            if (mArray != null) {
                int size = mArray.size();
                if (size > 0) {
                    Gson gson = new Gson();
                    for (int i = 0; i < size; i++) {
                        AccumulatePointItem item = gson.fromJson(mArray.get(i), AccumulatePointItem.class);
                        item.setPointsEarned(2);
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Redeems one gift by its pointId. On code 200 the callback's onSuccess runs before point is
     * updated, so getPoint inside it still returns the old balance. Code 201 passes the server's
     * desc and other codes pass null, all through the two-argument onError.
     */
    public void convertGiftPoint(AccumulatePointItem item, ConvertCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(controller)) {
            callback.onError(-2, null);
            return;
        }
        userSession = controller.getAccountManager();
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.ACCUMULATE_CONVERT);
        LogHelper.logVerbose(TAG, "convertGiftPoint: " + url);
        TextRequest request = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "convertGiftPoint onResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String desc = json.optString("desc");
                    if (code == 200) {
                        callback.onSuccess(desc);
                        if (json.has("point")) {
                            point = json.getString("point");
                            // Notifies with false for the new balance alone; the reload below
                            // notifies again with true if it succeeds.
                            notifyListeners(false);
                        }
                        reloadAccumulate();
                    } else if (code == 201) {
                        callback.onError(code, desc);
                    } else {
                        callback.onError(code, null);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(-1, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogHelper.logInfo(TAG, "VolleyError", e);
                callback.onError(-1, null);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                String payload = userSession.getMsisdn() + item.getPointId() + "Android" + AppConstants.REVISION + userSession.getToken() + timestamp;
                String security = SecurityUtils.generateSecurity(controller, payload, userSession.getToken());
                params.put("msisdn", userSession.getMsisdn());
                params.put("id", String.valueOf(item.getPointId()));
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                return params;
            }
        };
        // Queued under TAG, the same tag the vtPoint conversion below uses.
        RequestQueueManager.getInstance(controller).addToRequestQueue(request, TAG, false);
    }

    /**
     * Converts a vtPoint amount and reports errors through the three-argument onError. Code 202
     * returns the server's transId, if any, as the third argument. otp and trans_id given here are
     * added to the body only when non-empty, so a later call can send both. Success handling
     * matches the gift conversion.
     */
    public void convertPointToViettel(String vtPoint, AccumulatePointItem item, String otp,
                                      String trans_id, ConvertCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(controller)) {
            callback.onError(-2, null);
            return;
        }
        userSession = controller.getAccountManager();
        String url = DomainConfig.getInstance(controller).getFileDomainV1() +
                "/ReengBackendBiz/accumulate/convertPointToViettelAdd";
        LogHelper.logVerbose(TAG, "convertSpointToViettelPlus: " + url);
        TextRequest request = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "convertGiftPoint onResponse: " + response);
                try {
                    JsonObject rootObj = new JsonParser().parse(response).getAsJsonObject();
                    // code and desc are read with get, so a reply missing either throws and is
                    // reported as -1.
                    int code = rootObj.get("code").getAsInt();
                    String desc = rootObj.get("desc").getAsString();
                    if (code == 200) {
                        callback.onSuccess(desc);
                        if (rootObj.has("point")) {
                            point = rootObj.get("point").getAsString();
                            notifyListeners(false);
                        }
                        reloadAccumulate();
                    } else if (code == 201) {
                        callback.onError(code, desc, null);
                    } else if (code == 202) {
                        // This local shadows the trans_id parameter and holds only the id from
                        // this reply.
                        String trans_id = "";
                        if (rootObj.has("data")) {
                            JsonObject dataObj = rootObj.getAsJsonObject("data");
                            // When data is present it must contain transId; otherwise the call
                            // throws and the caller gets -1 instead of 202.
                            trans_id = dataObj.get("transId").getAsString();
                        }
                        if (TextUtils.isEmpty(trans_id)) {
                            if (callback != null) {
                                callback.onError(202, desc, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(202, desc, trans_id);
                            }
                        }
                    } else {
                        callback.onError(code, null, null);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(-1, null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogHelper.logInfo(TAG, "VolleyError", e);
                callback.onError(-1, null, null);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                // The signed payload joins msisdn, vtPoint, client type, revision, token and
                // timestamp, taken at send time.
                String payload = userSession.getMsisdn() + vtPoint + "Android" + AppConstants.REVISION + userSession.getToken() + timestamp;
                String security = SecurityUtils.generateSecurity(controller, payload, userSession.getToken());
                params.put("msisdn", userSession.getMsisdn());
                params.put("vtPoint", vtPoint);
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                if (!TextUtils.isEmpty(otp)) {
                    params.put("otp", otp);
                }
                if (!TextUtils.isEmpty(trans_id)) {
                    params.put("transId", trans_id);
                }
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addToRequestQueue(request, TAG, false);
    }

    /**
     * Reports that a sponsor item was read. Failures without a server reply carry a localized
     * message rather than null, and the server's desc is passed through for any non-200 code.
     */
    public void requestReadSponsor(String id, SponsorCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(controller)) {
            callback.onError(-2, resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        userSession = controller.getAccountManager();
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.SPONSOR_READ_SUCCESS);
        TextRequest request = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "requestReadSponsorSuccess onResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String desc = json.optString("desc");
                    if (code == 200) {
                        callback.onSuccess(desc);
                    } else {
                        callback.onError(code, desc);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(-1, resources.getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogHelper.logInfo(TAG, "VolleyError", e);
                callback.onError(-1, resources.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                // This payload has no client type or revision, and the body carries neither. A
                // null id is sent as the text "null" through String.valueOf.
                String payload = userSession.getMsisdn() + id + userSession.getToken() + timestamp;
                String security = SecurityUtils.generateSecurity(controller, payload, userSession.getToken());
                params.put("msisdn", userSession.getMsisdn());
                params.put("id", String.valueOf(id));
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addToRequestQueue(request, "READ_SPONSOR_SUCCESS", false);
    }

    /**
     * Reports a mission action for a list of app ids. The action name and the ids are built into a
     * small JSON object and encrypted with the session token. That ciphertext is what gets signed
     * and sent as data.
     */
    public void logAccumulate(AccumulatePointItem.MissionAction action, ArrayList<String> packageName, LogCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(controller)) {
            callback.onError(-2, resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        userSession = controller.getAccountManager();
        String url = DomainConfig.getInstance(controller).getFileUrl(AppConstants.UrlKey.LOG_ACCUMULATE);
        TextRequest request = new TextRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "logAccumulate onResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String desc = json.optString("desc");
                    if (code == 200) {
                        callback.onSuccess(desc);
                    } else {
                        callback.onError(code, desc);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(-1, resources.getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogHelper.logInfo(TAG, "VolleyError", e);
                callback.onError(-1, resources.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeUtils.getCurrentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                // JSON array of the app ids
                StringBuilder appIds = new StringBuilder("[");
                // For the ids a.b and c.d this loop builds ["a.b","c.d"]; an empty list gives [].
                for (int i = 0; i < packageName.size(); i++) {
                    appIds.append("\"").append(packageName.get(i)).append("\"");
                    if (i != packageName.size() - 1) {
                        appIds.append(",");
                    }
                }
                appIds.append("]");
                // With action INSTALLED and the ids above, this gives
                // {"action":"INSTALLED","info":["a.b","c.d"]}.
                String rawInfo = "{" +
                        "\"action\":\"" + action.name() + "\"," +
                        "\"info\":" + appIds.toString() +
                        "}";
                String data = CryptoUtils.encrypt(rawInfo, userSession.getToken());
                // Built after encryption, so the signature covers the encrypted data string.
                String payload = userSession.getMsisdn() + data + "Android" + AppConstants.REVISION + userSession.getToken() + timestamp;
                String security = SecurityUtils.generateSecurity(controller, payload, userSession.getToken());
                params.put("msisdn", userSession.getMsisdn());
                params.put("data", data);
                params.put("clientType", "Android");
                params.put("revision", AppConstants.REVISION);
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                return params;
            }
        };
        RequestQueueManager.getInstance(controller).addToRequestQueue(request, "TAG_LOG_ACCUMULATE", false);
    }

    /**
     * Opens the games list screen with id_game set to 1; no network check or session is needed.
     */
    public void openGames(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, ListGamesActivity.class);
        intent.putExtra("id_game", 1);
        activity.startIntent(intent, true);
    }

    /**
     * Returns "0" for both null and empty, so callers always get text.
     */
    public String getPoint() {
        if (TextUtils.isEmpty(point)) {
            return "0";
        }
        return point;
    }

    /**
     * Sets the cached value without notifying listeners.
     */
    public void setVtPoint(String vtPoint) {
        this.vtPoint = vtPoint;
    }

    public String getVtPoint() {
        if (TextUtils.isEmpty(vtPoint)) {
            return "0";
        }
        return vtPoint;
    }

    /**
     * 0 selects tasks, 1 selects gifts and any other number selects history. The result is null
     * before the first successful load or after clear.
     */
    public ArrayList<AccumulatePointItem> getListByType(int type) {
        if (type == 0) {
            return taskList;
        } else if (type == 1) {
            return giftList;
        } else {
            return historyList;
        }
    }

    /**
     * Does not look at vtPoint or historyList. A conversion can set point on its own, so a
     * non-null point alone does not mean the lists are loaded.
     */
    public boolean isDataLoaded() {
        return point != null && taskList != null && giftList != null;
    }

    /**
     * Reloads after a conversion and notifies with true on success. A failed reload is ignored,
     * leaving the earlier lists and the point the conversion wrote.
     */
    private void reloadAccumulate() {
        getAccumulateDetail(new DetailCallback() {
            @Override
            public void onSuccess() {
                notifyListeners(true);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Drops cached data but keeps registered listeners and the instance; getters then return "0"
     * or null lists until the next load.
     */
    public void clear() {
        point = null;
        vtPoint = null;
        taskList = null;
        giftList = null;
        historyList = null;
    }

    /**
     * task is true after a full reload and false when only point changed from a conversion reply.
     */
    public interface AccumulateListener {
        void onChanged(boolean task);
    }

    /**
     * Calls every listener on the caller's thread in registration order, iterating over a snapshot
     * of the list.
     */
    public void notifyListeners(boolean task) {
        if (listeners == null || listeners.isEmpty()) {
            LogHelper.logVerbose(TAG, "no listener for AccumulateChanged");
            return;
        }
        for (AccumulateListener listener : listeners) {
            listener.onChanged(task);
        }
    }

    /**
     * onError codes are -2 without network, -1 for transport or parse failures, and otherwise the
     * server's code; desc is always null from getAccumulateDetail.
     */
    public interface DetailCallback {
        void onSuccess();

        void onError(int code, String desc);
    }

    /**
     * Gift conversion uses the two-argument onError and vtPoint conversion uses the three-argument
     * one, whose trans_id is set only for code 202.
     */
    public interface ConvertCallback {
        void onSuccess(String desc);

        void onError(int code, String desc);

        void onError(int code, String desc, String trans_id);
    }

    public interface SponsorCallback {
        void onSuccess(String desc);

        void onError(int code, String desc);
    }

    /**
     * Used by logAccumulate; parseTasks only writes what it receives to the log.
     */
    public interface LogCallback {
        void onSuccess(String desc);

        void onError(int code, String desc);
    }
}
