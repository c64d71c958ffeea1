/*
 * Callbacks for one upload's lifecycle, which UploadQueue's dispatcher invokes on the main thread.
 */
package app.transfer;

public interface UploadListener {
    void onStart(UploadRequest request);

    void onProgress(UploadRequest request, long uploadedBytes, long totalBytes, int progress, long speedBPerS);

    void onError(UploadRequest request, int error, String errorMessage);

    void onSuccess(UploadRequest request, String results);
}
