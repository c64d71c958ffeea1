/*
 * Image storage helpers: an in-memory bitmap LRU cache sized from the device memory class, plus
 * static methods that build avatar, background and sticker paths and write bitmaps to disk as
 * compressed files. A single shared instance is obtained through getInstance; the instance methods
 * create timestamped files in the thumbnail cache folder supplied by ThumbsCacheDir and render a
 * View into a JPEG there. Saving methods delete any existing file at the path before writing and
 * log failures instead of throwing them.
 */
package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.helper.AppConstants;
import app.helper.FileUtils;
import app.helper.TimeUtils;
import app.util3.LogHelper;

public class ImageCache {
    private final static String TAG = "ImageCache";
    private static ImageCache instance;
    private CacheDir cacheDir = null;
    private LruCache<String, Bitmap> memoryCache = null;

    /**
     * Cache capacity is one twentieth of the app's memory class in bytes, in int arithmetic: a
     * memory class of 256 gives 256 * 1048576 / 20 = 13421772 bytes.
     */
    public ImageCache(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int mb = 1024 * 1024;
        int dropFactor = 20;
        int memoryClass = am.getMemoryClass();
        int cacheSize = mb * memoryClass / dropFactor;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry by its pixel byte size, so eviction works against the byte
                // budget above rather than an entry count.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    private void initCacheDir() {
        cacheDir = new ThumbsCacheDir();
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created; mkdirs
     * returns false for an existing folder too, so exists() is checked before giving up.
     */
    private File getStorageDir(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            initCacheDir();
            dir = cacheDir.getCacheDir();
            if ((dir != null) && !dir.mkdirs() && !dir.exists()) {
                return null;
            }
        } else {
            return null;
        }
        return dir;
    }

    /**
     * The name depends only on groupId, so saving a new avatar for the same group overwrites the
     * previous file; the .Avatar folder is created on first use.
     */
    public static String getAvatarPath(int groupId) {
        String fname = "avatar_group_" + groupId;
        String groupAvatarPath = AppConstants.StoragePaths.rootDir + "/.Avatar/";
        File f = new File(groupAvatarPath);
        if (!f.exists())
            f.mkdirs();
        String path = groupAvatarPath + fname + ".png";
        return path;
    }

    public static String getBackgroundPath(String owner) {
        // Appending the current time to the owner name gives each call a separate background file
        // instead of replacing the last one.
        String fname = owner + String.valueOf(TimeUtils.getCurrentTime());
        String userBackgroundPath = AppConstants.StoragePaths.rootDir + "/.Background/";
        File f = new File(userBackgroundPath);
        if (!f.exists())
            f.mkdirs();
        return userBackgroundPath + File.separator + "background_" + fname + ".jpg";
    }

    /**
     * Lazily creates one shared instance under the class lock; only the Context of the first call
     * is used to size the cache.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null)
            instance = new ImageCache(context);
        return instance;
    }

    /**
     * Writes at quality 70 and returns the File even when writing failed, so callers must check
     * the file itself; the result is null only if constructing the File throws.
     */
    public static File saveBitmapToFile(Bitmap croppedImage, String path, Bitmap.CompressFormat format) {
        LogHelper.logVerbose(TAG, "saveBitmapToPath " + path);
        File file = null;
        try {
            file = new File(path);
            if (file.exists())
                file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            croppedImage.compress(format, 70, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "saveBitmapToPath: ", e);
        }
        return file;
    }

    /**
     * Saves a JPEG into the sticker folder, then runs a media scan so the file appears in media
     * listings, and reports success or failure to the user as a toast on the UI thread.
     */
    public static void saveSticker(BaseSlidingFragmentActivity activty, String fname, Bitmap croppedImage, ApplicationController application) {
        try {
            File sticker = new File(AppConstants.StoragePaths.stickerDir);
            if (!sticker.exists()) {
                sticker.mkdirs();
            }
            String path = AppConstants.StoragePaths.stickerDir + "/" + fname;
            LogHelper.logVerbose(TAG, "saveBitmapToPath " + path);
            File file = new File(path);
            if (file.exists())
                file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            FileUtils.scanMediaFile(application, file);
            activty.showToastOnUi(R.string.sticker_download_done);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "saveBitmapToPath: ", e);
            activty.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Unlike saveBitmapToFile, reports the outcome: true only when open, compress, flush and close
     * all completed without an exception.
     */
    public static boolean saveBitmap(Bitmap croppedImage, String path, Bitmap.CompressFormat format) {
        LogHelper.logVerbose(TAG, "saveBitmapToPath " + path);
        boolean completed = false;
        try {
            File file = new File(path);
            if (file.exists())
                file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            croppedImage.compress(format, 70, fos);
            fos.flush();
            fos.close();
            completed = true;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "saveBitmapToPath: ", e);
        }
        return completed;
    }

    /**
     * Shows resultBitmap when present and falls back to work otherwise, cross-fading in with
     * center crop; disk caching is off because the source is an in-memory bitmap.
     */
    public static void loadImageInto(ApplicationController app, Bitmap resultBitmap, Bitmap work, ImageView imageView) {
        com.bumptech.glide.Glide.with(app).asBitmap().load(resultBitmap == null ? work : resultBitmap).transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(app.getCallManager().getPlaceholderDrawables()[6]).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(imageView);
    }

    public static void setImageAlpha(ImageView imageView, float alpha) {
        imageView.setAlpha(alpha);
    }

    /**
     * createTempFile adds its own unique digits after the timestamp prefix; if getStorageDir
     * returns null, Java places the file in the default temporary folder.
     */
    public File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, getStorageDir(context) /* directory */);

        return image;
    }

    /**
     * Renders the view into an RGB_565 bitmap of the given size, rotates it by the EXIF
     * orientation read at the target path, and writes a quality-72 JPEG into .cpthumbs. Returns
     * the path, or null when writing fails.
     */
    public String saveViewAsImage(View image, int imageSrcWidth, int imageSrcHeight) {
        String strings = new StringBuilder().append(AppConstants.StoragePaths.rootDir).append("/.cpthumbs").toString();
        String test = new StringBuilder().append("/image_mocha_").append(System.currentTimeMillis()).append(".jpg").toString();
        String path = new StringBuilder().append(strings).append(test).toString();
        Bitmap srcBitmap = Bitmap.createBitmap(imageSrcWidth, imageSrcHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(srcBitmap);
        image.draw(canvas);
        try {
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            LogHelper.logDebug("EXIF", "Exif: " + exifOrientation);
            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                LogHelper.logDebug("EXIF", "Exif: " + exifOrientation);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                LogHelper.logDebug("EXIF", "Exif: " + exifOrientation);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                LogHelper.logDebug("EXIF", "Exif: " + exifOrientation);
            }
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            boolean scaled = srcBitmap.compress(Bitmap.CompressFormat.JPEG, 72, outputStream);
            LogHelper.logDebug(TAG, "scaled = " + scaled + " height = " + srcBitmap.getHeight() + " width = " + srcBitmap.getWidth());
            outputStream.close();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            return null;
        } finally {
            // Recycled whether or not the write succeeded, so the bitmap must not be used after
            // this method.
            srcBitmap.recycle();
        }

        return path;
    }
}
