/*
 * Keeps an in-memory list of call history entries backed by CallHistoryDao, and calls the call-out
 * backend over Volley. The constructor seeds the list with only the last stored entry; initData
 * later swaps in the full list on a worker thread and fires onInitialDataLoaded. insertCallHistory
 * wraps a call into a detail, and an AsyncTask either merges it into the newest entry or starts a
 * new one, writes both to storage, then fires onDataChanged. Change events are held back until the
 * full load has finished. The network methods sign their parameters with an account key and report
 * through callbacks or an EventBus event.
 */
package app.message;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.restful.QueryStringBuilder;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.chat.room.SecurityUtils;
import app.database.CallHistoryDao;
import app.helper.EventDispatcher;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.model.call.CallHistory;
import app.model.call.CallHistoryDetail;
import app.model.call.SubscriptionInfo;
import app.util3.LogHelper;

public class CallHistoryManager {
    private static final String TAG = "CallHistoryManager";

    /**
     * Created lazily by getInstance, which is synchronized so only one instance is ever built.
     */
    private static CallHistoryManager instance;
    private final ApplicationController application;
    private final CallHistoryDao historyStorage;
    /**
     * Copy-on-write list, so the notify loops iterate a snapshot even while listeners are added or
     * removed.
     */
    private final CopyOnWriteArrayList<CallHistoryListener> listeners = new CopyOnWriteArrayList<>();
    private InitDataThread initDataThread;
    /**
     * Newest entry sits at index 0 because inserts go to the front; the reference is replaced
     * wholesale by InitDataThread and clearCallHistories, so a list obtained earlier from
     * getCallHistories can stop being the cached one.
     */
    private ArrayList<CallHistory> callHistories = new ArrayList<>();
    /**
     * Set and cleared inside InitDataThread.run; initData checks it together with isDataLoaded
     * before starting a load.
     */
    private boolean isLoadingData = false;
    /**
     * Becomes true after the full load and is not reset anywhere here; it gates change
     * notifications and whether new entries are added to the cache.
     */
    private boolean isDataLoaded = false;
    private final Resources resources;


    private CallHistoryManager(ApplicationController applicationController) {
        this.application = applicationController;
        this.historyStorage = CallHistoryDao.getInstance(application);
        this.resources = application.getResources();
        // Seeds the cache with the stored latest entry, so an insert made before initData can
        // still merge with it.
        loadLatestCallHistory();
    }

    public static synchronized CallHistoryManager getInstance() {
        if (instance == null) {
            instance = new CallHistoryManager(ApplicationController.getInstance());
        }
        return instance;
    }

    private void loadLatestCallHistory() {
        CallHistory lastHistory = historyStorage.getLastHistory();
        if (lastHistory != null) callHistories.add(lastHistory);
    }

    public void insertCallHistory(String friend, String data, int callState, int callDuration, boolean isOutGoingCall, long callTime, int callType) {
        // Direction code stored with the detail: 1 for outgoing, 2 for incoming.
        int callDirection = isOutGoingCall ? 1 : 2;
        CallHistoryDetail history = new CallHistoryDetail(friend, data, callState, callDuration, callDirection, callTime, callType);
        // AsyncTask.execute has to be called on the main thread, so callers of insertCallHistory
        // must be on it too; the detail goes in through the constructor, and the varargs copy is
        // not read.
        new InsertCallHistoryTask(history).execute(history);
    }

    public boolean isDataReady() {
        return isDataLoaded;
    }

    public void initData() {
        LogHelper.logDebug(TAG, "[perform] initData");
        // Skips when the full list is already loaded or a load is running, so repeated calls do
        // not reread storage.
        if (!isDataReady() && !isLoadingData) {
            initDataThread = null;
            initDataThread = new InitDataThread();
            initDataThread.setPriority(Thread.NORM_PRIORITY);
            initDataThread.start();
        }
    }

    public void removeListener(CallHistoryListener listener) {
        listeners.remove(listener);
    }

    public void getRemainCall(final RemainCallCallback callback) {
        // Without call-out the callback gets the generic error at once and no request is sent.
        if (!application.getAccountManager().isCallOutAvailable()) {
            callback.onError(resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        // Shares the get_remain_call tag with requestCallOutBalance, so a pending request from
        // either method is dropped before this one is queued.
        RequestQueueManager.getInstance(application).cancelPendingRequests("get_remain_call");
        long ts = TimeUtils.getCurrentTime();
        int callOut = application.getAccountManager().getCallOut();
        String msisdn = application.getAccountManager().getMsisdn();
        // The signed input is msisdn, call-out value, security key and timestamp concatenated in
        // that order; the same ts is sent as the timestamp parameter below, so the two must stay
        // in step.
        String security = SecurityUtils.ConfigSecurity(application, msisdn + callOut + application.getAccountManager().getSecurityKey() + ts,
                application.getAccountManager().getSecurityKey());
        DomainConfig domainConfig = DomainConfig.getInstance(application);
        String url = domainConfig.getFileUrl(AppConstants.UrlKey.CALL_SUBSCRIPTION_GET_REMAIN);
        QueryStringBuilder builder = new QueryStringBuilder(url);
        builder.addParam("msisdn", msisdn);
        builder.addParam("callout", callOut);
        builder.addParam("timestamp", String.valueOf(ts));
        builder.addParam("security", security);

        TextRequest request = new TextRequest(Request.Method.GET, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "requestGetCallOutRemain onResponse : " + response);
                try {
                    JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                    int code = -1;
                    JsonObject json = null;
                    if (jsonObject.has("code")) {
                        code = jsonObject.get("code").getAsInt();
                    }
                    if (jsonObject.has("data")) {
                        json = jsonObject.getAsJsonObject("data");
                    }
                    // Success needs code 200 and a data object; a body like {"code":200} without
                    // data still ends in onError.
                    if (code == 200 && json != null) {
                        SubscriptionInfo subscriptionInfo = new Gson().fromJson(json, SubscriptionInfo.class);
                        if (subscriptionInfo != null) callback.onSuccess(subscriptionInfo);
                        else callback.onError(resources.getString(R.string.e601_error_but_undefined));
                    } else {
                        callback.onError(resources.getString(R.string.e601_error_but_undefined));
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    callback.onError(resources.getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                callback.onError(resources.getString(R.string.e601_error_but_undefined));
            }
        });
        RequestQueueManager.getInstance(application).addToQueue(request, "get_remain_call", false);
    }

    public void setUserFree(final String phoneNumber, final String hostName, final String src, final SetFreeCallback callback) {
        if (!application.getAccountManager().isCallOutAvailable()) {
            callback.onError(resources.getString(R.string.e601_error_but_undefined));
            return;
        }
        // POST whose form body comes from getParams below; unlike getRemainCall, no pending
        // request is cancelled first.
        TextRequest request = new TextRequest(Request.Method.POST, DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.CALL_SUBSCRIPTION_SET_FREE_FROM_CALLOUTGUIDE),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(TAG, "requestSetCallOutFromCalloutGuide" + response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int code = mainObject.optInt("code", -1);
                            // desc falls back to the generic error text when absent and is handed
                            // to whichever callback the code selects.
                            String desc = mainObject.optString("desc", resources.getString(R.string.e601_error_but_undefined));
                            if (code == 200) callback.onSuccess(desc);
                            else callback.onError(desc);
                        } catch (Exception e) {
                            callback.onError(resources.getString(R.string.e601_error_but_undefined));
                            LogHelper.logError(TAG, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
                callback.onError(resources.getString(R.string.e601_error_but_undefined));
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long ts = TimeUtils.getCurrentTime();
                UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                int callout = application.getAccountManager().getCallOut();

                String msisdn = userInfo.getMsisdn();
                String contact = phoneNumber;
                String hostname = hostName;
                String source = src;
                String operator = application.getAccountManager().getCurrentOperator();
                String secretKey = userInfo.getSecretKey();

                Map<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("contact", phoneNumber);
                params.put("callout", String.valueOf(callout));
                params.put("timestamp", String.valueOf(ts));
                // Signed string is msisdn, contact, contact name, call-out, source, operator,
                // secret key and timestamp in that order; the timestamp must be the same ts put in
                // the params above.
                params.put("security", SecurityUtils.ConfigSecurity(application, msisdn + contact + hostname + callout + source + operator + secretKey + ts, userInfo.getSecretKey()));
                params.put("currOperator", application.getAccountManager().getCurrentOperator());
                params.put("src", src);
                params.put("contact_name", hostName);
                return params;
            }
        };
        RequestQueueManager.getInstance(application).addToQueue(request, "set_user_free", false);
    }

    public interface CallHistoryListener {
        void onDataChanged();

        void onInitialDataLoaded();
    }

    public void addListener(CallHistoryListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    private void notifyHistoryChanged() {
        // Changes made before the full load finishes are not reported; listeners learn of the data
        // through onInitialDataLoaded instead.
        if (!isDataReady()) return;
        if (listeners != null && !listeners.isEmpty()) {
            for (CallHistoryListener listener : listeners) {
                listener.onDataChanged();
            }
        } else {
            LogHelper.logVerbose(TAG, "no listener call historyChanged");
        }
    }

    private void notifyDataLoaded() {
        // Runs on InitDataThread, not the main thread, and before isDataLoaded is set, so
        // isDataReady() still returns false inside onInitialDataLoaded.
        if (listeners != null && !listeners.isEmpty()) {
            for (CallHistoryListener listener : listeners) {
                listener.onInitialDataLoaded();
            }
        }
    }

    public void clearCallHistories() {
        // Replaces only the cached list; storage and isDataLoaded are untouched and no listener is
        // told.
        callHistories = new ArrayList<>();
    }

    public void clearAllHistory() {
        // Empties the cache and storage without notifying listeners.
        callHistories.clear();
        historyStorage.deleteAllHistories();
    }

    public void deleteCallHistory(CallHistory history) {
        if (history == null) {
            return;
        }
        historyStorage.deleteHistory(history);
        // Storage is changed first; the cache removal uses List.remove, which matches by equals.
        if (!callHistories.isEmpty()) callHistories.remove(history);
        notifyHistoryChanged();
    }

    public ArrayList<CallHistory> getCallHistories() {
        return callHistories;
    }

    public CallHistory getCallHistoryById(long id) {
        // Negative ids and an empty cache give null; otherwise a linear scan returns the first
        // entry with that id, or null if none matches.
        if (id < 0 || callHistories.isEmpty()) {
            return null;
        }
        CallHistory temp = null;
        for (CallHistory history : callHistories) {
            if (history.getId() == id) {
                temp = history;
                break;
            }
        }
        return temp;
    }

    public ArrayList<CallHistoryDetail> getCallHistoryDetails(long callId) {
        // Read straight from storage, not from the cache.
        return historyStorage.getDetails(callId);
    }

    public int getVideoDividerPosition() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels minus the call_div_size_enable_video dimension; a 1080 px wide
        // screen and a 200 px dimension give 880.
        return metrics.widthPixels - (int) resources.getDimension(R.dimen.call_div_size_enable_video);
    }

    private CallHistory getLatestCallHistory() {
        // Index 0 is the newest entry because new ones are added at the front.
        return callHistories.isEmpty() ? null : callHistories.get(0);
    }

    // Returns true when the detail has to start a new history entry instead of updating the latest one.
    private boolean isSameCall(CallHistory latestCall, CallHistoryDetail callHistoryDetail) {
        boolean isSame = true;
        // A null friend on the latest entry or a different friend keeps isSame true, so a call
        // with another contact always starts a new entry.
        if (latestCall.getFriend() != null && latestCall.getFriend().equals(callHistoryDetail.getFriend())) {
            // Calls on different days never merge.
            if (!TimeUtils.isSameDay(latestCall.getCallTime(), callHistoryDetail.getCallTime())) {
                return true;
            }
            if (latestCall.getCallState() == 3 && callHistoryDetail.getCallState() != 3) {
                return true;
            }
            // For the same friend and day, merging happens only when both states are 3 or neither
            // is: latest 1 with new 1 returns false and updates the latest entry, while latest 1
            // with new 3 falls through to true and starts a new one.
            if (latestCall.getCallState() == 3 || callHistoryDetail.getCallState() != 3) {
                isSame = false;
            }
        }
        return isSame;
    }

    public interface SetFreeCallback {
        void onSuccess(String message);

        void onError(String message);
    }

    public interface RemainCallCallback {
        void onSuccess(SubscriptionInfo subscriptionInfo);

        void onError(String message);
    }

    /**
     * Reads every stored entry, replaces the cache in one assignment, then reports the initial
     * load.
     */
    private class InitDataThread extends Thread {
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            isLoadingData = true;
            // Blocks on storage; the whole list is swapped in at once rather than filled in place.
            callHistories = historyStorage.getAllHistories();
            LogHelper.logVerbose(TAG, "[perform] initData take: "
                    + (System.currentTimeMillis() - startTime));
            notifyDataLoaded();
            isLoadingData = false;
            isDataLoaded = true;
            initDataThread = null;
        }
    }

    /**
     * onPreExecute picks or builds the entry and updates the cache on the main thread,
     * doInBackground writes storage, and onPostExecute notifies on the main thread.
     */
    private class InsertCallHistoryTask extends AsyncTask<CallHistoryDetail, Void, Void> {
        private final CallHistoryDetail detail;
        /**
         * Either the cached newest entry being merged into or a fresh one; shared across the three
         * phases.
         */
        private CallHistory lastHistory;
        private boolean isNewHistory;

        InsertCallHistoryTask(CallHistoryDetail detail) {
            this.detail = detail;
        }

        @Override
        protected void onPreExecute() {
            // The cache is changed here on the main thread; storage is written in doInBackground.
            lastHistory = getLatestCallHistory();
            if (lastHistory != null && !isSameCall(lastHistory, detail)) {
                // Mutates the cached object in place, so the list shows the merge before storage
                // is written.
                lastHistory.updateFromDetail(detail);
            } else {
                lastHistory = new CallHistory(detail, 1);
                isNewHistory = true;
                // Before the full load the new entry is only stored, not cached, so it shows up
                // once InitDataThread reads storage; during a load this is just logged.
                if (isDataReady()) {
                    callHistories.add(0, lastHistory);
                } else if (isLoadingData) {
                    LogHelper.logDebug(TAG, "insert callHistory when loading data ??");
                }
            }
        }

        @Override
        protected Void doInBackground(CallHistoryDetail... voids) {
            // A new entry is inserted, a merged one updated; the detail then takes the entry's id
            // so it is stored under it.
            if (isNewHistory) historyStorage.insertHistory(lastHistory);
            else historyStorage.updateHistory(lastHistory);
            detail.setCallId(lastHistory.getId());
            historyStorage.insertDetail(detail);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // notifyHistoryChanged still does nothing here until the full load is done.
            notifyHistoryChanged();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fetches the call-out balance; on success it saves it to preferences and posts a
     * SubTabCallEvent, while failures are only logged and no callback exists.
     */
    public void requestCallOutBalance() {
        if (!application.getAccountManager().isCallOutAvailable()) {
            return;
        }
        // Same tag as getRemainCall, so either method cancels the other's pending request.
        RequestQueueManager.getInstance(application).cancelPendingRequests("get_remain_call");
        long ts = TimeUtils.getCurrentTime();
        int callOut = application.getAccountManager().getCallOut();
        String msisdn = application.getAccountManager().getMsisdn();
        String securityMsisdn = application.getAccountManager().getMsisdn();
        String revision = AppConstants.revision;
        String languageCode = application.getAccountManager().getLanguageCode();
        String countryCode = application.getAccountManager().getCountryCode();
        String securityKey = application.getAccountManager().getSecurityKey();
        // The signed string adds client type, revision, language and country between call-out and
        // key; the trailing ts is also sent as the timestamp parameter.
        String security = SecurityUtils.ConfigSecurity(application, securityMsisdn + callOut + "Android" + revision + languageCode + countryCode + securityKey + ts,
                application.getAccountManager().getSecurityKey());
        QueryStringBuilder builder = new QueryStringBuilder(DomainConfig.getInstance(application).getFileDomainV1()
                + "/ReengBackendBiz/callout/getBalance");
        builder.addParam("msisdn", msisdn);
        builder.addParam("callout", callOut);
        builder.addParam("languageCode", application.getAccountManager().getLanguageCode());
        builder.addParam("countryCode", application.getAccountManager().getCountryCode());
        builder.addParam("clientType", "Android");
        builder.addParam("revision", revision);
        builder.addParam("timestamp", String.valueOf(ts));
        builder.addParam("security", security);
        TextRequest request = new TextRequest(Request.Method.GET, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "requestRemainTime onResponse : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing code reads as 0, so only an explicit 200 counts as success.
                    int code = jsonObject.optInt("code", 0);
                    if (code == 200) {
                        String balance = jsonObject.optString("balance", "");
                        // An empty or absent balance leaves the stored value alone and posts no
                        // event.
                        if (!TextUtils.isEmpty(balance)) {
                            application.getPreferences().edit()
                                    .putString("PREF_TIME_CALLOUT_REMAIN", balance)
                                    .apply();
                            TabMobileFragment.SubTabCallEvent callOutEvent = new TabMobileFragment.SubTabCallEvent();
                            callOutEvent.setBalance(balance);
                            org.greenrobot.eventbus.EventBus.getDefault().post(callOutEvent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "VolleyError", error);
            }
        });
        RequestQueueManager.getInstance(application).addToQueue(request, "get_remain_call", false);

    }

}
