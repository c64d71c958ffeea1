/*
 * One no-argument callback, onSend, usable as a lambda.
 */
package app.callbacks;

public interface SendListener {
    void onSend();
}
