package app.transfer;

import android.text.TextUtils;

import app.util3.LogHelper;

import java.util.HashMap;

/**
 * An upload job with a file path, form fields, a tag, and a listener. The priority is always HIGH.
 */
public class UploadRequest implements Comparable<UploadRequest> {
    private static final String TAG = "UploadRequest";
    private String url;
    private String filePath;
    private Object tag;
    private int sequence;
    private UploadListener listener;
    private String fieldName;
    private String fileName;
    private Priority priority = Priority.HIGH;
    private final HashMap<String, String> params;
    private final HashMap<String, String> formFields;
    private RetryPolicy retryPolicy;
    private String mimeType;
    private int status;
    private boolean cancelled = false;

    /**
     * An empty URL throws NullPointerException. Any URL starting with "http" is accepted.
     */
    public UploadRequest(String url) throws NullPointerException, IllegalArgumentException {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            params = new HashMap<>();
            formFields = new HashMap<String, String>();
            status = 1;
            retryPolicy = new RetryPolicy();
            this.url = url;
        } else {
            LogHelper.logInfo(TAG, "exception");
            throw new IllegalArgumentException("Can only upload HTTP/HTTPS URIs: " + url);
        }
    }

    /**
     * Sent as the upload's request headers (the account's mocha-api key, the device's uuid), as on
     * the app's other requests.
     */
    public UploadRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * A duplicate key replaces the earlier value.
     */
    public UploadRequest addFormField(String key, String value) {
        formFields.put(key, value);
        return this;
    }

    /**
     * Sets the flag only. Uploader checks it before sending and after the response.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Compares this object to the specified object to determine their relative order.
     *
     * @param another the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(UploadRequest another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        // Higher priority comes first, then lower sequence. With priorities equal, sequence 3
        // against 5 gives -2.
        return left == right ? this.sequence - another.sequence : right.ordinal() - left.ordinal();
    }

    public Object getTag() {
        return tag;
    }

    public String getMimeType() {
        return mimeType;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getFormFields() {
        return formFields;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public UploadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public UploadRequest setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public UploadRequest setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public UploadListener getListener() {
        return listener;
    }

    public UploadRequest setListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * Identity equality keeps each request as a separate entry in pendingRequests.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Created lazily so a RetryPolicy is never null. The same instance accumulates retries for the
     * life of the request.
     */
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new RetryPolicy();
        }
        return retryPolicy;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
