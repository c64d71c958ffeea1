/*
 * Builds one Retrofit PaymentApi instance, held in a static field, and unwraps its replies into
 * plain data or an ApiException. init must run before getService, which returns null until then.
 * init reads the base URL from shared preferences and falls back to one of two built-in hosts,
 * chosen by the test flag. It then wires an OkHttp client with a custom TLS trust manager, a host
 * check, a SecureQueryInterceptor and 45-second timeouts. unwrapResponse is the synchronous
 * counterpart to BaseCallback: it applies similar status and code rules but throws instead of
 * calling back.
 */
package app.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obritec.sdk.R;
import com.obritec.sdk.api.error.ApiException;
import com.obritec.sdk.model.server.res.Rep;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.util2.AppUtils;
import com.jalrolix.mocha.app.ApplicationController;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Set only by init, and replaced if init runs again.
     */
    private static PaymentApi service;

    public static PaymentApi getService() {
        return service;
    }

    @NonNull
    public static <T> T unwrapResponse(Context context, boolean shouldNotCheckResponseCode, Response<Rep<T>> response) {
        Rep<T> body = response.body();
        if (response.isSuccessful() && body != null && body.response != null
                && body.data != null) {
            if (body.response.status == HttpURLConnection.HTTP_OK
                    && (shouldNotCheckResponseCode || (body.response.code == null
                    || "00".equals(body.response.code)))){
                return body.data;
            }
            throw new ApiException(body.response.status, body.response.message);
        }
        // Usually the nearest reason to why can not proceed - no net or server not running
        if (body != null && body.response != null)
            throw new ApiException(body.response.status, body.response.message);
        else {
            // With no envelope at all, the status is -1 and only the device's network state picks
            // the message.
            if (AppUtils.isNetworkAvailable(context))
                throw new ApiException(-1, context.getString(R.string.bp_loading_failed_try_again_later));
            else
                throw new ApiException(-1, context.getString(R.string.bp_no_internet_connection));
        }
    }

    public static void init(Context context, boolean test) {
        try {
            final OkHttpClient client;
            // A stored "pref_domain_bankplus" value overrides both defaults; Retrofit rejects a
            // base URL that does not end in a slash, which then surfaces as the RuntimeException
            // below.
            final String baseUrl = context.getSharedPreferences(ApplicationController.PREF_NAME, Context.MODE_PRIVATE).getString("pref_domain_bankplus",
                    test ? "http://203.0.113.10:8085/SDKPayment/webresources/" : "https://api.payments.example/PaymentAPI/webresources/");
            SecureQueryInterceptor interceptor = new SecureQueryInterceptor(context);

            // OkHttp's builder needs the trust manager that matches the socket factory, so an
            // SdkTrustManager goes to both the SSLContext and the builder.
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    null,
                    new TrustManager[]{new SdkTrustManager(null)},
                    null
            );
            final SSLSocketFactory factory = sslContext.getSocketFactory();
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(factory, new SdkTrustManager(null))
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // A host passes only if it is one of the two built-in hosts or the
                            // configured base URL's host, and it must also pass the platform's
                            // default verifier for the session.
                            return ("api.payments.example".equals(hostname) || "203.0.113.10".equals(hostname)
                                    || HttpUrl.get(baseUrl).host().equals(hostname))
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    })
                    .addInterceptor(interceptor)
                    .connectTimeout(45, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client).callbackExecutor(ContextCompat.getMainExecutor(context))
                    .addConverterFactory(ApiConverterFactory.create(AppUtils.getGson())).build().create(PaymentApi.class);
        } catch (Exception ex) {
            // Any setup failure, such as bad TLS setup or an invalid base URL, is logged and
            // rethrown unchecked, and service keeps its previous value.
            ex.printStackTrace();
            throw new RuntimeException("Initialization failed");
        }
    }
}
