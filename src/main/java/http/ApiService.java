/*
 * Declares the Retrofit calls HttpRequest makes. Each call takes its URL through @Url instead of a
 * fixed path, along with the caller's headers and a map of parameters. Each returns the raw body
 * as an RxJava Observable, so the caller decodes it.
 */
package http;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

interface ApiService {
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url,
                              @HeaderMap Map<String, String> headerMap,
                              @FieldMap Map<String, String> bodyMap);

    @Multipart
    @POST
    Observable<ResponseBody> upload(@Url String url,
                                @HeaderMap Map<String, String> headerMap,
                                @Part List<MultipartBody.Part> files,
                                @PartMap Map<String, RequestBody> params);

    /**
     * The parameter map is sent as the URL query string.
     */
    @GET
    Observable<ResponseBody> get(@Url String url,
                             @HeaderMap Map<String, String> headerMap,
                             @QueryMap Map<String, String> bodyMap);
}
