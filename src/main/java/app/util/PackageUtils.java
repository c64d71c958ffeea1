package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class PackageUtils {

    /**
     * <p>
     * check xem một app đã tồn tại trong hệ thống hay chưa
     * </p>
     *
     * @param context     context
     * @param packageName tên của gói cần truy vấn
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Stays false for a null context or when the package manager reports the name unknown.
        boolean packageInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                packageInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return packageInstalled;
    }

    public static int dpToPx(int dp) {
        // Uses system display density and truncates, e.g. 10 dp at density 2.75 gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
