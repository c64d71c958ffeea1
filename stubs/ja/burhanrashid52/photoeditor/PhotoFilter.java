// Stand-in for ja.burhanrashid52:photoeditor (not served by Maven Central): not the real library.
// The filters are applied as colour matrices on the source image.
package ja.burhanrashid52.photoeditor;

import android.graphics.ColorMatrix;

public enum PhotoFilter {
    NONE,
    BRIGHTNESS,
    CONTRAST,
    GRAY_SCALE,
    BLACK_WHITE,
    SEPIA,
    NEGATIVE,
    SATURATE,
    TEMPERATURE,
    TINT;

    /**
     * Each constant maps to one fixed colour matrix, and NONE falls to the default and keeps the
     * identity. The library instead renders its filters as Android media effects on that GL layer.
     */
    ColorMatrix toColorMatrix() {
        ColorMatrix m = new ColorMatrix();
        switch (this) {
            case BRIGHTNESS:
                m.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                break;
            case CONTRAST: {
                float c = 1.5f, t = (1 - c) * 128;
                m.set(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
                break;
            }
            case GRAY_SCALE:
                m.setSaturation(0);
                break;
            case BLACK_WHITE: {
                float s = 85f, t = -128f * 255f / s;
                m.set(new float[]{s, s, s, 0, t, s, s, s, 0, t, s, s, s, 0, t, 0, 0, 0, 1, 0});
                break;
            }
            case SEPIA:
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case NEGATIVE:
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case SATURATE:
                m.setSaturation(1.8f);
                break;
            case TEMPERATURE:
                m.set(new float[]{1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case TINT:
                m.set(new float[]{1, 0, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return m;
    }
}
