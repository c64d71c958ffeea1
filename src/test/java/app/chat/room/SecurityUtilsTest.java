/*
 * Checks SecurityUtils' signing against a known HMAC-SHA1 value, and its decryption of a base64
 * payload made of a 16-byte IV followed by AES-CBC ciphertext.
 */
package app.chat.room;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Test
    public void requestsAreSignedWithHmacSha1OfTheKey() {
        // RFC 2202, HMAC-SHA1 test case 2
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=",
                SecurityUtils.sign(null, "what do ya want for nothing?", "Jefe"));
        // With an empty key, sign returns an empty string.
        assertEquals("", SecurityUtils.sign(null, "data", ""));
    }

    @Test
    public void encryptedResponsesOpenOnlyWithTheirKey() throws Exception {
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 7);
        // The AES-128 key is the first 16 bytes of the passphrase's SHA-256 hash; decrypt has to
        // derive it the same way for the first assertion to hold.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest("secret".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal("{\"code\":200}".getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + body.length];
        // Wire layout: the IV, then the ciphertext, all base64-encoded.
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(body, 0, all, 16, body.length);
        String wire = Base64.getEncoder().encodeToString(all);

        assertEquals("{\"code\":200}", SecurityUtils.decrypt(wire, "secret"));
        // A wrong passphrase gives an empty string, not an exception.
        assertEquals("", SecurityUtils.decrypt(wire, "other"));
        // Text that is not such a payload is returned as it is.
        assertEquals("{\"code\":500}", SecurityUtils.decrypt("{\"code\":500}", "secret"));
    }
}
