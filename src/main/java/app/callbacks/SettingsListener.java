/*
 * Receives a toggled setting flag, a page change, an image capture request code and a saved-info
 * notice.
 */
package app.callbacks;

public interface SettingsListener {
    void onToggleSetting(boolean enabled);
    void onPageChanged(int page);
    void onCaptureImage(int requestCode);
    void onInfoSaved();
}
