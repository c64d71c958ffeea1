package network;

import com.android.volley.VolleyError;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {
    /**
     * Number of retries made so far; zero before the first retry.
     */
    int getCurrentRetryCount();

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error code of the last attempt.
     */
    public void retry(VolleyError error) throws VolleyError;
}
