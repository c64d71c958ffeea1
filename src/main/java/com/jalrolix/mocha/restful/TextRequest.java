/*
 * A Volley string request that decodes the body in the charset named by the response headers and
 * always delivers a string, empty when decoding fails. putParam fills a map that Volley
 * form-encodes as UTF-8 for requests that send a body. getHeaders returns the request's own
 * headers map, which starts out empty.
 */
package com.jalrolix.mocha.restful;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class TextRequest extends StringRequest {
    private final String tag = getClass().getSimpleName();
    private final HashMap<String, String> params;
    private final WeakHashMap<String, String> headers;

    public TextRequest(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        params = new HashMap<>();
        headers = new WeakHashMap<>();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // An unknown charset falls back to the platform default. Running out of memory, or any
        // other decoding failure, leaves the empty string, so the listener gets "" rather than an
        // error.
        String parsed = "";
        try {
            try {
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
        } catch (OutOfMemoryError e) {
            parsed = "";
            e.printStackTrace();
        } catch (Exception e) {
            parsed = "";
            e.printStackTrace();
        }
        try {
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * A null value is stored as an empty string, so the name is still sent as "name=". A repeated
     * name overwrites the earlier value.
     */
    public void putParam(String name, Object param) {
        if (param == null) {
            params.put(name, "");
            return;
        }
        params.put(name, param.toString());
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params == null ? super.getParams() : params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    protected String getParamsEncoding() {
        return "UTF-8";
    }
}
