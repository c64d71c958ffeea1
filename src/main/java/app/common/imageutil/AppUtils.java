/*
 * Two static display helpers. dpToPx turns density-independent pixels into device pixels using the
 * screen density. formatCount shortens a count to a few digits plus a K, M, B, T, P or E suffix,
 * and formatCountOrEmpty returns an empty string for zero or negative counts.
 */
package app.common.imageutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Map;
import java.util.TreeMap;

@SuppressLint("DefaultLocale")
public class AppUtils {
    public static void setupActivity(Activity view) {
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The scale is densityDpi over DENSITY_DEFAULT (160), rounded to the nearest pixel: 72dp
        // at 480 dpi gives 72 * 3 = 216px.
        int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static String formatCount(long number) {

        TreeMap<Long, String> suffixes = new TreeMap<>();
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "B");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");

        // Negating Long.MIN_VALUE overflows back to itself, so it is moved up by one before the
        // sign is split off.
        if (number == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (number < 0) return "-" + formatCount(-number);
        if (number < 1000) return Long.toString(number);

        Map.Entry<Long, String> e = suffixes.floorEntry(number);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the suffix unit keeps one extra digit. 1234 gives 12, printed as
        // 1.2K. 12345 gives 123, which is not below 100, so it prints as 12K. 1000 gives 10, whose
        // tenth is whole, so it prints as 1K.
        long truncated = number / (divideBy / 10); //the number part of the output times 10
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);

        return hasDecimal ? String.valueOf((truncated / 10d)) + suffix : String.valueOf((truncated / 10)) + suffix;
    }

    public static String formatCountOrEmpty(long number) {
        if (number > 0) {
            return formatCount(number);
        } else {
            return "";
        }
    }
}
