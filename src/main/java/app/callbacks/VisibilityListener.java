/*
 * Three no-argument callbacks: onShow, onHideView and onChange.
 */
package app.callbacks;

public interface VisibilityListener {
    void onShow();
    void onHideView();
    void onChange();
}
