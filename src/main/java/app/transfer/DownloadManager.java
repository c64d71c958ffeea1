/*
 * Passes download requests to a DownloadQueue built from the application controller. enqueue
 * rejects a null request with IllegalArgumentException before handing it on, and cancel passes the
 * chat message to the queue's cancelForItem to drop matching requests.
 */
package app.transfer;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

public class DownloadManager {

    private final DownloadQueue downloader;
    private final ApplicationController context;

    public DownloadManager(ApplicationController context) {
        this.context = context;
        downloader = new DownloadQueue(context);
    }

    public void enqueue(DownloadRequest request)
            throws IllegalArgumentException {
        if (request == null)
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        else
            downloader.enqueue(request);
    }

    /**
     * Cancels every pending request whose tag has the same message position.
     */
    public void cancel(ChatMessage2 message) {
        downloader.cancelForItem(message);
    }

}
