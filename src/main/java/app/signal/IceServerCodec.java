package app.signal;

import android.util.Base64;

/**
 * Text form of binary signal data (key bundles, encrypted ICE server uris): Base64 without line
 * breaks, so it fits in one attribute of a message.
 */
public final class IceServerCodec {

    private IceServerCodec() {
    }

    public static String encode(byte[] data) {
        if (data == null) return null;
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) return null;
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
