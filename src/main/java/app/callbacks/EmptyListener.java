/*
 * Declares one no-argument callback, onEmpty, which an implementer can supply as a lambda or a
 * class.
 */
package app.callbacks;

public interface EmptyListener {
    void onEmpty();
}
