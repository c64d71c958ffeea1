/*
 * Fetches the account's group list from the server and keeps locally only the groups it does not
 * already hold. requestGroupList checks connectivity and the account, then sends a signed GET
 * through the shared Volley queue. The reply is decrypted with the account token and parsed into
 * ThreadModel groups by parseGroupResponse. mergeGroups then compares those groups with the
 * message manager's group threads by thread code and stores the unknown ones on a background
 * executor. Every outcome ends in exactly one callback call, and every failure uses code -1 with a
 * string resource message.
 */
package app.group;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.QueryStringBuilder;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.util3.LogHelper;

/**
 * Fetches the user's group list from the server and stores locally only the groups not already
 * known. Every path reports back through the callback.
 */
public class GroupListLoader {

    private static final String TAG = "GroupListLoader";
    /**
     * Supplies the message manager, account manager, resources and the context for network, queue
     * and domain lookups.
     */
    private final ApplicationController appController;

    public GroupListLoader(ApplicationController appController) {
        this.appController = appController;
    }

    /**
     * onSuccess fires once the merge is done. onError carries -1 on every failure path in this
     * class.
     */
    public interface GroupListCallback {
        void onSuccess(ArrayList<ThreadModel> newGroups);

        void onError(int code, String message);
    }

    /**
     * Builds a map from thread code to thread out of the local group threads, then keeps each
     * incoming group whose code is absent. Because new entries also go into the map, repeats
     * within one reply are stored once: with A held locally and the server sending A, B, B, only
     * the first B is stored.
     */
    private void mergeGroups(ArrayList<ThreadModel> newGroups, GroupListCallback callback) {
        LogHelper.w(TAG, "mergeListGroup");
        HashMap<String, ThreadModel> ark = new HashMap<>();
        for (ThreadModel myGroup : appController.getMessageManager().getGroupThreads()) {
            ark.put(myGroup.getThreadCode(), myGroup);
        }

        ArrayList<ThreadModel> updateList = new ArrayList<>();

        // only groups not known locally are stored
        for (ThreadModel thread : newGroups) {
            if (!ark.containsKey(thread.getThreadCode())) {
                // Every stored group ends with status -1, whether or not parsing already set it
                // from keytime.
                thread.setStatus(-1);
                updateList.add(thread);
                ark.put(thread.getThreadCode(), thread);
            }
        }

        if (!updateList.isEmpty()) {
            // The inserts run on AsyncTask's shared thread pool rather than the calling thread.
            // onPostExecute runs on the main thread only after every model in the list has been
            // handled.
            new AsyncTask<ArrayList<ThreadModel>, Void, Void>() {
                @Override
                protected Void doInBackground(ArrayList<ThreadModel>... params) {
                    for (ThreadModel model : params[0]) {
                        // Each model is passed to insertThread and then to addThread, in reply
                        // order.
                        appController.getMessageManager().insertThread(model);
                        appController.getMessageManager().addThread(model);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    callback.onSuccess(null);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateList);
        } else {
            // With nothing new to store, success is reported at once on the current thread, with
            // no background work.
            callback.onSuccess(null);
        }
    }

    /**
     * Any parse failure, including a missing lst_result or lst_user array, falls into the catch
     * and reports error -1. A code other than 200 also reports error -1.
     */
    private void parseGroupResponse(String response, GroupListCallback callback) {
        // A JSON number 200 also passes the check, since optString returns numbers as their text.
        try {
            JSONObject object = new JSONObject(response);
            String code = object.optString("code");
            if (!TextUtils.isEmpty(code) && "200".equals(code)) {
                JSONArray lstGroup = object.optJSONArray("lst_result");
                ArrayList<ThreadModel> newListGroup = new ArrayList<>();
                ThreadModel thread;
                String id, name, avatar, keyTime, lastActive;
                JSONArray lstUser;
                ArrayList<String> groupMembers;
                // Every group becomes a visible thread of type 1, built from id, name, avatar,
                // keytime and last_active.
                for (int i = 0; i < lstGroup.length(); i++) {
                    JSONObject groupObject = lstGroup.getJSONObject(i);
                    id = groupObject.optString("id");
                    name = groupObject.optString("name");
                    avatar = groupObject.optString("avatar");
                    keyTime = groupObject.optString("keytime");
                    lastActive = groupObject.optString("last_active");
                    thread = new ThreadModel();
                    thread.setThreadCode(id);
                    thread.setThreadName(name);
                    thread.setQuotedMessageId(avatar);
                    thread.setThreadType(1);
                    thread.setVisible(true);

                    // When keytime is empty or missing, neither the key time nor the status is set
                    // here.
                    if (!TextUtils.isEmpty(keyTime)) {
                        thread.setKeyGeneratedTime(keyTime);
                        thread.setStatus(-1);
                    }

                    lstUser = groupObject.optJSONArray("lst_user");
                    groupMembers = new ArrayList<>();
                    // Members are collected by msisdn; an entry without msisdn adds an empty
                    // string.
                    for (int j = 0; j < lstUser.length(); j++) {
                        LogHelper.w(TAG, "id group: " + id);
                        groupMembers.add(lstUser.getJSONObject(j).optString("msisdn"));
                    }
                    // A missing last_active reaches parseDateTime as an empty string, because
                    // optString returns that.
                    thread.setTimeOfLast(TimeUtils.parseDateTime(lastActive));
                    thread.setMemberIds(groupMembers);
                    newListGroup.add(thread);
                }
                // The callback is not called here; mergeGroups calls it, either at once or after
                // its background inserts.
                mergeGroups(newListGroup, callback);
            } else {
                callback.onError(-1, appController.getResources().getString(R.string.e601_error_but_undefined));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Exception", e);
            callback.onError(-1, appController.getResources().getString(R.string.e601_error_but_undefined));
        }
    }

    /**
     * Every call with a non-null callback ends in exactly one onSuccess or onError.
     */
    public void requestGroupList(GroupListCallback callback, int apiVer, int size) {
        // A null callback stops the call before any network check or request, so nothing is
        // reported.
        if (callback == null) return;
        if (!NetworkUtils.isNetworkAvailable(appController)) {
            callback.onError(-1, appController.getResources().getString(R.string.no_connectivity_check_again));
            return;
        }

        // Drops any earlier request still in flight with the same tag, so only the newest request
        // delivers a result. The tag must match the one used when queuing below.
        RequestQueueManager.getInstance(appController).cancelPendingRequests("GET_LIST_GROUP");

        UserInfo2 userInfo = appController.getAccountManager().getCurrentAccount();
        // The request needs a current account that the account manager also judges valid;
        // otherwise the generic error is reported.
        if (userInfo != null && appController.getAccountManager().isValidAccount()) {
            // The same millisecond timestamp goes into the query and into the hash input, so the
            // signature matches only this timestamp value.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String msisdn = userInfo.getMsisdn();
            String token = userInfo.getToken();
            String url = DomainConfig.getInstance(appController).getFileUrl(AppConstants.UrlKey.GET_LIST_GROUP);
            QueryStringBuilder builder = new QueryStringBuilder(url);
            builder.addParam("msisdn", userInfo.getMsisdn());
            builder.addParam("timestamp", timestamp);
            // request signature built from msisdn, token and timestamp
            builder.addParam("security", SecurityUtils.createSecurityHash(appController, msisdn + token + timestamp, userInfo.getToken()));
            TextRequest textRequest = new TextRequest(Request.Method.GET, builder.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // response body is encrypted with the account token
                    String data = SecurityUtils.decryptResponse(response, appController.getAccountManager().getAccountToken());
                    // An empty decryption result is treated like a failed request.
                    if (!TextUtils.isEmpty(data)) {
                        parseGroupResponse(data, callback);
                    } else {
                        callback.onError(-1, appController.getResources().getString(R.string.e601_error_but_undefined));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure, such as a timeout or an HTTP error status, maps to the
                    // same generic message.
                    callback.onError(-1, appController.getResources().getString(R.string.e601_error_but_undefined));
                }
            });
            RequestQueueManager.getInstance(appController).addToRequestQueue(textRequest, "GET_LIST_GROUP", false);
        } else {
            callback.onError(-1, appController.getResources().getString(R.string.e601_error_but_undefined));
        }

    }
}
