/*
 * Three no-argument requests: pick an image, a video or a file.
 */
package app.callbacks;

public interface PickerListener {
    void onPickImage();
    void onPickVideo();
    void onPickFile();
}
