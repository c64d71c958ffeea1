package app.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.util3.LogHelper;

/**
 * One-way digests of app strings: cache file names, unique ids and the tokens of avatar links, each
 * the lowercase hex MD5 of the UTF-8 text; and PINs, stored and compared only as salted digests
 * (hashPin).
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

    /**
     * Stored form of a PIN, to save or to compare with the stored value: "salt:digest", PBKDF2 of
     * the PIN with the salt of stored, or with a new random salt when stored has none (Base64).
     * A stored bare MD5 of earlier versions gets the PIN's MD5, so it still matches. "" when the
     * PIN is null or the digest is not available.
     */
    public static String hashPin(String pin, String stored) {
        if (pin == null) return "";
        int colon = stored == null ? -1 : stored.indexOf(':');
        if (colon < 0 && stored != null && !stored.isEmpty()) return hash(pin);
        try {
            byte[] salt = new byte[16];
            if (colon < 0) new SecureRandom().nextBytes(salt);
            else salt = Base64.decode(stored.substring(0, colon), Base64.NO_WRAP);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "hashPin", e);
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
