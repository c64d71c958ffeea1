/*
 * Starts a fingerprint scan bound to an AES/CBC/PKCS7 cipher whose key lives in the Android
 * Keystore. startAuthentication checks the device first, then createKey generates a key under
 * "androidHive" that needs user authentication, initCipher loads that key into an encrypting
 * cipher, and authenticate hands the cipher to FingerprintManagerCompat. The keyStore, cipher and
 * cancellationSignal fields carry state between these steps, so createKey must run before
 * initCipher, and cancelAuthentication stops only the most recent scan.
 */
package security.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyProperties;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import app.util3.LogHelper;

public class FingerprintAuthHelper {
    private final static String TAG = "FingerprintAuthHelper";
    /**
     * Replaced on each started scan; null until the first one.
     */
    CancellationSignal cancellationSignal;
    private KeyStore keyStore;
    private Cipher cipher;

    public void startAuthentication(final Context context, final FingerprintManagerCompat.AuthenticationCallback authenticationCallback) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        // All four checks must pass: hardware, permission, an enrolled finger and a secure lock
        // screen; if any fails the method returns and the callback is never called.
        if (fingerprintManager.isHardwareDetected() && ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()) {
            createKey();
            // When the cipher cannot be initialised no scan starts and the callback is never
            // called.
            if (initCipher()) {
                cancellationSignal = new CancellationSignal();
                authenticate(context, fingerprintManager, new FingerprintManagerCompat.CryptoObject(cipher),
                        cancellationSignal, authenticationCallback);
            }
        }
    }

    public void cancelAuthentication() {
        try {
            if (cancellationSignal != null)
                cancellationSignal.cancel();
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs the keyStore set by createKey; if this is called first, keyStore is null and the
     * generic catch returns false.
     */
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A missing transformation is not recoverable here, so an unchecked exception leaves
            // startAuthentication.
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            // Must use the same alias as createKey; keys in this store take no password.
            SecretKey key = (SecretKey) keyStore.getKey("androidHive", null);
            // Because the key requires user authentication, the cipher becomes usable for
            // encryption only after a successful scan.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            LogHelper.logInfo(TAG, "Failed to init Cipher", e);
            return false;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Failed to init Cipher", e);
            return false;
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() {
        // Obtain a reference to a Key Store
        try {
            // A failure is only printed, leaving keyStore unchanged; on a first run it stays null
            // and the load below fails into the generic catch.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }


        try {
            keyStore.load(null);
            // Has no effect, since noop's body is empty.
            LegacyStubs.noop();

            // Block mode and padding must match the transformation in initCipher, or cipher.init
            // fails and initCipher returns false.
            keyGenerator.init(KeyGenSpecFactory.newBuilder("androidHive", KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
                | IOException e) {
            // Failures are only logged; startAuthentication still calls initCipher, which uses
            // whatever key the alias then holds.
            LogHelper.logInfo(TAG, "Failed to generateKey", e);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Failed to generateKey", e);
        }
    }

    public void authenticate(Context context, FingerprintManagerCompat fingerprintManager, FingerprintManagerCompat.CryptoObject cryptoObject,
            CancellationSignal cancellationSignal, FingerprintManagerCompat.AuthenticationCallback authenticationCallback) {
        // Rechecked because authenticate is public and may be called without startAuthentication's
        // checks; without the permission it returns silently.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {

            return;
        }
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, authenticationCallback, null);
    }
}
