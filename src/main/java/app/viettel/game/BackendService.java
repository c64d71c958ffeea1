/*
 * Contract for uploading an image with progress, sending feedback with image references, and
 * listing backups.
 */
package app.viettel.game;

import java.util.ArrayList;

import http.ResponseCallback;

public interface BackendService {
    void uploadImage(String imagePath, UploadCallback<String> callback);
    void sendFeedback(String content, ArrayList<String> images);
    void getBackupList(ResponseCallback callback);
}
