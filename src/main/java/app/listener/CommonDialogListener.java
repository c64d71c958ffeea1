package app.listener;

/**
 * Told which button of a CommonDialog was pressed, or which link in its message was tapped.
 */
public interface CommonDialogListener {
    void onMainClick();

    void onSubClick();

    void onThirdClick();

    void onUrlClick(String url);
}
