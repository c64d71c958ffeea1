package store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

/**
 * The app store page of an app, and the screen mode that decides how tall sheets open.
 */
public class AppStoreUtils {

    private static final String MARKET_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /** Opens the store page of packageName, in the web store when no store app is installed. */
    public static void openStore(Activity activity, String packageName) {
        if (activity == null || packageName == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
    }

    /** Landscape (or a wide window): sheets open almost to the full height. */
    public static boolean isExpandedMode(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
