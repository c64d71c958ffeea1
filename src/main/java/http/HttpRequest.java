/*
 * Builds and runs one HTTP call. A RequestBuilder fills the maps and settings of a fresh
 * HttpRequest, and build() or start() hands it to execute(). execute() creates a new OkHttp client
 * and ApiService for that call and picks GET, form POST or multipart upload from the method. It
 * retries failures, runs the call on a new thread and reports to the ResponseCallback on the
 * Android main thread. Calls with a non-empty tag are recorded in the shared CallRegistry, so
 * cancel() or cancelByTag() can dispose of them until they finish.
 */
package http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.upload.ProgressRequestBody;
import app.util3.AppUtils;
import app.util3.LogHelper;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpRequest implements Serializable {

    /**
     * Sent as query parameters for GET, form fields for POST and text parts for FILE; a repeated
     * key keeps only the last value.
     */
    private final Map<String, String> formFields = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Maps a form-part name to a local file path; it is read only when the method is FILE.
     */
    private final Map<String, String> files = new HashMap<>();
    private String baseUrl = "";
    private String path = "";
    /**
     * Key in CallRegistry; an empty tag means the call is never registered.
     */
    private String tag = "";
    private boolean retryEnabled = true;
    private boolean cacheEnabled = false;
    /**
     * Seconds used as max-age by the cache interceptor while the device is online.
     */
    private int cacheMaxAge = 60;
    /**
     * Resubscriptions allowed after a failed attempt.
     */
    private int retryCount = 3;
    /**
     * Applied separately to the connect, read and write timeouts.
     */
    private long timeoutSeconds = 60;
    private HttpMethod method;
    private ResponseCallback callback;
    /**
     * Holds the body of the most recently built file part, which cancel() detaches.
     */
    private ProgressRequestBody requestBody;
    private CompositeDisposable progressListener;
    private Context context;

    public HttpRequest() {
    }

    /**
     * requestPath is resolved against baseUrl, so baseUrl must end in "/".
     */
    public static RequestBuilder getWithContext(Context context, String baseUrl, String requestPath) {
        return new RequestBuilder(context, HttpMethod.GET, baseUrl, requestPath);
    }

    public static RequestBuilder get(String fullUrl) {
        return new RequestBuilder(fullUrl, HttpMethod.GET, null);
    }

    public static RequestBuilder postWithContext(Context context, String baseUrl, String requestPath) {
        return new RequestBuilder(context, HttpMethod.POST, baseUrl, requestPath);
    }

    /**
     * Returns false when the service is missing, no network is active, or the active network is
     * not connected.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static RequestBuilder post(String fullUrl) {
        return new RequestBuilder(fullUrl, HttpMethod.POST, null);
    }

    @NonNull
    private RequestBody createTextBody(String value) {
        // MultipartBody.FORM is multipart/form-data, used as the content type of each text part.
        return RequestBody.create(MultipartBody.FORM, value);
    }

    @NonNull
    private MultipartBody.Part createFilePart(String key, String filePath,
                                              int total,
                                              int index,
                                              ResponseCallback responseCallback) {
        // The part name is the map key, and the uploaded file name is the last segment of
        // filePath.
        File file = new File(filePath);
        // Each call replaces requestBody, so after the upload loop it holds only the last part's
        // body.
        requestBody = new ProgressRequestBody(
                file,
                responseCallback,
                index,
                total
        );
        return MultipartBody.Part.createFormData(key, file.getName(), requestBody);
    }

    private void reset() {

    }

    private Interceptor createCacheInterceptor() {
        // The response is fetched first, and only its Cache-Control header is rewritten, based on
        // connectivity when the response returns.
        return chain -> {
            Response response = chain.proceed(chain.request());
            if (isNetworkAvailable(context)) {
                int maxAge = cacheMaxAge;
                return response.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // 60 * 60 * 24 * 28 = 2,419,200 seconds, which is 28 days that an offline response
                // may be stale.
                int maxStale = 60 * 60 * 24 * 28;
                return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
        };
    }

    /**
     * Builds a cold Observable; nothing is sent until execute subscribes, and each retry
     * resubscribes and sends again.
     */
    private Observable<ResponseBody> buildCall() throws Exception {
        ApiService apiService = buildClient();
        Observable<ResponseBody> responseBodyCall = null;
        if (apiService != null) {
            // AppUtils runs on the maps before they are passed on, so whatever it places there
            // goes out with the request.
            AppUtils.addBodyParams(formFields);
            AppUtils.addHeaders(headers);
            // If the builder never set a method, the switch on null throws NullPointerException,
            // and execute passes it to the callback as an error.
            switch (method) {
                case GET:
                    responseBodyCall = apiService.get(path, headers, formFields);
                    break;
                case POST:
                    responseBodyCall = apiService.post(path, headers, formFields);
                    break;
                case FILE:
                    // Indices start at 0 and follow HashMap iteration order, not the order the
                    // files were added; for example, two files get indices 0 and 1 with count 2.
                    List<MultipartBody.Part> parts = new ArrayList<>();
                    Set<String> fileNames = files.keySet();
                    int count = fileNames.size();
                    int index = 0;
                    for (String fileName : fileNames) {
                        parts.add(createFilePart(fileName, files.get(fileName), count, index++, callback));
                    }
                    // In an upload, the form fields become text parts instead of URL-encoded
                    // fields.
                    Map<String, RequestBody> params = new HashMap<>();
                    Set<String> paramNames = formFields.keySet();
                    for (String name : paramNames) {
                        params.put(name, createTextBody(formFields.get(name)));
                    }
                    responseBodyCall = apiService.upload(path, headers, parts, params);
                    break;
                default:
                    responseBodyCall = apiService.get(path, headers, formFields);
                    break;
            }
        }
        reset();
        return responseBodyCall;
    }

    private ApiService buildClient() throws Exception {
        // Starts from the TLS client so its socket factory and hostname check carry into this
        // per-call client.
        OkHttpClient.Builder httpClient = createSecureClient().newBuilder();
        // Cache
        if (cacheEnabled && context != null) {
            // A disk cache capped at 10 MB in a "responses" folder; it is built only with caching
            // on and a Context present, since isNetworkAvailable needs the Context.
            File cacheDir = new File(context.getCacheDir(), "responses");
            okhttp3.Cache cache = new okhttp3.Cache(cacheDir, 10L * 1024 * 1024); // 10MB
            httpClient.addInterceptor(createCacheInterceptor());
            httpClient.cache(cache);
        }
        httpClient.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // Retrofit rejects a baseUrl that does not end in "/", and the URL-splitting builder
        // constructor always adds one.
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).client(httpClient.build())
                .build().create(ApiService.class);
    }

    public static RequestBuilder fileUpload(String fullUrl) {
        return new RequestBuilder(fullUrl, HttpMethod.FILE, null);
    }

    /**
     * Disposing stops delivery to that call's observer; an unknown tag is ignored.
     */
    public static void cancelByTag(String tag) {
        CallRegistry callRegistry = CallRegistry.getInstance();
        Disposable tmp = callRegistry.get(tag);
        if (tmp != null) tmp.dispose();
    }

    /**
     * Starts from a request with no URL or method; see the builder constructor.
     */
    public static RequestBuilder withContext(Context context) {
        return new RequestBuilder(null, null, context);
    }

    public OkHttpClient createSecureClient() {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    null,
                    trustManagers,
                    new SecureRandom()
            );
            // OkHttp needs the X509TrustManager alongside the socket factory, so the first manager
            // is cast to that type.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(
                            sslContext.getSocketFactory(),
                            (X509TrustManager) trustManagers[0]
                    )
                    .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session))
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // Any TLS setup failure is thrown unchecked, and execute reports it through the
            // callback.
            throw new RuntimeException("Failed to create a secure SSL context", e);
        }
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        // Delegates to the platform's default hostname check for HTTPS.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Disposing works only for tagged calls: with an empty tag the lookup finds nothing, and only
     * the upload body is detached.
     */
    public void cancel() {
        CallRegistry callRegistry = CallRegistry.getInstance();
        Disposable tmp = callRegistry.get(tag);
        if (tmp != null) tmp.dispose();
        if (requestBody != null) {
            requestBody.detach();
            requestBody = null;
        }
    }

    // *** CALL REGISTRY SINGLETON ***
    static class CallRegistry {
        /**
         * One instance is shared by all requests and created on the first getInstance call. Each
         * tag maps to at most one Disposable, and a later put replaces the earlier one without
         * disposing it.
         */
        private static CallRegistry instance;
        private final Map<String, Disposable> calls = new HashMap<>();

        private CallRegistry() {
        }

        public static CallRegistry getInstance() {
            if (instance == null) instance = new CallRegistry();
            return instance;
        }

        Disposable get(String tag) {
            return calls.get(tag);
        }

        void put(String tag, Disposable call) {
            calls.put(tag, call);
        }

        /**
         * Disposes before dropping the entry; a missing tag does nothing.
         */
        void remove(String tag) {
            Disposable c = calls.get(tag);
            if (c != null) {
                c.dispose();
                calls.remove(tag);
            }
        }
    }

    // *** FLUENT BUILDER ***
    public static class RequestBuilder implements Serializable {
        private final HttpRequest request = new HttpRequest();

        RequestBuilder(String fullUrl, HttpMethod method, Context context) {
            try {
                // An empty URL leaves every field at its default, so base URL, path and method
                // must then come from the setters.
                if (TextUtils.isEmpty(fullUrl)) return;
                URL url = new URL(fullUrl);
                int port = url.getPort();
                if (port <= 0) port = url.getDefaultPort();
                request.baseUrl = url.getProtocol() + "://" + url.getHost() + ":" + port + "/";
                request.path = fullUrl.replace(request.baseUrl, "");
                request.method = method;
                request.context = context;
            } catch (Exception e) {
                // A malformed URL is only logged; baseUrl stays empty, so execute later sends
                // nothing and calls no callback.
                LogHelper.logInfo("Http", "Builder", e);
            }
        }

        RequestBuilder(Context context, HttpMethod method, String baseUrl, String requestPath) {
            request.context = context;
            request.baseUrl = baseUrl;
            request.path = requestPath;
            request.method = method;
        }

        /**
         * Sends immediately; the returned request is useful only for cancelling it later.
         */
        public HttpRequest build() {
            request.execute();
            return request;
        }

        public RequestBuilder addFile(String key, String filePath) {
            // A repeated key replaces the earlier file path.
            request.files.put(key, filePath);
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            // null becomes "" so the map never holds a null value.
            value = value == null ? "" : value;
            request.headers.put(key, value);
            return this;
        }

        public RequestBuilder addParam(String key, String value) {
            value = value == null ? "" : value;
            request.formFields.put(key, value);
            return this;
        }

        public RequestBuilder baseUrl(String value) {
            // Fills only an empty value, so a base URL from the constructor wins over later calls;
            // path and method follow the same rule.
            if (TextUtils.isEmpty(request.baseUrl)) request.baseUrl = value;
            return this;
        }

        public RequestBuilder context(Context value) {
            request.context = value;
            return this;
        }

        public RequestBuilder method(HttpMethod value) {
            if (request.method == null) request.method = value;
            return this;
        }

        public RequestBuilder tag(String value) {
            // A later request with the same tag replaces this one's registry entry.
            request.tag = value;
            return this;
        }

        public RequestBuilder timeout(long seconds) {
            request.timeoutSeconds = seconds;
            return this;
        }

        public RequestBuilder path(String value) {
            if (TextUtils.isEmpty(request.path)) request.path = value;
            return this;
        }

        public RequestBuilder callback(ResponseCallback value) {
            request.callback = value;
            return this;
        }

        /** Same as addParam. */
        public RequestBuilder param(String key, String value) {
            return addParam(key, value);
        }

        /** Same as addParam. */
        public RequestBuilder putParam(String key, String value) {
            return addParam(key, value);
        }

        /** Same as addParam. */
        public RequestBuilder putParameter(String key, String value) {
            return addParam(key, value);
        }

        /** Same as callback. */
        public RequestBuilder setCallback(ResponseCallback value) {
            return callback(value);
        }

        /** Starts the request (same as build). */
        public HttpRequest execute() {
            return build();
        }

        /** A text field of a multipart upload (same as addParam); files go through addFile. */
        public RequestBuilder addFormField(String key, String value) {
            return addParam(key, value);
        }

        /** Same as baseUrl. */
        public RequestBuilder setBaseUrl(String value) {
            return baseUrl(value);
        }

        /** Same as path. */
        public RequestBuilder setPath(String value) {
            return path(value);
        }

        /** Same as method. */
        public RequestBuilder setMethod(HttpMethod value) {
            return method(value);
        }

        /** Same as timeout (seconds). */
        public RequestBuilder setTimeout(long seconds) {
            return timeout(seconds);
        }

        /** The callback of an upload, which is also told the progress of each file part. */
        public RequestBuilder setProgressCallback(ProgressCallback value) {
            return callback(value);
        }

        /** A text field of a multipart upload (same as addParam). */
        public RequestBuilder addFormParam(String key, String value) {
            return addParam(key, value);
        }

        /** Sets the callback (same as callback); start() then sends the request. */
        public RequestBuilder execute(ResponseCallback value) {
            return callback(value);
        }

        /** Same as callback. */
        public RequestBuilder withCallback(ResponseCallback value) {
            return callback(value);
        }

        /** Same as tag. */
        public RequestBuilder setTag(String value) {
            return tag(value);
        }

        /** Starts the request (same as build). */
        public HttpRequest start() {
            return build();
        }

    }

    /**
     * Does nothing and calls no callback unless both baseUrl and path are non-empty.
     */
    private void execute() {
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(path)) {
            // Helper observer
            Observer<ResponseBody> onNext = new Observer<ResponseBody>() {
                // The disposable this observer received; onComplete compares it so a newer call
                // under the same tag keeps its registry entry.
                private Disposable self;

                @Override
                public void onError(Throwable e) {
                    String msg = e.toString();
                    if (callback != null) callback.onError(msg);
                    // onComplete follows every error, so the callback's onComplete runs after both
                    // outcomes and the tag entry is cleared.
                    onComplete();
                }

                @Override
                public void onSubscribe(Disposable c) {
                    self = c;
                    if (!TextUtils.isEmpty(tag))
                        CallRegistry.getInstance().put(tag, c);
                    if (progressListener != null) progressListener.add(c);
                }

                @Override
                public void onNext(ResponseBody t) {
                    try {
                        // Reads the whole body into one String. OutOfMemoryError is an Error
                        // rather than an Exception, hence the separate catch. A throwing onSuccess
                        // is reported as an error too.
                        String value = t.string();
                        if (callback != null) callback.onSuccess(value);
                    } catch (OutOfMemoryError e) {
                        onError(e);
                    } catch (Exception e) {
                        onError(e);
                    }
                }

                @Override
                public void onComplete() {
                    if (callback != null) callback.onComplete();
                    if (!TextUtils.isEmpty(tag) && CallRegistry.getInstance().get(tag) == self)
                        CallRegistry.getInstance().remove(tag);
                }
            };

            try {
                Observable<ResponseBody> call = buildCall();
                // With retryCount 3, the observer sees an error only after four failed attempts.
                if (retryEnabled) call = call.retry(retryCount);
                // Each call runs on its own new thread, and results are delivered on the Android
                // main thread.
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onNext);
            } catch (Exception e) {
                // Errors thrown while building the call, such as a null method or a base URL
                // without a trailing "/", reach the callback synchronously on the caller's thread.
                onNext.onError(e);
            }
        }
    }
}
