package app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. Requests are added under a tag, so a screen can cancel
 * its own requests by that tag when it goes away.
 */
public class RequestQueueManager {

    /** Socket timeout of each request. */
    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_RETRIES = 1;

    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Queues the request under tag. With retry the request is tried again once after a timeout;
     * without it, it is sent only once.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag, boolean retry) {
        request.setTag(TextUtils.isEmpty(tag) ? "RequestQueueManager" : tag);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retry ? MAX_RETRIES : 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        addToRequestQueue(request, tag, false);
    }

    public <T> void add(Request<T> request, String tag, boolean retry) {
        addToRequestQueue(request, tag, retry);
    }

    public <T> void addRequest(Request<T> request, String tag, boolean retry) {
        addToRequestQueue(request, tag, retry);
    }

    public <T> void addToQueue(Request<T> request, String tag, boolean retry) {
        addToRequestQueue(request, tag, retry);
    }

    /** Cancels every queued or running request added under tag. */
    public void cancelAll(Object tag) {
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests(Object tag) {
        cancelAll(tag);
    }

    public void cancelRequest(Object tag) {
        cancelAll(tag);
    }

    public void cancelRequests(Object tag) {
        cancelAll(tag);
    }
}
