/*
 * Encrypts stored plain-text message contents in place on one background thread. It counts the
 * rows first, then pages through them 100 at a time by ascending id. Each page has its contents
 * encrypted through CipherDecryptor, is written back, and moves the percent shown to an optional
 * listener. The listener is read from the worker thread, so it should be set before start.
 */
package app.message;

import com.jalrolix.mocha.app.ApplicationController;

import app.chat.message.MessageContent;
import app.crypto.CipherDecryptor;
import app.database.MessageDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchProcessor {
    private MessageDao store;
    private ApplicationController app;
    private ExecutorService executor;

    private ProgressListener progressListener;
    public interface ProgressListener {
        void onProgress(int percent);
        void onFinished(boolean success);
    }


    public BatchProcessor(MessageDao store, ApplicationController app) {
        this.store = store;
        this.app = app;
    }

    /**
     * Keyset paging: currentMaxId is the lower id bound for the next query, and rows must come
     * back in ascending id order for none to be skipped.
     */
    private void processInBatches() {
        // 1. Count all records
        int total = store.countUnencryptedTexts();
        // With nothing to encrypt, only onFinished(true) is sent and onProgress is never called.
        if (total == 0) {
            if (progressListener != null) {
                progressListener.onFinished(true);
            }
            return;
        }

        int processed = 0;
        int currentMaxId = 0;

        // 2. Go through each batch
        while (true) {
            List<MessageContent> batch =
                    store.getUnencryptedTextMessages(100, currentMaxId);

            // A null page ends the loop, and the run still reports success.
            if (batch == null) break;

            // 3. Encrypt the batch
            for (MessageContent m : batch) {
                String enc = CipherDecryptor.getInstance(app).encrypt(m.getContent());
                m.setContent(enc);
            }

            // 4. Write back to the DB
            store.updateEncryptedContents(batch);

            processed += batch.size();

            // 5. Report progress
            if (progressListener != null) {
                // The float multiply keeps the fraction; 250 of 1000 rows gives 25.
                int percent = (int) ((processed * 100f) / total);
                progressListener.onProgress(percent);
            }

            // 6. Stop when no records are left
            if (batch.size() < 100) break;

            // 7. Continue after the last id
            currentMaxId = batch.get(batch.size() - 1).getId() + 1;
        }

        // 8. Done
        if (progressListener != null) {
            progressListener.onFinished(true);
        }
    }

    /**
     * One single-thread executor is reused, so repeated calls queue runs one after another. Only a
     * RuntimeException turns into onFinished(false).
     */
    public void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(() -> {
            try {
                processInBatches();
            } catch (RuntimeException e) {
                if (progressListener != null) {
                    progressListener.onFinished(false);
                }
            }
        });
    }

    /**
     * Returns this so it can be chained with start().
     */
    public BatchProcessor setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }
}
