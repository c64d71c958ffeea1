package network;

import java.io.Serializable;
import java.util.Map;

/**
 * A plain value holder. The body array and headers map are stored as given.
 */
public class NetworkResponse implements Serializable {
    /**
     * Creates a new network response.
     * @param statusCode the HTTP status code
     * @param data Response body
     * @param headers Headers returned with this response, or {@code null} for none
     * @param notModified True if the server returned a 304 and the data was already in cache
     * @param networkTimeMs Round-trip network time to receive network response
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
                           boolean notModified, long networkTimeMs) { //网络响应
        // headers may be null when the response carried none.
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    /**
     * Shorthand for a fresh 200 response: notModified is false and networkTimeMs is 0.
     */
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(200, data, headers, false, 0);
    }

    /** The HTTP status code. 状态码*/
    public final int statusCode;

    /** Response body.  字节 响应体*/
    public final byte[] data;

    /** Headers returned by the server. */
    public final Map<String, String> headers;

    /** True if the server returned a 304 (Not Modified). */
    public final boolean notModified;

    /** Network roundtrip time in milliseconds.  网络传输时间 */
    public final long networkTimeMs;
}
