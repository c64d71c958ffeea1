/*
 * Extends ApiCallback with upload progress reported as a float.
 */
package app.viettel.game;

public interface UploadCallback<T> extends ApiCallback<T> {
    void onProgress(float progress);
}
