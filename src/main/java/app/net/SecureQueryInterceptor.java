/*
 * Rewrites each outgoing request in the OkHttp chain before sending it. The Cache-Control value
 * depends on whether the device reports a network connection. For GET requests only, version and
 * merchant_code query parameters are added and then a secure_hash over all query values sorted by
 * name. Network IOExceptions are replaced by a localized message unless BankConfig.enabled is set.
 */
package app.net;

import android.content.Context;

import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.R;

import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.AppUtils;
import app.util2.BankConfig;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that signs {@code GET} request queries and adds headers for caching.
 */
class SecureQueryInterceptor implements Interceptor {
    private Context context;

    SecureQueryInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Values are concatenated in name order: an existing a=1 plus merchant_code=M and version=1.0
     * gives "1M1.0". For a repeated name, only its first value is included. Returns null if
     * signing throws.
     */
    private String signQuery(HttpUrl url) {
        StringBuilder sb = new StringBuilder();
        final List<String> queryNames = new ArrayList<>(url.queryParameterNames());
        Collections.sort(queryNames);
        for (String name : queryNames)
            sb.append(url.queryParameter(name));
        try {
            return AppUtils.hmacSha1(sb.toString(), BplusSdk.g());
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().headers(request.headers());

        if (AppUtils.isNetworkAvailable(context)) {
            // With a connection, cached replies up to 60 seconds old may be reused; offline, only
            // cached replies are used, up to a year stale.
            int maxAge = 60; // read from cache for 60 seconds even if there is a connection
            builder.addHeader("Cache-Control", "public, max-age=" + maxAge).build();
        } else {
            int maxStale = 60 * 60 * 24 * 365; // tolerate 1-year stale
            builder.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
        }
        // PaymentApi calls are all POST, so they get no query changes here; their bodies are
        // signed by ApiConverterFactory instead.
        if (request.method().equals("GET")) {
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter("version", "1.0")
                    .addQueryParameter("merchant_code", BplusSdk.k())
                    .build();
            String signature = signQuery(url);
            // When signing fails, the request is sent without secure_hash instead of being
            // aborted.
            if (signature != null)
                url = url.newBuilder().addQueryParameter("secure_hash", signature).build();
            builder.url(url);
        }
        request = builder.build();

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The replacement IOException carries only the localized message, not the original
            // cause.
            if (BankConfig.enabled)
                throw e;
            else
                throw new IOException(context.getString(R.string.bp_loading_failed_try_again_later));
        }
        return response;
    }
}
