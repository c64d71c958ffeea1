/*
 * Reads device identifiers from platform services: the subscriber ID, the Wi-Fi MAC address and
 * the Android ID. Each reader starts from an empty string and catches exceptions, so a failure
 * returns whatever value was set before it. The class also holds millisecond constants and a table
 * of count suffixes.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import app.util3.LogHelper;

public final class CommonUtils {

    /** 1 minute in milliseconds (60,000). */
    public static long MINUTE_MILLIS = (60 * 1000);
    /** 1 hour in milliseconds (3,600,000). */
    public static long HOUR_MILLIS = (60 * MINUTE_MILLIS);


    /**
     * Keys rise by factors of 1,000 from 10^3 to 10^18 and stay sorted, so floor lookups find the
     * largest threshold not above a count; 10^18 still fits in a long.
     */
    private static final NavigableMap<Long, String> COUNT_SUFFIXES =
            new TreeMap<>();
    static {
        COUNT_SUFFIXES.put(1_000L, "k");
        COUNT_SUFFIXES.put(1_000_000L, "M");
        COUNT_SUFFIXES.put(1_000_000_000L, "B");
        COUNT_SUFFIXES.put(1_000_000_000_000L, "T");
        COUNT_SUFFIXES.put(1_000_000_000_000_000L, "P");
        COUNT_SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }


    public static String getIMSI(Context applicationContext) {
        String out = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 30 (R) the READ_PHONE_NUMBERS grant gates the call, and below it
            // READ_PHONE_STATE; without the grant the result stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                    out = mTelephonyMgr.getSubscriberId();
                }
            }else if (ContextCompat.checkSelfPermission(applicationContext,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                out = mTelephonyMgr.getSubscriberId();
            }

        } catch (Exception ignored) {

        }
        // The value is logged and returned as is, so a null from the telephony service comes back
        // as null.
        LogHelper.logVerbose("CommonUtils", "getIMSI: " + out);
        return out;
    }

    public static String getMacAddress(Context applicationContext) {
        String out = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only an interface named wlan0, in any letter case, is read; with none the
                    // loop ends and the empty string is returned.
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        // A wlan0 without a hardware address ends the search at once.
                        return "";
                    }

                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // Formatter treats a negative byte as unsigned, so -1 gives "FF", and
                        // {0x02, 0xAB} builds "02:AB:".
                        macAddress.append(String.format("%02X:", b));
                    }

                    // Drops the trailing colon, so "02:AB:" becomes "02:AB"; the check keeps an
                    // empty address from calling deleteCharAt(-1).
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }
            } else {
                WifiManager wifiMgr = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    out = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * A SecurityException is swallowed silently while any other exception is logged; both leave
     * the empty string.
     */
    public static String getAndroidId(Context applicationContext) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(applicationContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (SecurityException ignored) {
        } catch (Exception e) {
            LogHelper.logInfo("CommonUtils", "getUIID Exception", e);
        }
        return androidId;
    }

}
