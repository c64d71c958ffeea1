package app.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util3.LogHelper;

/**
 * One-way digests of app strings: PINs (stored and compared only as digests), cache file names,
 * unique ids and the tokens of avatar links. Each is the lowercase hex MD5 of the UTF-8 text.
 */
public final class PinHasher {
    private static final String TAG = "PinHasher";

    private PinHasher() {
    }

    /** Hex digest of the text, or "" when the text is null or the digest is not available. */
    public static String hash(String text) {
        if (text == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogHelper.logInfo(TAG, "hash", e);
            return "";
        }
    }

    /** The same hex MD5, named for the request bodies that check it. */
    public static String md5(String text) {
        return hash(text);
    }

    /** Name under which a number is kept without showing it. */
    public static String encodeName(String name) {
        return hash(name);
    }

    /** Token sent with an (already URL-encoded) number. */
    public static String createToken(String encoded) {
        return hash(encoded);
    }
}
