/*
 * Callback carrying an integer request code and an untyped result object.
 */
package app.dialog;

public interface ResultCallback {
    void onResult(int requestCode, Object result);
}
