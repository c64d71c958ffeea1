/*
 * Wraps Glide to save a remote image into the app's image folder and to load images into views at
 * a fixed square size. downloadImage fetches the bitmap asynchronously, writes it as a JPEG under
 * a hashed file name and reports each outcome with a toast on the calling activity. loadImage uses
 * the fallback resource as its source when the URL is empty and the URL otherwise, with the same
 * request options in both cases. Both methods catch out-of-memory errors and exceptions thrown
 * while the Glide request is built and started, and only log them.
 */
package app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.imageutil.ImageLoader;
import app.helper.AppConstants;
import app.helper.FileUtils;
import app.image.ImageCache;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import app.security.PinHasher;

public class ImageBusiness extends ImageLoader {
    /**
     * download image
     *
     * @param url
     */
    public static void downloadImage(final BaseSlidingFragmentActivity activity, final String url) {
        // When the application data isn't ready the method returns without any toast, so the user
        // gets no feedback and nothing is requested.
        final ApplicationController applicationController = ApplicationController.getInstance();
        if (!applicationController.isDataReady()) {
            return;
        }
        LogHelper.logVerbose("ImageBusiness", "start download image: " + url);
        try {
            // The request is bound to the application context, not the activity, so its lifetime
            // follows the application. The surrounding try/catch only covers building and starting
            // the request; code in the target callbacks runs later and is outside it.
            Glide.with(applicationController).asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The prefix is added before hashing, so the hash input differs from
                            // the bare file name taken from the URL.
                            String fileName = FileUtils.getFileName(url);
                            fileName = "image_mocha_" + fileName;
                            String path = AppConstants.StoragePaths.imagePath;
                            File folder = new File(path);
                            // Creates the image folder on the first download so the later save has
                            // a directory to write into.
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            if (TextUtils.isEmpty(fileName)) {
                                fileName = String.valueOf(System.currentTimeMillis());
                            }
                            // The saved name is the hash of the prefixed name plus ".jpg"; dest
                            // and the path string below both use this name, so the existence check
                            // and the save refer to the same file.
                            fileName = PinHasher.hash(fileName) + ".jpg";
                            // saveBitmap takes a string path, so the path is kept in step with
                            // dest rather than derived from it.
                            path += "/" + fileName;
                            File dest = new File(folder, fileName);
                            // An existing file is never overwritten; the user only gets a toast
                            // saying it already exists.
                            if (dest.exists()) {
                                activity.showToastOnUi(R.string.file_exist);
                            } else {
                                // Only after a successful write is the file handed to the media
                                // scanner, so a failed save is never indexed and instead shows the
                                // generic error toast.
                                if (ImageCache.saveBitmap(resource, path, Bitmap.CompressFormat.JPEG)) {
                                    FileUtils.scanMediaFile(applicationController, dest);
                                    activity.showToastOnUi(R.string.sticker_download_done);
                                    LogHelper.logVerbose("ImageBusiness", "onResourceReady: T\u1ea3i th\u00e0nh c\u00f4ng path :" + path);
                                } else {
                                    LogHelper.logVerbose("ImageBusiness", "onResourceReady: T\u1ea3i th\u1ea5t b\u1ea1i");
                                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load is only logged; no toast is shown, so the user sees
                            // nothing on this path.
                            super.onLoadFailed(errorDrawable);
                            LogHelper.logDebug("ImageBusiness", "download Image onLoadFailed");
                        }
                    });

        } catch (OutOfMemoryError ex) {
            LogHelper.logError("ImageBusiness", ex);
        } catch (IllegalArgumentException ex) {
            LogHelper.logError("ImageBusiness", ex);
        } catch (Exception e) {
            LogHelper.logError("ImageBusiness", e);
        }
    }

    public static void loadImage(ImageView imageView, String url, int imgDefault) {
        // A null view makes the call a silent no-op.
        if (imageView == null) return;
        // With a null or empty URL the default resource itself is loaded through the same options,
        // so the view still ends up showing the placeholder.
        if (TextUtils.isEmpty(url)) {
            try {
                Context context = imageView.getContext();
                // The same pixel value is passed for both width and height, so every loaded image
                // is decoded to a square of this size.
                int size = AppUtils.dpToPx(90.0F);
                // dontTransform clears earlier transformations and centerCrop is applied after it,
                // so the crop still takes effect; the error resource covers failed loads, and
                // DiskCacheStrategy.NONE keeps the result out of Glide's disk cache.
                RequestOptions requestOptions = new RequestOptions().error(imgDefault)
                        .priority(Priority.HIGH)
                        .override(size, size).dontAnimate().dontTransform()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).clone();
                // asDrawable is used because the source here is an integer resource id rather than
                // a URL.
                Glide.with(context)
                        .asDrawable().load(imgDefault).apply(requestOptions).into(imageView);
            } catch (OutOfMemoryError ex) {
                LogHelper.logError("ImageBusiness", ex);
            } catch (IllegalArgumentException ex) {
                LogHelper.logError("ImageBusiness", ex);
            } catch (Exception e) {
                LogHelper.logError("ImageBusiness", e);
            }
        } else {
            try {
                Context context = imageView.getContext();
                int size = AppUtils.dpToPx(90.0F);
                RequestOptions requestOptions = new RequestOptions().error(imgDefault)
                        .priority(Priority.HIGH)
                        .override(size, size).dontAnimate().dontTransform()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).clone();
                Glide.with(context)
                        .load(url).apply(requestOptions).into(imageView);
            } catch (OutOfMemoryError ex) {
                LogHelper.logError("ImageBusiness", ex);
            } catch (IllegalArgumentException ex) {
                LogHelper.logError("ImageBusiness", ex);
            } catch (Exception e) {
                LogHelper.logError("ImageBusiness", e);
            }
        }
    }
}
