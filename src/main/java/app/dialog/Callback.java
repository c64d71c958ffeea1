package app.dialog;

/**
 * The result of a dialog action (e.g. the negative button of a confirm dialog).
 */
public interface Callback<T> {
    void onResult(T result);
}
