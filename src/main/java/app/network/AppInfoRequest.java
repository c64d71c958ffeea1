package app.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Request for the list of the maker's other apps (games tab): answers the JSON object of the service.
 */
public class AppInfoRequest extends JsonObjectRequest {

    public AppInfoRequest(int method, String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }
}
