package app.crypto;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.jalrolix.mocha.app.ApplicationController;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 cipher. The shared instance keeps message text encrypted in the database with a
 * random key made on first use and kept in the preferences; each text gets its own IV, written in
 * front of the ciphertext, Base64. An instance built with a key and an IV (backups) encrypts
 * whole files with them.
 */
public class CipherDecryptor {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String PREF_DB_KEY = "PREF_MESSAGE_CONTENT_KEY";

    private static CipherDecryptor instance;

    private final SecretKeySpec keySpec;
    private final byte[] iv;

    public static synchronized CipherDecryptor getInstance(ApplicationController app) {
        if (instance == null) {
            SharedPreferences prefs = app.getPreferences();
            String stored = prefs.getString(PREF_DB_KEY, null);
            byte[] key;
            if (TextUtils.isEmpty(stored)) {
                key = new byte[32];
                new SecureRandom().nextBytes(key);
                prefs.edit().putString(PREF_DB_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
            } else {
                key = Base64.decode(stored, Base64.NO_WRAP);
            }
            instance = new CipherDecryptor(key, null);
        }
        return instance;
    }

    private CipherDecryptor(byte[] key, byte[] iv) {
        this.keySpec = new SecretKeySpec(key, "AES");
        this.iv = iv;
    }

    /**
     * The key and IV of a backup as the server gives them: Base64 of an AES key (16, 24 or 32
     * bytes) and of a 16-byte IV; any other text is hashed (SHA-256) to the key or the IV.
     */
    public CipherDecryptor(String key, String iv) {
        this(toBytes(key, true), toBytes(iv, false));
    }

    private static byte[] toBytes(String value, boolean isKey) {
        String text = value == null ? "" : value;
        try {
            byte[] raw = Base64.decode(text, Base64.DEFAULT);
            if (isKey ? (raw.length == 16 || raw.length == 24 || raw.length == 32) : raw.length == 16) {
                return raw;
            }
        } catch (IllegalArgumentException e) {
            // not Base64: hashed below
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return isKey ? hash : Arrays.copyOf(hash, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text to store: "" stays "", null stays null. */
    public String encrypt(String text) {
        if (TextUtils.isEmpty(text)) return text;
        try {
            byte[] ivBytes = new byte[16];
            new SecureRandom().nextBytes(ivBytes);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[ivBytes.length + body.length];
            System.arraycopy(ivBytes, 0, all, 0, ivBytes.length);
            System.arraycopy(body, 0, all, ivBytes.length, body.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored text back. Throws when it is not text this cipher wrote (for example a row
     * written before encryption was on), so callers can keep the stored value.
     */
    public String decrypt(String stored) throws GeneralSecurityException {
        if (TextUtils.isEmpty(stored)) return stored;
        byte[] all;
        try {
            all = Base64.decode(stored, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not encrypted", e);
        }
        if (all.length <= 16) {
            throw new GeneralSecurityException("not encrypted");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(all, 0, 16));
        byte[] body = cipher.doFinal(all, 16, all.length - 16);
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A whole backup file back, with the key and IV it was written with. */
    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** A whole file with the backup key and IV. */
    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
