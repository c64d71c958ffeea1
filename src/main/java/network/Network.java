package network;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * An interface for performing requests.
 *
 */
public interface Network {
    /**
     * Performs the specified request.
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
