/*
 * One no-argument callback, onDataLoaded, usable as a lambda.
 */
package app.callbacks;

public interface RefreshListener {
    void onDataLoaded();
}
