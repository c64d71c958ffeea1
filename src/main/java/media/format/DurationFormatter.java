/*
 * Formats a millisecond duration as zero-padded minutes and seconds, so 125000 gives 02:05.
 * Minutes above 99 keep all their digits.
 */
package media.format;

import java.util.Locale;

public class DurationFormatter {
    public static String formatDuration(long duration) {
        int minutes = (int) (duration / (1000 * 60));
        int seconds = (int) (duration / 1000 % 60);
        return String.format(Locale.getDefault(), "%02d", minutes)
                + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }

}
