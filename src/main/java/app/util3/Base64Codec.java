package app.util3;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text to and from Base64 (UTF-8), as group master keys are stored (Base64) and sent (decoded).
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    /** Throws IllegalArgumentException when the value is not Base64; null gives "". */
    public static String decodeBase64(String value) {
        if (value == null) return "";
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String encodeBase64(String value) {
        if (value == null) return "";
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
