// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// Conversions between a saved sticker's values and the editor's.
package f0;

import android.graphics.Typeface;
import android.text.TextUtils;

public final class StickerUtils {

    private StickerUtils() {
    }

    /** A saved rotation in degrees, as the sticker's rotation. */
    public static float toRotation(float degrees) {
        return degrees % 360f;
    }

    public static Typeface parseFont(String font) {
        return TextUtils.isEmpty(font) ? Typeface.DEFAULT : Typeface.create(font, Typeface.NORMAL);
    }

    /** The value rounded to that many decimals. */
    public static float formatValue(float value, int decimals) {
        float factor = (float) Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    public static String colorToString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
