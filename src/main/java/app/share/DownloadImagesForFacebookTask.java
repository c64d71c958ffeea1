/*
 * Loads the bitmaps of a list of feed images on a background thread and hands them to an
 * ImagesListener on the main thread. The listener gets onCancelled before the work starts and
 * onImagesPicked with the result afterwards, so setListener must be called before execute.
 */
package app.share;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.callback.ImagesListener;
import app.common.imageutil.ImageLoader;
import app.util3.AppUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadImagesForFacebookTask extends AsyncTask<Void, Integer, ArrayList<Bitmap>> {

    private final String tag;

    /**
     * Held weakly so the task does not keep the application controller alive; doInBackground
     * checks that it is still reachable before using it.
     */
    private final WeakReference<ApplicationController> controllerRef;
    private final ArrayList<FeedContent.ImageContent> images;
    private ImagesListener listener;

    public DownloadImagesForFacebookTask(ApplicationController controller, ArrayList<FeedContent.ImageContent> images) {
        this.tag = "DownloadImagesForShareFacebookTask";
        this.controllerRef = new WeakReference<>(controller);
        this.images = images;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onCancelled();
        }
    }

    public void setListener(ImagesListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(Void... voids) {
        // Null, not an empty list, is delivered when the controller was collected, the image list
        // is null or empty, or the controller reports its data is not ready.
        if (!AppUtils.isReferenceAlive(controllerRef)
                || !AppUtils.isNotEmptyList(images)
                || !controllerRef.get().isDataReady()) {
            return null;
        }
        String urlImg;
        ArrayList<Bitmap> listResults = new ArrayList<>();
        for (FeedContent.ImageContent image : images) {
            if (image == null) {
                continue;
            }
            Bitmap bitmap;
            // A local file path wins over the URL; the bitmap is downloaded only when the path is
            // empty.
            if (!TextUtils.isEmpty(image.getFilePath())) {
                bitmap = ImageLoader.decodeFileBitmap(image.getFilePath());
            } else {
                urlImg = image.getImageUrl(controllerRef.get());
                bitmap = ImageLoader.downloadBitmap(urlImg);
            }
            // Failed decodes and downloads are dropped, so three images with one null entry and
            // one failed load give a one-item list.
            if (bitmap != null) {
                listResults.add(bitmap);
            }
        }
        return listResults;
    }

    @Override
    protected void onPostExecute(@Nullable ArrayList<Bitmap> keys) {
        if (this.listener != null) {
            this.listener.onImagesPicked(keys);
        }
    }

}
