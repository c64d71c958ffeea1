/*
 * Callback delivering picked bitmaps, or reporting that picking was cancelled.
 */
package app.callback;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface ImagesListener {
    void onImagesPicked(ArrayList<Bitmap> bitmaps);
    void onCancelled();
}
