package app.signal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.UntrustedIdentityException;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.SignalProtocolStore;

/**
 * Simple holder of encryption state
 */
public class SessionCrypto {
        private static final Charset UTF8 = StandardCharsets.UTF_8;

        private final PreKeyBundle preKeyBundle;
        private final SignalProtocolStore store;
        private final SignalProtocolAddress address;

        private SessionCipher cipher;
        private CipherMode lastMode;

        public SessionCrypto(SignalProtocolStore store, PreKeyBundle preKeyBundle, SignalProtocolAddress address) {
            this.store = store;
            this.preKeyBundle = preKeyBundle;
            this.address = address;
        }

        // Rebuilds the cipher whenever the mode changes
        private synchronized SessionCipher cipherFor(CipherMode mode) {
            // A repeated call in the same mode reuses the cipher; only a switch between encrypt
            // and decrypt rebuilds the cipher.
            if (mode == lastMode) {
                return cipher;
            }
            System.out.println("1111");
            SessionBuilder sessionBuilder = new SessionBuilder(store, address);

            // With a bundle, the first build processes it once and starts a new outgoing session;
            // without one, the cipher relies on a session already in the store.
            if (preKeyBundle != null && cipher == null)
                try {
                    sessionBuilder.process(preKeyBundle);
                } catch (InvalidKeyException | UntrustedIdentityException e) {
                    // Key and identity failures surface as unchecked exceptions from both encrypt
                    // and decrypt.
                    throw new RuntimeException(e);
                }

            cipher = new SessionCipher(store, address);
            lastMode = mode;

            return cipher;
        }

        public String decrypt(PreKeySignalMessage message) {
            SessionCipher cipher = cipherFor(CipherMode.DECRYPT);

            try {
                byte[] plain = cipher.decrypt(message);
                return new String(plain, UTF8);
            } catch (Exception e) {
                // Every decryption failure is wrapped as a RuntimeException, so callers cannot
                // tell the causes apart by checked type.
                throw new RuntimeException(e);
            }
        }

        public byte[] encrypt(String message) {
            SessionCipher cipher = cipherFor(CipherMode.ENCRYPT);

            CiphertextMessage ciphertextMessage = null;
            try {
                ciphertextMessage = cipher.encrypt(message.getBytes(UTF8));
            } catch (UntrustedIdentityException e) {
            }

            // If encryption threw UntrustedIdentityException, ciphertextMessage is still null here
            // and this line throws NullPointerException.
            return ciphertextMessage.serialize();
        }

        private enum CipherMode {
            ENCRYPT, DECRYPT
        }
    }
