/*
 * Runs the user's own profile screen. It shows either a profile view fragment or an
 * edit-personal-info fragment, and it drives the image flows those fragments start. Gallery
 * picking, camera capture and cropping are each launched with startActivityForResult, and
 * onActivityResult routes each result by request code and by the remembered uploadImageType. A
 * result can go to cropping, to card-image upload on the edit fragment, to multi-image profile
 * upload or to cover upload. Capture and crop file paths are kept in shared preferences between
 * launch and result, and the mode fields and opening flags are saved in the instance state so a
 * recreated activity can continue the flow.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import app.callbacks.FeedCallback;
import app.callbacks.SettingsListener;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.fragments.MyProfileFragment;
import app.fragments.PersonalInfoFragment;
import app.helper.ActivityNavigator;
import app.helper.AppConstants;
import app.helper.EventDispatcher;
import app.helper.FileUtils;
import app.helper.MessageHelper;
import app.helper.PermissionUtils;
import app.image.ImageInfo;
import app.message.FeedManager;
import app.message.MediaUploader;
import app.message.NotificationSettings;
import app.message.UserSession;
import app.transfer.UploadListener;
import app.transfer.UploadRequest;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.facebook.FacebookShareHelper;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.v5.ListImageFragment;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the listener interfaces of the profile fragment, the Facebook helper, settings, feeds
 * and the profile uploader, so those components call back into this one activity.
 */
public class ProfileActivity extends BaseSlidingFragmentActivity
        implements MyProfileFragment.MyProfileListener, FacebookShareHelper.FacebookUserInfoCallback, SettingsListener, FeedCallback, MediaUploader.ProfileUploadCallback {
    private static final String TAG = "ProfileActivity";
    private FacebookShareHelper facebookHelper;
    private FeedManager feedHelper;
    private ApplicationController appController;
    private UserSession appSettings;
    private MyProfileFragment profileFragment;
    private PersonalInfoFragment editProfileFragment;
    /**
     * Mode of the image flow in progress, set before a picker or camera launch and read when the
     * result returns. 0 is cropped with an oval mask and handed to the edit fragment, 2 allows
     * multiple picks, 3 and 4 go to card-image upload, and 1 goes to cover upload after cropping.
     * It is saved in the instance state because the activity may be recreated while another app is
     * open.
     */
    private int uploadImageType = 0;
    private SharedPreferences preferences;
    /**
     * Kept only so that takePhoto can run with the same type once the camera permission request
     * returns.
     */
    private int takePhotoType;
    /**
     * Last cropped image path given to the edit fragment. onToggleSetting clears it.
     */
    private String avatarPath;
    /**
     * True once a cropped image has been set into the edit fragment. While it stays true,
     * onBackPressed on the edit screen asks for confirmation instead of leaving.
     */
    private boolean avatarEditing = false;
    private boolean isEdit = false;
    /**
     * When set, back from the edit screen is refused until the current account has both front and
     * back card images.
     */
    private boolean forceUpIdCard = false;
    private boolean fromLogin;
    /**
     * Listener for the cover upload started from a crop result with type 1. Start and progress are
     * ignored, and only the final outcome acts.
     */
    private final UploadListener uploadCallback = new UploadListener() {
        @Override
        public void onStart(UploadRequest request) {
        }

        @Override
        public void onProgress(UploadRequest request, long uploadedBytes, long totalBytes, int percent, long speedKbps) {
        }

        @Override
        public void onSuccess(UploadRequest request, String response) {
            LogHelper.logVerbose(TAG, "response upload cover: " + response);
            // Progress is dismissed before parsing, so it goes away even if the response turns out
            // to be malformed.
            dismissProgress();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A response without errorCode becomes -1. Like any code other than 200, it leaves
                // the stored cover unchanged.
                int code = jsonObject.has("errorCode") ?
                        jsonObject.getInt("errorCode") : -1;
                if (code == 200) {
                    // Reuses the stored cover record if there is one, so caption and other fields
                    // are updated in place rather than duplicated.
                    ImageProfile imageProfile = appController.getAppMessageManager().getImageCover();
                    if (imageProfile == null) {
                        // Chua co cover, tao moi
                        imageProfile = new ImageProfile();
                        imageProfile.setType(1);
                    }

                    // Link and description default to empty strings when the server omits them,
                    // and the description is still passed on below.
                    String imagePath = "";
                    String desc = "";
                    if (jsonObject.has("link")) {
                        imagePath = jsonObject.getString("link");
                        imageProfile.setImageUrl(imagePath);
                    }
                    if (jsonObject.has("desc")) {
                        desc = jsonObject.getString("desc");
                        imageProfile.setCaption(desc);
                    }
                    imageProfile.setUploaded(true);
                    imageProfile.setType(1);
                    // The local file path is stored with the server URL so the cover can be shown
                    // from disk.
                    imageProfile.setLocalPath(request.getFilePath());
                    imageProfile.setTime(new Date().getTime());
                    // Listeners are told about the new cover using the local file path before the
                    // record is saved.
                    EventDispatcher.getInstance().notifyCoverChanged(request.getFilePath());
                    // After saving, the server's description string, not a file path, is sent
                    // through uploadCover as the single album entry.
                    appController.getAppMessageManager().saveImageCover(imageProfile);
                    // Call API lưu Ảnh bìa lên cho họ
                    uploadCover(desc);
                }
            } catch (Exception e) {
                // Any JSON or field error is only logged. The user gets no toast on this path.
                LogHelper.logError(TAG, e);
            }
        }

        @Override
        public void onError(UploadRequest request, int code, String msg) {
            // Upload failure shows a generic error toast and clears the progress indicator.
            LogHelper.logInfo(TAG, "onUploadFailed cover code: " + code + " msg: " + msg);
            showToastOnUi(R.string.e601_error_but_undefined);
            dismissProgress();
        }

    };

    @Override
    public void onPickImages(int type, int maxImages) {
        uploadImageType = type;
        // prepareMediaPick is called before leaving the activity, as it is before every picker or
        // camera launch here.
        appSettings.prepareMediaPick();
        Intent i = new Intent(getApplicationContext(),
                ImageBrowserActivity.class);
        if (uploadImageType == 2) {
            i.putExtra("param_action", "action.MULTIPLE_PICK");
        } else {
            i.putExtra("param_action", "action.SIMPLE_PICK");
        }
        i.putExtra("path_root", "/");
        i.putExtra("accept_text", getResources().getString(R.string.action_done));
        i.putExtra("show_take_and_gallery", 0);
        i.putExtra("crop_size", 0);
        i.putExtra("max_images", maxImages);
        startActivityForResult(i, 1016);
    }

    @Override
    public void onImageLimitReached() {
        // Swaps the container for an empty image list fragment instead of opening the picker.
        replaceFragment(ListImageFragment.newEmptyInstance(),
                R.id.fragment_container, true, true);
    }

    @Override
    public void onPageChanged(int type) {
        uploadImageType = type;
        appSettings.prepareMediaPick();
        Intent i = new Intent(getApplicationContext(),
                ImageBrowserActivity.class);
        if (uploadImageType == 2) {
            i.putExtra("param_action", "action.MULTIPLE_PICK");
        } else {
            i.putExtra("param_action", "action.SIMPLE_PICK");
        }
        i.putExtra("path_root", "/");
        i.putExtra("accept_text", getResources().getString(R.string.action_done));
        i.putExtra("show_take_and_gallery", 0);
        i.putExtra("crop_size", 0);
        startActivityForResult(i, 1016);
    }

    @Override
    public void onCaptureImage(int type) {
        // The type is stored first because, when permission is missing, the photo is taken later
        // from onRequestPermissionsResult under request code 4.
        takePhotoType = type;
        if (PermissionUtils.isPermissionMissing(ProfileActivity.this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissionWithSettings(ProfileActivity.this,
                    Manifest.permission.CAMERA,
                    4);
        } else {
            takePhoto(type);
        }
    }

    @Override
    public void onEditProfileRequested() {

        // Sets the editProfileShow flag so that onCreate reopens the edit fragment if the activity
        // is recreated. onBackPressed clears the flag.
        preferences.edit().putBoolean("editProfileShow", true).apply();
        editProfileFragment = PersonalInfoFragment.newInstanceForLogin(false);
        addFragmentAnimated(editProfileFragment, R.id.fragment_container,
                true, true);

    }

    @Override
    public void onEditStatusRequested() {
        // Opens the settings screen on the fragment selected by index 6.
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        intent.putExtra("fragment", 6);
        startIntent(intent, true);
    }

    @Override
    public void onInfoSaved() {
        Intent intent = new Intent(getApplicationContext(), HomeActivityV2.class);
        // NEW_TASK together with CLEAR_TASK makes the home screen replace the whole task, so back
        // cannot return to this profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(intent, false);
        clearBackStack();
        finish();
    }

    @Override
    public void onFeedLinkClick(String link) {
        ActivityNavigator.navigateEmpty(this, link, false);
    }

    @Override
    public void onOpenLink(FeedModelOnMedia feedData) {
        // Opens the feed item's link directly and does not record it as pending media.
        AppUtils.processOpenLink(appController, this, feedData.getFeedContent().getLink());
    }

    @Override
    public void onPlayVideo(FeedModelOnMedia feedData) {
        AppUtils.processOpenLink(appController, this, feedData.getFeedContent().getLink());
    }

    @Override
    public void onOpenMovie(FeedModelOnMedia feedData) {
        // Does nothing when the feed or its content is missing.
        if (feedData != null && feedData.getFeedContent() != null) {
            AppUtils.processOpenLink(appController, this, feedData.getFeedContent().getLink());
        }
    }

    @Override
    public void onOpenContent(FeedModelOnMedia feedData) {
        // The item is stored as pending media before navigating, so the opened screen can read it
        // from the feed helper.
        feedHelper.setPendingMedia(feedData);
        ActivityNavigator.openFeedLink(this, feedData, true);
    }

    @Override
    public void onFeedOpen(FeedModelOnMedia feedModelOnMedia) {
        feedHelper.setPendingMedia(feedModelOnMedia);
        // Opens the feed detail screen. Its result under 1028 makes the profile fragment refresh
        // its feeds.
        Intent intent = new Intent(appController, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("data", feedModelOnMedia.getFeedContent().getUrl());
        intent.putExtra("feed_type", 1);
        intent.putExtra("feed_from", 1);
        intent.putExtra("show_menu_copy", feedHelper.isSupportedFeed(feedModelOnMedia));
        startActivityForResult(intent, 1028);
    }

    /**
     * Starts the camera writing to a timestamped file, tmp<millis>.jpg, in the hidden thumbnail
     * folder. The path is stored in preferences under avatar_capture because the 1014 handler
     * reads the file location from there and not from the returned intent.
     */
    private void takePhoto(int type) {
        try {
            uploadImageType = type;
            appSettings.prepareMediaPick();

            String date = String.valueOf(System.currentTimeMillis());
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File thumbnailDir = new File(AppConstants.StoragePaths.root + "/.cpthumbs", "tmp" + date + ".jpg");
            // The output location is passed as a URI built by FileUtils for the camera app to
            // write to.
            it.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(appController, thumbnailDir));
            it.putExtra("return-data", true);
            preferences.edit().putString("avatar_capture", thumbnailDir.toString()).apply();
            //khong destroy activity
            setActivityForResult(true);
            //an man hinh lock
            setSomeOption(true);
            startActivityForResult(it, 1014);
        } catch (ActivityNotFoundException anfe) {
            LogHelper.logInfo(TAG, "Exception", anfe);
            showToastOnUi(R.string.permission_activity_notfound);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.prepare_photo_fail);
        }
    }

    @Override
    public void onUserInfo(final String userId, String firstName, final String birthDay, final int gender) {
        try {
            appController.getAccountManager().getCurrentAccount().setFacebookId(userId);
            EventDispatcher.getInstance().notifyFacebookRequestChanged(firstName, birthDay, gender);
            appController.getCallManager().loadFacebookProfile(appController, this, userId);
            LogHelper.logDebug(TAG, "requestGetProfile fullName: " + firstName + " userId: " + userId
                    + " birthDay: " + birthDay + " gender: " + gender + "=====:" );
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            showErrorDialog(R.string.facebook_get_error, "");
        }
    }

    @Override
    public void onToggleSetting(boolean isChecked) {
        if (isChecked) {
            avatarPath = "";
            onBackPressed();
            if (!fromLogin){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.logVerbose(TAG, "onEditSuccess");
                        if (profileFragment != null) {
                            LogHelper.logVerbose(TAG, "drawProfile");
                            profileFragment.drawProfile();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlayMedia(FeedModelOnMedia feedData) {
        // Only stores the item as pending media. Playback is left to other code.
        feedHelper.setPendingMedia(feedData);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The preferences are loaded here as well as in onCreate so the capture and crop paths can
        // always be read when a result arrives.
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }
        // The HD image setting is read once and used only when resizing a cropped cover.
        boolean imageHd = NotificationSettings.getInstance(getApplicationContext()).isImageHd();
        LogHelper.logDebug(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // A cancelled or failed result only resets the flags set before the launch. The stored
        // paths and uploadImageType stay as they were.
        if (resultCode != RESULT_OK) {
            setActivityForResult(false);
            //mo man hinh lock len
            setSomeOption(false);
        } else {
            switch (requestCode) {
                case 21:
                case 31:
                case 39: {
                    // Chat results reopen the returned thread and close this screen. A missing
                    // thread id becomes -1.
                    int threadId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(ProfileActivity.this, threadId, 1);
                    finish();
                }
                break;
                case 1016: { // Lựa chọn anh tu thio vien
                    if (data != null) {
                        LogHelper.logDebug(TAG, "onActivityResult ACTION_PICK_PICTURE");
                        ArrayList<ImageInfo> listImage = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                        if (listImage != null && listImage.size() > 0) {
                            // Gallery routing by type: type 0 crops the first image, types 3 and 4
                            // send the first image to the edit fragment's card upload, and every
                            // other type, including 1, uploads all picked paths as profile images.
                            // For example, three picks with type 2 give a three-path upload.
                            if (uploadImageType == 0) {
                                cropImage(listImage.get(0).getImagePath());
                            } else if (uploadImageType != 3 && uploadImageType != 4) {
                                setStatusBarMocha("", R.string.text_uploading);
                                ArrayList<String> listPath = new ArrayList<>();
                                for (ImageInfo imageInfo : listImage) {
                                    listPath.add(imageInfo.getImagePath());
                                }
                                appController.getTimerManager().uploadProfileImages(listPath, this);
                            } else {//upload anh cmnd
                                if (editProfileFragment != null) {
                                    editProfileFragment.uploadCardImage(listImage.get(0).getImagePath(), uploadImageType);
                                }
                            }
                        }
                    }
                    //mo man hinh lock len
                    setSomeOption(false);
                    setActivityForResult(false);
                }
                break;
                case 1014:
                    // The camera result is located through the stored path, not the returned
                    // intent. Type 0 is cropped, types 3 and 4 go to card upload, and any other
                    // type uploads the single file as a profile image.
                    File imgFile = new File(preferences.getString("avatar_capture", ""));
                    if (uploadImageType == 0) {
                        cropImage(imgFile.getPath());
                    } else if (uploadImageType == 3
                            || uploadImageType == 4) {
                        if (editProfileFragment != null) {
                            editProfileFragment.uploadCardImage(imgFile.getPath(), uploadImageType);
                        }
                    } else {
                        ArrayList<String> listPath = new ArrayList<>();
                        listPath.add(imgFile.getPath());
                        appController.getTimerManager().uploadProfileImages(listPath, this);
                        setStatusBarMocha("", R.string.text_uploading);
                    }
                    //mo man hinh lock len
                    setSomeOption(false);
                    setActivityForResult(false);
                    break;
                // Crop result. A null intent is ignored, otherwise the output path comes from the
                // avatar_crop preference written by cropImage.
                case 1018: {
                    if (data == null) {
                        break;
                    }
                    String imgPath = preferences.getString("avatar_crop", "");
                    // Always offered to the edit fragment first. This marks avatarEditing only if
                    // that fragment exists, whatever the type.
                    setAvatarEditProfile(imgPath);
                    if (uploadImageType == 0) {
                        if (editProfileFragment != null) {
                            LogHelper.logVerbose(TAG, "setAvatarEditProfile");
                            editProfileFragment.setSubmitEnabled(true);
                        }
                        LogHelper.logVerbose(TAG, "upload anh IMAGE_AVATAR sau khi crop");
                    } else if (uploadImageType == 1) {
                        LogHelper.logVerbose(TAG, "upload anh IMAGE_COVER sau khi crop" + " path=" + imgPath);
                        // The cover is resized and saved into the /.Profile folder before upload,
                        // with quality depending on the HD setting. The uploadCallback above
                        // handles the response.
                        String path = MessageHelper.resizeAndSaveImage(imgPath, "/.Profile", "", imageHd);
                        appController.getTimerManager().uploadCoverImage(path, uploadCallback);
                        setStatusBarMocha("", R.string.text_uploading);
                    } else if (uploadImageType == 2) {
                        LogHelper.logVerbose(TAG, "upload anh IMAGE_NORMAL sau khi crop");
                        ArrayList<String> listPath = new ArrayList<>();
                        listPath.add(imgPath);
                        appController.getTimerManager().uploadProfileImages(listPath, this);
                        setStatusBarMocha("", R.string.text_uploading);
                    }
                }
                break;
                case 1028:
                    // Refreshes the profile feeds only when the profile fragment exists and is
                    // visible.
                    if (profileFragment != null && profileFragment.isVisible()) {
                        profileFragment.notifyFeedsChanged(false);
                    }
                    break;
                case 1027:
                    // An edited post refreshes with false. A new post, or neither flag set,
                    // refreshes with true.
                    boolean isEdited = data.getBooleanExtra("EDIT_SUCCESS", false);
                    boolean isPosted = data.getBooleanExtra("POST_SUCCESS", false);
                    if (isEdited) {
                        if (profileFragment != null && profileFragment.isVisible()) {
                            profileFragment.notifyFeedsChanged(false);
                        }
                    } else if (isPosted) {
                        if (profileFragment != null && profileFragment.isVisible()) {
                            profileFragment.notifyFeedsChanged(true);
                        }
                    } else {
                        if (profileFragment != null && profileFragment.isVisible()) {
                            profileFragment.notifyFeedsChanged(true);
                        }
                    }
                    break;
            }
        }
        // The superclass is called for every request code so it can run its own result handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops the image into a timestamped avatar<millis>.jpg. The output path is stored under
     * avatar_crop so the 1018 handler and onCreate can find it.
     */
    private void cropImage(String imgPath) {
        try {
            String date = String.valueOf(System.currentTimeMillis());
            File f = new File(AppConstants.StoragePaths.root + "/.cpthumbs", "/avatar" + date + ".jpg");
            preferences.edit().putString("avatar_crop", f.toString()).apply();
            Intent intent = new Intent(this, CropImageActivity.class)
                    .putExtra("image-path", imgPath)
                    .putExtra("image-output-path", f.getPath())
                    .putExtra("return-data", false);
            if (uploadImageType == 0) {
                // Only type 0 crops with an oval mask, while other types crop with the default
                // shape.
                intent.putExtra("MASK_OVAL", true);
            }
            startActivityForResult(intent, 1018);
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            showErrorDialog(R.string.file_not_found_exception, null);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.logInfo(TAG, "onBackPressed\u0111");
        // Both the pending crop path and the reopen flag are cleared before deciding, so even a
        // refused back press forgets them.
        preferences.edit().putString("avatar_crop", "").apply();
        preferences.edit().putBoolean("editProfileShow", false).apply();

        // Leaving the visible edit screen is gated. A pending avatar change shows the confirm
        // dialog, and a required card upload with either image still empty shows a toast and
        // stays.
        if (editProfileFragment != null && editProfileFragment.isVisible()) {
            if (!avatarEditing) {
                if(forceUpIdCard) {
                    if(TextUtils.isEmpty(appSettings.getCurrentAccount().getIdCardFront()) ||
                            TextUtils.isEmpty(appSettings.getCurrentAccount().getIdCardBack())) {
                        showToastOnUi(R.string.must_upload_id_card);
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                showAvatarUpdateNotify();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On OK, clears avatarEditing and finishes the whole activity rather than just popping the
     * edit fragment. Cancel leaves everything as it was.
     */
    public void showAvatarUpdateNotify() {
        String message = getResources().getString(R.string.avatar_update_notify);
        new DialogConfirm(this, true).setTitleText(null).setMessageText(message)
                .setNegativeText(getResources().getString(R.string.cancel))
                .setPositiveText(getResources().getString(R.string.ok))
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object data) {
                        avatarEditing = false;
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, "oncreate ProfileActivity");
        setStatusBarMocha();
        setContentView(R.layout.activity_my_profile);
        if (preferences == null) {
            preferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
        }
        // On recreation the flags come from the saved state, otherwise from the launching intent.
        // All three default to false.
        if (savedInstanceState != null) {
            isEdit = savedInstanceState.getBoolean("is_edit", false);
            forceUpIdCard = savedInstanceState.getBoolean("force_up_idcard", false);
            fromLogin = savedInstanceState.getBoolean(LoginActivity.class.getSimpleName(), false);
        }else {
            Intent intent  = getIntent();
            if (intent != null){
                isEdit = intent.getBooleanExtra("is_edit", false);
                forceUpIdCard = intent.getBooleanExtra("force_up_idcard", false);
                fromLogin = intent.getBooleanExtra(LoginActivity.class.getSimpleName(), false);
            }
        }
        appController = (ApplicationController) getApplicationContext();
        appSettings = appController.getAccountManager();
        feedHelper = appController.getInviteManager();
        facebookHelper = new FacebookShareHelper(this);
        // isEdit chooses the first fragment. The edit fragment is told whether the screen came
        // from login.
        if (isEdit) {
            editProfileFragment = PersonalInfoFragment.newInstanceForLogin(fromLogin);
            addFragmentAnimated(editProfileFragment, R.id.fragment_container, false, false);
        } else {
            profileFragment = MyProfileFragment.newInstance();
            replaceFragment(profileFragment, R.id.fragment_container, false, true);
        }

        // If the reopen flag set by onEditProfileRequested is still on, the edit fragment is added
        // on top and given the pending crop path so a cropped avatar reappears.
        if (preferences.getBoolean("editProfileShow", false)) {
            editProfileFragment = PersonalInfoFragment.newInstance(preferences.getString("avatar_crop", ""));
            addFragmentAnimated(editProfileFragment, R.id.fragment_container, true, true);
        }
        onEmptyEvent(TAG);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.uploadImageType = savedInstanceState.getInt("typeUploadImage");
            this.takePhotoType = savedInstanceState.getInt("typeTakePhoto");
            this.isEdit = savedInstanceState.getBoolean("is_edit");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        outState.putInt("typeUploadImage", this.uploadImageType);
        outState.putInt("typeTakePhoto", this.takePhotoType);
        outState.putString("editProfileShow", "tran thi lan");
        outState.putBoolean("is_edit", this.isEdit);
        outState.putBoolean("force_up_idcard", this.forceUpIdCard);
        outState.putBoolean(LoginActivity.class.getSimpleName(), this.fromLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.logVerbose(TAG, "onpause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logVerbose(TAG, "onresume");
    }

    @Override
    public void onUploadSuccess(int successCount) {
        LogHelper.logDebug(TAG, "Upload profile image successfully");
        if (successCount > 1) {
            showToastOnUiThread(
                    String.format(getString(R.string.upload_image_profile_success),
                            successCount), Toast.LENGTH_LONG);
        } else if (successCount == 1) {
            showToastOnUiThread(
                    String.format(getString(R.string.upload_image_profile_success),
                            successCount), Toast.LENGTH_LONG);
        }
        if (successCount > 0) {
            profileFragment.drawProfile();
        }
        dismissProgress();
    }

    @Override
    public void onUploadError(int code, String mess, int successCount) {
        LogHelper.logVerbose(TAG, "onUploadFailed: " + code + " mess: " + mess);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (successCount >= 1) {
                    profileFragment.drawProfile();
                    showToastOnUiThread(
                            String.format(getString(R.string.upload_image_profile_success), successCount), Toast.LENGTH_LONG);

                } else {
                    showToastOnUi(R.string.upload_image_profile_fail);
                }
            }
        });
    }

    /**
     * Wraps the single string in a list and posts it to the album named profile_cover. Both the
     * response and any error are only logged.
     */
    private void uploadCover(String path) {
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(path);
        OnMediaApi mediaApi = new OnMediaApi(appController);
        mediaApi.uploadAlbum(pathList, "profile_cover", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "onResponse: " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "onErrorResponse: " + volleyError.toString());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 4 comes from onCaptureImage. Only a full grant retries the capture, using
        // the saved photo type.
        if (requestCode == 4
                && PermissionUtils.allGranted(grantResults)) {
            takePhoto(takePhotoType);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean isForceUpIdCard() {
        return forceUpIdCard;
    }

    public boolean isAvatarEditing() {
        return avatarEditing;
    }

    /**
     * Setting it false lets back leave the edit screen without the confirm dialog.
     */
    public void setAvatarEditing(boolean avatarEditing) {
        this.avatarEditing = avatarEditing;
    }

    /**
     * Does nothing without an edit fragment, so avatarPath and avatarEditing stay unchanged in
     * that case.
     */
    public void setAvatarEditProfile(String avatarPath) {
        if (editProfileFragment != null) {
            LogHelper.logVerbose(TAG, "setAvatarEditProfile");
            this.avatarPath = avatarPath;
            avatarEditing = true;
            editProfileFragment.updateCover(avatarPath);
        }
    }

    /**
     * Returns the last cropped path set into the edit fragment, or an empty string after
     * onToggleSetting.
     */
    public String getAvatarPath() {
        return avatarPath;
    }

}
