/*
 * Receives message status as an int, text changes, an attached file path with its media type and
 * MIME type, and lists of ImageInfo added or removed. The remaining callbacks carry no data.
 */
package app.callbacks;

import app.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public interface MessageListener {
    void onMessageProgress(int newStatus);
    void onMessageClick();
    void onMessageRead();
    void onMessageTextChanged(String text);
    void onMediaAttached(String filePath, int mediaType, String mimeType);
    void onMessageFailed();
    void onMessageExpired();
    void onMessageSentOk();
    void onMessagesAdded(List<ImageInfo> imageSize);
    void onMessagesRemoved(ArrayList<ImageInfo> sentMessageFiles);
    void onMessageRetry();
    void onMessageUpdated();
}
