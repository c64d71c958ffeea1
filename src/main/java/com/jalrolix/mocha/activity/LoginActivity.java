/*
 * Drives sign-in from first launch to the home screen. onCreate gathers missing contact, storage
 * and phone permissions, then openInitialFragment picks the first screen from the detected number,
 * the network and the account state. A valid, active account goes through onLoginReady, which may
 * restore a server backup before checkUserProfile chooses between the name screen and
 * HomeActivityV2; otherwise the register and login fragments take over through the listener
 * callbacks. Avatar capture, gallery pick and cropping chain through startActivityForResult and
 * pass file paths through shared preferences keys, and the chosen path is written to the account
 * only in onInfoSaved.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.message.UserSession;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.fragment.login.LoginFragment;
import com.jalrolix.mocha.fragment.login.RegisterFragment;
import com.jalrolix.mocha.helper.facebook.FacebookShareHelper;
import com.jalrolix.mocha.v5.login.DateOfBirthFragment;
import com.jalrolix.mocha.v5.login.InfoNameFragment;
import com.jalrolix.mocha35.R;

import app.chat.room.UserInfoApi;

import http.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.personalinfo.PersonalInfoFragment;

import app.util3.LogHelper;

import app.callbacks.ViewItemListener;
import app.callbacks.SettingsListener;

import app.dialog.PermissionDialogFragment;

import app.helper.AppConstants;
import app.helper.EventDispatcher;
import app.helper.DeviceHelper;
import app.helper.NetworkUtils;
import app.helper.PermissionUtils;
import app.helper.FileUtils;
import app.helper.PhoneNumberHelper;

import app.model.CryptInfo;

import app.backup2.BackupFacade;

public class LoginActivity extends BaseSlidingFragmentActivity
        implements RegisterFragment.OnRegisterListener,
        LoginFragment.LoginListener,
        PersonalInfoFragment.PersonalInfoListener,
        FacebookShareHelper.FacebookUserInfoCallback,
        SettingsListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    /**
     * Set to the E.164 form of the detected number in openInitialFragment; it stays empty when no
     * number is found and is handed to the register screen either way.
     */
    private String phoneNumber = "";
    /**
     * Fallback region for formatting and for the register screen, replaced by the detected
     * number's region or by the helper's region code when either is available.
     */
    private String regionCode = "VN";

    private String pendingName;
    private ApplicationController applicationController;
    private SharedPreferences preferences;
    private UserSession accountManager;
    private UserInfo2 userInfo;
    /**
     * Set at the start of every openInitialFragment call, even when that call returns early;
     * onResume reopens the first screen only while no earlier call has run.
     */
    private boolean isLoading = false;
    /**
     * Raised only when checkAndRequestPermissions sends the user to the app's settings page, so
     * onResume knows to continue once they come back.
     */
    private boolean openedSettings = false;

    private ViewItemListener resumedHost;

    private String avatarPath;
    /**
     * True only after a cropped avatar reached applyAvatarPath or setAvatarSet set it; onInfoSaved
     * saves avatarPath to the account only when this is true.
     */
    private boolean avatarSet = false;
    private InfoNameFragment infoNameFragment;
    /**
     * Position last passed to onPageChanged or captureThumbnailPhoto; in onPageChanged, position 2
     * switches the image browser to multiple pick.
     */
    private int pickMode = 0;
    private String savedAccountName;
    private FacebookShareHelper facebookHelper;
    /**
     * Filled by requestFacebookProfile's callback and read through getProfile; it is null until
     * that callback has run.
     */
    UserInfo2 facebookUser;
    private int pendingPickMode;

    /**
     * Receives the GET_USER_INFO login started in onFacebookInfoRequested. It records the Facebook
     * id on the account's user info, broadcasts name, birthday and gender to listeners, then loads
     * the profile; any exception shows the Facebook error dialog instead.
     */
    @Override
    public void onUserInfo(String userId, String fullName, String birthDay, int gender) {
        try {
            applicationController.getAccountManager().getUserInfo().setFacebookId(userId);
            EventDispatcher.getInstance().notifyFacebookRequestChanged(fullName, birthDay, gender);
            applicationController.getCallManager().loadFacebookProfile(applicationController, this, userId);
            LogHelper.logDebug(TAG, "requestGetProfile fullName: " + fullName + " userId: " + userId + " birthDay: " + birthDay + " gender: " + gender + "=====:");
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showErrorDialog(R.string.facebook_get_error, "");
        }
    }

    /**
     * Hands the application to DeviceHelper.prepareDefaults; onCreate calls this once, before the
     * permission check.
     */
    private void initAppController(ApplicationController applicationController) {
        DeviceHelper.prepareDefaults(applicationController);
    }

    /**
     * Reformats msisdn for countryCode with PhoneNumberHelper and the app's shared PhoneNumberUtil
     * before building a fresh RegisterFragment that replaces whatever the container holds.
     */
    private void showRegisterFragment(String msisdn, String countryCode) {
        String mMsisdn = PhoneNumberHelper.getInstance().formatNumber(applicationController.getPhoneNumberUtil(), msisdn, countryCode);

        registerFragment = RegisterFragment.newInstance(mMsisdn, countryCode, pendingName);
        replaceFragmentAllowingStateLoss(registerFragment, R.id.fragment_container, false, false, "Register");
    }

    /**
     * Shows the name entry screen for an account without a name and calls reconnect on the
     * application controller as the screen opens.
     */
    private void showInfoNameFragment() {
        infoNameFragment = InfoNameFragment.newInstance();
        replaceFragmentAllowingStateLoss(infoNameFragment, R.id.fragment_container, false, false, "Info");
        applicationController.reconnect();
    }

    /**
     * Called once the register step reports OTP success: it opens a LoginFragment built from
     * msisdn, code and countDown, passing true for both flags that showRegisterFragment passes as
     * false.
     */
    @Override
    public void onOtpSuccess(String msisdn, String code, int countDown) {
        loginFragment = LoginFragment.newInstance(msisdn, code, countDown);
        replaceFragmentAllowingStateLoss(loginFragment, R.id.fragment_container, true, true, "Login");
    }

    /**
     * Does nothing in this activity.
     */
    @Override
    public void onToggleSetting(boolean newValue) {
    }

    /**
     * Starts the GET_USER_INFO login with this activity as the callback, so the result arrives in
     * onUserInfo.
     */
    @Override
    public void onFacebookInfoRequested() {
        facebookHelper.loginForAction(getCallbackManager(), this, FacebookShareHelper.FacebookAction.GET_USER_INFO);
    }

    /**
     * Same hand-off as onOtpSuccess, except that the LoginFragment is also built with the backup
     * date and device details.
     */
    @Override
    public void onBackupRequired(String msisdn, String regionCode, int opTime, String backupDate, String backupDevice) {
        loginFragment = LoginFragment.newInstanceWithDevices(msisdn, regionCode, opTime, backupDate, backupDevice);
        replaceFragmentAllowingStateLoss(loginFragment, R.id.fragment_container, true, true, "Login");
    }

    /**
     * Opens the image browser for the avatar; position 2 asks for multiple pick and any other
     * value asks for single pick. The result comes back as request 1016 in onActivityResult, which
     * crops only the first returned path.
     */
    @Override
    public void onPageChanged(int position) {
        pickMode = position;
        accountManager.prepareChangeAvatar();
        Intent intentPick = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        if (pickMode == 2) {
            intentPick.putExtra("param_action", "action.MULTIPLE_PICK");
        } else {
            intentPick.putExtra("param_action", "action.SIMPLE_PICK");
        }
        intentPick.putExtra("path_root", "/");
        intentPick.putExtra("accept_text", getResources().getString(R.string.action_done));
        intentPick.putExtra("show_take_and_gallery", 0);
        intentPick.putExtra("crop_size", 0);
        intentPick.putExtra("gen_cache_file", true);
        startActivityForResult(intentPick, 1016);
    }

    /**
     * Fetches the account's profile from the server behind a progress dialog. An empty name, or
     * any error, sends the user to the name screen, while a named profile goes straight through
     * onInfoSaved to the home screen.
     */
    public void checkUserProfile() {
        isLoading = true;
        showProgress("", R.string.loading);
        UserInfoApi.getInstance(applicationController).getUserInfo(applicationController.getAccountManager().getUserInfo(), new UserInfoApi.UserInfoListener() {
            @Override
            public void onSuccess(UserInfo2 dataUser) {
                dismissProgress();
                LogHelper.logVerbose(TAG, "name: " + dataUser.getName());
                if (TextUtils.isEmpty(dataUser.getName())) {
                    showInfoNameFragment();
                } else {
                    onInfoSaved();
                }
            }

            @Override
            public void onError(int responseCode) {
                dismissProgress();
                showInfoNameFragment();
            }
        });
    }

    /**
     * Picks the first screen. When the layout has no fragment container, or the activity is being
     * recreated from saved state, it only sets isLoading and returns, leaving the restored
     * fragments in place.
     */
    private void openInitialFragment(Bundle savedInstanceState) {
        isLoading = true;
        if (findViewById(R.id.fragment_container) == null || savedInstanceState != null) {
            return;
        }
        // The device's own number as found by PhoneNumberHelper, or null when it cannot be found.
        Phonenumber.PhoneNumber phoneNumber1 = PhoneNumberHelper.getInstance().getPhoneNumber(applicationController);

        if (phoneNumber1 != null) {
            PhoneNumberUtil phoneUtil = applicationController.getPhoneNumberUtil();
            // The E.164 string from libphonenumber is passed through formatE164 before it is kept,
            // and the region then comes from the number itself rather than from the device.
            String e164Format = PhoneNumberHelper.getInstance().formatE164(phoneUtil.format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.E164));
            phoneNumber = e164Format;
            regionCode = phoneUtil.getRegionCodeForNumber(phoneNumber1);
        } else {
            // With no detected number the region comes from the helper, and the "VN" default stays
            // when the helper returns null.
            String defaultCountryIso = PhoneNumberHelper.getInstance().getRegionCode(applicationController);
            if (defaultCountryIso != null) {
                regionCode = defaultCountryIso;
            }
        }

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // A valid account that is not deactivated skips registration entirely and continues to
            // the backup and profile checks.
            if (accountManager.isValidAccount() && !accountManager.isDeactivated()) {
                LogHelper.logDebug(TAG, "Go to personal info");
                onLoginReady();
                return;
            }

            // An account that is invalid or deactivated but still holds a phone number keeps its
            // stored region code, while the number passed is the one detected above, which may be
            // empty.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhoneNumber())) {
                LogHelper.logVerbose(TAG, "Go to login after deActive");
                showRegisterFragment(
                        phoneNumber,
                        userInfo.getRegionCode()
                );
                return;
            }

            // Both branches only log; network type 0 and every other type end in the same register
            // screen.
            if (NetworkUtils.getNetworkType(getApplicationContext()) == 0) {
                LogHelper.logDebug(TAG, "Go to DetectPhoneFragment");
            } else {
                LogHelper.logDebug(TAG, "Go to RegisterFragment");
            }

            showRegisterFragment(
                    phoneNumber,
                    regionCode
            );
        } else {
            // With no network the register screen opens straight away, and the account checks
            // above are skipped.
            LogHelper.logDebug(TAG, "Go to RegisterFragment");
            showRegisterFragment(
                    phoneNumber,
                    regionCode
            );
        }
    }

    /**
     * Dispatches results by request code: 12321 carries a country index for the register screen,
     * 1014 a camera capture, 1016 an image browser pick and 1018 a finished crop.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logVerbose(TAG, "onActivityResult");
        // The capture and crop paths below are read from preferences, so preferences is loaded
        // here if it is still null.
        if (preferences == null)
            preferences = getSharedPreferences("com.jalrolix.reeng.app", Activity.MODE_PRIVATE);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12321:
                    if (data != null) {
                        // Index of the chosen country, 0 when the extra is missing; it is ignored
                        // when no register screen was created.
                        int resultPosition = data.getIntExtra("data",
                                0);
                        int positionSelected = resultPosition;
                        if (registerFragment != null) {
                            registerFragment.selectCountry(positionSelected);
                        }
                    }
                    break;
                case 1014:
                    // The camera wrote into the file whose path captureAvatarPhoto or
                    // captureThumbnailPhoto saved under avatar_capture, so that path is read back
                    // from preferences rather than from the result intent.
                    cropAvatarImage(new File(preferences.getString("avatar_capture", "")).getPath());
                    setActivityForResult(false);
                    setSomeOption(false);
                    break;
                case 1016:
                    if (data != null) {
                        // Only the first path is cropped, even when multiple pick returned
                        // several; an empty or missing list shows the file-not-found dialog.
                        ArrayList<String> pathListToUpload =
                                data.getStringArrayListExtra("data");
                        if (pathListToUpload != null && pathListToUpload.size() > 0) {
                            cropAvatarImage(pathListToUpload.get(0));
                        } else {
                            setActivityForResult(false);
                            showErrorDialog(R.string.file_not_found_exception, null);
                        }
                    }
                    setActivityForResult(false);
                    setSomeOption(false);
                    break;
                case 1018:
                    if (data != null) {
                        // cropAvatarImage chose and saved the crop output path before launching
                        // the cropper, so it is read from preferences rather than from data.
                        String pathAvatarCrop = preferences.getString("avatar_crop", "");
                        applyAvatarPath(pathAvatarCrop);
                    }
                    break;
                default:
            }
        } else {
            // A cancelled or failed result clears the two flags that the capture methods raised
            // before launching.
            setActivityForResult(false);
            setSomeOption(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LogHelper.logVerbose(TAG, "back to previous fragment when waiting code");
        dismissProgress();
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // On the profile screens reached after sign-in, back closes the activity instead of
        // popping back to the register or login fragment.
        if (fragment instanceof PersonalInfoFragment ||
                fragment instanceof InfoNameFragment ||
                fragment instanceof DateOfBirthFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The fields are resolved before checkPermissionsThenStart because its dialog callback and
     * openInitialFragment use applicationController, accountManager and preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        setStatusBarMocha();
        setContentView(R.layout.activity_detail_v2);
        applicationController = (ApplicationController) getApplicationContext();
        accountManager = applicationController.getAccountManager();
        userInfo = accountManager.getUserInfo();
        // This helper serves onFacebookInfoRequested and onViewClick; requestFacebookProfile
        // creates its own.
        facebookHelper = new FacebookShareHelper(this);
        if (preferences == null)
            preferences = getSharedPreferences("com.jalrolix.reeng.app", Activity.MODE_PRIVATE);
        onEmptyEvent(TAG);
        initAppController(applicationController);
        checkPermissionsThenStart(savedInstanceState);
    }

    /**
     * Clears the first-install flag, so a later run passes the isFirstInstall check in
     * checkAndRequestPermissions and can open settings for permanently denied permissions.
     */
    @Override
    protected void onDestroy() {
        if (applicationController != null) {
            applicationController.setFirstInstall(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        dismissProgress();
        // Holds this activity only between onResume and onPause.
        resumedHost = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogHelper.logDebug(TAG, "onRequestPermissionsResult: " + requestCode);
        // The explanatory permission dialog is dismissed before any result is handled.
        dismissDialogFragment(PermissionDialogFragment.TAG);

        // Code 1 is the start-up batch: it records that permissions were asked at least once,
        // which checkAndRequestPermissions reads later, and acts on whichever were granted even if
        // others were denied.
        if (requestCode == 1) {
            preferences.edit().putBoolean("EverRequestedPermission", true).apply();
            applicationController.setFirstInstall(false);

            if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                applicationController.createAppDirectories();
            }

            if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_CONTACTS) &&
                PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                applicationController.startContactReload();
            }
        } else if (PermissionUtils.allGranted(grantResults)) {
            // Other codes act only when every permission was granted: 4 starts the avatar camera
            // capture, 9 creates the app directories and 10 reloads contacts.
            if (requestCode == 4) {
                captureAvatarPhoto();
            } else if (requestCode == 9) {
                applicationController.createAppDirectories();
            } else if (requestCode == 10) {
                applicationController.startContactReload();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the start-up batch the first screen opens whatever the outcome, so denying
        // permissions still reaches registration; passing null skips the saved-state check in
        // openInitialFragment.
        if (requestCode == 1) {
            openInitialFragment(null);
        }
    }

    @Override
    public void onResume() {
        resumedHost = this;
        super.onResume();
        // After a return from the app settings page the first screen opens here, but only if
        // openInitialFragment has not already run.
        if (openedSettings && !isLoading) {
            openInitialFragment(null);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.logDebug(TAG, "onStop");
        dismissProgress();
        super.onStop();
    }

    /**
     * Collects the permissions still missing: contacts always, storage only below API 33, and
     * phone numbers on API 30 and up or phone state below that. Missing ones first go through the
     * explanatory dialog for code 1; declining it still triggers the system request, while
     * accepting runs checkAndRequestPermissions, which may open settings instead. With nothing
     * missing the first screen opens directly, keeping savedInstanceState so that a recreation is
     * respected.
     */
    private void checkPermissionsThenStart(Bundle savedInstanceState) {
        List<String> allPermissionNeedRequest = new ArrayList<>();
        if (PermissionUtils.getPermissionState(this, Manifest.permission.WRITE_CONTACTS) != 1) {
            allPermissionNeedRequest.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (PermissionUtils.getPermissionState(this, Manifest.permission.READ_CONTACTS) != 1) {
            allPermissionNeedRequest.add(Manifest.permission.READ_CONTACTS);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.TIRAMISU && PermissionUtils.getPermissionState(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 1) {
            allPermissionNeedRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            if (PermissionUtils.getPermissionState(this, Manifest.permission.READ_PHONE_NUMBERS) != 1) {
                allPermissionNeedRequest.add(Manifest.permission.READ_PHONE_NUMBERS);
            }
        } else if (PermissionUtils.getPermissionState(this, Manifest.permission.READ_PHONE_STATE) != 1) {
            allPermissionNeedRequest.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!allPermissionNeedRequest.isEmpty()) {
            String[] permissionList = allPermissionNeedRequest.toArray(new String[allPermissionNeedRequest.size()]);
            PermissionDialogFragment.newInstanceWithPermissions(
                    1,
                    true, allPermissionNeedRequest,
                    new PermissionDialogFragment.PermissionCallback() {
                        @Override
                        public void onResult(boolean accepted, int requestCode) {
                            if (accepted) {
                                checkAndRequestPermissions();
                            } else {
                                PermissionUtils.requestPermissionsDirect(LoginActivity.this, permissionList, 1);
                            }
                        }
                    }
            ).show(getSupportFragmentManager(), PermissionDialogFragment.TAG);
        } else {
            openInitialFragment(savedInstanceState);
        }
    }

    /**
     * Builds the same list as checkPermissionsThenStart and notes whether any entry is in state 3.
     */
    private void checkAndRequestPermissions() {
        ArrayList<String> arrayPermission = new ArrayList<>();
        int writeContactsPermission;
        int readContactsPermission;
        int writeExternalPermission;
        int requestPhoneNumberPermission;
        boolean showSetting = false;

        // permission state: 1 = granted, 3 = permanently denied
        writeContactsPermission = PermissionUtils.getPermissionState(
                LoginActivity.this,
                Manifest.permission.WRITE_CONTACTS
        );
        if (writeContactsPermission == 3) {
            showSetting = true;
        }

        if (writeContactsPermission != 1) {
            arrayPermission.add(Manifest.permission.WRITE_CONTACTS);
        }
        readContactsPermission = PermissionUtils.getPermissionState(LoginActivity.this, Manifest.permission.READ_CONTACTS);
        if (readContactsPermission == 3) {
            showSetting = true;
        }

        if (readContactsPermission != 1) {
            arrayPermission.add(Manifest.permission.READ_CONTACTS);
        }

        // From API 33 on, storage counts as granted and is never requested.
        writeExternalPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 1 : PermissionUtils.getPermissionState(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalPermission == 3) {
            showSetting = true;
        }
        if (writeExternalPermission != 1) {
            arrayPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestPhoneNumberPermission = PermissionUtils.getPermissionState(LoginActivity.this, Manifest.permission.READ_PHONE_NUMBERS);
            if (requestPhoneNumberPermission != 1) {
                arrayPermission.add(Manifest.permission.READ_PHONE_NUMBERS);
            }
        } else {
            requestPhoneNumberPermission = PermissionUtils.getPermissionState(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
            if (requestPhoneNumberPermission != 1) {
                arrayPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        // Checked after both branches because the variable holds whichever phone permission
        // applies at this API level.
        if (requestPhoneNumberPermission == 3) {
            showSetting = true;
        }

        // When nothing is missing this returns without prompting, and openInitialFragment is not
        // called from here.
        if (arrayPermission.isEmpty()) {
            return;
        }

        boolean flagShowSetting = false;
        boolean haveShowedRequest = preferences.getBoolean("EverRequestedPermission", false);

        // Settings open only when some permission is permanently denied, the app is past first
        // install and a request has been made before; otherwise the system prompt is shown with
        // code 1.
        if (!applicationController.isFirstInstall() && showSetting && haveShowedRequest) {
            flagShowSetting = true;
        }

        String[] permissionList = arrayPermission.toArray(new String[arrayPermission.size()]);

        if (flagShowSetting) {

            // Set before leaving, so onResume continues with openInitialFragment on return.
            openedSettings = true;

            dismissDialogFragment(PermissionDialogFragment.TAG);

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

            // The intro for the missing permissions, with code 1, is shown together with the
            // settings page.
            PermissionUtils.showPermissionSettingIntro(this, arrayPermission, 1);
        } else {
            PermissionUtils.requestPermissionsDirect(this, permissionList, 1);
        }
    }

    @Override
    public void onLoginReady() {
        // The login that a prompt asked for has ended (launchLogin set it pending).
        applicationController.setLoginPending(false);
        // A restore is attempted until the BackupPassedRestorePhase flag is set; when preferences
        // is null the backup step is skipped.
        if (preferences != null &&
                !preferences.getBoolean("BackupPassedRestorePhase", false)) {
            BackupFacade.startWork(new ResponseCallback() {
                @Override
                public void onSuccess(String response) throws Exception {
                    try {
                        // The response is parsed as CryptInfo. A backup with at least one file is
                        // stored raw under PREF_HAS_BACKUP and restored, while no files, a null
                        // parse or a parse exception move on to the profile check.
                        CryptInfo backupInfo = new Gson().fromJson(response, CryptInfo.class);
                        if (backupInfo != null && backupInfo.getFiles() != null &&
                                !backupInfo.getFiles().isEmpty()) {
                            applicationController.getPreferences().edit()
                                    .putString("PREF_HAS_BACKUP", response)
                                    .apply();
                            restoreBackup(backupInfo);

                        } else {
                            checkUserProfile();
                        }
                    } catch (Exception e) {
                        checkUserProfile();
                    }
                }

                @Override
                public void onError(String errorCode) {
                    // A failed backup lookup is logged and does not block sign-in; the profile
                    // check follows.
                    super.onError(errorCode);
                    LogHelper.logVerbose(TAG, "getBackupFileInfo: fail " + errorCode);

                    checkUserProfile();
                }
            });
        } else {
            checkUserProfile();
        }
    }

    @Override
    public void onCaptureImage() {
        // When the camera permission is missing it is requested with code 4, and
        // onRequestPermissionsResult calls captureAvatarPhoto once all permissions are granted.
        if (PermissionUtils.isPermissionMissing(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissionWithSettings(this,
                    Manifest.permission.CAMERA,
                    4);
        } else {
            captureAvatarPhoto();
        }
    }

    @Override
    public void onViewClick(View view, Object entry, int action) {
        // Only action 153 is handled, by sharing the app's share link; other actions are ignored.
        if (action == 153) {
            facebookHelper.shareLink(
                    this,
                    getCallbackManager(),
                    applicationController.getString(R.string.fb_share_url),
                    null, null, null, null
            );
        }
    }

    @Override
    public void onCaptureImage(int position) {
        // The position is kept in pendingPickMode before the permission request; when the camera
        // is already allowed, the thumbnail capture starts at once.
        pendingPickMode = position;
        if (PermissionUtils.isPermissionMissing(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissionWithSettings(this,
                    Manifest.permission.CAMERA,
                    4);
        } else {
            captureThumbnailPhoto(position);
        }

    }

    /**
     * Same browser launch as onPageChanged in single-pick mode; the result goes through request
     * 1016 to the cropper.
     */
    @Override
    public void onSelectFromGallery() {
        accountManager.prepareChangeAvatar();
        Intent intentPick = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intentPick.putExtra("param_action", "action.SIMPLE_PICK");
        intentPick.putExtra("path_root", "/");
        intentPick.putExtra("accept_text", getResources().getString(R.string.action_done));
        intentPick.putExtra("show_take_and_gallery", 0);
        intentPick.putExtra("crop_size", 0);
        intentPick.putExtra("gen_cache_file", true);
        startActivityForResult(intentPick, 1016);
    }

    /**
     * Names the capture file by the current millisecond time under ROOT_PATH/.Profile and stores
     * its path under avatar_capture before launching, so onActivityResult can read it back for
     * request 1014. A missing camera app shows one toast and any other failure shows another.
     */
    private void captureAvatarPhoto() {
        try {
            accountManager.prepareChangeAvatar();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Profile", "tmp" + timeStamp + ".jpg");
            // The URI from FileUtils.getFileUri is where the camera app is asked to write the full
            // image.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(applicationController, file));
            intent.putExtra("return-data", true);
            preferences.edit()
                    .putString("avatar_capture", file.toString())
                    .apply();
            // Both flags stay raised until onActivityResult clears them after request 1014 or a
            // cancelled result.
            setActivityForResult(true);
            setSomeOption(true);
            startActivityForResult(intent, 1014);
        } catch (android.content.ActivityNotFoundException ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            showToastOnUi(R.string.permission_activity_notfound);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.prepare_photo_fail);
        }
    }

    /**
     * Works like captureAvatarPhoto except that it records position in pickMode and writes into
     * ROOT_PATH/.cpthumbs. It reuses the avatar_capture key and request code 1014, so its picture
     * goes through the same crop and avatar steps.
     */
    private void captureThumbnailPhoto(int position) {
        try {
            pickMode = position;
            accountManager.prepareChangeAvatar();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs", "tmp" + timeStamp + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(applicationController, file));
            intent.putExtra("return-data", true);
            preferences.edit()
                    .putString("avatar_capture", file.toString())
                    .apply();
            setActivityForResult(true);
            setSomeOption(true);
            startActivityForResult(intent, 1014);
        } catch (android.content.ActivityNotFoundException ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
            showToastOnUi(R.string.permission_activity_notfound);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.prepare_photo_fail);
        }
    }

    /**
     * Names an output file avatar plus the current millisecond time under ROOT_PATH/.Profile and
     * saves it under avatar_crop. It then asks CropImageActivity for an oval-masked crop written
     * to that file, with return-data set to false; onActivityResult reads the path back for
     * request 1018.
     */
    private void cropAvatarImage(String filePath) {
        try {
            String timeStamp = String.valueOf(System.currentTimeMillis());
            File fileOutputCrop = new File(AppConstants.StoragePaths.ROOT_PATH + "/.Profile", "avatar" + timeStamp + ".jpg");
            preferences.edit().putString("avatar_crop", fileOutputCrop.toString()).apply();
            Intent cropIntent = new Intent(this, CropImageActivity.class);
            cropIntent.putExtra("image-path", filePath);
            cropIntent.putExtra("image-output-path", fileOutputCrop.getPath());
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("MASK_OVAL", true);
            startActivityForResult(cropIntent, 1018);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showErrorDialog(R.string.file_not_found_exception, null);
        }
    }

    /**
     * Has an effect only once the name screen exists; otherwise the cropped path is dropped and
     * avatarSet stays unchanged.
     */
    public void applyAvatarPath(String mPath) {
        if (infoNameFragment != null) {
            LogHelper.logVerbose(TAG, "setAvatarPersonalInfo");
            avatarPath = mPath;
            avatarSet = true;
            infoNameFragment.updateAvatar(mPath);
        }
    }

    public boolean isAvatarSet() {
        return avatarSet;
    }

    /**
     * Saves the picked avatar path if there is one, then starts HomeActivityV2 with NEW_TASK and
     * CLEAR_TASK so the sign-in screens leave the task and back cannot return to them, and
     * finishes this activity.
     */
    @Override
    public void onInfoSaved() {
        if (avatarSet) {
            accountManager.updateAvatarPath(avatarPath);
        }
        Intent intent = new Intent(getApplicationContext(), HomeActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(intent, false);
        clearBackStack();
        finish();
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getSavedAccountName() {
        return savedAccountName;
    }

    public void setAvatarSet(boolean avatarSet) {
        this.avatarSet = avatarSet;
    }

    /**
     * Unlike onFacebookInfoRequested, this uses a new helper and its own callback. The callback
     * does the same account and broadcast work and also keeps name, birthday and gender in
     * facebookUser for getProfile; a failure while handling the result shows the Facebook error
     * dialog.
     */
    public void requestFacebookProfile() {
        FacebookShareHelper facebook = new FacebookShareHelper(this);
        facebook.loginForAction(getCallbackManager(), new FacebookShareHelper.FacebookUserInfoCallback() {
            @Override
            public void onUserInfo(String userId, String fullName, String birthDay, int gender) {
                try {
                    facebookUser = new UserInfo2();
                    applicationController.getAccountManager().getUserInfo().setFacebookId(userId);
                    EventDispatcher.getInstance().notifyFacebookRequestChanged(fullName, birthDay, gender);
                    applicationController.getCallManager().loadFacebookProfile(applicationController, LoginActivity.this, userId);
                    facebookUser.setName(fullName);
                    facebookUser.setBirthdayString(birthDay);
                    facebookUser.setGender(gender);
                    LogHelper.logDebug(TAG, "requestGetProfile fullName: " + fullName + " userId: " + userId + " birthDay: " + birthDay + " gender: " + gender + "=====:");
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                    showErrorDialog(R.string.facebook_get_error, "");
                }
            }
        }, FacebookShareHelper.FacebookAction.GET_USER_INFO);

    }
    public UserInfo2 getProfile(){
        return facebookUser;
    }
}
