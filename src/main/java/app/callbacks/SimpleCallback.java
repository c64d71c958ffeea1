/*
 * One no-argument callback, execute, usable as a lambda or method reference.
 */
package app.callbacks;

public interface SimpleCallback {
    void execute();
}
