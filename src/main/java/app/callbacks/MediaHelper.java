/*
 * Static media helper taking a MediaPickListener and the picked Uri.
 */
package app.callbacks;

import android.net.Uri;

public final class MediaHelper {

    public static void sendMedia(MediaPickListener listener, Uri uri) {
    }
}
