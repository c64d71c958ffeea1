package network;

import com.android.volley.VolleyError;

/**
 * Each retry() call adds one to the retry count and grows the timeout by timeout times
 * backoffMultiplier. The error is rethrown once the count passes maxRetries. With the defaults
 * (2500 ms, 0 retries, 1f), the first retry() moves the timeout to 5000 and throws.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds.设置请求超时时间 */
    private int currentTimeout;

    /** The current retry count. */
    private int currentRetry;

    private final int maxRetries;

    private final float backoffMultiplier;

    /** The default socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT_MS = 2500; // 2.5 seconds

    /** The default number of retries */
    public static final int DEFAULT_MAX_RETIRES = 0; // no retry

    /** The default backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETIRES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * Constructs a new retry policy.
     * @param timeout The timeout to use for each attempt
     * @param maxRetries The maximum number of retry attempts
     * 重试的最大次数
     * @param backoffMultiplier Multiplier to use for backing off
     */
    public DefaultRetryPolicy(int timeout, int maxRetries,
                              float backoffMultiplier) {
        this.currentTimeout = timeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * @return The current retry count
     */
    public int getCurrentRetryCount() {
        return currentRetry;
    }

    /**
     * @return The current timeout. 返回当前超时
     */
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    public void retry(VolleyError error) throws VolleyError {
        // Counting comes before the check, so the first call compares 1 against maxRetries.
        currentRetry++;
        // The float result is narrowed back to int, dropping any fraction and capping at
        // Integer.MAX_VALUE.
        currentTimeout += (currentTimeout * backoffMultiplier);
        //重试次数用完了，抛出去
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    //判断能否再重试
    protected boolean hasAttemptRemaining() {
        // Using <= allows exactly maxRetries retries; with 0, none are allowed.
        return currentRetry <= maxRetries;
    }

}
