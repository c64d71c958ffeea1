package app.util3;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.RequiresPermission;

/**
 * The caller must hold the VIBRATE permission.
 */
public final class VibratorHelper {

    /**
     * Provides vibration feedback with the specified duration.
     *
     * @param context context used to obtain the vibrator service
     * @param duration duration in milliseconds
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(Context context, long duration) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator service return here and do nothing.
        if (vibrator == null) {
            return;
        }
        // The duration is in milliseconds, so 200 means a 0.2 second pulse.
        vibrator.vibrate(duration);
    }
}
