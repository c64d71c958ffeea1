/*
 * One no-argument callback, onReload, usable as a lambda.
 */
package app.callbacks;

public interface ReloadListener {
    void onReload();
}
