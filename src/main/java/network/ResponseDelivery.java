package network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Interface for delivering parsed responses.
 */
public interface ResponseDelivery {
    /**
     * Parses a response from the network or cache and delivers it.
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * Parses a response from the network or cache and delivers it. The provided
     * Runnable will be executed after delivery.
     */
    public void postResponseWithRunnable(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Parses and delivers an error.
     */
    public void postError(Request<?> request, VolleyError error);
}
