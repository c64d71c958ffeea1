package app.callbacks;

/**
 * No-argument callback signalling that something has stopped.
 */
public interface StopListener {
    void onStop2();
}
