/*
 * Receives an upload start, and a result with item id, error string and success flag.
 */
package app.callbacks;

public interface UploadListener {
    void onUploadStart();
    void onUploadResult(String itemId, String error, boolean success);
}
