/*
 * Receives file events by path: download (with a file name and int index), open and delete.
 */
package app.callbacks;

public interface FileListener {
    void onFileDownload(String fileName, String path, int index);
    void onFileOpen(String path);
    void onFileDelete(String path);
}
