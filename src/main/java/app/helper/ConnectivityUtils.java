package app.helper;

import android.os.Build;

import com.jalrolix.mocha.app.ApplicationController;

/**
 * Which platform features the device has, by Android version, and whether it is online.
 */
public class ConnectivityUtils {

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(ApplicationController.getInstance());
    }

    /** Reply fields in notifications (RemoteInput), API 20. */
    public static boolean supportsRemoteInput() {
        return atLeast(Build.VERSION_CODES.KITKAT_WATCH);
    }

    /** Direct reply from a notification, API 24. */
    public static boolean supportsDirectReply() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /** From API 24 the connectivity broadcast reaches only receivers registered at runtime. */
    public static boolean shouldRegisterNetworkReceiver() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /** Translucent navigation bar, API 19. */
    public static boolean isTranslucentNav() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** AudioManager.ADJUST_MUTE, API 23. */
    public static boolean isAdjustMuteSupported() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** From API 24 files are shared through content URIs with a granted permission. */
    public static boolean needsUriPermission() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /** SmsMessage.createFromPdu with a format, API 23. */
    public static boolean isFormatSupported() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** The system document picker (ACTION_OPEN_DOCUMENT), API 19. */
    public static boolean isDocumentPickerSupported() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** Direct share targets (ChooserTargetService), API 23. */
    public static boolean isChooserTargetSupported() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAndroid7OrLater() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean hasMarshmallow() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** AlarmManager.setExactAndAllowWhileIdle, API 23. */
    public static boolean canUseIdleAlarm() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** AlarmManager.setExact, API 19. */
    public static boolean canUseExactAlarm() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }
}
