/*
 * Starts other apps from an activity: it checks whether a package is installed, opens a media
 * item's URL in whatever app handles it, and launches an app by package name or else opens its
 * store listing. Each opener tries the direct intent first and falls back when that fails, logging
 * the caught exception before the next attempt.
 */
package app.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

public class AppLauncher {
    private static final String TAG = "AppLauncher";

    /**
     * Returns true only when getPackageInfo finds the package; a NameNotFoundException is logged
     * and yields false.
     */
    public static boolean isAppInstalled(final BaseSlidingFragmentActivity activity, final String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logInfo(TAG, "PackageManager.NameNotFoundException", e);
        }
        return appInstalled;
    }


    public static void openMediaUrl(BaseSlidingFragmentActivity activity, MediaModel model, ApplicationController application, boolean shouldTrack) {

        String url = model.getUrl();

        // A null or empty URL shows the generic error toast and opens nothing.
        if (TextUtils.isEmpty(url)) {
            activity.showToastOnUiThread(activity.getResources().getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
        } else {

            // The analytics config is set before the launch attempt, so it is recorded even if the
            // intent then fails.
            if (shouldTrack) {
                activity.setLocalConfig(R.string.ga_category_keeng, R.string.ga_action_interaction, R.string.ga_label_listen_song);
            }

            // Any exception from parsing or starting the view intent, not only a missing handler,
            // sends the URL to DomainConfig.openResolvedUrl instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "PackageManager.NameNotFoundException", e);
                DomainConfig.openResolvedUrl(activity, url);
            }
        }
    }

    public static void openAppOrStore(final BaseSlidingFragmentActivity activity, String packageNameApp) {
        PackageManager pm = activity.getPackageManager();
        try {
            // A null launch intent is turned into NameNotFoundException, so it shares the store
            // fallback below with a failed start.
            Intent appIntent = pm.getLaunchIntentForPackage(packageNameApp);
            if (appIntent != null) {
                appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                activity.startActivity(appIntent);
            } else {
                throw new PackageManager.NameNotFoundException();
            }

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "NameNotFoundException", e);
            // Tries the store app's market link first; if nothing handles it, the browser store
            // page is opened, and a failure there is not caught here.
            try {
                activity.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageNameApp)));
            } catch (ActivityNotFoundException ex) {
                LogHelper.logInfo(TAG, "ActivityNotFoundException", ex);
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameApp)));
            }
        }
    }
}
