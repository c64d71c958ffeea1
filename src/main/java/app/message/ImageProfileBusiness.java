/*
 * Loads profile and cover images into ImageViews and keeps an in-memory list of uploaded profile
 * images in step with ImageProfileDao. init must run first: it gets the DAO, builds the three
 * Glide option sets that every display method uses, loads the list and current profile from the
 * database, and reads the size limit from settings. Images of type 1 take the cover path with
 * coverOptions, and all others use avatarOptions sized to a square. When displayImageProfile has
 * no usable local file it downloads the image. With isSaveDB it then writes the file, stores the
 * path and time on the profile, and updates it in the database and the list, so later calls load
 * from disk.
 */
package app.message;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import app.database.ImageProfileDao;
import app.helper.AppConstants;
import app.image.ImageCache;
import app.imageloader.ImageLoader;
import app.util3.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;


public class ImageProfileBusiness {

    private static final String TAG = "ImageProfileBusiness";
    private final ApplicationController appController;
    /**
     * Profiles held in memory, newest at index 0 because single inserts go to the front;
     * loadAllImageProfile and deleteAllImageProfile replace the whole list.
     */
    private ArrayList<ImageProfile> imageProfiles = new ArrayList<>();
    /**
     * Last profile image read back from the DAO; null until loadAllImageProfile or
     * saveCurrentImageProfile finds one, and getCurrentImageProfile substitutes a type-1
     * placeholder while it is null.
     */
    private ImageProfile currentImageProfile;
    /**
     * Null until init runs; every insert, update, delete and load call goes through it.
     */
    private ImageProfileDao imageProfileDb;
    /**
     * The three option sets are null until init calls initOptions, so the display methods depend
     * on init having run.
     */
    private RequestOptions avatarOptions;
    private RequestOptions defaultOptions;
    private RequestOptions coverOptions;
    /**
     * Upper bound on the list size checked by insertImageProfile and updateImageInList; 20 unless
     * init finds a numeric imageprofile.max.size setting or setMaxImages changes it.
     */
    private int maxImages = 20;

    public ImageProfileBusiness(ApplicationController app) {
        this.appController = app;
        LogHelper.logDebug(TAG, "ImageProfileBusiness");
    }

    /**
     * avatarOptions skips the disk cache and applies no crop, while defaultOptions and
     * coverOptions centre-crop and let Glide choose disk caching; placeholders and error images
     * are plain colours.
     */
    private void initOptions() {
        int mavatar = R.color.bg_onmedia_content_item;
        avatarOptions =
                new RequestOptions()
                        .placeholder(mavatar)
                        .error(mavatar)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.DEFAULT)
                        .skipMemoryCache(false);
        defaultOptions = new RequestOptions()
                .placeholder(R.color.avatar_default)
                .error(R.color.avatar_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);
        coverOptions = new RequestOptions()
                .placeholder(mavatar)
                .error(mavatar)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    public void displayImageUrl(ImageView imageView, String url, ImageLoader.ImageLoadCallback callback) {
        // An empty or null URL reports onError with a null exception and leaves the ImageView
        // untouched.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(null);
            }
        } else {
            ImageLoader imageLoader = new ImageLoader(imageView, callback);
            imageLoader.displayImage(url, defaultOptions);
        }
    }

    public void displayDefaultImage(ImageView imageView) {
        // Fallback used wherever a profile or its URL is missing; avatarOptions supplies the
        // colour shown while it loads or if it fails.
        Glide.with(appController).load("assets://profile/img_profile_default.png").apply(avatarOptions).into(imageView);
    }

    /**
     * display & save imageProfile
     */
    private void displayAndSaveImage(final ImageProfile imageProfile, final ImageView imageView, final long time, final boolean isSaveDB, int imageViewWidth) {
        // time is handed down so the saved file name and the profile's stored time come from the
        // same value.
        if (imageProfile == null) {
            return;
        }
        // Type 1 takes the cover path: coverOptions, no placeholder on start, and an empty URL
        // returns and leaves whatever the view already shows.
        if (imageProfile.getType() == 1) {
            LogHelper.logDebug(TAG, "displayAndSaveImageProfile isSaveDB=" + isSaveDB + "; IMAGE_COVER=" + imageProfile.getImageUrl());
            if (TextUtils.isEmpty(imageProfile.getImageUrl())) {
                return;
            }

            ImageLoader imageLoader = new ImageLoader(new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The cover branch writes the file before showing the bitmap, while the
                        // avatar branch below shows it first and then saves.
                        if (isSaveDB) {
                            saveImageToFile(imageProfile, bitmap, time);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(String failedUrl, GlideException e) {
                }
            });
            imageLoader.loadBitmapTransformed(imageProfile.getImageUrl(), coverOptions);
        } else {
            // Avatars with no URL fall back to the bundled default image instead of keeping the
            // old content.
            if (TextUtils.isEmpty(imageProfile.getImageUrl())) {
                displayDefaultImage(imageView);
                return;
            }
            LogHelper.logDebug(TAG, "displayAndSaveImageProfile isSaveDB=" + isSaveDB + "; IMAGE_PROFILE=" + imageProfile.getImageUrl());
            // Square override at the capped width from displayImageProfile, e.g. 600x600 on a wide
            // screen.
            RequestOptions options = avatarOptions.override(imageViewWidth, imageViewWidth);
            ImageLoader imageLoader = new ImageLoader(new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {
                    // A placeholder drawable is shown while the download runs; this listener's
                    // onFailure takes no action.
                    imageView.setImageResource(R.drawable.ic_images_default);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        if (isSaveDB) {
                            saveImageToFile(imageProfile, bitmap, time);
                        }
                    }
                }

                @Override
                public void onFailure(String failedUrl, GlideException e) {
                }
            });
            imageLoader.loadBitmapTransformed(imageProfile.getImageUrl(), options);
        }
    }

    /**
     * hiển thị ảnh kích thước lớn
     */
    private void loadBigImage(final ImageView imageView, final ImageProfile imageProfile) {
        // Always takes the Glide path of loadImageBigSize.
        loadImageBigSize(imageView, imageProfile, true);
    }

    /**
     * Loads the full image URL with avatarOptions. When isLoadByGlide is false it goes through
     * ImageLoader and the bitmap is set only if non-null; when true Glide loads it straight into
     * the view.
     */
    private void loadImageBigSize(final ImageView imageView, final ImageProfile imageProfile, boolean isLoadByGlide) {
        String imageUrl = imageProfile.getImageUrl();
        LogHelper.logVerbose(TAG, "loadImageBigSize: url: " + imageUrl + " imageProfile: " + imageProfile.toString());
        if (!isLoadByGlide) {
            // loadImageBigSize by imageloader
            ImageLoader imageLoader = new ImageLoader(new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(String failedUrl, GlideException e) {
                }
            });
            imageLoader.loadBitmapTransformed(imageUrl, avatarOptions);

        } else {
            // loadImageBigSize by glide
            Glide.with(appController).load(imageUrl).apply(avatarOptions).into(imageView);
        }
    }

    /**
     * display imageProfile
     */
    public void displayImageProfile(ImageView imageView, ImageProfile imageProfile, boolean isSaveDB) {
        if (imageProfile == null) {
            displayDefaultImage(imageView);
            LogHelper.logDebug(TAG, "displayImageProfile imageProfile null");
            return;
        }
        // Width is capped at 600 px: a 1080 px wide screen gives 600 and a 480 px one keeps 480;
        // only the avatar branches use it.
        int imageViewWidth = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
        if (imageViewWidth > 600) {
            imageViewWidth = 600;
        }
        String path = imageProfile.getLocalPath();
        LogHelper.logVerbose(TAG, "displayImageProfile: imagePath: " + path);
        // local path not set
        long time = new Date().getTime();
        // One timestamp per call feeds both the saved file name and setTime. With no local path
        // the image is downloaded, and saved if isSaveDB.
        if (TextUtils.isEmpty(path)) {
            LogHelper.logVerbose(TAG, "displayImageProfile--- path empty");
            displayAndSaveImage(imageProfile, imageView, time, isSaveDB, imageViewWidth);
            return;
        }
        File avatarFile = new File(path);
        // check exits local path
        if (avatarFile.exists()) {
            //if exits show
            String finalPath = "file://" + path;
            LogHelper.logVerbose(TAG, "displayImageProfile--- avatarFile.exists=" + avatarFile.getPath());
            if (imageProfile.getType() == 1) {
                LogHelper.logDebug(TAG, "displayImageProfile IMAGE_COVER=" + finalPath);
                Glide.with(appController).load(finalPath).apply(coverOptions).into(imageView);
            } else {
                RequestOptions options = avatarOptions.override(imageViewWidth, imageViewWidth);
                Glide.with(appController).load(finalPath).apply(options).into(imageView);
            }
        } else {
            // file not exits
            LogHelper.logVerbose(TAG, "displayImageProfile file not found id=" + imageProfile.getId() + " ; url=" + imageProfile.getLocalPath());
            // A stored path whose file is gone is handled like no path: the image is downloaded
            // again and, with isSaveDB, written to a new file with a new time.
            displayAndSaveImage(imageProfile, imageView, time, isSaveDB, imageViewWidth);
        }
    }

    public void displayImageSized(ImageView imageView, String imagePath, int width, int height) {
        // The size comes from the caller, not from the screen.
        RequestOptions options = avatarOptions.override(width, height);
        Glide.with(appController).load(imagePath).apply(options).into(imageView);
    }

    /**
     * display imageProfile of friend
     */
    public void displayImageProfileFriend(ImageView imageView, ImageProfile imageProfile, boolean isBigSize) {
        // Friends' images are never saved; a null profile or an empty URL shows the default image.
        if (imageProfile == null || TextUtils.isEmpty(imageProfile.getImageUrl())) {
            displayDefaultImage(imageView);
            LogHelper.logDebug(TAG, "displayImageProfile imageProfile null");
        } else {
            if (imageProfile.getType() == 1) {
                Glide.with(appController).load(imageProfile.getImageUrl()).apply(coverOptions).into(imageView);
            } else {
                if (!isBigSize) {
                    // The caption serves as the thumbnail URL, falling back to the full image URL
                    // when empty.
                    String imagePath = imageProfile.getCaption();
                    if (TextUtils.isEmpty(imagePath)) {
                        imagePath = imageProfile.getImageUrl();
                    }
                    // Holds a third of the screen width, capped at 300: 720 px wide gives 240, and
                    // 1080 px gives 360, which becomes 300.
                    int mHalfScreenWidth = imageView.getContext().getResources().getDisplayMetrics().widthPixels / 3;
                    if (mHalfScreenWidth > 300) {
                        mHalfScreenWidth = 300;
                    }
                    RequestOptions options = avatarOptions.override(mHalfScreenWidth, mHalfScreenWidth);
                    Glide.with(appController).load(imagePath).apply(options).into(imageView);
                } else {
                    // The big-size branch loads the full URL with no size override.
                    String imentityUrl = imageProfile.getImageUrl();
                    Glide.with(appController).load(imentityUrl).apply(avatarOptions).into(imageView);
                }
            }
        }
    }

    /**
     * hiển thị ảnh profile của người khác kèm thumbnail
     */
    public void displayImageProfileFriendWithThumb(ImageView imageView, ImageProfile imageProfile) {
        if (imageProfile == null || TextUtils.isEmpty(imageProfile.getImageUrl())) {
            displayDefaultImage(imageView);
            LogHelper.logDebug(TAG, "displayImageProfile imageProfile null");
        } else {
            if (imageProfile.getType() == 1) {
                Glide.with(appController).load(imageProfile.getImageUrl()).apply(coverOptions).into(imageView);
            } else {
                // The caption again serves as the thumbnail URL; with one, loading runs in two
                // stages, first the thumbnail and then the full image into the same view.
                String urlThumbnail = imageProfile.getCaption();
                LogHelper.logVerbose(TAG, "displayImageProfileFriendWithThumb: urlThumb" + urlThumbnail + " image: " + imageProfile.toString());
                if (!TextUtils.isEmpty(urlThumbnail)) {
                    // giai doan 1: hien thi thumbnail
                    // giai doan 2: hien thi anh to
                    ImageLoader imageLoader = new ImageLoader(imageView, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            // Posting defers the full-size ImageLoader load until after this
                            // callback returns, on the Looper of the thread running the callback.
                            new Handler().post(() -> showBigImage(imageView, imageProfile));
                        }

                        @Override
                        public void onError(GlideException error) {
                            // If the thumbnail fails, the full image is tried through Glide
                            // instead of ImageLoader.
                            new Handler().post(() -> showBigImageGlide(imageView, imageProfile));
                        }

                        // Both helpers load into the captured imageView; their v argument is not
                        // read.
                        private void showBigImageGlide(ImageView v, final ImageProfile image) {
                            loadImageBigSize(imageView, image, true);
                        }

                        private void showBigImage(ImageView v, final ImageProfile image) {
                            loadImageBigSize(imageView, image, false);
                        }
                    });
                    imageLoader.displayImage(urlThumbnail, avatarOptions);
                } else {
                    // With no thumbnail the full image loads via Glide on a later pass of the
                    // caller's Looper; new Handler() needs the caller to be on a Looper thread,
                    // normally the main thread.
                    new Handler().post(() -> loadBigImage(imageView, imageProfile));
                }
            }
        }
    }

    /**
     * hiển thị ảnh kèm progress
     */
    public void displayImageWithProgress(final ImageView imageView, String urlImage, ProgressLoading progressLoading, final int width, final int height) {
        // The progress view shows on start and is hidden on both success and error.
        ImageLoader imageLoader = new ImageLoader(imageView, new ImageLoader.ImageLoadCallback() {

            @Override
            public void onStart() {
                progressLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                progressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(GlideException error) {
                progressLoading.setVisibility(View.GONE);
            }
        });
        imageLoader.displayImage(urlImage, avatarOptions);
    }

    /**
     * Insert a list of imageProfiles to database
     */
    public void insertListImageProfile(ArrayList<ImageProfile> listImage) {
        LogHelper.logDebug(TAG, "insertListImageProfile");
        // The batch goes to the front of the in-memory list in its given order. The same list
        // object is then reversed in place before the DAO insert, so the database gets reverse
        // order and the caller's list stays reversed. This method makes no uploaded or maxImages
        // check.
        imageProfiles.addAll(0, listImage);
        Collections.reverse(listImage);
        imageProfileDb.insertImageProfiles(listImage);
    }

    /**
     * Insert an image profile
     */
    public void insertImageProfile(ImageProfile imageProfile) {
        if (imageProfile == null) {
            return;
        }
        // Only uploaded profiles are stored.
        if (!imageProfile.isUploaded()) {
            return;
        }
        // When the list is full the new item is dropped: with maxImages 20 and 20 stored, nothing
        // is written.
        if (imageProfiles.size() >= maxImages) {
            return;
        }
        LogHelper.logDebug(TAG, "insertImageProfile");
        // update db
        imageProfileDb.insertImageProfile(imageProfile);
        // update list
        imageProfiles.add(0, imageProfile);
    }

    /**
     * Update an imageProfile to database
     */
    public void updateImageInList(ImageProfile imageProfile) {
        if (imageProfile == null) {
            return;
        }
        if (!imageProfile.isUploaded()) {
            return;
        }
        // The test is strictly greater here, so a list holding exactly maxImages still accepts
        // updates: with 20 of 20 it proceeds, with 21 it returns.
        if (imageProfiles.size() > maxImages) {
            return;
        }
        LogHelper.logDebug(TAG, "updateImageProfile");
        //update db
        imageProfileDb.updateImageProfile(imageProfile);
        // The database is updated even when no list entry matches, and only the first entry with
        // the same id is replaced.
        for (int i = 0; i < imageProfiles.size(); i++) {
            // update listImageProfiles
            if (imageProfile.getId() == imageProfiles.get(i).getId()) {
                imageProfiles.set(i, imageProfile);
                break;
            }
        }
    }

    /**
     * Delete all imageProfiles from database
     */
    public void deleteAllImageProfile() {
        // A fresh list is assigned below rather than clearing the old one, so a list obtained
        // earlier from getImageProfiles keeps its items.
        imageProfileDb.deleteAll();
        LogHelper.logDebug(TAG, "deleteAllImageProfile");
        // update list
        imageProfiles = new ArrayList<>();
    }

    /**
     * Load all image profiles from database
     */
    public void loadAllImageProfile() {
        LogHelper.logDebug(TAG, "loadAllImageProfile");
        // Replaces the list with the DAO's uploaded profiles; no maxImages check applies here, and
        // init reads the limit only afterwards.
        imageProfiles = imageProfileDb.getUploadedImageProfiles();
        currentImageProfile = imageProfileDb.getLastProfileImage();
    }

    /**
     * save imageProfile vao database
     */
    public void saveCurrentImageProfile(ImageProfile imageProfile) {
        if (imageProfile == null) {
            return;
        }
        // Id 0 marks a profile not yet in the database, so it is inserted; any other id is
        // updated.
        if (imageProfile.getId() == 0) {
            imageProfileDb.insertImageProfile(imageProfile);
        } else {
            imageProfileDb.updateImageProfile(imageProfile);
        }
        // The field is read back from the DAO rather than set to the argument, so it holds
        // whatever getLastProfileImage returns.
        this.currentImageProfile = imageProfileDb.getLastProfileImage();
    }

    /** The uploaded cover is stored as the current profile image (as saveCurrentImageProfile). */
    public void updateImageProfile(ImageProfile imageProfile) {
        saveCurrentImageProfile(imageProfile);
    }

    /**
     * Takes the same path as saveCurrentImageProfile, so the saved cover becomes
     * currentImageProfile.
     */
    public void saveImageCover(ImageProfile imageProfile) {
        saveCurrentImageProfile(imageProfile);
    }

    /** The stored cover, or null when none was saved yet. */
    public ImageProfile getImageCover() {
        // Unlike getCurrentImageProfile, no placeholder is built here; loadAllImageProfile also
        // fills this field from the database.
        return currentImageProfile;
    }

    /**
     * Save imageProfile to file
     * update imageProfile in list imageProfiles
     */
    private void saveImageToFile(ImageProfile imageProfile, Bitmap bitmap, long time) {
        // Files go to a .Profile folder under the storage root, created on first use.
        File dir = new File(AppConstants.Storage.ROOT_FOLDER + "/.Profile");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String path = "";
        // Cover files are named by time only, e.g. image_cover_5000.jpg, while others add the id,
        // e.g. id 42 at time 5000 gives image_mocha__42_5000.jpg.
        if (imageProfile.getType() == 1) {
            path = AppConstants.Storage.ROOT_FOLDER + "/.Profile/image_cover_" + time + ".jpg";
        } else {
            path = AppConstants.Storage.ROOT_FOLDER + "/.Profile/image_mocha__" + imageProfile.getId() + "_" + time + ".jpg";
        }

        // getInstance is called and its result discarded before the static saveBitmap call.
        ImageCache.getInstance(appController);
        ImageCache.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
        // Storing the path and time and then calling updateImageInList persists them, so the next
        // displayImageProfile finds the file and loads it from disk; updateImageInList's guards
        // still apply.
        imageProfile.setLocalPath(path);
        imageProfile.setTime(time);
        updateImageInList(imageProfile);
    }

    public int getImageProfileCount() {
        return imageProfiles.size();
    }

    public ImageProfile getCurrentImageProfile() {
        // When no current profile exists, each call returns a new type-1 ImageProfile, which is
        // not stored in the field.
        ImageProfile result;
        if (currentImageProfile == null) {
            result = new ImageProfile();
            result.setType(1);
        } else {
            result = currentImageProfile;
        }

        return result;
    }

    /**
     * Maps a page index into a rotated order for 4 or 5 pages. With 5 pages, 0..2 → 2..4 and 3..4
     * → 0..1. With 4 pages, 0..1 → 2..3 and 2..3 → 0..1. Any page count above 5 returns -1.
     */
    public int computeImageOffset(int countPage, int index) {
        // Three pages or fewer map to themselves. index is not range-checked: with 4 pages, index
        // 5 gives 3.
        if (countPage <= 3) {
            return index;
        }
        if (countPage == 5) {
            if (index < 3) {
                return index + 2;
            } else {
                return index - 3;
            }
        } else if (countPage == 4) {
            if (index < 2) {
                return index + 2;
            } else {
                return index - 2;
            }
        }
        return -1;
    }

    public ArrayList<ImageProfile> getImageProfiles() {
        // Returns the live list, not a copy.
        return imageProfiles;
    }

    public int getMaxImages() {
        return maxImages;
    }

    public void init() {
        // The DAO must exist before loadAllImageProfile, and the option sets before any display
        // call.
        imageProfileDb = ImageProfileDao.getInstance(appController);
        initOptions();
        loadAllImageProfile();
        // A non-empty setting overrides maxImages; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException out of init.
        String maxImageProfile = appController.getSettingsManager().getConfigValue("imageprofile.max.size");
        if (!TextUtils.isEmpty(maxImageProfile)) {
            maxImages = Integer.valueOf(maxImageProfile);
        }
    }
}
