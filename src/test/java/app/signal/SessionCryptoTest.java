/*
 * Checks that a message encrypted toward one side's pre-key bundle decrypts on that side as a
 * PreKeySignalMessage. The second test restores the receiving store from its serialised bytes
 * before decrypting.
 */
package app.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;

public class SessionCryptoTest {

    @Test
    public void messageEncryptedForAPreKeyBundleDecryptsOnTheOtherSide() throws Exception {
        // The two numeric arguments come back below in serialize and fromBytes, where the
        // generator's own pair 3, 4 is passed again.
        PreKeyBundleGenerator alice = new PreKeyBundleGenerator(1, 2, "alice");
        PreKeyBundleGenerator bob = new PreKeyBundleGenerator(3, 4, "bob");

        SessionCrypto sender = new SessionCrypto(alice.getStore(), bob.getPreKeyBundle(),
                new SignalProtocolAddress("bob", 1));
        byte[] wire = sender.encrypt("xin chào");
        // The wire bytes must differ from the plain UTF-8 text.
        assertNotEquals("xin chào", new String(wire, StandardCharsets.UTF_8));

        // The receiver passes null for the bundle and decrypts from the incoming pre-key message.
        SessionCrypto receiver = new SessionCrypto(bob.getStore(), null,
                new SignalProtocolAddress("alice", 1));
        assertEquals("xin chào", receiver.decrypt(new PreKeySignalMessage(wire)));
    }

    @Test
    public void storeSurvivesSerialisation() throws Exception {
        PreKeyBundleGenerator bob = new PreKeyBundleGenerator(3, 4, "bob");
        // The same pair 3, 4 that built the generator is given to both serialize and fromBytes.
        SignalStore restored = SignalStore.fromBytes(3, 4, bob.getStore().serialize(3, 4));

        PreKeyBundleGenerator alice = new PreKeyBundleGenerator(1, 2, "alice");
        byte[] wire = new SessionCrypto(alice.getStore(), bob.getPreKeyBundle(),
                new SignalProtocolAddress("bob", 1)).encrypt("hello");
        // Decrypting with the restored store shows it kept the keys the bundle was made from.
        SessionCrypto receiver = new SessionCrypto(restored, null, new SignalProtocolAddress("alice", 1));
        assertEquals("hello", receiver.decrypt(new PreKeySignalMessage(wire)));
    }
}
