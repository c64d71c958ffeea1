/*
 * Caches the Android id in a process-wide singleton that keeps only the application context, so an
 * activity passed to getInstance is not held.
 */
package app.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Identity of this device for logs: its Android id.
 */
public class DeviceInfo {

    private static DeviceInfo instance;
    private final Context context;
    private String deviceId;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /** Settings.Secure.ANDROID_ID, read once. */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // A null or empty read is tried again on the next call, and callers get "" instead of
        // null.
        return deviceId == null ? "" : deviceId;
    }
}
