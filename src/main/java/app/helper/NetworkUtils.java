/*
 * Wraps ConnectivityManager and TelephonyManager queries in small static helpers, and keeps one
 * instance that remembers the last connection state it saw. refresh compares the current state
 * with that memory and, only on a change, calls each registered ToggleCallback with (connected,
 * type). It works from a copy of the list, so listeners may add or remove themselves during the
 * call. The listener list and the XMPP handler are static and shared across the process, while the
 * remembered state belongs to the singleton, so refresh must be called through getInstance.
 */
package app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callbacks.ToggleCallback;
import app.xmpp.ConnectionHandler;

/**
 * Network state: whether the device is online, the kind of connection (ConnectivityManager type:
 * 0 mobile, 1 Wi-Fi, -1 none), the carrier and IP address for logs. NetworkReceiver calls
 * refresh on each change, and the listeners hear (connected, type) when the state changes.
 */
public class NetworkUtils {

    /**
     * Marks offline and is also the starting value of lastType.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    private static NetworkUtils instance;
    private static ConnectionHandler connectionHandler;
    private static final List<ToggleCallback> listeners = new ArrayList<>();

    private boolean lastConnected;
    /**
     * Starts as offline, so the first refresh notifies when the device is online, while a first
     * refresh while offline notifies nobody.
     */
    private int lastType = TYPE_NONE;

    public static synchronized NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no default network; callers treat
        // null as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** 0 mobile data, 1 Wi-Fi (the ConnectivityManager types), -1 when offline. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) return TYPE_NONE;
        // Other kinds of network, such as Ethernet, come back as their own ConnectivityManager
        // constants.
        return info.getType();
    }

    public static int getNetworkType(Context context) {
        return getConnectionType(context);
    }

    /** The connection for logs: "WIFI", "MOBILE_LTE" and so on, or "NONE". */
    public static String getNetworkType(ApplicationController app) {
        NetworkInfo info = getActiveNetwork(app);
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        String sub = info.getSubtypeName();
        // Mobile connections add the subtype: type "MOBILE" with subtype "LTE" gives "MOBILE_LTE";
        // with no subtype only the type name is used.
        return TextUtils.isEmpty(sub) ? info.getTypeName() : info.getTypeName() + "_" + sub;
    }

    public static String getNetworkCarrier(Context context) {
        if (context == null) return "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "";
        String name = tm.getNetworkOperatorName();
        // Empty when the service is absent or reports no name.
        return name == null ? "" : name;
    }

    /** The first non-loopback address of the device, IPv4 or IPv6, or "" when there is none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Interfaces and addresses are walked in the order the system lists them, and
                    // the first address of the wanted family wins.
                    if (address.isLoopbackAddress()) continue;
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 == isIPv4) {
                        String host = address.getHostAddress();
                        if (!isIPv4 && host != null) {
                            int zone = host.indexOf('%');
                            // The zone suffix after '%' is cut and the rest uppercased:
                            // "fe80::1%wlan0" gives "FE80::1".
                            host = zone < 0 ? host.toUpperCase() : host.substring(0, zone).toUpperCase();
                        }
                        return host == null ? "" : host;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no address of the wanted family exists or the enumeration throws; a null
        // interface list also ends up here, through the catch.
        return "";
    }

    /** The XMPP connection handler of the current connection, or null when disconnected. */
    public static void setConnectionHandler(ConnectionHandler handler) {
        connectionHandler = handler;
    }

    public static ConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    public static void addNetworkListener(ToggleCallback listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored, so each listener is called at most once
            // per change.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeNetworkListener(ToggleCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Reads the state again and tells the listeners when it changed. */
    public void refresh(Context context) {
        boolean connected = isNetworkAvailable(context);
        int type = getConnectionType(context);
        // Both the flag and the type are compared, so a switch from Wi-Fi to mobile data notifies
        // even though connected stays true.
        if (connected == lastConnected && type == lastType) return;
        lastConnected = connected;
        lastType = type;
        List<ToggleCallback> copy;
        synchronized (listeners) {
            // The list is copied under the lock and the callbacks run outside it, so a callback
            // can register or unregister without a ConcurrentModificationException or waiting on
            // this lock.
            copy = new ArrayList<>(listeners);
        }
        for (ToggleCallback listener : copy) {
            // Callbacks run on whichever thread called refresh.
            listener.onChecked(connected, type);
        }
    }
}
