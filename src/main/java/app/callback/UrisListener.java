/*
 * Callback delivering picked URIs, or reporting that picking was cancelled.
 */
package app.callback;

import android.net.Uri;

import java.util.ArrayList;

public interface UrisListener {
    void onUrisPicked(ArrayList<Uri> uris);
    void onCancelled();
}
