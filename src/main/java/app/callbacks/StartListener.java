/*
 * One no-argument callback, onLoggedIn, usable as a lambda.
 */
package app.callbacks;

public interface StartListener {
    void onLoggedIn();
}
