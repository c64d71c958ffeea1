package callbacks;

/**
 * Result of DownloadFileTask: the local copy of a picked file, or the failure.
 */
public interface DownloadListener {
    /** The file was copied; name is its display name and path the local copy. */
    void onDownloaded(String name, String path);

    /** The copy failed (failed is true) or was cancelled (false). */
    void onError(boolean failed);
}
