/*
 * A Volley request that decodes the response bytes as UTF-8 JSON into an instance of responseClass
 * and hands it to the listener. Any parsing failure comes back as a ParseError. A null result or a
 * missing listener becomes an empty VolleyError for the error listener. Body, headers and params
 * use this object's values when they are set and Volley's defaults otherwise, with UTF-8 as the
 * params encoding.
 */
package com.jalrolix.mocha.restful;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import app.util3.LogHelper;

public class GsonRequest<T> extends Request<T> {

    private Gson gson;

    private WeakHashMap<String, String> params;
    private WeakHashMap<String, String> headers;
    private Class<T> responseClass;

    private Response.Listener<T> listener;
    private String body;
    private String tag;

    /**
     * The only constructor: each response is parsed into responseClass with a Gson of its own and
     * handed to listener.
     */
    protected GsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        gson = new Gson();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            responseClass.getCanonicalName();
            String json = new String(response.data,
                    StandardCharsets.UTF_8);
            // Gson returns null for an empty body, which deliverResponse then sends to the error
            // listener. The cache entry comes from the response headers.
            return Response.success(gson.fromJson(json, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A parsed null and a missing listener both take the else branch, and each is reported as
        // an empty VolleyError.
        if (listener != null && response != null) {
            listener.onResponse(response);
        } else {
            LogHelper.logInfo(tag, "Response is null");
            getErrorListener().onErrorResponse(new VolleyError());
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A string body is encoded with getParamsEncoding, so as UTF-8. Without one, Volley
            // builds the body from getParams. Failures are logged and give null.
            return body == null ? super.getBody() : body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException | AuthFailureError uee) {
            LogHelper.logInfo(tag, uee.getMessage(), uee);
            return null;
        } catch (Exception e) {
            LogHelper.logError(tag, e);
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params == null ? super.getParams() : params;
    }

    @Override
    protected String getParamsEncoding() {
        return "UTF-8";
    }
}
