package app.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts density-independent pixels to screen pixels for the given context's display.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /** For example, 15 dp on a 480 dpi screen gives 45 px. */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
