/*
 * Looks up one song or album over HTTP and hands the decoded MediaModel to a callback. A shared
 * instance builds a GET URL from a numeric id or, failing that, an encoded string identifier, and
 * queues a text request. The JSON body's "data" object is then mapped with Gson into a MediaModel.
 * Results arrive as onSuccess, or as onError with a short reason text.
 */
package app.chat.room;

import android.text.TextUtils;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.RequestQueueManager;
import app.util3.LogHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.restful.TextRequest;

public class MediaDetailApi {
    private static final String TAG = "MediaDetailApi";
    /**
     * Set by the first getInstance call only; the application passed to later calls is ignored, so
     * every caller shares the first one's context.
     */
    private static MediaDetailApi instance;
    private final ApplicationController application;

    private MediaDetailApi(ApplicationController application) {
        this.application = application;
    }

    public static synchronized MediaDetailApi getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new MediaDetailApi(application);
        }
        return instance;
    }

    /**
     * type "GET_SONG" selects the song endpoint; any other value, null included, selects the album
     * endpoint. A positive idMedia wins over idString, e.g. id 42 with idString "x" queries
     * ?id=42. type is also the queue tag at the end.
     */
    public void getMediaDetail(final long idMedia, String idString, final MediaDetailListener listener, final String type) {
        String url = "";
        if ("GET_SONG".equals(type)) {
            if (idMedia > 0) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.MediaEndpoint.SERVICE_GET_SONG) + "?id=" + idMedia;
            } else if (!TextUtils.isEmpty(idString)) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.MediaEndpoint.SERVICE_GET_SONG) + "?identify=" + SecurityUtils.encode(idString);
            }
        } else {
            if (idMedia > 0) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.MediaEndpoint.SERVICE_GET_ALBUM) + "?id=" + idMedia;
            } else if (!TextUtils.isEmpty(idString)) {
                url = DomainConfig.getInstance(application).getKeengServiceUrl(AppConstants.MediaEndpoint.SERVICE_GET_ALBUM) + "?identify=" + SecurityUtils.encode(idString);
            }
        }
        // Reached when idMedia is zero or negative and idString is empty: the error is reported at
        // once on the calling thread, and nothing is queued.
        if (TextUtils.isEmpty(url)) {
            if (listener != null)
                listener.onError("model error");
            return;
        }
        TextRequest request = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logDebug(TAG, "getDetail: " + type + " : " + response);
                // An empty body is passed on as the error text itself, so the listener may receive
                // an empty or null string here.
                if (TextUtils.isEmpty(response)) {
                    listener.onError(response);
                    return;
                }
                try {
                    JsonParser jsonParser = new JsonParser();
                    // A body that is not a JSON object, or a "data" value that is not an object,
                    // throws into the catch below; its text is "Parser error" joined directly to
                    // the exception message.
                    JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
                    if (jsonObject.has("data")) {
                        JsonElement jsonElement = jsonObject.getAsJsonObject("data");
                        Gson gson = new Gson();
                        MediaModel model = gson.fromJson(jsonElement, MediaModel.class);
                        if (model != null)
                            listener.onSuccess(model);
                        else
                            listener.onError("model error");
                    } else {
                        listener.onError("no media");
                    }

                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    listener.onError("Parser error" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "VolleyError", volleyError);
                listener.onError("VolleyError" + volleyError.getMessage());
            }
        })
                ;
        // The tag is the type string, so every song lookup shares one tag and every album lookup
        // another.
        RequestQueueManager.getInstance(application).addToQueue(request, type, false);
    }

    /**
     * Callback pair for getMediaDetail; onError receives a reason text rather than a numeric code.
     */
    public interface MediaDetailListener {
        void onSuccess(MediaModel model);

        void onError(String s);
    }
}
