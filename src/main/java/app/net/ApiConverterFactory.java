/*
 * Turns every Retrofit request body into a signed form-urlencoded string and every response body
 * into an object parsed by Gson. On the request side, the public fields of the body object are
 * read by reflection and sorted by name. Non-blank values are written as name=value pairs,
 * followed by secure_hash, an HMAC-SHA1 over the concatenated values. The factory answers for
 * every type, so Retrofit never reaches any converter factory registered after it.
 */
package app.net;

import com.obritec.sdk.BplusSdk;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.AppUtils;
import app.util2.BankConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class ApiConverterFactory extends Converter.Factory {
    private final Gson gson;

    static ApiConverterFactory create(Gson gson) {
        return new ApiConverterFactory(gson);
    }

    private ApiConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FormBodyConverter<>(type);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up for the declared type, such as Rep<Account>, so the envelope
        // keeps its type argument.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseConverter<>(adapter);
    }

    class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
        private final TypeAdapter<T> adapter;

        JsonResponseConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody body) throws IOException {
            // The whole body is read into a string before parsing, and the finally block closes it
            // even when parsing throws.
            Reader reader = body.charStream();
            try {
                StringBuilder builder = new StringBuilder();
                int ch;
                while ((ch = reader.read()) != -1)
                    builder.append((char) ch);
                return adapter.fromJson(builder.toString());
            } finally {
                body.close();
            }
        }
    }

    /**
     * Example: public fields amount=100 and code=A, plus a blank note, give
     * "amount=100&code=A&secure_hash=H". H is the HMAC of BplusSdk.h() followed by "100A", keyed
     * with BplusSdk.g().
     */
    private static <T> String buildSignedForm(T data) {
        StringBuilder buffer = new StringBuilder(), sb = new StringBuilder(BplusSdk.h());
        // getFields returns only public fields, including inherited ones; the fixed-size list from
        // Arrays.asList still allows sorting in place.
        List<Field> fields = Arrays.asList(data.getClass().getFields());
        // The JVM does not guarantee field order, so sorting keeps the pair order and the signed
        // value order stable from run to run.
        Collections.sort(fields, new FieldNameComparator());
        for (Field field : fields) {
            // Skip if field == serialVersionUID
            if (field.getName().equals("serialVersionUID"))
                continue;
            String fieldValue = "";
            try {
                fieldValue = String.valueOf(field.get(data));
            } catch (IllegalAccessException e) {
                if (BankConfig.enabled)
                    e.printStackTrace();
            }
            // A field that fails this check is left out of both the form and the hash, so the
            // server can rebuild the same string.
            if (!AppUtils.isBlank(fieldValue)) {
                buffer.append(field.getName())
                        .append('=').append(fieldValue).append('&');
                sb.append(fieldValue);
            }
        }
        // If signing throws, the secure_hash pair is still appended, with nothing after '='.
        String secure_hash = "";
        try {
            secure_hash = AppUtils.hmacSha1(sb.toString(), BplusSdk.g());
        } catch (SignatureException e) {
            if (BankConfig.enabled)
                e.printStackTrace();
        }
        buffer.append("secure_hash");
        buffer.append('=').append(secure_hash);
        return buffer.toString();
    }

    class FormBodyConverter<T> implements Converter<T, RequestBody> {
        Type type;

        FormBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public RequestBody convert(T data) {
            // Conversion runs once per call, so the hash covers exactly the values of this request
            // object.
            String form = buildSignedForm(data);
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form);
        }
    }

    /**
     * String.compareTo orders uppercase before lowercase, so a field "Zip" sorts before "amount".
     */
    private static class FieldNameComparator implements Comparator<Field> {
        @Override
        public int compare(Field a, Field b) {
            // Diff between a[i] and b[i] or difference in length
            return a.getName().compareTo(b.getName());
        }
    }
}
