/*
 * Adds a progress hook, with file count, index and percent, to ResponseCallback.
 */
package http;

public abstract class ProgressCallback extends ResponseCallback {
    public abstract void onProgress(int count, int index, int percent);
}
