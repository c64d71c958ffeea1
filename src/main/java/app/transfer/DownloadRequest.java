package app.transfer;

import android.text.TextUtils;

import app.util3.LogHelper;

import java.util.HashMap;

/**
 * A download job with a URL, a destination, and a callback. The priority is always HIGH because no
 * setter exists.
 */
public class DownloadRequest implements Comparable<DownloadRequest> {
    private static final String TAG = "DownloadRequest";
    private String url;
    private String destination;
    private Object tag;
    private int sequence;
    private DownloadListener callback;
    private Priority priority = Priority.HIGH;
    private final HashMap<String, String> headers;
    private boolean resumable = true;
    private int status;
    private RetryPolicy retryPolicy;
    private volatile boolean cancelled = false;

    /**
     * An empty URL throws NullPointerException rather than IllegalArgumentException.
     */
    public DownloadRequest(String url) throws NullPointerException, IllegalArgumentException {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }
        // The https check is redundant because "https" already starts with "http". Any string with
        // the "http" prefix is accepted, for example "httpfoo".
        if (url.startsWith("http") || url.startsWith("https")) {
            headers = new HashMap<String, String>();
            status = 1;
            retryPolicy = new RetryPolicy();
            this.url = url;
        } else {
            LogHelper.logInfo(TAG, "exception");
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + url);
        }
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
    public int compareTo(DownloadRequest another) {
        // Higher priority sorts first, and equal priorities fall back to sequence order. Example:
        // HIGH(2) against LOW(0) gives 0-2 = -2, so HIGH comes first.
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        return left == right ? this.sequence - another.sequence : right.ordinal() - left.ordinal();
    }

    public Object getTag() {
        return tag;
    }

    public boolean isResumable() {
        return resumable;
    }

    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final int getSequence() {
        return sequence;
    }

    public DownloadListener getCallback() {
        return callback;
    }

    public DownloadRequest setCallback(DownloadListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Identity equality keeps separate requests distinct inside pendingRequests.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getDestination() {
        return destination;
    }

    public DownloadRequest setDestination(final String destination) {
        this.destination = destination;
        return this;
    }

    public Priority getPriority() {
        return priority;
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

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

}
