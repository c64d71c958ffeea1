package app.viettel.game;

/**
 * Final notification of a request: completion, or failure with an error message.
 */
public interface CompletionListener {
    void onComplete();
    void onError(String error);
}
