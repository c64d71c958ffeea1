package app.helper;

import android.os.Build;

/**
 * Checks of the platform version.
 */
public class VersionHelper {

    /** Permissions are asked at runtime from Android 6.0 (API 23). */
    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
