/*
 * Lets the user pick device or asset images and returns the choice to the caller through
 * setResult. onCreate reads options from saved state or from the launching intent. It then fills
 * categories either from an assets folder on a computation thread or, once storage access exists,
 * from ImageLocalHolder. When loading ends, the chosen bucket is shown in a
 * DirectoryViewerFragment inside fragment_container. Taps arrive in onModelSelect, which keeps
 * selectedImages, each ImageInfo's selected flag and pick order, and the bucket counters in step
 * before updateDoneButton redraws Done. Camera capture and cropping run in other activities, whose
 * results onActivityResult routes by request code.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import app.gallery.DirectoryViewerFragment;
import app.image.ImageBucket;
import app.image.ImageCache;
import app.image.ImageInfo;
import app.image.ImageLoader;
import app.loader.GlideImageLoader;
import app.callbacks.ModelPositionListener;
import app.callbacks.ModelSelectListener;
import app.dialog.PermissionDialogFragment;
import app.helper.AppConstants;
import app.helper.FileUtils;
import app.helper.PermissionUtils;
import app.mediastore.ImageLocalHolder;
import app.util3.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import album.AlbumAdapter;

/**
 * Main image browser activity which shows a list of images found in the user's
 * device
 */
public class ImageBrowserActivity extends BaseSlidingFragmentActivity
        implements ModelPositionListener, ModelSelectListener, ImageLocalHolder.MediaChangeListener {

    private final static String TAG = ImageBrowserActivity.class.getSimpleName();

    private ApplicationController app;
    private Resources resources;

    private AppCompatTextView tvTitle, tvDone, tvCancel, tvSwitchAlbum;
    private CheckBox cbApplyAll;
    private LinearLayout layoutApply;
    private FrameLayout fragmentContainer;

    /**
     * Replaced by each showCategory call; GalleryLoadListener and the device loader refresh it in
     * place once it exists.
     */
    DirectoryViewerFragment imageGridFragment;
    /**
     * Package-private, like showAllVideo, categories and selectedCategory, so GalleryLoadListener
     * can use it. Its post method is also how background callbacks get work onto the UI thread.
     */
    ProgressLoading progressLoading;

    private RecyclerView recyclerViewAlbum;
    private ArrayList<TextPayload> bottomMenuItems;
    private ConstraintLayout layoutAlbum;
    private AlbumAdapter albumAdapter;

    private AppCompatImageView imgDownSwitchAlbum;

    private String actionParam, rootPath, acceptText, threadId;
    /**
     * Copied into every result under CHANGE_BACKGROUND_IN_CHAT_SCREEN; it stays empty unless
     * openCamera or a single-category asset load sets it.
     */
    private String imageSource = "";

    private SharedPreferences sharedPrefs;
    /**
     * genCacheFile decides which path onDoneClicked takes; applyAll mirrors the checkbox and its
     * preference; pickBackground decides whether the apply-all row is shown.
     */
    private boolean genCacheFile, applyAll, pickBackground;

    /**
     * pathSelected is a single path that syncSelection preselects; selectedImageUrl is filled from
     * a 1016 result.
     */
    private String pathSelected, selectedImageUrl;

    /**
     * Holds the asset-load subscription so onDestroy can dispose it and the main-thread callback
     * does not run after destruction.
     */
    private io.reactivex.disposables.Disposable disposable;
    private ProgressDialog progressDialog;

    boolean showAllVideo;
    /**
     * Filled only in single-pick mode when show_all_video is set; finishBrowse checks videoSize
     * and forwards the other two.
     */
    private long videoSize, videoDuration;
    private String videoResolution = "";

    /**
     * Paths the caller asked to preselect; their list order becomes the pick order numbers in
     * syncSelection.
     */
    private ArrayList<String> listImageSelected;

    /**
     * A cropSize of 1 sends camera and 1016 results through startCrop; any other value returns
     * them uncropped.
     */
    private int cropSize = 1, showTakeAndGallery = 1;
    /**
     * Caps the selection in multiple-pick mode only, and only while limitEnabled is true and the
     * value is at least 1.
     */
    public int maxImages = 1;
    private boolean showIconCamera;

    ArrayList<ImageBucket> categories;
    ImageBucket selectedCategory = null;
    /**
     * Keyed by image path. Being a LinkedHashMap, values() keeps insertion order, so finishBrowse
     * returns images in pick order and onDoneClicked tries the earliest pick first.
     */
    private Map<String, ImageInfo> selectedImages = new LinkedHashMap<>();

    /**
     * limitEnabled drops to false when onCreate cannot read the limit from the message manager,
     * which lifts the maxImages check in onModelSelect.
     */
    private boolean limitEnabled = true;
    private int uploadLimit = 1;

    /**
     * When false, onResume checks media access again, so access granted in settings triggers a
     * load on return.
     */
    private boolean hasStoragePermission = true;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Each granted entry among the three handled permissions adds
     * this activity as a media observer and starts its own device load. The partial-access and
     * legacy-read branches call markDirty first.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> isGranted) {
                            LogHelper.logDebug("Tester", "");
                            for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                                if (entry.getKey().equals(Manifest.permission.READ_MEDIA_IMAGES) && entry.getValue()) {
                                    if (entry.getKey().equals(Manifest.permission.READ_MEDIA_IMAGES) && entry.getValue()) {
                                        ImageLocalHolder.getInstance().addObserver(ImageBrowserActivity.this);
                                        loadDeviceCategoriesAsync();
                                    }
                                } else if (entry.getKey().equals(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) && entry.getValue()) {
                                    ImageLocalHolder.getInstance().markDirty();
                                    ImageLocalHolder.getInstance().addObserver(ImageBrowserActivity.this);
                                    loadDeviceCategoriesAsync();
                                } else if (entry.getKey().equals(Manifest.permission.READ_EXTERNAL_STORAGE) && entry.getValue()) {
                                    ImageLocalHolder.getInstance().markDirty();
                                    ImageLocalHolder.getInstance().addObserver(ImageBrowserActivity.this);
                                    loadDeviceCategoriesAsync();
                                }
                            }
                        }
                    });


    /**
     * Swaps whatever sits in fragment_container for a new grid fragment, with this activity as its
     * listener and the bucket title in the header. Every caller sets selectedCategory before
     * calling.
     */
    private void showCategory(ImageBucket category, boolean top) {
        imageGridFragment = new DirectoryViewerFragment();
        tvTitle.setText(category.getTitle());
        imageGridFragment.setListener(this);

        replaceFragment(imageGridFragment, R.id.fragment_container, top, true);
    }

    /**
     * Returns the selected ImageInfo values as an ArrayList under "data", in pick order. In video
     * mode an oversized pick keeps the activity open with a toast instead of returning.
     */
    private void finishBrowse() {
        // Set the result which will be returned to the calling activity
        ArrayList<ImageInfo> retList = new ArrayList<ImageInfo>();
        retList.addAll(selectedImages.values());
        Intent result = new Intent().putExtra("data", retList);

        if (showAllVideo) {
            LogHelper.logVerbose(TAG, "sizeFileSelected: " + videoSize);
            // The limit is in bytes and the toast shows it converted by bytesToMegabytes. For
            // example, a 400,000,000-byte video exceeds 314572800, so the method returns before
            // setResult.
            if (videoSize > 314572800L) {
                showToastOnUiThread(String.format(getString(R.string.video_size_limit),
                        (int) FileUtils.bytesToMegabytes(314572800L)), Toast.LENGTH_SHORT);
                return;
            }
            result.putExtra("duration", videoDuration);
            result.putExtra("resolution", videoResolution);
        }

        result.putExtra("CHANGE_BACKGROUND_IN_CHAT_SCREEN", imageSource);
        LogHelper.logDebug(TAG, "finishBrower image_source:" + imageSource);
        setResult(RESULT_OK, result);

        finish();
    }

    /**
     * Shows a non-cancelable dialog while ImageLoader loads the path in the background. On success
     * it returns the path through finishWithImage; on failure it shows a toast and stays open. The
     * isFinishing checks keep a late callback from acting on an activity that is already closing.
     */
    private void loadBitmapThenFinish(final String path) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.msg_waiting));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();



        GlideImageLoader.ImageLoadListener rfl = new GlideImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                    finishWithImage(path);
                }
            }

            @Override
            public void onLoadFailed(String imgUrl, GlideException e) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                    showToastOnUiThread(getResources().getString(R.string.error_cache_background), Toast.LENGTH_LONG);
                }
            }
        };

        ImageLoader.getInstance(this)
                .loadThreadBackground(path, rfl);
    }

    public String getPickAction() {
        return actionParam;
    }

    /**
     * Returns 0 rather than failing while the map is null.
     */
    public int getSelectedCount() {
        if (selectedImages == null)
            return 0;
        return selectedImages.size();
    }

    public ImageBucket getCurrentCategory() {
        return selectedCategory;
    }

    /**
     * Null until a load has assigned it.
     */
    public ArrayList<ImageBucket> getCategories() {
        return categories;
    }

    /**
     * Returns a new empty list when no bucket is chosen, so callers can iterate without a null
     * check.
     */
    public ArrayList<ImageInfo> getCurrentImages() {
        if (selectedCategory != null) {
            return selectedCategory.getImages();
        }
        return new ArrayList<>();
    }

    public int getMaxImages() {
        return maxImages;
    }

    public int getShowTakeAndGallery() {
        return showTakeAndGallery;
    }

    /**
     * Builds a single bucket from the asset folder named by rootPath. For rootPath "assets:bg"
     * with a child "a.jpg", the listing runs on "bg" and the image path becomes "assets:bg/a.jpg".
     * The bucket is added only after every child is read, so an exception while listing yields an
     * empty list that has been logged.
     */
    private ArrayList<ImageBucket> loadAssetCategories(String rootPath) {
        ArrayList<ImageBucket> retList = new ArrayList<ImageBucket>();
        try {
            String assetPath = rootPath.replaceAll("assets:", "");
            String[] ls = getAssets().list(assetPath);
            if (ls == null)
                return retList;
            ImageBucket category = new ImageBucket();
            // Set the category title
            category.setTitle(getString(R.string.background_app_source));
            category.setSkipFirst(true);
            for (String path : ls) {
                // Image paths keep the "assets:" prefix
                ImageInfo img = new ImageInfo(rootPath + File.separator + path);
                category.addImage(img);
            }
            retList.add(category);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return retList;
    }

    /**
     * Queries MediaStore images newest first and builds an all-images bucket at index 0 plus one
     * bucket per parent directory, keyed and labelled by that directory path. Folder buckets
     * follow HashMap order, not date order. Images whose file is missing on disk get a null folder
     * path and appear in no bucket. The cursor is closed in finally, and any exception returns
     * what was gathered so far.
     */
    private synchronized ArrayList<ImageBucket> loadDeviceCategories() {
        ArrayList<ImageBucket> retList = new ArrayList<ImageBucket>();
        Map<String, ImageBucket> categMap = new HashMap<String, ImageBucket>();
        Cursor cur = null;
        try {
            String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
            String[] cols = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

            // List all image data, ordered by date
            cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, null, null, order);

            // Iterate over the cursor, the date's desc so subsequent images are always older
            if (cur != null && cur.getCount() > 0) {
                // Added only when the query returned rows, so an empty store yields an empty list
                // and no all-images bucket.
                ImageBucket category = new ImageBucket();
                category.setTitle(getString(R.string.all_image));
                category.setLabel("all_image");
                retList.add(0, category);
                while (cur.moveToNext()) {
                    // Collect data (path, bucket)
                    String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                    String folderPath = getFolderPath(path);
                    String folderName = getFolderName(path);
                    if (folderPath != null) {
                        ImageBucket collect = categMap.get(folderPath);
                        if (collect == null) {
                            collect = new ImageBucket();
                            collect.setLabel(folderPath);
                            collect.setTitle(folderName);
                            categMap.put(folderPath, collect);
                        }
                        ImageInfo info = new ImageInfo(path);
                        // Preselected paths get the new ImageInfo instance from this scan,
                        // replacing the placeholder that readArguments stored under the same key.
                        if (listImageSelected != null && !listImageSelected.isEmpty() && listImageSelected.contains(info.getImagePath())) {
                            selectedImages.put(info.getImagePath(), info);
                        }
                        // Bucket for all categories.
                        collect.addImage(info);
                        retList.get(0).addImage(info);
                    }
                }
                // Appended after the loop so the all-images bucket stays at index 0.
                retList.addAll(categMap.values());
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            if (cur != null)
                cur.close();
        }
        return retList;
    }

    /**
     * Reads from the saved bundle when one exists and otherwise from the launching intent, using
     * the same keys that onSaveInstanceState writes. Missing values fall back to defaults:
     * multiple pick, root "/", the send string as button text, and a time-based thread id.
     */
    private void readArguments(Bundle extras) {
        if (extras != null) {
            actionParam = extras.getString("param_action");
            rootPath = extras.getString("path_root");
            acceptText = extras.getString("accept_text");
            pickBackground = extras.getBoolean("pick_background", false);
            threadId = extras.getString("thread_id");
            genCacheFile = extras.getBoolean("gen_cache_file", false);
            pathSelected = extras.getString("path_selected");
            cropSize = extras.getInt("crop_size", 1);
            showTakeAndGallery = extras.getInt("show_take_and_gallery", 1);
            showAllVideo = extras.getBoolean("show_all_video", false);
            maxImages = extras.getInt("max_images", 1);
            showIconCamera = extras.getBoolean("show_icon_camera");
            // list_image_selected and show_icon_camera are written by onSaveInstanceState, so
            // a restore keeps both.
            listImageSelected = extras.getStringArrayList("list_image_selected");
        } else {
            Intent extra = getIntent();
            actionParam = extra.getStringExtra("param_action");
            rootPath = extra.getStringExtra("path_root");
            acceptText = extra.getStringExtra("accept_text");
            pickBackground = extra.getBooleanExtra("pick_background", false);
            threadId = extra.getStringExtra("thread_id");
            genCacheFile = extra.getBooleanExtra("gen_cache_file", false);
            pathSelected = extra.getStringExtra("path_selected");
            cropSize = extra.getIntExtra("crop_size", 1);
            showTakeAndGallery = extra.getIntExtra("show_take_and_gallery", 1);
            showAllVideo = extra.getBooleanExtra("show_all_video", false);
            maxImages = extra.getIntExtra("max_images", 1);
            showIconCamera = extra.getBooleanExtra("show_icon_camera", false);
            listImageSelected = extra.getStringArrayListExtra("list_image_selected");
        }
        if (actionParam == null)
            actionParam = "action.MULTIPLE_PICK";

        if (rootPath == null)
            rootPath = "/";

        if (acceptText == null)
            acceptText = app.getResources().getString(R.string.send);

        // startCrop uses threadId to build its output path; saved state keeps the same id across
        // recreation.
        if (threadId == null)
            threadId = String.valueOf(System.currentTimeMillis());

        // Needs tvDone, so initTitleViews must run before this method.
        tvDone.setText(acceptText);
        // Preselect the images that are stored in the info
        if (listImageSelected != null && !listImageSelected.isEmpty()) {
            for (String s : listImageSelected) {
                selectedImages.put(s, new ImageInfo(s));
            }
        }
    }

    /**
     * Returns "Other" for a null path and, for an existing file, the name of its parent directory;
     * for example, /sdcard/DCIM/Camera/a.jpg gives Camera.
     */
    private String getFolderName(String path) {
        if (path == null)
            return "Other";
        File file = new File(path);
        if (file.exists()) {
            return file.getParentFile().getName();
        } else {
            String folder = path.substring(0, path.lastIndexOf("/"));
            if (folder.indexOf("/") > 0) {
                return folder.substring(path.lastIndexOf("/"));
            }
            return "Other";
        }
    }

    /**
     * A null result makes loadDeviceCategories skip the image. A file that exists returns its
     * parent directory path, which becomes the bucket key and label.
     */
    private String getFolderPath(String path) {
        if (path == null)
            return "Other";
        File file = new File(path);
        if (file.exists()) {
            return file.getParent();
        }
        return null;
    }

    /**
     * Builds the camera entry and then the gallery entry; it reads resources, so it must run after
     * onCreate assigns that field.
     */
    private void initBottomMenu() {
        bottomMenuItems = new ArrayList<>();
        TextPayload camera = new TextPayload(resources.getString(R.string.camera),
                R.drawable.ic_bottom_camera, null, 113);
        TextPayload gallery = new TextPayload(resources.getString(R.string.select_from_gallery),
                R.drawable.ic_bottom_image, null, 112);
        bottomMenuItems.add(camera);
        bottomMenuItems.add(gallery);
    }

    private void initViews() {
        // Done stays disabled until updateDoneButton sees at least one pick.
        tvDone.setEnabled(false);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
        fragmentContainer = findViewById(R.id.fragment_container);
        layoutApply = findViewById(R.id.layout_applly);
        cbApplyAll = findViewById(R.id.cb_apply_all);
        progressLoading = findViewById(R.id.progress_loading);
        // Each change is written to the preference at once, so onResume restores it on the next
        // visit.
        cbApplyAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                applyAll = isChecked;
                sharedPrefs.edit().putBoolean("PREF_APPLY_BACKGROUND_ALL", applyAll).apply();
                LogHelper.logDebug(TAG, applyAll + "");
            }
        });
        // Tapping the row flips the checkbox, which fires the listener above and so also writes
        // the preference.
        layoutApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbApplyAll.setChecked(!cbApplyAll.isChecked());
            }
        });
    }


    /**
     * Runs on a computation thread and puts asset buckets first, then device buckets. The non-null
     * return is required because RxJava's fromCallable treats a null result as an error.
     */
    private Object loadCategoriesInBackground() throws Exception {
        categories = loadAssetCategories(rootPath);
        categories.addAll(loadDeviceCategories());
        return "";
    }

    /**
     * Passes allowEmpty as true, and uses GalleryLoadListener, which neither shows progress nor
     * creates a fragment; it only refreshes one that already exists.
     */
    private void reloadAlbums() {
        boolean allowEmpty = true;
        ImageLocalHolder.getInstance().loadAsync(this, allowEmpty, new GalleryLoadListener(this));
    }

    /**
     * With gen_cache_file, the earliest pick with a non-empty path is loaded and returned through
     * loadBitmapThenFinish. If every pick has an empty path, the loop ends and the screen stays
     * open. An empty selection, or gen_cache_file off, returns the full list through finishBrowse.
     */
    private void onDoneClicked() {
        if (genCacheFile) {
            LogHelper.logDebug(TAG, "SelectImageComplete paramGenCacheFile true");

            Collection<ImageInfo> t = selectedImages.values();
            if (t.size() > 0) {
                // Use the first selected image that has a path
                for (ImageInfo value : t) {
                    String path = value.getImagePath();
                    if (path != null && !"".equals(path)) {
                        loadBitmapThenFinish(path);
                        return;
                    }
                }
            } else {
                finishBrowse();
            }
        } else {
            LogHelper.logDebug(TAG, "SelectImageComplete paramGenCacheFile false");
            finishBrowse();
        }
    }

    /**
     * Marks the images of the current category that are already in the
     * selection as selected.
     */
    private void updateSelectionState() {
        // Matches by image path; an empty selection skips the scan.
        if (!selectedImages.isEmpty()) {
            for (ImageInfo info : getCurrentImages()) {
                if (selectedImages.containsKey(info.getImagePath()))
                    info.setSelected(true);
            }
        }
    }

    /**
     * Returns a one-element list of path strings, unlike finishBrowse's ImageInfo list, together
     * with the apply-all checkbox state.
     */
    private void finishWithImage(String path) {
        ArrayList<String> listImage = new ArrayList<>();
        listImage.add(path);
        Intent result = new Intent().putStringArrayListExtra("data", listImage);
        result.putExtra("CHANGE_BACKGROUND_IN_CHAT_SCREEN", imageSource);
        result.putExtra("CHANGE_BACKGROUND_APPLY_ALL", cbApplyAll.isChecked());
        setResult(RESULT_OK, result);

        finish();
    }

    private void initTitleViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvCancel = findViewById(R.id.tvCancel);
        tvDone = findViewById(R.id.tvDone);
        tvSwitchAlbum = findViewById(R.id.tvSwitchAlbum);
        imgDownSwitchAlbum = findViewById(R.id.imgDownSwitchAlbum);

        // Cancel goes through onBackPressed, so it closes the screen the same way as the back key.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvSwitchAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAlbumList();
            }
        });

    }

    /**
     * GONE rather than INVISIBLE, so the header lays out as if the button were absent.
     */
    private void setDoneHidden(boolean hidden) {
        if (hidden) {
            tvDone.setVisibility(View.GONE);
        } else {
            tvDone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the camera app to capture a photo into a temporary file in the
     * profile folder.
     */
    private void openCamera() {
        // Asks a camera app to write to tmp<millis>.jpg under ROOT_FOLDER/.Profile. The target
        // path is stored in preferences under image_capture so the 1014 result can find it after
        // the activity is recreated. A missing camera app and other failures show different
        // toasts.
        try {
            imageSource = "CHANGE_BACKGROUND_FROM_DEVICE";
            String filename = String.valueOf(System.currentTimeMillis());
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File fileImage = new File(AppConstants.Storage.ROOT_FOLDER + "/.Profile", "tmp" + filename + ".jpg");
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(app, fileImage));
            i.putExtra("return-data", true);
            sharedPrefs.edit().putString("image_capture", fileImage.toString())
                    .apply();

            // onActivityResult resets both of these flags to false once any result arrives.
            setActivityForResult(true);
            setSomeOption(true);
            startActivityForResult(i, 1014);
        } catch (ActivityNotFoundException e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.permission_activity_notfound);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.prepare_photo_fail);
        }
    }

    /**
     * The first call inflates the album overlay, fills it with an AlbumAdapter that reports to
     * onItemSelect, adds it to fragment_container and fades it in. Later calls fade it out or back
     * in. The arrow turns from 0 to 90 degrees when the overlay shows and back when it hides, and
     * a tap on the overlay background closes it.
     */
    private void toggleAlbumList() {
        if (layoutAlbum == null) {
            // Inflate the layout once
            layoutAlbum = (ConstraintLayout) getLayoutInflater().inflate(R.layout.layout_list_album_v5, null, false);
            recyclerViewAlbum = layoutAlbum.findViewById(R.id.recyclerViewAlbum);
            recyclerViewAlbum.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            albumAdapter = new AlbumAdapter(this, this);
            recyclerViewAlbum.setAdapter(albumAdapter);

            // Add fade-in animation
            Fade fade = new Fade();
            fade.addTarget(layoutAlbum);
            fade.setMode(Fade.IN);
            fade.setInterpolator(new DecelerateInterpolator());
            fade.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
            TransitionManager.beginDelayedTransition(fragmentContainer, fade);

            fragmentContainer.addView(layoutAlbum);

            rotateArrowUp();

            layoutAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleAlbumList();
                }
            });
        } else {
            if (layoutAlbum.getVisibility() == View.VISIBLE) {
                // Add fade-out animation
                Fade fade = new Fade();
                fade.addTarget(layoutAlbum);
                fade.setMode(Fade.OUT);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
                TransitionManager.beginDelayedTransition(fragmentContainer, fade);

                layoutAlbum.setVisibility(View.GONE);

                rotateArrowDown();
            } else {
                // Add fade-in animation
                Fade fade = new Fade();
                fade.addTarget(layoutAlbum);
                fade.setMode(Fade.IN);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
                TransitionManager.beginDelayedTransition(fragmentContainer, fade);

                layoutAlbum.setVisibility(View.VISIBLE);

                rotateArrowUp();
            }
        }
    }

    @Override
    public void onItemSelect(ImageBucket model, int position) {
        // A new fragment is built only for a different bucket; the overlay is toggled in every
        // case, and since it is visible when tapped, that closes it.
        if (model != null && !model.equals(selectedCategory)) {
            selectedCategory = model;
            showCategory(model, false);
        }
        toggleAlbumList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Guards the prefs lookup if this callback runs before onCreate has assigned sharedPrefs.
        if (sharedPrefs == null) {
            sharedPrefs = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }

        switch (requestCode) {
            case 1014:
                try {
                    String imageCapture = sharedPrefs.getString("image_capture", "");
                    // After the capture is added to the media scan, it is returned directly when
                    // show_icon_camera is set or cropSize is not 1; otherwise it goes to the crop
                    // screen. For example, cropSize 1 without the camera icon opens
                    // CropImageActivity.
                    if (resultCode == RESULT_OK) {
                        FileUtils.scanMediaFilePath(app, imageCapture);
                        if (showIconCamera) {
                            finishWithImage(imageCapture);
                        } else {
                            if (cropSize == 1) {
                                startCrop(imageCapture);
                            } else {
                                finishWithImage(imageCapture);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logError(TAG, "Exception", e);
                    showToastOnUiThread(getResources().getString(R.string.file_not_found_exception), Toast.LENGTH_LONG);
                }
                setSomeOption(false);
                setActivityForResult(false);
                break;
            case 1016:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first returned image is used; cropSize decides between cropping and
                    // returning it directly.
                    List<ImageInfo> listImageSelected = (List<ImageInfo>) data.getSerializableExtra("data");
                    if (listImageSelected != null && listImageSelected.size() > 0) {
                        selectedImageUrl = listImageSelected.get(0).getImagePath();
                        if (cropSize == 1) {
                            startCrop(selectedImageUrl);
                        } else {
                            finishWithImage(selectedImageUrl);
                        }
                    }
                }
                setSomeOption(false);
                setActivityForResult(false);
                break;
            case 1018:
                // The crop output path is read back from the image_crop preference that startCrop
                // wrote. Any non-null data is enough, whatever the result code.
                if (data != null) {
                    String dataSend = sharedPrefs.getString("image_crop", "");
                    loadBitmapThenFinish(dataSend);
                }
                break;
            default:
                break;
        }
        // Clears both flags for every request code, including ones not handled above.
        setActivityForResult(false);
        setSomeOption(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        // Both branches give a white status bar with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        setContentView(R.layout.activity_browser_image_v5);
        onEmptyEvent(ImageBrowserActivity.TAG);

        app = (ApplicationController) getApplication();
        resources = getResources();

        sharedPrefs = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);

        initBottomMenu();
        initTitleViews();
        initViews();
        // Must follow initTitleViews and initViews because it writes tvDone, and rootPath is never
        // null after it returns.
        readArguments(savedInstanceState);
        // Asset roots need no storage permission; device roots load now or wait for the permission
        // callback.
        if (rootPath.startsWith("assets:")) {
            loadAssetCategoriesAsync();
        } else {
            hasStoragePermission = PermissionUtils.hasStorageImagePermission(this);
            if (!hasStoragePermission) {
                PermissionUtils.requestImagePermissions(permissionLauncher);
            } else {
                ImageLocalHolder.getInstance().addObserver(this);
                loadDeviceCategoriesAsync();
            }
        }

        // With show_icon_camera, Done starts hidden; in multiple-pick mode updateDoneButton shows
        // it again once something is picked.
        setDoneHidden(showIconCamera);
        updateDoneButton();

        try {
            // Sets limitEnabled to false if reading the limit throws.
            uploadLimit = app.getAppMessageManager().getMaxImages();
            limitEnabled = true;
        } catch (Exception e) {
            limitEnabled = false;
            uploadLimit = 1;
            LogHelper.logInfo(TAG, "Exception", e);
        }
        getShowTakeAndGallery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the asset load so its callback cannot touch views after destruction.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 4 opens the camera once every permission is granted.
        if (requestCode == 4 &&
                PermissionUtils.allGranted(grantResults)) {
            openCamera();
        }
        if (requestCode == 16) {
            if (PermissionUtils.allGranted(grantResults)) {
                // With code 16 granted, the same root check as in onCreate picks the loader.
                if (rootPath.startsWith("assets:")) {
                    loadAssetCategoriesAsync();
                } else {
                    loadDeviceCategoriesAsync();
                }
            } else {
                // True when at least one of the three permissions would show no rationale. It
                // shows a dialog listing READ_EXTERNAL_STORAGE that either opens app settings or
                // asks again with the same code, and that second request comes back through this
                // method.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)
                ) {
                    ArrayList<String> listPermission = new ArrayList<>();
                    listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    PermissionDialogFragment.newInstanceWithPermissions(requestCode, true, listPermission,
                                    (isSettings, reqCode) -> {
                                        dismissDialogFragment(PermissionDialogFragment.TAG);
                                        if (isSettings) {
                                            PermissionUtils.openAppSettings(this);
                                            PermissionUtils.showPermissionSettingIntro(this, listPermission,  requestCode);
                                        } else {
                                            PermissionUtils.requestPermissionsDirect(this, permissions, requestCode);
                                        }
                                    })
                            .show(getSupportFragmentManager(), PermissionDialogFragment.TAG);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // Checking the box here fires the change listener, which writes the same value back to the
        // preference.
        if (pickBackground) {
            layoutApply.setVisibility(View.VISIBLE);
            applyAll = sharedPrefs.getBoolean("PREF_APPLY_BACKGROUND_ALL", false);
            cbApplyAll.setChecked(applyAll);
            LogHelper.logDebug(TAG, applyAll + "");
        } else {
            layoutApply.setVisibility(View.GONE);
        }
        super.onResume();
        // Picks up access granted outside the app while the screen was paused.
        if (!hasStoragePermission) {
            hasStoragePermission = PermissionUtils.hasMediaAccess(getApplicationContext());
            if (hasStoragePermission) {
                loadDeviceCategoriesAsync();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("param_action", actionParam);
        outState.putBoolean("pick_background", pickBackground);
        outState.putString("path_root", rootPath);
        outState.putString("accept_text", acceptText);
        outState.putString("thread_id", threadId);
        outState.putBoolean("gen_cache_file", genCacheFile);
        outState.putString("path_selected", pathSelected);
        outState.putInt("crop_size", cropSize);
        outState.putInt("show_take_and_gallery", showTakeAndGallery);
        outState.putBoolean("show_all_video", showAllVideo);
        outState.putInt("max_images", maxImages);
        outState.putBoolean("show_icon_camera", showIconCamera);
        outState.putStringArrayList("list_image_selected", listImageSelected);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onModelSelect(ImageBucket model, ImageInfo info, int pos) {
        // In single-pick mode, tapping an unselected image clears flags and counters in every
        // bucket and makes it the only pick, with order 1. Tapping the current pick does nothing.
        // setWidth stores the pick order and setIndex stores the tapped bucket's counter.
        if (info != null) {
            if (actionParam.equals("action.SIMPLE_PICK")) {
                if (!info.isSelected()) {
                    clearSelection();
                    info.setSelected(true);
                    info.setWidth(1);
                    selectedImages.clear();
                    selectedImages.put(info.getImagePath(), info);
                    if (showAllVideo) {
                        //Get info video
                        videoDuration = info.getDuration();
                        videoResolution = info.getThumbnailPath();
                        videoSize = info.getFileSize();
                    }
                    model.setIndex(1);
                }
            } else {
                int numberSelect = selectedImages.size();
                // The cap only blocks adding. With maxImages 3 and three picks, a fourth tap shows
                // a toast, but a picked image can still be removed. A maxImages below 1 turns the
                // cap off.
                if (!info.isSelected() && limitEnabled && numberSelect >= maxImages && maxImages >= 1) {
                    showToastOnUiThread(String.format(getString(R.string.upload_image_maximum), maxImages), Toast.LENGTH_SHORT);
                    return;
                }
                info.setSelected(!info.isSelected());

                if (info.isSelected()) {
                    // For example, with two picks already, the new image gets order 3.
                    info.setWidth(numberSelect + 1);
                    selectedImages.put(info.getImagePath(), info);
                    model.setIndex(model.getIndex() + 1);
                } else {
                    // Later picks close the gap left by the removed one. With A=1, B=2, C=3,
                    // removing B leaves C at 2; B keeps 2 in the loop because 2 is not greater
                    // than 2, and then gets -1 before removal.
                    int widthSelected = info.getWidth();
                    for (ImageInfo imageInfo : selectedImages.values()) {
                        if (imageInfo.getWidth() > widthSelected) {
                            imageInfo.setWidth(imageInfo.getWidth() - 1);
                        }
                    }
                    info.setWidth(-1);
                    selectedImages.remove(info.getImagePath());
                    model.setIndex(model.getIndex() - 1);
                }
            }
            updateDoneButton();
        }
    }

    /**
     * Walks every loaded bucket, so categories must already be set, which it is by the time images
     * can be tapped.
     */
    private void clearSelection() {
        for (ImageBucket category : categories) {
            ArrayList<ImageInfo> list = category.getImages();
            category.setIndex(0);
            for (ImageInfo info : list) {
                info.setSelected(false);
            }
        }
    }

    /**
     * runOnUiThread runs at once on the UI thread and posts otherwise. Single-pick mode only ever
     * enables the button. Multiple-pick mode with acceptText "Send" and two picks shows "Send
     * (2)", with two spaces; zero picks disable and hide it.
     */
    private void updateDoneButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int numPicked = selectedImages.size();
                if (actionParam.equals("action.SIMPLE_PICK")) {
                    if (numPicked > 0) {
                        tvDone.setEnabled(true);
                    }
                } else {
                    if (numPicked > 0) {
                        tvDone.setEnabled(true);
                        tvDone.setText(acceptText + "  (" + numPicked + ")");
                        setDoneHidden(false);
                    } else {
                        tvDone.setEnabled(false);
                        tvDone.setText(acceptText);
                        setDoneHidden(true);
                    }
                }
            }
        });
    }

    /**
     * Called only after the asset-path load. Preselection is applied first, and an empty result
     * leaves the screen without a fragment.
     */
    private void onCategoriesLoaded() {
        syncSelection();
        if (categories == null || categories.isEmpty()) {
            return;
        }
        // With several buckets, index 0 is shown; that is the asset bucket when the asset folder
        // was listed, since loadCategoriesInBackground puts it first.
        if (categories.size() == 1) {
            // If there is only one category we can show it in the title
            ImageBucket category = categories.get(0);
            selectedCategory = category;
            if (rootPath.startsWith("assets:")) {
                category.setTitle(getString(R.string.background_app_source));
                imageSource = "CHANGE_BACKGROUND_FROM_SERVER";
            } else {
                category.setTitle(getString(R.string.browser_title));
                imageSource = "CHANGE_BACKGROUND_FROM_DEVICE";
            }

            updateSelectionState();
            showCategory(category, false);
        } else {
            // Otherwise show the first category
            ImageBucket category = categories.get(0);
            selectedCategory = category;
            showCategory(category, false);
        }
    }

    private void rotateArrowUp() {
        // Rotates about the view's center; setFillAfter keeps the final angle after the animation
        // ends, so the arrow stays turned.
        Animation anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
        anim.setFillAfter(true);
        imgDownSwitchAlbum.setAnimation(anim);
        imgDownSwitchAlbum.startAnimation(anim);
    }

    private void rotateArrowDown() {
        // Mirror of rotateArrowUp, running from 90 back to 0 degrees.
        Animation anim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
        anim.setFillAfter(true);
        imgDownSwitchAlbum.setAnimation(anim);
        imgDownSwitchAlbum.startAnimation(anim);
    }

    private void loadAssetCategoriesAsync() {
        progressLoading.setVisibility(View.VISIBLE);
        // The callable runs on the computation scheduler and both consumers run on the main
        // thread; an error only hides the progress view.
        disposable = Observable.fromCallable(this::loadCategoriesInBackground)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object uri) throws Exception {
                        progressLoading.setVisibility(View.GONE);
                        onCategoriesLoaded();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        progressLoading.setVisibility(View.GONE);
                    }
                });
    }

    private void loadDeviceCategoriesAsync() {
        // Uses allowEmpty false. UI work is posted through progressLoading so it runs on the UI
        // thread, whatever thread the holder calls back on; the progress view is hidden even when
        // the load is canceled.
        ImageLocalHolder.getInstance().loadAsync(this, false, new ImageLocalHolder.LoadListener() {
            @Override
            public void onStart() {
                progressLoading.post(this::showLoading);
            }

            @Override
            public void onLoaded(boolean canceled) {
                progressLoading.post(this::hideLoading);
                if (canceled) {
                    return;
                }

                if (showAllVideo) {
                    categories = ImageLocalHolder.getInstance().getFolders();
                } else {
                    categories = ImageLocalHolder.getInstance().getImageFolders();
                }

                if (categories != null && categories.size() > 0) {
                    // Keeps the user's bucket by matching its title in the new list, or takes the
                    // first bucket on the first load. If no title matches, selectedCategory keeps
                    // pointing at the old bucket.
                    if (selectedCategory != null) {
                        for (ImageBucket o : categories) {
                            if (selectedCategory.getTitle().equals(o.getTitle())) {
                                selectedCategory = o;
                                break;
                            }
                        }
                    } else {
                        selectedCategory = categories.get(0);
                    }
                }

                if (progressLoading != null)
                    progressLoading.post(this::showSelectedCategory);
            }

            private void showLoading() {
                progressLoading.setVisibility(View.VISIBLE);
            }

            private void hideLoading() {
                progressLoading.setVisibility(View.GONE);
            }

            // An existing grid is refreshed in place; otherwise the first display builds it.
            private void showSelectedCategory() {
                if (imageGridFragment != null) {
                    imageGridFragment.refreshAdapter();
                } else if (selectedCategory != null) {
                    showCategory(selectedCategory, false);
                }
            }
        });
    }

    /**
     * The output path comes from threadId and is stored under image_crop for the 1018 result.
     * ImageCache.getInstance runs before the static getBackgroundPath call. Any failure shows an
     * error dialog instead of opening the crop screen.
     */
    private void startCrop(String path) {
        try {
            ImageCache.getInstance(this);
            String outputImagePath = ImageCache.getBackgroundPath(threadId);

            File file = new File(outputImagePath);
            sharedPrefs.edit().putString("image_crop", file.toString()).apply();

            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image-path", path);
            intent.putExtra("image-output-path", file.getPath());
            intent.putExtra("return-data", false);
            intent.putExtra("PHOTO_FULL_SCREEN", true);
            startActivityForResult(intent, 1018);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showErrorDialog(R.string.file_not_found_exception, null);
        }
    }

    /**
     * Update the state of the categories and images based on what is already
     * selected.
     */
    private void syncSelection() {
        // For pathSelected, the first match in each bucket is marked, that bucket's counter is set
        // to 1 and the image joins the selection.
        if (pathSelected != null) {
            for (ImageBucket category : categories) {
                for (ImageInfo info : category.getImages()) {
                    if (pathSelected.equals(info.getImagePath())) {
                        category.setIndex(1);
                        info.setSelected(true);
                        selectedImages.put(info.getImagePath(), info);
                        break;
                    }
                }
            }
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }

        if (listImageSelected == null || listImageSelected.isEmpty()) {
            return;
        }

        // A preselected path's folder is the text before its last slash; for example,
        // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera, which matches the label that
        // loadDeviceCategories gives that bucket.
        ArrayList<String> listFolderSelected = new ArrayList<>();
        for (String s : listImageSelected) {
            String folder = s.substring(0, s.lastIndexOf("/"));
            if (!TextUtils.isEmpty(folder)) {
                listFolderSelected.add(folder);
            }
        }

        for (ImageBucket category : categories) {
            String label = category.getLabel();
            for (String folder : listFolderSelected) {
                if (label.equals(folder)) {
                    // Incremented once per listed path in the folder, so two preselected images
                    // from one folder add 2.
                    category.setIndex(category.getIndex() + 1);
                    for (ImageInfo info : category.getImages()) {
                        if (selectedImages.containsKey(info.getImagePath())) {
                            info.setSelected(true);
                        }
                    }
                }
            }
        }

        if (listImageSelected != null) {
            // Pick order follows the caller's list, starting at 1. The lookup expects every listed
            // path to be a key, as readArguments put them there.
            int position = 1;
            for (String s : listImageSelected) {
                selectedImages.get(s).setWidth(position);
                position = position + 1;
            }
        }
    }

    @Override
    public void onMediaChanged() {
        // Posting through tvDone starts the reload on the UI thread; the null check covers change
        // events that arrive before the views are bound.
        if (tvDone != null) {
            tvDone.post(this::reloadAlbums);
        }
    }
}
