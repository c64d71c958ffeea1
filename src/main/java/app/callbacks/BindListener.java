/*
 * Receives one data object together with the integer position it was bound at.
 */
package app.callbacks;

public interface BindListener {
    void onBind(Object data, int position);
}
