/*
 * Receives onPrepare and onComplete without data, and a visibility flag with its position.
 */
package app.callbacks;

public interface ScrollStateListener {
    void onPrepare();
    void onComplete();
    void onVisibility(boolean isVisible, int position);
}
