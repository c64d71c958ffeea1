package homemodel;

import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * A quick-access entry of the home tab that opens a chat thread.
 */
public class FeatureItem {
    private final ThreadModel thread;

    public FeatureItem(ThreadModel thread) {
        this.thread = thread;
    }

    public ThreadModel getThread() {
        return thread;
    }
}
