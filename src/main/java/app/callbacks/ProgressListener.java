/*
 * Receives progress as current and total counts plus a long bytes-per-second rate.
 */
package app.callbacks;

public interface ProgressListener {
    void onProgress(int current, int total, long bytesPerSecond);
}
