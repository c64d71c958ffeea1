package http;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import wi.j_2;
import wi.l_2;
import wi.o_2;
import wi.q_2;
import wi.r_2;
import wi.u_2;
import wi.x_2;

/**
 * Each method takes the path relative to the base URL plus the headers. get sends the same field
 * map that post sends as its form body.
 */
interface ApiService {
    @wi.e_2
    @o_2
    ld.f_2<ResponseBody> post(@x_2 String url,
                              @j_2 Map<String, String> headerMap,
                              @wi.d_2 Map<String, String> bodyMap);

    @l_2
    @o_2
    ld.f_2<ResponseBody> upload(@x_2 String url,
                                @j_2 Map<String, String> headerMap,
                                @q_2 List<MultipartBody.Part> files,
                                @r_2 Map<String, RequestBody> params);

    @wi.f_2
    ld.f_2<ResponseBody> get(@x_2 String url,
                             @j_2 Map<String, String> headerMap,
                             @u_2 Map<String, String> bodyMap);
}
