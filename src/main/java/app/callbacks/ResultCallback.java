/*
 * Receives completion with no data, or an error message string.
 */
package app.callbacks;

public interface ResultCallback {
    void onDone();
    void onError(String msg);
}
