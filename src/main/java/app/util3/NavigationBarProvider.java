/*
 * Works out the pixel height of the system navigation bar, reporting zero when the device appears
 * to have none. getNavigationBarHeight asks the private check first, which reads the platform
 * config_showNavigationBar flag and falls back to hardware-key detection, then looks up the
 * platform navigation_bar_height dimension. The single lazily made instance holds no state.
 */
package app.util3;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class NavigationBarProvider {

    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile NavigationBarProvider instance;

    private NavigationBarProvider() {
    }

    public static NavigationBarProvider getInstance() {
        if (instance == null) {
            synchronized (NavigationBarProvider.class) {
                if (instance == null) {
                    instance = new NavigationBarProvider();
                }
            }
        }
        return instance;
    }

    private boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && resources.getBoolean(id);

        // If the flag is missing or false, a device with neither a permanent menu key nor a back
        // key is taken to use an on-screen bar.
        if (!hasNavigationBar) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !hasMenuKey && !hasBackKey;
        }

        LogHelper.logVerbose("NavigationBarProvider", "hasNavigationBar ret : " + hasNavigationBar);
        return hasNavigationBar;
    }

    public int getNavigationBarHeight(Context context) {
        boolean hasNavigationBar = hasNavigationBar(context);
        int navigationBarHeight = 0;
        if (!hasNavigationBar) {
            return navigationBarHeight;
        }

        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }

        LogHelper.logVerbose("NavigationBarProvider", "getNavigationBarHeight ret : " + navigationBarHeight);
        return navigationBarHeight;
    }
}
