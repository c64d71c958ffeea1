/*
 * Keeps libsignal protocol state in memory, and can flatten the local identity plus one pre key
 * and one signed pre key to bytes or rebuild a store from them. serialize loads both records by id
 * and writes a length-prefixed layout; fromBytes reads the same layout in the same order. The ids
 * are not part of the bytes, so fromBytes must be given the ids the records should live under,
 * normally those passed to serialize. Sessions and other stored state are not written.
 */
package app.signal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.impl.InMemorySignalProtocolStore;

public class SignalStore extends InMemorySignalProtocolStore {

    public SignalStore(IdentityKeyPair identityKeyPair, int registrationId) {
        super(identityKeyPair, registrationId);
    }

    public static SignalStore fromBytes(int preKeyId, int signedPrekeyId, byte[] serializedStore)
            throws IOException, InvalidKeyException{
        DataInputStream dataInputStream = null;
        try {

            dataInputStream = new DataInputStream(new ByteArrayInputStream(serializedStore));

            // The read order must match serialize: identity key pair, registration id as a raw
            // int, pre key record, then signed pre key record.
            byte[] identitySerialized = readLengthPrefixed(dataInputStream);

            int registrationId = dataInputStream.readInt();

            byte[] preKeySerialized = readLengthPrefixed(dataInputStream);

            byte[] signedPreKeySerialized = readLengthPrefixed(dataInputStream);

            // Malformed record bytes are rejected here by the libsignal parsers with IOException
            // or InvalidKeyException, before any store is built.
            IdentityKeyPair identityKeyPair = new IdentityKeyPair(identitySerialized);
            PreKeyRecord preKeyRecord = new PreKeyRecord(preKeySerialized);
            SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(signedPreKeySerialized);

            SignalStore signalStore = new SignalStore(identityKeyPair, registrationId);

            signalStore.storePreKey(preKeyId, preKeyRecord);
            signalStore.storeSignedPreKey(signedPrekeyId, signedPreKeyRecord);

            return signalStore;
        } catch (IOException | InvalidKeyException e) {
            throw e;
        } finally {
            if (dataInputStream != null) dataInputStream.close();
        }
    }

    private static byte[] readLengthPrefixed(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Rejects a negative length, or one longer than the unread bytes, before allocating; for
        // example, with 20 bytes left a length of 64 throws IOException.
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid field length: " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    public byte[] serialize(int preKeyId, int signedPrekeyId) throws InvalidKeyIdException, IOException {

        IdentityKeyPair identityKeyPair = this.getIdentityKeyPair();
        int registrationId = this.getLocalRegistrationId();
        // Both loads throw InvalidKeyIdException when nothing is stored under the given id, so
        // only ids stored earlier can be serialized, as PreKeyBundleGenerator does.
        PreKeyRecord preKeyRecord = this.loadPreKey(preKeyId);
        SignedPreKeyRecord signedPreKeyRecord = this.loadSignedPreKey(signedPrekeyId);

        byte[] identitySerialized     = identityKeyPair.serialize();
        byte[] preKeySerialized       = preKeyRecord.serialize();
        byte[] signedPreKeySerialized = signedPreKeyRecord.serialize();

        byte[] results;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream      = new DataOutputStream(byteArrayOutputStream);

            // Each record is preceded by its length as a 4-byte big-endian int so fromBytes knows
            // where it ends; the registration id needs no prefix because writeInt always writes 4
            // bytes.
            dataOutputStream.writeInt(identitySerialized.length);
            dataOutputStream.write(identitySerialized);

            dataOutputStream.writeInt(registrationId);

            dataOutputStream.writeInt(preKeySerialized.length);
            dataOutputStream.write(preKeySerialized);

            dataOutputStream.writeInt(signedPreKeySerialized.length);
            dataOutputStream.write(signedPreKeySerialized);

            results = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            if (byteArrayOutputStream != null) byteArrayOutputStream.close();
            if (dataOutputStream != null) dataOutputStream.close();
        }

        return results;
    }
}
