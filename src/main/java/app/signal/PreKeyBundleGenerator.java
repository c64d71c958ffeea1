/*
 * Creates a fresh local Signal identity and one pre key bundle for it. The constructor makes a new
 * store with a random identity key pair and registration id. It then generates a one-time pre key
 * and a signed pre key and signs the latter with the identity private key. The public halves form
 * the bundle, while the private records are saved in the store under the caller's ids.
 */
package app.signal;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;

public class PreKeyBundleGenerator {
        private final PreKeyBundle preKeyBundle;
        private final SignalStore store;
        private final SignalProtocolAddress address;

        public PreKeyBundleGenerator(int preKeyId, int signedPreKeyId, String number ) throws InvalidKeyException {
            this.address = new SignalProtocolAddress(number, 1);
            this.store = new SignalStore(KeyHelper.generateIdentityKeyPair(), KeyHelper.generateRegistrationId(false));

            IdentityKeyPair identityKeyPair = store.getIdentityKeyPair();
            int registrationId = store.getLocalRegistrationId();
            ECKeyPair unsignedPreKey = Curve.generateKeyPair();
            ECKeyPair signedPreKey = Curve.generateKeyPair();
            long timestamp = System.currentTimeMillis();
            // The signature covers the serialized signed pre key public key, so a peer holding the
            // bundle can check it against the bundle's identity key.
            byte[] signature = Curve.calculateSignature(identityKeyPair.getPrivateKey(), signedPreKey.getPublicKey().serialize());

            IdentityKey identityKey = identityKeyPair.getPublicKey();

            ECPublicKey unsignedPreKeyPublic = unsignedPreKey.getPublicKey();
            ECPublicKey signedPreKeyPublic = signedPreKey.getPublicKey();

            // The device id is fixed at 1, matching the address built above.
            this.preKeyBundle = new PreKeyBundle(registrationId, 1,
                    preKeyId, unsignedPreKeyPublic,
                    signedPreKeyId, signedPreKeyPublic,
                    signature, identityKey);

            PreKeyRecord preKeyRecord = new PreKeyRecord(preKeyBundle.getPreKeyId(), unsignedPreKey);
            SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(signedPreKeyId, timestamp, signedPreKey, signature);

            // Storing under the bundle's ids lets a session built from it find the private halves,
            // and lets SignalStore.serialize load them with these ids.
            store.storePreKey(preKeyId, preKeyRecord);
            store.storeSignedPreKey(signedPreKeyId, signedPreKeyRecord);
        };

        public PreKeyBundle getPreKeyBundle()           { return preKeyBundle; }

        public SignalStore getStore()             { return store;                }
    }
