/*
 * Wraps View.OnClickListener so that a click reaches onDebouncedClick only when at least 800 ms of
 * uptime have passed since the previous click on the same listener instance.
 */
package app.callbacks;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    public abstract void onDebouncedClick(View view);

    /**
     * onClick is final, so subclasses put their work in onDebouncedClick and cannot skip the
     * filter.
     */
    @Override
    public final void onClick(View view) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        // The time is recorded before the check, so ignored clicks also restart the window: taps
        // at 10000, 10500 and 11400 ms give gaps of 500 and 900, so only the third passes.
        lastClickTime = currentTime;
        // Ignore clicks that follow the previous one within 800 ms
        if (elapsedTime < 800) {
            return;
        }
        onDebouncedClick(view);
    }
}
