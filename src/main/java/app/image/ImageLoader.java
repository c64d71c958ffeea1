package app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import app.stickers.DefaultStickers;
import app.loader.GlideImageLoader;
import app.sticker.StickerFileUtils;
import app.util3.LogHelper;

import app.helper.DomainConfig;
import app.helper.AppConstants;

/**
 * One shared instance per process is kept in the static field. All size fields are pixels and are
 * fixed at construction, except the viewport, which applyStatusBarHeight may shrink once.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static ImageLoader instance;

    /**
     * Zero until applyStatusBarHeight finds the system dimension. computeViewportSize subtracts
     * it, so before that call the viewport spans the whole capped screen height.
     */
    private int statusBarHeight = 0;
    private final ApplicationController app;
    private final Resources resources;

    private RequestOptions defaultImageOptions;
    private RequestOptions photoOptions;
    private RequestOptions portraitOptions;
    private RequestOptions colorOptions;
    private RequestOptions mapOptions;
    private RequestOptions stickerOptions;
    private RequestOptions backgroundOptions;
    private RequestOptions noPlaceholderOptions;
    private RequestOptions videoOptions;
    private RequestOptions videoThumbnailOptions;
    private RequestOptions voiceStickerOptions;
    private RequestOptions liveWallpaperOptions;
    private RequestOptions onMediaOptions;
    private RequestOptions songDiscOptions;
    private RequestOptions onMediaContentOptions;
    /**
     * The pixel sizes below come from dimension resources or display metrics and are capped in
     * initDisplayMetrics at 700, 640, 370 or 1080x1920, depending on the field.
     */
    private int photoWidth;
    private int thumbnailSize;
    private int imageThumbnailMaxSize;
    private int holderThumbnailLocationHeight;
    private int voiceStickerSize;
    private int emoticonLargeSize;
    private int screenWidth;
    private int screenHeight;
    private int viewportWidth;
    private int viewportHeight;

    public HashMap<String, ArrayList<ImageProfile>> itemCache = new HashMap<>();

    /**
     * Longest decode side for loadBitmapSync and displayImageWithListener: three fifths of the
     * screen's short side, at most 700.
     */
    private int maxBitmapSize;

    /**
     * Always equal to maxBitmapSize; displayImageWithListener uses it as the override height.
     */
    private int bitmapSize;

    /**
     * The cast requires the app's Application to be an ApplicationController, otherwise
     * construction throws ClassCastException. Metrics are read first, then the options are built.
     */
    private ImageLoader(Context context) {
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = app.getResources();
        this.initDisplayMetrics();
        this.initRequestOptions();
    }

    /**
     * Synchronized so two threads cannot each create an instance. Only the first caller's context
     * is used; contexts passed to later calls are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Three cases. Collection -1 maps to a bundled asset, or to an empty string when no default
     * sticker has that id. A downloaded store item with an image path maps to that file.
     * Everything else maps to a computed path under the sticker folder.
     */
    private String getStickerUrl(int collectionId, int stickerId) {
        if (collectionId == -1) {
            StickerItem stickerItem = DefaultStickers.getDefaultSticker(stickerId);
            if (stickerItem != null) {
                return "file:///android_asset/" + stickerItem.getImagePath();
            } else {
                // The empty string tells displaySticker that no default sticker exists for this
                // id.
                return "";
            }
        }
        StickerItem stickerItem = app.getLocalStore()
                .getStickerItem(collectionId, stickerId);
        if (
                stickerItem != null
                        && stickerItem.isDownloaded()
                        && !TextUtils.isEmpty(stickerItem.getImagePath())
        ) {
            return "file://" + stickerItem.getImagePath();
        }
        return "file://" + AppConstants.StoragePaths.rootPath + "/.Sticker/" + collectionId + "/" + stickerId + ".png";
    }


    private String resolveImagePath(String url) {
        String baseUrl = url;
        if (TextUtils.isEmpty(baseUrl)) return null;
        if (baseUrl.startsWith("assets:")) {
            // replaceAll removes every occurrence of "assets:", not only the leading one.
            baseUrl =  "file:///android_asset/" + baseUrl.replaceAll("assets:", "");
        } else {
            if (new File("file://" + baseUrl).exists()) {
                baseUrl = "file://" + baseUrl;
            }
        }
        return baseUrl;
    }

    /**
     * The viewport is the capped screen minus the status bar. For example, a height of 1920 with a
     * 72 px status bar gives 1848; the width equals screenWidth.
     */
    private void computeViewportSize() {
        viewportHeight = (int) ((screenHeight - statusBarHeight) * 1.0);
        viewportWidth = (int) (screenWidth * 1.0);
    }

    /**
     * For example, a short side of 1080 gives 648, while 1440 gives 864, which is capped to 700.
     */
    private void computeMaxBitmapSize() {
        int size = app.getScreenShortSide() * 3 / 5;
        size = Math.min(size, 700);
        maxBitmapSize = size;
        bitmapSize = (int) (size * 1f);
    }

    /**
     * If the window service is missing, the metrics stay zero, so screenWidth and screenHeight end
     * up 0 and so does the viewport.
     */
    private void initDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            d.getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        voiceStickerSize = (int) resources.getDimension(R.dimen.voice_sticker_size);
        emoticonLargeSize = (int) resources.getDimension(R.dimen.emoticon_large_size);
        thumbnailSize = (int) resources.getDimension(R.dimen.image_thumbnail_size);
        photoWidth = (int) resources.getDimension(R.dimen.photo_width);
        imageThumbnailMaxSize = (int) resources.getDimension(R.dimen.image_thumbnail_size);
        holderThumbnailLocationHeight = (int) resources.getDimension(R.dimen.holder_thumbnail_location_height);

        // Caps bound decode sizes on large screens; for example, a 1440x3040 display is treated as
        // 1080x1920. thumbnailSize and imageThumbnailMaxSize read the same dimension but are
        // capped at 700 and 640.
        voiceStickerSize = Math.min(voiceStickerSize, 700);
        emoticonLargeSize = Math.min(emoticonLargeSize, 700);
        thumbnailSize = Math.min(thumbnailSize, 700);
        photoWidth = Math.min(photoWidth, 700);
        screenWidth = Math.min(screenWidth,1080);
        screenHeight = Math.min(screenHeight,1920);
        imageThumbnailMaxSize = Math.min(imageThumbnailMaxSize,640);
        holderThumbnailLocationHeight = Math.min(holderThumbnailLocationHeight,370);
        // Must run after the caps, because both helpers read the capped values.
        computeViewportSize();
        computeMaxBitmapSize();
    }

    /**
     * Each options object that has a placeholder uses the same drawable or color for errors, so a
     * failed load keeps showing the placeholder. The objects differ in that image, in centerCrop
     * versus fitCenter, and in whether the disk cache is AUTOMATIC or NONE.
     */
    private void initRequestOptions() {
        defaultImageOptions = new RequestOptions()
                .placeholder(R.drawable.ic_images_default)
                .error(R.drawable.ic_images_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // NONE means nothing is written to disk, so a memory-cache miss fetches and decodes the
        // source again.
        photoOptions = new RequestOptions()
                .placeholder(R.drawable.ic_images_default)
                .error(R.drawable.ic_images_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);
        // Portrait Options
        portraitOptions = new RequestOptions()
                .placeholder(R.drawable.ic_images_defaul_portrait)
                .error(R.drawable.ic_images_defaul_portrait)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);
        // Color Options
        colorOptions = new RequestOptions()
                .placeholder(R.color.bg_guest_book_item)
                .error(R.color.bg_guest_book_item)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        mapOptions = new RequestOptions()
                .placeholder(R.drawable.ic_thumbnail_maps_default)
                .error(R.drawable.ic_thumbnail_maps_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // No placeholder or error image, so the view keeps what it showed until the background
        // arrives. displayThreadBackground supplies its own fallback on failure.
        backgroundOptions = new RequestOptions()
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // fitCenter rather than centerCrop, so the whole sticker stays visible. The AUTOMATIC disk
        // cache lets Glide keep remote sticker data on disk.
        stickerOptions = new RequestOptions()
                .placeholder(R.drawable.ic_sticker_default)
                .error(R.drawable.ic_sticker_default)
                .dontAnimate()
                .dontTransform()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // No placeholder and no scale type: displayImageWithPlaceholder shows its placeholder
        // itself through its load callback.
        noPlaceholderOptions = new RequestOptions()
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        videoOptions = new RequestOptions()
                .placeholder(R.drawable.ic_videos_default)
                .error(R.drawable.ic_videos_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        videoThumbnailOptions = new RequestOptions()
                .placeholder(R.drawable.ic_videos_default)
                .error(R.drawable.ic_videos_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        voiceStickerOptions = new RequestOptions()
                .placeholder(R.drawable.ic_voice_sticker)
                .error(R.drawable.ic_voice_sticker)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);


        liveWallpaperOptions = new RequestOptions()
                .placeholder(R.drawable.ic_lw_default)
                .error(R.drawable.ic_lw_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);


        onMediaOptions = new RequestOptions()
                .placeholder(R.color.bg_onmedia_content_item)
                .error(R.color.bg_onmedia_content_item)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);


        songDiscOptions = new RequestOptions()
                .placeholder(R.drawable.bg_song_disc)
                .error(R.drawable.bg_song_disc)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        onMediaContentOptions = new RequestOptions()
                .placeholder(R.color.bg_onmedia_content_item)
                .error(R.color.bg_onmedia_content_item)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);
    }

    /**
     * Glide requires clearMemory on the main thread, which is why the public variants post these
     * calls through a main-looper Handler.
     */
    private static void clearMemoryCache() {
        Glide.get(ApplicationController.getInstance()).clearMemory();
    }

    private static void clearMemoryCacheOnThread() {
        Glide.get(ApplicationController.getInstance()).clearMemory();
    }

    /**
     * Fetches the sticker bitmap from the path StickerFileUtils builds, writes it as <itemId>.png
     * in the collection's sticker directory, then reloads the view from getStickerUrl. It returns
     * at once when no path can be built and does nothing when the download fails.
     */
    private void cacheStickerImage(final ImageView view, final int collectionId, final int itemId) {
        String stickerItemUrl = StickerFileUtils.getStickerImagePath(app, collectionId, itemId);
        LogHelper.logDebug(TAG, "stickerItemUrl: " + stickerItemUrl);
        if (TextUtils.isEmpty(stickerItemUrl)) {
            return;
        }

        GlideImageLoader.ImageLoadListener imageLoadListener = new GlideImageLoader.ImageLoadListener() {

            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                try {
                    if (bitmap != null) {
                        FileOutputStream outputStream = null;
                        try {
                            File dir = StickerFileUtils.getStickerDir(collectionId);
                            File f = new File(dir + "/" + itemId + ".png");
                            outputStream = new FileOutputStream(f);
                            // PNG is lossless, so Bitmap.compress ignores the quality value 80.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
                            if (view != null) {
                                // view may be null; the file is still written and only the reload
                                // is skipped. The reload uses plain into() with no callback, so a
                                // second failure does not start another download.
                                RequestOptions options = stickerOptions.clone().override(voiceStickerSize, voiceStickerSize);
                                Glide.with(ApplicationController.getInstance())
                                        .load(getStickerUrl(collectionId, itemId))
                                        .apply(options)
                                        .into(view);
                            }
                        } catch (Exception e) {
                            LogHelper.logInfo(TAG, "Exception", e);
                        } finally {
                            if (outputStream != null) {
                                // close() can throw IOException, which the outer catch logs;
                                // errors while writing are logged by the inner catch.
                                outputStream.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            }

            @Override
            public void onLoadFailed(String message, GlideException e) {

            }
        };
        GlideImageLoader imageLoader = new GlideImageLoader(imageLoadListener);
        imageLoader.loadBitmap(stickerItemUrl, stickerOptions);
    }

    /**
     * Loads straight from the StickerFileUtils path, without the local-store lookup or the failure
     * fallback that displaySticker uses.
     */
    public void displayStickerFromNetwork(final ImageView view, final int collectionId, final int itemId) {
        String stickerPath = StickerFileUtils.getStickerImagePath(app, collectionId, itemId);
        LogHelper.logVerbose(TAG, "displayStickerOnNetwork collectionId " + collectionId + " itemId " + itemId + " stickerPath " + stickerPath);
        RequestOptions options = stickerOptions.clone().override(voiceStickerSize, voiceStickerSize);
        Glide.with(ApplicationController.getInstance())
                .load(stickerPath)
                .apply(options)
                .into(view);
    }

    /**
     * fileContent passes through resolveImagePath, so an empty value loads null and Glide shows
     * the error drawable.
     */
    public void displayThumbnail(String fileContent, ImageView view) {
        String resolved = resolveImagePath(fileContent);
        RequestOptions options = defaultImageOptions.override(photoWidth, photoWidth);
        Glide.with(ApplicationController.getInstance())
                .load(resolved)
                .apply(options)
                .into(view);
    }

    /**
     * Takes no location data; the same bundled map drawable is shown on every call.
     */
    public void displayMapThumbnail(ImageView view) {
        Glide.with(ApplicationController.getInstance())
                .load(R.drawable.ic_thumb_map)
                .apply(mapOptions)
                .into(view);
    }

    /**
     * Decoded into a thumbnailSize square of at most 700 px, with no disk caching.
     */
    public void displayPhoto(String imageUrl, ImageView attachImageView) {
        RequestOptions options = photoOptions.override(thumbnailSize, thumbnailSize);
        Glide.with(ApplicationController.getInstance())
                .load(imageUrl)
                .apply(options)
                .into(attachImageView);
    }

    /**
     * Uses the AUTOMATIC disk cache of videoOptions with a photoWidth square.
     */
    public void displayVideoThumbnail(String videoUrl, ImageView view) {
        RequestOptions option = videoOptions.override(photoWidth, photoWidth);
        Glide.with(ApplicationController.getInstance())
                .load(videoUrl)
                .apply(option)
                .into(view);
    }

    /**
     * The bitmap goes to loadListener instead of a view. The size is the viewport, which shrinks
     * once applyStatusBarHeight has run.
     */
    public void loadThreadBackground(String fileContent, GlideImageLoader.ImageLoadListener loadListener) {
        LogHelper.logDebug(TAG, "displayBackgroundOfThreadDetail: " + fileContent);
        String resolved = resolveImagePath(fileContent);
        RequestOptions backgroundSizedOption = backgroundOptions.override(viewportWidth, viewportHeight);
        GlideImageLoader imageLoader = new GlideImageLoader(loadListener);
        imageLoader.loadBitmap(resolved, backgroundSizedOption);
    }

    /**
     * Blocks the calling thread until Glide finishes, so it belongs off the main thread. Returns
     * null on ExecutionException or InterruptedException.
     */
    public Bitmap loadBitmapSync(String fileCache) {
        try {
            return Glide.with(app)
                    .asBitmap()
                    .load(fileCache)
                    .submit(maxBitmapSize, maxBitmapSize)
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * size is used for both sides, giving a square decode.
     */
    public void displayOnMediaImageSquare(ImageView holderIcon, String feedBackground, int size) {
        RequestOptions option = onMediaOptions.override(size, size);
        Glide.with(ApplicationController.getInstance())
                .load(feedBackground)
                .apply(option)
                .into(holderIcon);
    }

    /**
     * Looks up the dimension only while the height is still 0, and recomputes the viewport only
     * when the lookup finds it. After the first success, later calls do nothing.
     */
    public void applyStatusBarHeight(Resources resources) {
        if (statusBarHeight == 0) {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
                computeViewportSize();
            }
        }
    }

    /**
     * Clones onMediaContentOptions so the caller's width and height apply only to this request.
     */
    public void displayContentImageSized(ImageView iconView, String imageUrl, int width, int height) {
        RequestOptions option = onMediaContentOptions.clone().override(width, height);
        Glide.with(ApplicationController.getInstance())
                .load(imageUrl)
                .apply(option)
                .into(iconView);
    }

    /**
     * No override, so Glide sizes the image from the view.
     */
    public void displayContentImage(ImageView iconImage, String imageUrl) {
        Glide.with(ApplicationController.getInstance())
                .load(imageUrl)
                .apply(onMediaContentOptions)
                .into(iconImage);
    }

    /**
     * Same options as the square variant, but width and height are set independently.
     */
    public void displayOnMediaImageSized(ImageView holderIcon, String feedBackground, int width, int height) {
        RequestOptions option = onMediaOptions.override(width, height);
        Glide.with(ApplicationController.getInstance())
                .load(feedBackground)
                .apply(option)
                .into(holderIcon);
    }

    /**
     * The disc background drawable serves as both placeholder and error image.
     */
    public void displaySongDisc(ImageView imageView, String imageUrl, int width, int height) {
        RequestOptions option = songDiscOptions.override(width, height);
        Glide.with(ApplicationController.getInstance())
                .load(imageUrl)
                .apply(option)
                .into(imageView);
    }

    /**
     * Glide.with(activity) ties the request to that activity's lifecycle; the other methods here
     * bind to the application instead.
     */
    public void displayImageWithActivity(FragmentActivity activity, String imageUrl, ImageView imageView) {
        RequestOptions option = defaultImageOptions.override(photoWidth, photoWidth);
        Glide.with(activity)
                .load(imageUrl)
                .apply(option)
                .into(imageView);
    }

    /**
     * Cancels any pending request for the view and frees its resources, for example before a
     * recycled view is reused.
     */
    public void cancelImage(ImageView imageView) {
        Glide.with(app).clear(imageView);
    }

    /**
     * Posts the clear to the main thread. The albumId argument of the ById variant does not
     * narrow what is cleared.
     */
    public void clearMemoryCacheAsync() {
        new Handler(Looper.getMainLooper()).post(() -> clearMemoryCache());
    }

    public void clearMemoryCacheAsyncById(int albumId) {
        new Handler(Looper.getMainLooper()).post(() -> clearMemoryCacheOnThread());
    }

    /**
     * Chooses a background source, resolves it, and loads it sized to the area below the status
     * and action bars. On failure it falls back to the bundled white background.
     */
    @TargetApi(16)
    public void displayThreadBackground(String fileName, final ImageView view) {
        // fileName may be a local file, an http(s) url or an "assets:" path

        if (TextUtils.isEmpty(fileName)) {
            // An empty argument falls back to the saved background setting, and a null or "-"
            // setting falls back to the bundled default.
            fileName = app.getSettingsManager().getBackgroundPath();
            if (fileName == null || "-".equals(fileName)) {
                fileName = "assets:bgfull/bg_default_white.jpg";
            }
        }
        LogHelper.logDebug(TAG, "displayBackgroundOfThreadDetail: " + fileName);
        String resolved;
        if (fileName.startsWith("http:") || fileName.startsWith("https:")) {
            resolved = fileName;
        } else {
            resolved = resolveImagePath(fileName);
        }
        // For example, a long side of 2340, a 72 px status bar and a 168 px action bar give 2100
        // px.
        int height = app.getScreenLongSide() -
                app.getStatusBarHeight() - resources.getDimensionPixelSize(R.dimen.action_bar_height);
        LogHelper.logDebug(TAG, "displayBackgroundOfThreadDetail - height: " + height);

        // The width is the screen's short side as the app reports it, not the capped screenWidth.
        RequestOptions requestOptions = backgroundOptions.override(app.getScreenShortSide(), height);
        new GlideImageLoader(view, new GlideImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed(GlideException e) {
                // new Handler() binds to the looper of the thread running this callback, so
                // showDefault runs there after the current callback returns.
                new Handler().post(()-> showDefault(requestOptions, view));
            }

            @Override
            public void onLoadSuccess() {

            }

            // Reuses the same sized options so the default fills the same area. This load has no
            // callback, so its failure does not trigger another fallback.
            private void showDefault(RequestOptions requestOptions, ImageView view) {
                String defaultBackground = "assets:bgfull/bg_default_white.jpg";
                String imagePath = resolveImagePath(defaultBackground);
                Glide.with(ApplicationController.getInstance())
                        .load(imagePath)
                        .apply(requestOptions)
                        .into(view);
            }

        }).loadImage(resolved, requestOptions);
    }

    /**
     * Passes isScreenSize as false, so both reachable branches decode at thumbnailSize.
     */
    public void displayImage(String filePath, ImageView imageView, boolean showNormalSize) {
        displayImageWithOptions(filePath, imageView, showNormalSize, false);
    }

    /**
     * showNormalSize takes priority and uses videoThumbnailOptions at thumbnailSize. Otherwise
     * photoOptions is used, at the capped screen size when isScreenSize is set and at
     * thumbnailSize when it is not.
     */
    public void displayImageWithOptions(String filePath, ImageView imageView, boolean showNormalSize, boolean isScreenSize) {
        // neu file da co tren may thi hien thi tu cache
        if (!TextUtils.isEmpty(filePath) && new File("file://" + filePath).exists()) {
            filePath = "file://" + filePath;
        }
        if (showNormalSize) {
            RequestOptions options = videoThumbnailOptions.override(thumbnailSize, thumbnailSize);
            Glide.with(ApplicationController.getInstance())
                    .load(filePath)
                    .apply(options)
                    .into(imageView);
        } else {
            if (isScreenSize) {
                RequestOptions options = photoOptions.override(screenWidth, screenHeight);
                Glide.with(ApplicationController.getInstance())
                        .load(filePath)
                        .apply(options)
                        .into(imageView);
            } else {
                RequestOptions options = photoOptions.override(thumbnailSize, thumbnailSize);
                Glide.with(ApplicationController.getInstance())
                        .load(filePath)
                        .apply(options)
                        .into(imageView);
            }
        }
    }

    /**
     * A square of the capped screen width, for example 1080x1080.
     */
    public void displayPhotoFullWidth(ImageView imageViewIcon, String imageUrl) {
        RequestOptions options = photoOptions.override(screenWidth, screenWidth);
        Glide.with(ApplicationController.getInstance())
                .load(imageUrl)
                .apply(options)
                .into(imageViewIcon);
    }

    /**
     * stickerPath is appended directly to the file domain from DomainConfig, with no separator
     * added between them.
     */
    public void displayGifSticker(ImageView view, String stickerPath) {
        String url = DomainConfig.getInstance(app).getFileDomainV1() + stickerPath;
        LogHelper.logVerbose(TAG, "URL GIF sticker: " + url );
        RequestOptions stickerOptions = this.stickerOptions.clone().override(voiceStickerSize, voiceStickerSize);
        Glide.with(ApplicationController.getInstance())
                .load(url)
                .apply(stickerOptions)
                .into(view);
    }

    public void displayLocalSticker(ImageView view, String stickerPath) {
        String url = stickerPath;
        if (!TextUtils.isEmpty(url) && new File("file://" + url).exists()) {
            url = "file://" + url;
        }
        RequestOptions stickerOptions = this.stickerOptions.clone().override(voiceStickerSize, voiceStickerSize);
        Glide.with(ApplicationController.getInstance())
                .load(url)
                .apply(stickerOptions)
                .into(view);
    }

    /**
     * Decodes at maxBitmapSize in both dimensions, since bitmapSize equals it. The caller's
     * callback receives the start, success and failure events.
     */
    public void displayImageWithListener(ImageView view, String imageUrl, GlideImageLoader.ImageLoadCallback loadCallback) {
        RequestOptions options = portraitOptions.override(maxBitmapSize, bitmapSize);
        GlideImageLoader imageLoader = new GlideImageLoader(view, loadCallback);
        imageLoader.loadImage(imageUrl, options);
    }

    public void displayImageWithPlaceholder(String imageUrl,
                                            final ImageView imageView,
                                            @DrawableRes int resourceId) {
        if (TextUtils.isEmpty(imageUrl)) {
            // For an empty URL, shows the placeholder and clears any earlier request so it cannot
            // later land on this view.
            imageView.setImageResource(resourceId);
            Glide.with(app).clear(imageView);
        } else {
            GlideImageLoader imageLoader = new GlideImageLoader(imageView, new GlideImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadStarted() {
                    // noPlaceholderOptions sets no placeholder, so the callback shows resourceId
                    // itself while loading and again after a failure.
                    imageView.setImageResource(resourceId);
                }

                @Override
                public void onLoadFailed(GlideException e) {
                    imageView.setImageResource(resourceId);
                }

                @Override
                public void onLoadSuccess() {

                }
            });
            imageLoader.loadImage(imageUrl, noPlaceholderOptions);
        }
    }

    /**
     * Fresh options with only an override: no placeholder, no error image, and Glide's default
     * caching.
     */
    public void displayAspectImage(AspectImageView view, String fileUrl, int width, int height) {
        Glide.with(ApplicationController.getInstance())
                .load(fileUrl)
                .apply(new RequestOptions().override(width, height))
                .into(view);
    }

    /**
     * The given uri is first mapped by DefaultStickers.getAssetUri. The decode size is
     * emoticonLargeSize, at most 700.
     */
    public void displayStickerUri(ImageView imageViewIcon, String uri) {
        String assetsUri = DefaultStickers.getAssetUri(uri);
        RequestOptions options = stickerOptions.clone().override(emoticonLargeSize, emoticonLargeSize);
        Glide.with(ApplicationController.getInstance())
                .load(Uri.parse(assetsUri))
                .apply(options)
                .into(imageViewIcon);
    }

    /** The image at url into view, showing placeholderRes while loading and when it fails. */
    public void loadImage(String url, ImageView view, int placeholderRes) {
        Glide.with(ApplicationController.getInstance())
                .load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes))
                .into(view);
    }

    /**
     * No override, so Glide sizes the cover from the view.
     */
    public void displayLiveWallpaper(ImageView mImageCover, String url) {
        Glide.with(ApplicationController.getInstance())
                .load(url)
                .apply(liveWallpaperOptions)
                .into(mImageCover);
    }

    /**
     * Resolves the path with getStickerUrl and loads it with a callback. A failure hands over to
     * cacheStickerImage, which downloads and writes the file and then reloads the view.
     */
    public void displaySticker(final ImageView view,
                               final int collectionId,
                               final int itemId) {
        String stickerPath = getStickerUrl(collectionId, itemId);
        LogHelper.logVerbose(TAG, "displayStickerImage collectionId " + collectionId + " itemId " + itemId +
                " stickerPath " + stickerPath);
        // The path is empty only for collection -1 with no default sticker of that id; that case
        // goes to the network loader instead.
        if (TextUtils.isEmpty(stickerPath)) {
            displayStickerFromNetwork(view, collectionId, itemId + 1);
        } else {
            RequestOptions option = stickerOptions.clone().override(voiceStickerSize, voiceStickerSize);
            GlideImageLoader imageLoader = new GlideImageLoader(view, new GlideImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadStarted() {
                    
                }

                @Override
                public void onLoadFailed(GlideException e) {
                    // load file lai tren server va cache vao local
                    cacheStickerImage(view, collectionId, itemId);
                }

                @Override
                public void onLoadSuccess() {

                }
            });
            imageLoader.loadImage(stickerPath, option);
        }
    }

    public void displayMediaItem(ImageView imageViewIcon, StickerItem stickerItem) {
        String url = stickerItem.getImagePath();
        if (!TextUtils.isEmpty(url) && new File("file://" + url).exists()) {
            url = "file://" + url;
        }
        RequestOptions options = stickerOptions.clone().override(voiceStickerSize, voiceStickerSize);
        Glide.with(ApplicationController.getInstance())
                .load(url)
                .apply(options)
                .into(imageViewIcon);
    }

    /**
     * voiceStickerOptions has no override, so the icon is sized from the view.
     */
    public void displayVoiceSticker(ImageView icHd, String voiceStickerIcon) {
        Glide.with(ApplicationController.getInstance())
                .load(voiceStickerIcon)
                .apply(voiceStickerOptions)
                .into(icHd);
    }

    /**
     * stickerOptions keeps fitCenter, so the thumbnail fits inside a thumbnailSize square instead
     * of being cropped.
     */
    public void displayImageThumbnail(ImageView imageView, String thumbImagePath) {
        RequestOptions requestOption = stickerOptions.clone().override(thumbnailSize, thumbnailSize);
        Glide.with(ApplicationController.getInstance())
                .load(thumbImagePath)
                .apply(requestOption)
                .into(imageView);
    }
}
