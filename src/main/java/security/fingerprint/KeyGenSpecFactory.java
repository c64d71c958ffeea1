package security.fingerprint;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Wraps construction of a keystore key spec so callers chain builder settings on the returned
 * object; the alias and purposes are passed through unchanged.
 */
public final class KeyGenSpecFactory {
    /**
     * @param keyAlias an alias for the key in the {@link java.security.KeyStore}
     * @param purposes set of purposes for which the key can be used. Possible values: {@link
     *         android.security.keystore.KeyProperties#PURPOSE_ENCRYPT KeyProperties#PURPOSE_ENCRYPT}, {@link
     *         android.security.keystore.KeyProperties#PURPOSE_DECRYPT KeyProperties#PURPOSE_DECRYPT}, {@link
     *         android.security.keystore.KeyProperties#PURPOSE_SIGN KeyProperties#PURPOSE_SIGN}, and {@link
     *         android.security.keystore.KeyProperties#PURPOSE_VERIFY KeyProperties#PURPOSE_VERIFY}.
     */
    public static KeyGenParameterSpec.Builder newBuilder(String keyAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keyAlias, purposes);
    }
}
