package device;

import android.content.Context;
import android.os.PowerManager;

/**
 * Whether the phone is in battery-saver mode (the connection then pings less often).
 */
public final class PowerSaveCheck {

    private PowerSaveCheck() {
    }

    public static boolean isPowerSaveMode(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }
}
