/*
 * Reads display dimensions in pixels. The height methods and getActivityWidth query the default
 * Display from the window service and return 0 when the context, window manager or display is
 * missing, while getScreenWidth reads the resources' DisplayMetrics instead. The no-argument
 * height uses the object returned by ApplicationController.getInstance() as its context.
 */
package app.util4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.jalrolix.mocha.app.ApplicationController;

public class ScreenUtil {
    /**
     * Lấy về khoảng cách từ đỉnh màn hình đến dưới cùng màn hình
     */
    public static int getScreenHeight() {
        return getDisplayHeight(ApplicationController.getInstance());
    }

    /** Height of the display in pixels, read from this context. */
    public static int getScreenHeight(final Context context) {
        return getDisplayHeight(context);
    }

    /** Width of the display in pixels. */
    public static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same lookup as getDisplayHeight but typed to Activity; a null activity gives 0.
     */
    public static int getActivityHeight(final Activity activity) {
        int height = 0;
        Point screenSize = new Point();
        if (activity != null) {
            final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
            screenSize = new Point();
            if (display != null) {
                display.getSize(screenSize);
            }
            height = screenSize.y;
        }
        return height;
    }

    /**
     * Accepts any Context despite the parameter name; the window service is looked up on it.
     */
    public static int getDisplayHeight(final Context activity) {
        int height = 0;
        Point screenSize = new Point();
        if (activity != null) {
            final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
            screenSize = new Point();
            if (display != null) {
                // Without a display the point keeps its 0,0 default, so the result is 0.
                display.getSize(screenSize);
            }
            height = screenSize.y;
        }
        return height;
    }

    /**
     * Returns the x size of the same Display lookup, 0 when any piece is missing.
     */
    public static int getActivityWidth(final Activity activity) {
        int width = 0;
        Point screenSize = new Point();
        if (activity != null) {
            final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
            screenSize = new Point();
            if (display != null) {
                display.getSize(screenSize);
            }
            width = screenSize.x;
        }
        return width;
    }
}
