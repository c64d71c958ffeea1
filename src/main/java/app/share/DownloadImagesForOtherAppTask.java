/*
 * Turns feed images into content URIs that other apps can read: each bitmap is decoded or
 * downloaded in the background, written as a JPEG into the external cache directory, and exposed
 * through a FileProvider. An image-type message gives at most one URI, while other message types
 * give at most one URI per group attachment. The listener, set before execute, gets onCancelled
 * first and then onUrisPicked with the result, which is null when the early checks fail.
 */
package app.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.callback.UrisListener;
import app.chat.message.MediaAttachment;
import app.common.imageutil.ImageLoader;
import constants.MessageEnums;
import app.image.ImageCache;
import app.util3.AppUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadImagesForOtherAppTask extends AsyncTask<Void, Integer, ArrayList<Uri>> {

    private final String tag;

    private final WeakReference<ApplicationController> controllerRef;
    private final ArrayList<FeedContent.ImageContent> images;
    private UrisListener listener;

    public DownloadImagesForOtherAppTask(ApplicationController controller, ArrayList<FeedContent.ImageContent> images) {
        this.tag = "DownloadImagesForShareOtherAppTask";
        this.controllerRef = new WeakReference<>(controller);
        this.images = images;
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onCancelled();
        }
    }

    public void setListener(UrisListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... voids) {
        // This is the same early exit as the bitmap task: a collected controller, an empty image
        // list or unready data yields null rather than an empty list.
        if (!AppUtils.isReferenceAlive(controllerRef)
                || !AppUtils.isNotEmptyList(this.images)
                || !controllerRef.get().isDataReady()) {
            return null;
        }
        ArrayList<Uri> listResults = new ArrayList<>();
        for (FeedContent.ImageContent image : this.images) {
            if (image == null) {
                continue;
            }
            // An image-type message may use its local file, so true is passed; group attachments
            // pass false and are always downloaded from the URL.
            if (image.getMessageType() == MessageEnums.MessageType.image) {
                listResults.addAll(buildShareUris(
                        image.getFilePath(),
                        image.getImageUrl(controllerRef.get()),
                        true
                ));
            } else {
                if (image.getListGroupImage() != null && image.getListGroupImage().size() != 0) {
                    for (MediaAttachment mediaAttachment : image.getListGroupImage()) {
                        // The image's URL is overwritten with this attachment's media URL just
                        // before getImageUrl is read, so after the loop the image object holds the
                        // last attachment's URL.
                        image.setImgUrl(mediaAttachment.getMediaUrl());
                        listResults.addAll(buildShareUris(
                                mediaAttachment.getMediaUrl(),
                                image.getImageUrl(controllerRef.get()),
                                false
                        ));
                    }
                }
            }

        }
        return listResults;
    }

    @Override
    protected void onPostExecute(@Nullable ArrayList<Uri> keys) {
        if (this.listener != null) {
            this.listener.onUrisPicked(keys);
        }
    }

    /**
     * Returns a list of zero or one URI; it is empty when the bitmap could not be loaded or the
     * cache file was not written, and callers add it without checking.
     */
    private ArrayList<Uri> buildShareUris(String filePath,
                                          String urlImg,
                                          boolean isCanUseMessageUrl) {
        ArrayList<Uri> listUris = new ArrayList<>();
        Bitmap bitmap;
        // filePath is used only when it is non-empty and the caller allows it; otherwise urlImg is
        // downloaded.
        if (!TextUtils.isEmpty(filePath) && isCanUseMessageUrl) {
            bitmap = ImageLoader.decodeFileBitmap(filePath);
        } else {
            bitmap = ImageLoader.downloadBitmap(urlImg);
        }
        if (bitmap != null) {
            File file = ImageCache.saveBitmapToFile(
                    bitmap,
                    controllerRef.get().getExternalCacheDir() + "/cache_img_"
                            + System.currentTimeMillis() + ".jpg",
                    Bitmap.CompressFormat.JPEG);
            if (file != null && file.isFile()) {
                Uri uri = FileProvider.getUriForFile(controllerRef.get(), "com.jalrolix.mocha35.provider", file);
                listUris.add(uri);
            }
        }
        return listUris;
    }

}
