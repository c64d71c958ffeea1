package app.payment;

import android.content.Context;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import app.util3.LogHelper;

/**
 * Seals the values put into payment page links and payment request bodies (msisdn, session id,
 * signed JSON) so that only the payment server reads them: RSA with the server's public key from
 * the config ("payment.rsa.public.key", Base64 X.509), the result in Base64. Without a key nothing
 * is produced ("").
 */
public class PaymentUrlSigner {
    private static final String TAG = "PaymentUrlSigner";
    private static final String KEY_CONFIG = "payment.rsa.public.key";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    // PKCS#1 v1.5 padding takes 11 bytes of each block
    private static final int PADDING_BYTES = 11;

    private static PaymentUrlSigner instance;

    private final ApplicationController application;
    private String loadedKeyText;
    private PublicKey publicKey;

    private PaymentUrlSigner(ApplicationController application) {
        this.application = application;
    }

    public static synchronized PaymentUrlSigner getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new PaymentUrlSigner(application);
        }
        return instance;
    }

    private synchronized PublicKey getPublicKey() {
        String keyText = application.getSettingsManager().getString(KEY_CONFIG);
        if (TextUtils.isEmpty(keyText)) return null;
        if (publicKey == null || !keyText.equals(loadedKeyText)) {
            try {
                byte[] der = Base64.getDecoder().decode(keyText.replaceAll("\\s", ""));
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
                loadedKeyText = keyText;
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "public key", e);
                publicKey = null;
            }
        }
        return publicKey;
    }

    /** Encrypts the data block by block with the server key; "" without a key or on failure. */
    public String sign(Context context, String data) {
        if (data == null) return "";
        PublicKey key = getPublicKey();
        if (key == null) return "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = cipher.getOutputSize(0) - PADDING_BYTES;
            if (blockSize <= 0) {
                blockSize = 245;
            }
            byte[] input = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < input.length; offset += blockSize) {
                int length = Math.min(blockSize, input.length - offset);
                out.write(cipher.doFinal(input, offset, length));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "sign", e);
            return "";
        }
    }

    /** The msisdn sealed for a payment page link. */
    public String encrypt(Context context, String value) {
        return sign(context, value);
    }
}
