package melrotor.api;

import app.viettel.game.CompletionListener;

/**
 * Callback for the requests in MelroTorApi; the completion notice and error text come from
 * CompletionListener.
 */
public interface DataCallback<T> extends CompletionListener {
    void onResult(String message, T response) throws Exception;
}
