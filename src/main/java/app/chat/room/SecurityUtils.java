package app.chat.room;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util3.LogHelper;

/**
 * Request signing and response decryption for the app's HTTP APIs.
 * Every "security"/"checksum" parameter is the HMAC-SHA1 of the raw string the caller builds
 * (its exact order is the caller's business), keyed with the user's token or secret key and
 * Base64-encoded. Encrypted responses are Base64 of an AES/CBC block: a 16-byte IV followed by the
 * cipher text, keyed with the first 16 bytes of SHA-256 of the same key.
 * The Context arguments are kept by the callers' signatures and are not needed here.
 */
public class SecurityUtils {
    private static final String TAG = "SecurityUtils";
    private static final String HMAC = "HmacSHA1";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /** Remote-config entries that each hold a JSON object of API paths, read in this order. */
    private static final String[] CONFIG_KEYS = {
            "api.config.file", "api.config.msg", "api.config.onmedia", "api.config.image"
    };

    private SecurityUtils() {
    }

    public static String[] getConfigKeys() {
        return CONFIG_KEYS.clone();
    }

    // ------------------------------------------------------------------ encoding

    /** URL-encodes a query value; null becomes "". */
    public static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String encodeUrl(String value) {
        return encode(value);
    }

    public static String encodeParam(String value) {
        return encode(value);
    }

    /** Hides a msisdn in a link: URL-safe Base64 without padding. */
    public static String encrypt(String value) {
        if (value == null) return "";
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /** Hex SHA-1 of the msisdn, used as a stable id that does not carry the number. */
    public static String hashMsisdn(String msisdn) {
        if (msisdn == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(msisdn.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogHelper.logInfo(TAG, "hashMsisdn", e);
            return null;
        }
    }

    /** The host of a URL, or null when it cannot be parsed. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            return new URI(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ signing

    /** HMAC-SHA1 of data keyed with key, Base64; "" when either is missing. */
    public static String sign(Context context, String data, String key) {
        if (data == null || TextUtils.isEmpty(key)) return "";
        try {
            Mac mac = Mac.getInstance(HMAC);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "sign", e);
            return "";
        }
    }

    public static String encrypt(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String computeSecurity(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String generateSecurity(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String ConfigSecurity(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String computeHash(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String computeSignature(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String createSecurityHash(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String createSignature(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String encryptData(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String signHmac(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String generateChecksum(Context context, String data, String key) {
        return sign(context, data, key);
    }

    public static String buildSecurity(Context context, String data, String key) {
        return sign(context, data, key);
    }

    /** Signs msisdn + token + timestamp with the token. */
    public static String buildSecurity(Context context, String msisdn, String token, long timestamp) {
        return sign(context, msisdn + token + timestamp, token);
    }

    /** Signs msisdn + key + timestamp with the key. */
    public static String buildDataEncrypt(Context context, String msisdn, String key, long timestamp) {
        return sign(context, msisdn + key + timestamp, key);
    }

    /** Signs a profile request: own msisdn + the number asked for + token + timestamp. */
    public static String computeProfileSecurity(Context context, String msisdn, String token,
                                                long timestamp, String number) {
        return sign(context, msisdn + number + token + timestamp, token);
    }

    /** Signs the token with the secret key. */
    public static String generateSecurityHash(Context context, String token, String secretKey) {
        return sign(context, token, secretKey);
    }

    // ------------------------------------------------------------------ decryption

    /**
     * Decrypts a response body. A body that is already plain JSON (an error page, an old server)
     * is returned as it is; one that cannot be decrypted gives "".
     */
    public static String decrypt(String data, String key) {
        if (TextUtils.isEmpty(data)) return data;
        String trimmed = data.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) return data;
        if (TextUtils.isEmpty(key)) return "";
        try {
            byte[] all = Base64.getDecoder().decode(trimmed.replace("\n", "").replace("\r", ""));
            if (all.length <= 16) return "";
            byte[] iv = Arrays.copyOfRange(all, 0, 16);
            byte[] body = Arrays.copyOfRange(all, 16, all.length);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            return new String(cipher.doFinal(body), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "decrypt", e);
            return "";
        }
    }

    public static String decryptResponse(String data, String key) {
        return decrypt(data, key);
    }

    public static String decryptPayload(String data, String key) {
        return decrypt(data, key);
    }

    private static SecretKeySpec aesKey(String key) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
