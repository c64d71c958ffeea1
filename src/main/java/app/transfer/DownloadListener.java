package app.transfer;

/**
 * Listener for receiving status updates on {@link DownloadRequest}.
 */
public interface DownloadListener {

    /**
     * Called upon download complete.
     *
     * @param downloadRequest DownloadRequest for which download is completed.
     */
    public void onComplete(DownloadRequest downloadRequest);

    /**
     * Called when downloaded fails.
     *
     * @param downloadRequest DownloadRequest for which download has failed.
     * @param errorCode       Error code
     * @param errorMessage    Error message
     */
    public void onError(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /**
     * Called to provide progressive download updates.
     *
     * @param downloadRequest DownloadRequest
     * @param totalBytes      total bytes
     * @param downloadedBytes downloaded bytes
     * @param progress        download progress
     */
    public void onProgress(DownloadRequest downloadRequest, long totalBytes,
                           long downloadedBytes, int progress);
}
