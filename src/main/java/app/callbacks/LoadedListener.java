/*
 * One no-argument callback, onLoaded, usable as a lambda.
 */
package app.callbacks;

public interface LoadedListener {
    void onLoaded();
}
