package app.crypto;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util3.LogHelper;

/**
 * Encrypts request bodies for the backend with the session token: AES/CBC/PKCS5 with the first
 * 16 bytes of SHA-256(key) as the key and a random IV sent in front of the ciphertext, Base64 —
 * the form SecurityUtils.decrypt reads back.
 */
public class CryptoUtils {
    private static final String TAG = "CryptoUtils";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private CryptoUtils() {
    }

    /**
     * Returns "" when the data or key is missing or encryption fails.
     */
    public static String encrypt(String data, String key) {
        if (data == null || TextUtils.isEmpty(key)) return "";
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(body, 0, all, iv.length, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "encrypt", e);
            return "";
        }
    }
}
