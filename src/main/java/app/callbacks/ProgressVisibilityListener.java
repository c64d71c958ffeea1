/*
 * Two no-argument callbacks to show or hide progress.
 */
package app.callbacks;

public interface ProgressVisibilityListener {
    void onShowProgress();
    void onHideProgress();
}
