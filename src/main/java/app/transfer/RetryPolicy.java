package app.transfer;

import com.jalrolix.mocha.network.file.RetryException;

/**
 * Tracks retry attempts and grows the timeout. Instances are mutable and are not reset.
 */
public class RetryPolicy {

    /**
     * The current timeout in milliseconds.
     */
    private int initialTimeout;

    /**
     * The current retry count.
     */
    private int currentRetry;

    /**
     * The maximum number of retries.
     */
    private final int maxRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float backoffMultiplier;

    /**
     * The default socket timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 7000;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 2;

    /**
     * The default backoff multiplier
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public RetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * Holds information about how to retry any given failed request.
     * @param initialTimeoutMs the initial timeout in milliseconds
     * @param maxNumRetries indicates the maximum number of retries to attempt
     * @param backoffMultiplier a multiplier applied to the timeout on each retry
     */
    public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeout = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
        this.currentRetry = 0;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     * @return true, if there are attempts left
     */
    protected boolean hasRetriesLeft() {
        // This uses <=, so with maxRetries = 2 the checks after the first two retry() calls pass
        // and the third retry() throws.
        return (currentRetry <= maxRetries);
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @throws RetryException if no retries are left
     */
    public void retry() throws RetryException {
        currentRetry++;
        // The timeout grows by timeout × multiplier on each retry. With the defaults, 7000 becomes
        // 14000, then 28000.
        initialTimeout += (initialTimeout * backoffMultiplier);
        if (!hasRetriesLeft()) {
            throw new RetryException();
        }
    }
}
