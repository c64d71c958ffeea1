package app.callbacks;

/**
 * Told when a check box (e.g. "don't show again") changes.
 */
public interface CheckedCallback {
    void onCheckedChanged(boolean isChecked);
}
