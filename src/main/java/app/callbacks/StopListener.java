/*
 * One no-argument callback, onMiscUpdated, usable as a lambda.
 */
package app.callbacks;

public interface StopListener {
    void onMiscUpdated();
}
