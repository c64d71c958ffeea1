/*
 * Turns a libsignal PreKeyBundle into a String and back, using a fixed binary layout that is then
 * passed through IceServerCodec. encode writes each field in order and decode reads them back in
 * the same order, so the two field lists must stay in step. Each byte field carries a 4-byte
 * length before its content, and readLengthPrefixed checks that length against the bytes left.
 */
package app.signal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.state.PreKeyBundle;

public class PreKeyBundleCodec {
        public static String encode(PreKeyBundle preKeyBundle) throws IOException {
            DataOutputStream dataOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream      = new DataOutputStream(byteArrayOutputStream);

                // Layout: registration id, device id and pre key id as 4-byte big-endian ints,
                // then the pre key public key, the signed pre key id, the signed pre key public
                // key, its signature and the identity key, each byte field length-prefixed; a
                // 33-byte key, for example, takes 37 bytes.
                dataOutputStream.writeInt(preKeyBundle.getRegistrationId());
                dataOutputStream.writeInt(preKeyBundle.getDeviceId());
                dataOutputStream.writeInt(preKeyBundle.getPreKeyId());

                byte[] preKeyPublicSerialized = preKeyBundle.getPreKey().serialize();
                dataOutputStream.writeInt(preKeyPublicSerialized.length);
                dataOutputStream.write(preKeyPublicSerialized);

                dataOutputStream.writeInt(preKeyBundle.getSignedPreKeyId());

                byte[] signedPreKeyPublicSerialized = preKeyBundle.getSignedPreKey().serialize();
                dataOutputStream.writeInt(signedPreKeyPublicSerialized.length);
                dataOutputStream.write(signedPreKeyPublicSerialized);

                byte[] signedPreKeySignature = preKeyBundle.getSignedPreKeySignature();
                dataOutputStream.writeInt(signedPreKeySignature.length);
                dataOutputStream.write(signedPreKeySignature);

                byte[] identityKeyPublicSerialized = preKeyBundle.getIdentityKey().serialize();
                dataOutputStream.writeInt(identityKeyPublicSerialized.length);
                dataOutputStream.write(identityKeyPublicSerialized);

                // The raw bytes go through IceServerCodec to produce the returned String, and
                // decode must undo that step first.
                return IceServerCodec.encode(byteArrayOutputStream.toByteArray());
            } catch (Exception e) {
                throw e;
            } finally {
                if (byteArrayOutputStream != null) byteArrayOutputStream.close();
                if (dataOutputStream != null) dataOutputStream.close();
            }
        }

        public static PreKeyBundle decode(String serialized) throws IOException, InvalidKeyException {
            DataInputStream dataInputStream = null;

            try {
                byte[] plaintext      = IceServerCodec.decode(serialized);
                dataInputStream       = new DataInputStream(new ByteArrayInputStream(plaintext));

                int registrationId    = dataInputStream.readInt();
                int deviceId          = dataInputStream.readInt();
                int preKeyId          = dataInputStream.readInt();

                // Fields are read in exactly the order encode wrote them; a truncated buffer ends
                // in an IOException from readInt or readLengthPrefixed.
                byte[] preKeyPublic   = readLengthPrefixed(dataInputStream);

                int signedPreKeyId    = dataInputStream.readInt();

                byte[] signedPreKey    = readLengthPrefixed(dataInputStream);

                byte[] signature       = readLengthPrefixed(dataInputStream);

                byte[] identityKey     = readLengthPrefixed(dataInputStream);

                // Keys are decoded from offset 0 of their arrays; bytes that are not a valid key
                // give InvalidKeyException.
                return new PreKeyBundle(registrationId, deviceId,
                        preKeyId, Curve.decodePoint(preKeyPublic, 0),
                        signedPreKeyId, Curve.decodePoint(signedPreKey, 0),
                        signature, new IdentityKey(identityKey, 0));

            } catch (IOException|InvalidKeyException e) {
                throw e;
            } finally {
                if (dataInputStream != null) dataInputStream.close();
            }
        }

        private static byte[] readLengthPrefixed(DataInputStream in) throws IOException {
            int length = in.readInt();
            // available() on a ByteArrayInputStream is the count of unread bytes, so a bad length
            // is rejected before allocating; with 40 bytes left, a length of 33 is read and a
            // length of 50 throws.
            if (length < 0 || length > in.available()) {
                throw new IOException("Invalid field length: " + length);
            }
            byte[] data = new byte[length];
            in.readFully(data);
            return data;
        }
    }
