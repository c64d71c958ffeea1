/*
 * Public entry point for uploads. It owns an UploadQueue, whose background thread starts on
 * construction, and forwards requests and cancellations to it.
 */
package app.transfer;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

public class UploadManager {
    private final UploadQueue uploadQueue;
    private final ApplicationController app;

    /**
     * Creates a new Upload Manager backed by an {@link UploadQueue}.
     *
     * @param app for network service.
     */
    public UploadManager(ApplicationController app) {
        this.app = app;
        uploadQueue = new UploadQueue(app);
    }

    /**
     * Rejects null with an exception, whereas UploadQueue.enqueue would silently ignore it.
     */
    public void upload(UploadRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("UploadRequest cannot be null");
        }
        uploadQueue.enqueue(request);
    }
    /**
     * Cancels by the message's position, which is how UploadQueue.cancelForItem matches requests.
     */
    public void cancel(ChatMessage2 message){
        uploadQueue.cancelForItem(message);
    }
}
