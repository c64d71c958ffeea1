/*
 * Receives a checked flag with its position.
 */
package app.callbacks;

public interface ToggleCallback {
    void onChecked(boolean checked, int position);
}
