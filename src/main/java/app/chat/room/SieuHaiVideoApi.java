/*
 * Fetches short-video data over HTTP: one video by id, or one page of search results for a
 * keyword. Each method fills a configured URL format with encoded values, including the logged-in
 * user's msisdn. It then cancels by its own tag and queues a new text request. JSON replies become
 * SieuHaiModel objects for a listener, and every failure, network or parsing, is reduced to a
 * negative int code.
 */
package app.chat.room;

import android.net.Uri;
import android.text.TextUtils;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.message.UserSession;
import app.util3.LogHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.SieuHaiModel;
import com.jalrolix.mocha.restful.TextRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SieuHaiVideoApi {
    private static final String TAG = "SieuHaiVideoApi";
    /**
     * Built by the first getInstance call; later calls return it unchanged whatever application
     * they pass.
     */
    private static SieuHaiVideoApi instance;
    private final ApplicationController application;
    /**
     * Taken once from the application when the singleton is built; the msisdn is read from it on
     * each request, so a later login change is picked up.
     */
    private final UserSession userSession;

    private SieuHaiVideoApi(ApplicationController application) {
        this.application = application;
        this.userSession = application.getAccountManager();
    }

    public static synchronized SieuHaiVideoApi getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new SieuHaiVideoApi(application);
        }
        return instance;
    }

    /**
     * Only the first element of "result" is used. Error codes: -1 for a network failure,
     * unparsable JSON or an empty "result" array; -2 when that first entry lacks a name or
     * original_path.
     */
    public void getDetailVideo( String idDetail, final SieuHaiDetailListener listener) {
        String TAG_REQUEST = "TAG_GET_DETAIL_VIDEO";
        // Cancels by the same tag passed to addToQueue below, which ties this call to earlier
        // detail requests still in the queue.
        RequestQueueManager.getInstance(application).cancelRequests(TAG_REQUEST);
        String msisdn = SecurityUtils.encode(userSession.getMsisdn());
        String id = SecurityUtils.encode(idDetail);
        String urlStr = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.DETAIL_VIDEO_NEXT);
        // The configured format takes the encoded id first and the encoded msisdn second; the
        // template's placeholders must follow that order.
        String url = String.format(urlStr, id, msisdn);
        LogHelper.logDebug(TAG, "getDetailVideoSieuHai url:" + url);
        TextRequest txtRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // optJSONArray yields null when "result" is absent or not an array; the length
                    // call then throws, and the catch reports -1, just as for an empty array.
                    JSONArray docs = mainObject.optJSONArray("result");
                    if (docs.length() == 0) {
                        listener.onError(-1);
                        return;
                    }
                    JSONObject object = docs.getJSONObject(0);
                    long id = object.optLong("id");
                    String name = object.optString("name");
                    String description = object.optString("description");
                    String originalPath = object.optString("original_path");
                    String imagePath = object.optString("image_path");
                    String createdAt = object.optString("created_at");
                    String link = object.optString("link");
                    // A missing isView becomes -1, widened to long for the model.
                    long isView = object.optInt("isView", -1);
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(originalPath)) {
                        listener.onError(-2);
                    } else {
                        SieuHaiModel item = new SieuHaiModel(id, name, description, originalPath, imagePath, createdAt, link, isView);
                        listener.onSuccess(item);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    listener.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(-1);
            }
        });
        RequestQueueManager.getInstance(application).addToQueue(txtRequest, TAG_REQUEST, false);
    }

    /**
     * page is appended after the formatted URL with "&", which assumes the template already ends
     * inside a query string; e.g. page 2 adds "&page=2".
     */
    public void getListVideoPage( String key, final SieuHaiListListener listener, int page) {
        String TAG_REQUEST = "TAG_GET_LIST_VIDEO";
        RequestQueueManager.getInstance(application).cancelRequests(TAG_REQUEST);
        String msisdn = SecurityUtils.encode(userSession.getMsisdn());
        // The keyword is percent-encoded with Uri.encode, while the msisdn goes through
        // SecurityUtils.encode. This template takes msisdn first and key second, the reverse of
        // the detail template's order.
        key = Uri.encode(key);
        String urlStr = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.SEARCH_VIDEO_NEXT);
        String url = String.format(urlStr, msisdn, key) + "&page=" + page;
        LogHelper.logDebug(TAG, "getListVideoNext url:" + url);
        TextRequest txtRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                LogHelper.logVerbose(TAG, "onResponse getListVideoNext: " + responseStr);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    // The payload is wrapped: "response" holds a JSON string, which is parsed a
                    // second time to reach "docs".
                    String response = responseObj.optString("response");
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray docs = mainObject.optJSONArray("docs");
                    // An empty page counts as a failure: the throw sends it to the catch, so the
                    // listener gets -1 rather than empty lists. A missing "docs" ends there too.
                    if (docs.length() == 0) {
                        throw new Exception();
                    }

                    ArrayList<SieuHaiModel> arrSieuHaiVideo = new ArrayList<>();
                    ArrayList<String> arrThreadMessage = new ArrayList<>();
                    for (int i = 0; i < docs.length(); i++) {
                        JSONObject object = docs.getJSONObject(i);
                        // The same "id" key is read twice, as text for the thread-message list and
                        // as a number for the model. An entry whose id text is empty is skipped in
                        // both lists, so they keep the same length and order.
                        String idThreadMessage = object.optString("id");
                        long id = object.optLong("id");
                        String name = object.optString("name");
                        String description = object.optString("description");
                        String originalPath = object.optString("original_path");
                        // Unlike the detail reply, list entries carry their picture under "image"
                        // rather than "image_path".
                        String imagePath = object.optString("image");
                        String createdAt = object.optString("created_at");
                        String link = object.optString("link");
                        long isView = object.optInt("isView", -1);
                        if (!TextUtils.isEmpty(idThreadMessage)) {
                            arrThreadMessage.add(idThreadMessage);
                            SieuHaiModel item = new SieuHaiModel(id, name, description, originalPath, imagePath, createdAt, link, isView);
                            arrSieuHaiVideo.add(item);
                        }
                    }
                    listener.onSuccess(arrThreadMessage, arrSieuHaiVideo);
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception:", e);
                    listener.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(-1);
            }
        });
        RequestQueueManager.getInstance(application).addToQueue(txtRequest, TAG_REQUEST, false);
    }

    /**
     * lstThreadMessages and arrVideos are parallel: index i in each comes from the same doc.
     */
    public interface SieuHaiListListener {
        void onSuccess(ArrayList<String> lstThreadMessages, ArrayList<SieuHaiModel> arrVideos);

        void onError(int code);
    }

    public interface SieuHaiDetailListener {
        void onSuccess(SieuHaiModel lstThreadMessages);

        void onError(int code);
    }
}
