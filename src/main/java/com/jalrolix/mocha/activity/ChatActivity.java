/*
 * Hosts one chat thread screen. It works out which thread to show from intent extras or saved
 * state, then opens a ThreadDetailFragment for it, or first a settings screen when the thread's
 * draft flag asks for one. Fragments and callbacks call into it to launch pickers, the camera, and
 * contact, location and poll screens. Every result comes back through onActivityResult, which
 * waits for application data before handleActivityResult dispatches on the request code. Two side
 * drawers hold an inbox list and thread settings, and three boolean flags track their gestures.
 * The current thread lives in threadMessage, threadId and threadType, which many handlers
 * overwrite before reopening the chat fragment.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.message.ContactBusiness;
import app.message.ContactSyncManager;
import app.message.MessageManager;
import app.message.UserSession;

import callbacks.DownloadListener;
import app.callbacks.MediaPickListener;
import app.callbacks.ProgressListener;
import app.callbacks.RefreshListener;
import app.callbacks.SearchListener;

import chat.callback.ChatCallback;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageList;
import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.chat.setting.ThreadDetailSettingFragmentV5;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.choosefile.ChooseFileDialog;
import com.jalrolix.mocha35.R;

import app.dialog.PermissionDialogFragment;

import download.DownloadFileTask;

import constants.MessageEnums;

import app.helper.AppConstants;
import app.helper.ConnectivityUtils;
import app.helper.ContactManager;
import app.helper.EventDispatcher;
import app.helper.FileUtils;
import app.helper.KeyboardUtils;
import app.helper.MessageHelper;
import app.helper.PermissionUtils;
import app.helper.TopActivityChecker;

import app.image.ImageCache;
import app.image.ImageInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import app.util3.LogHelper;

import app.chat2.ThreadDetailFragment;
import app.chat2.DrawerInboxFragment;

import app.util.ToastUtils;

/**
 * Acts as the listener for the thread fragment, the inbox drawer, chat callbacks, data loading,
 * progress and drawer events. It registers itself as the message manager's thread callback in
 * onCreate, onStart, onResume and onActivityResult.
 */
public class ChatActivity extends BaseSlidingFragmentActivity implements ThreadDetailFragment.ThreadDetailListener,
        DrawerInboxFragment.MessageSelectListener, ChatCallback, RefreshListener, ProgressListener,
        DrawerLayout.DrawerListener, PermissionUtils.SettingsReturnListener {

    private static final String TAG = "ChatActivity";
    /**
     * Static holder that onOpenPoll fills just before PollMessageActivity starts; the message
     * itself is not put in that intent.
     */
    public static ChatMessage2 pollReengMessage;
    /**
     * Thread kind. Here 0 is treated as a chat with a single number (refreshOperatorState), 1 and
     * 4 as kinds whose members are edited in place (onAddMembers), and 3 as the kind skipped when
     * a background is applied to all threads.
     */
    int threadType;
    /**
     * -1 means no thread is chosen yet; initThread then resolves one from newUserNumber or
     * fromOtherAppNumber.
     */
    int threadId;
    /**
     * Created in onStart and lazily in onResume, onProgress and onMessageSelected; onDataLoaded
     * does nothing while it is null.
     */
    private Handler handler;
    private ProgressLoading progressLoading;
    private String videoPath;
    /**
     * Both flags go to the detail fragment through pushContactState. isOperatorNotFriend keeps its
     * previous value when the user is not logged in or the number is not an operator number.
     */
    private boolean isOperatorNotFriend = false;
    private boolean isFriend;
    private DrawerInboxFragment threadDetailInboxFragment;
    /**
     * Non-null while the settings fragment is open or found in the right frame. While set,
     * onDrawerSlide blocks the drawer and back pops settings instead of leaving.
     */
    private ThreadDetailSettingFragmentV5 threadDetailFragment;
    private UserSession userManager;
    private UserInfo2 currentUser;
    private ThreadDetailFragment messageDetailFragment;
    private ContactBusiness contactManager;
    ApplicationController application;
    MessageManager threadMessageManager;
    ThreadModel threadMessage;
    /**
     * Number to open a chat with when threadId is -1; initThread checks it before
     * fromOtherAppNumber.
     */
    private String newUserNumber = null;
    /**
     * Number handed in by another app; initThread replaces it with its normalized E.164 form once
     * it parses.
     */
    private String fromOtherAppNumber = null;
    /*
     * mReengMessage and mArrayMessage is set when forwarding to this thread.
     */
    private MessageList arrayMessage;
    /**
     * Also filled from a reeng_message extra by handleReengResult; shown again when a 1042
     * settings result arrives.
     */
    private ChatMessage2 reengMessage;
    /**
     * Holds captured image paths and background choices so result handlers can read them back
     * after another activity returns.
     */
    private SharedPreferences preferences;
    private FrameLayout leftMenuFrame;
    private FrameLayout rightMenuFrame;
    private DrawerLayout drawerLayout;
    /**
     * Gesture flags: onDrawerSlide does its work only while all three are false, sets sliding on
     * the first slide, and onDrawerOpened and onDrawerClosed reset them.
     */
    private boolean drawerSlidingStarted = false;
    private boolean drawerPendingFlag = false;
    private boolean drawerOpenedState = false;
    private boolean backNormal;
    private CaptureCancelListener captureCancelListener;
    private DownloadFileTask downloadTask;
    private MediaPickListener filePickerListener;
    private SearchListener avatarUpdater;
    /**
     * When true, openThreadOrSettings skips the settings screen and shows the chat. It is set on a
     * 1041 or 1042 result so the returned thread opens without stopping at settings again.
     */
    private boolean notShowPin = false;
    /**
     * Distinct from Activity.isDestroyed(), which the polling thread in onActivityResult calls
     * instead of this field.
     */
    boolean isDestroyed = false;

    /**
     * Sizes the left drawer frame to the screen width minus 66 dp. With density 3.0 the margin is
     * 198 px, so on a 1080 px wide screen the frame becomes 882 px; a non-positive density falls
     * back to a 100 px margin.
     */
    private void updateDrawerWidth() {
        if (isDestroyed) return;
        Resources resources = getResources();
        double scale = resources.getDisplayMetrics().density;
        int dp = 66;
        int marginPixels = scale > 0 ? (int) (scale * dp) : 100;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = (displayMetrics.widthPixels) - marginPixels;

        // The width is written into the frame's existing layout params; onConfigurationChanged
        // calls this again so the width follows rotation.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) leftMenuFrame.getLayoutParams();
        params.width = width;
    }

    /**
     * Needs findViews to have run first, since leftMenuFrame and drawerLayout both come from it.
     */
    private void setupDrawer() {
        updateDrawerWidth();
        drawerLayout.addDrawerListener(this);
    }

    /**
     * Works out the two contact flags for the detail fragment. Only a type 0 thread is checked:
     * its display name is looked up as a contact number. When the user is logged in and the number
     * resolves to an operator number, isOperatorNotFriend becomes true only for a known contact
     * that is not a friend. isFriend follows the contact's friend flag and is false for an unknown
     * number; any other thread type clears both.
     */
    private void refreshOperatorState() {
        if (threadType == 0) {
            String number = threadMessage.getDisplayName();
            Contact contact = contactManager.getPhoneNumberByNumber(number);
            // chat voi operator
            if (userManager.isLoggedIn()) {
                String numberJid = threadMessageManager.getContactName2(number);
                LogHelper.logWarning(TAG, "operatorFiend: " + numberJid);
                if (ContactManager.isOperatorNumber(numberJid)) {
                    if (contact == null) {
                        isOperatorNotFriend = false;
                    } else {
                        isOperatorNotFriend = !contact.isFriend();
                    }
                }
            }
            // chat voi nguoi khong trong danh ba
            if (contact == null) {
                isFriend = false;
            } else {
                isFriend = contact.isFriend();
            }
        } else {
            isOperatorNotFriend = false;
            isFriend = false;
        }
        pushContactState();
    }

    /**
     * Skipped while messageDetailFragment is null; showMessageDetail calls refreshOperatorState
     * right after creating the fragment, so a new fragment receives the flags.
     */
    private void pushContactState() {
        if (isDestroyed) return;
        if (messageDetailFragment != null) {
            messageDetailFragment.onGsmModeChanged(isOperatorNotFriend, isFriend);
        }
    }

    /**
     * Opens GiftLixiActivity with request 1040. An OK result carrying a MediaItem under data is
     * passed to the detail fragment's sendContentMessage.
     */
    public void openGiftLixi(ArrayList<String> listFriendJid, int threadID) {
        Intent giftLixi = new Intent(ChatActivity.this, GiftLixiActivity.class);
        giftLixi.putStringArrayListExtra("list_friend_jid", listFriendJid);
        giftLixi.putExtra("thread_id", threadID);
        startActivityForResult(giftLixi, 1040);
    }

    /**
     * Told when a photo or video capture cannot start, or when a permission request is denied.
     */
    public interface CaptureCancelListener {
        void onCancel();
    }

    /**
     * Request 1029 maps to permission request 14, whose grant starts the camera for the group
     * avatar.
     */
    @Override
    public void onTakeGroupAvatarPhoto() {
        requestCameraPermission(1029);
    }

    /**
     * Sources are read in priority order: new-intent extras, then launch extras, then saved state.
     * Only launch extras carry a forwarded message list. Fragments are opened only once
     * application data is ready. Otherwise the old fragments are removed and the loader is shown
     * until onDataLoaded calls initThread.
     */
    private void getDataFromIntent(Bundle savedInstanceState, Bundle extras6) {
        Bundle bundle = getIntent().getExtras();
        Uri data = getIntent().getData();
        if (!TextUtils.isEmpty("")) {
            newUserNumber = data.getQueryParameter("to");
            threadType = 0;
        } else if (extras6 != null) {
            threadId = extras6.getInt("id");
            threadType = extras6.getInt("THREAD_IS_GROUP");
            newUserNumber = extras6.getString("number_new_user");
            fromOtherAppNumber = extras6.getString("number_from_other_app");
            backNormal = extras6.getBoolean("BUNDLE_BACK_NORMAL");
            notShowPin = extras6.getBoolean("not_show_pin");
            // Clearing it here stops a list forwarded at launch from being reattached when a new
            // intent reopens the thread.
            arrayMessage = null;
        } else if (bundle != null) {
            threadId = bundle.getInt("id");
            threadType = bundle.getInt("THREAD_IS_GROUP");
            newUserNumber = bundle.getString("number_new_user");
            fromOtherAppNumber = bundle.getString("number_from_other_app");
            // Forwarded messages; openCurrentThread later passes them to the detail fragment
            // instead of a single message.
            arrayMessage = (MessageList) bundle.getSerializable("array_message");
            backNormal = bundle.getBoolean("BUNDLE_BACK_NORMAL");
            notShowPin = bundle.getBoolean("not_show_pin");
        } else if (savedInstanceState != null) {
            threadId = savedInstanceState.getInt("id");
            threadType = savedInstanceState.getInt("THREAD_IS_GROUP");
            newUserNumber = savedInstanceState.getString("number_new_user");
            fromOtherAppNumber = savedInstanceState.getString("number_from_other_app");
            backNormal = savedInstanceState.getBoolean("BUNDLE_BACK_NORMAL");
            notShowPin = savedInstanceState.getBoolean("not_show_pin");
            arrayMessage = null;
        }

        if (!application.isDataReady()) {
            // chua du du lieu -> hien thi man hinh cho
            progressLoading.setVisibility(View.VISIBLE);
            progressLoading.setEnabled(true);
            // The main container and both drawer frames are emptied, so no fragment from an
            // earlier instance stays on screen behind the loader.
            removeFragment(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            removeFragment(getSupportFragmentManager().findFragmentById(R.id.activity_slide_menu_right_frame));
            removeFragment(getSupportFragmentManager().findFragmentById(R.id.activity_slide_menu_left_frame));
        } else {
            // da co du lieu -> hien thi ngay fragment
            initThread();
        }
    }

    /**
     * Must run before anything that touches application or the managers; onCreate calls it first
     * after super.
     */
    private void initManagers() {
        application = (ApplicationController) getApplicationContext();
        threadMessageManager = application.getMessageManager();
        userManager = application.getAccountManager();
        contactManager = application.getContactManager();
    }

    /**
     * Hides the loader and resolves threadMessage by one of three routes: a new user's number, a
     * number from another app, or an existing threadId. Failure paths call onInfoSaved and pick no
     * new thread; the chat still opens if threadMessage already held a thread from an earlier
     * call.
     */
    private void initThread() {
        progressLoading.setVisibility(View.GONE);
        progressLoading.setEnabled(false);
        currentUser = userManager.getUserInfo();
        if (threadId == -1 && newUserNumber != null) {
            threadMessage = threadMessageManager.getThreadByNumber(newUserNumber);
            threadId = threadMessage.getThreadId();
        } else if (threadId == -1 && fromOtherAppNumber != null) {
            // truong hop nhan intent tu ung dung khac
            UserInfo2 userInfo = userManager.getUserInfo();
            // The signed-in user's region code is passed along with the raw number so the helper
            // can parse it.
            Phonenumber.PhoneNumber phoneNumber = ContactManager.getPhoneNumberHelper().parseNumber(application.getPhoneNumberUtil(), fromOtherAppNumber, userInfo.getRegionCode());
            if (phoneNumber == null) {
                //ERROR
                onInfoSaved();
            } else {
                // Formatted as E.164 and then normalized. The result replaces fromOtherAppNumber,
                // so saved state carries the normalized form.
                String numberLocal = ContactManager.getPhoneNumberHelper().normalizeNumber(application.getPhoneNumberUtil().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
                fromOtherAppNumber = numberLocal;
                if (!ContactManager.getPhoneNumberHelper().isValidNumber(application.getPhoneNumberUtil(), phoneNumber)) {
                    //ERROR
                    onInfoSaved();
                } else if (ContactManager.getPhoneNumberHelper().isMobileNumber(numberLocal)) {
                    // chat voi so mobile
                    threadMessage = threadMessageManager.getThreadByNumber(numberLocal);
                    threadId = threadMessage.getThreadId();
                } else {
                    // chat voi so khong phai mobile: chi cho phep thoi o co trong ban be
                    Contact contact = contactManager.getPhoneNumberByNumber(numberLocal);
                    // A non-mobile number opens only when it belongs to a known contact flagged as
                    // friend; otherwise onInfoSaved runs and no thread is chosen.
                    if (contact != null && contact.isFriend()) {
                        threadMessage = threadMessageManager.getThreadByNumber(numberLocal);
                        threadId = threadMessage.getThreadId();
                    } else {
                        onInfoSaved();
                    }
                }
            }
        } else if (threadId != -1) {
            threadMessage = threadMessageManager.getThreadById(threadId);
        } else {
            onInfoSaved();
        }
        // openCurrentThread still checks data readiness and the draft flag, so reaching it does
        // not by itself show the chat.
        if (threadMessage != null) {
            openCurrentThread();
        }
    }

    /**
     * Both helpers go through openThreadOrSettings with action 1041, so a settings screen they
     * open reports back under 1041.
     */
    private void openThreadWithMessages(final ThreadModel thread, MessageList array) {
        openThreadOrSettings(thread, null, array, 1041);
    }

    private void openThread(final ThreadModel thread) {
        openThreadOrSettings(thread, null, null, 1041);
    }

    /**
     * Shows the chat unless the draft flag is 1 and notShowPin is false. In that case the
     * arguments are stored in fields and SettingActivity opens with the given action code. On an
     * OK return, 1041 reopens via openCurrentThread and 1042 calls showMessageDetail with the
     * stored fields; a non-OK return finishes the activity. Nothing happens before data is ready
     * or when thread is null.
     */
    private void openThreadOrSettings(final ThreadModel thread, ChatMessage2 chatMessage, MessageList array, int action) {
        if (isDestroyed) return;
        if (application.isDataReady() && thread != null) {
            // The draft flag is read from the field threadMessage, not from the thread argument;
            // the argument is copied into the field only inside this branch.
            if (this.threadMessage.getDraftFlag() == 1
                    && !notShowPin) {
                //open fragment show pin
                this.arrayMessage = array;
                this.reengMessage = chatMessage;
                this.threadMessage = thread;

                SettingActivity.openForThread(this, thread, action);
            } else {
                showMessageDetail(thread, chatMessage, array);
            }
        }
    }

    /**
     * Replaces whatever is in the main container with a new ThreadDetailFragment, built from the
     * forwarded list when there is one and otherwise from the single message, which may be null.
     * It then recomputes the contact flags. threadId is taken from the thread, but the threadType
     * field is left as it was; the local copy only feeds newInstance.
     */
    private void showMessageDetail(ThreadModel thread, ChatMessage2 message, MessageList array) {
        long t1 = System.currentTimeMillis();
        this.threadId = thread.getThreadId();
        int threadType = thread.getThreadType();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        removeFragment(fragment);
        if (array != null) {
            messageDetailFragment = ThreadDetailFragment.newInstance(threadId, threadType, array);
        } else {
            messageDetailFragment = ThreadDetailFragment.newInstance(threadId, threadType, message);
        }
        replaceFragment(messageDetailFragment, R.id.fragment_container, false, false);
        // update operatorNotFriend state
        refreshOperatorState();
        long t2 = System.currentTimeMillis();
        LogHelper.logDebug(TAG, "Perform - displayMessageDetailFragment take " + (t2 - t1) + " ms");
    }

    /**
     * notShowPin, arrayMessage and the message objects are not written, so a restore rebuilds the
     * thread from ids and numbers only. fromOtherAppNumber is written only when non-empty and
     * otherwise reads back as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", threadId);
        outState.putInt("THREAD_IS_GROUP", threadType);
        outState.putString("number_new_user", newUserNumber);
        outState.putBoolean("BUNDLE_BACK_NORMAL", backNormal);
        if (!TextUtils.isEmpty(fromOtherAppNumber)) {
            outState.putString("number_from_other_app", fromOtherAppNumber);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reuses getDataFromIntent with the new extras taking priority over the launch intent; no
     * saved state applies here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.logVerbose(TAG, "onNewIntent");
        Bundle extras = intent.getExtras();
        getDataFromIntent(null, extras);
    }

    /**
     * Registers for load events and catches up when data became ready while the loader was still
     * showing. onPause removes the listener, so an event fired in between would otherwise be
     * missed.
     */
    @Override
    public void onResume() {
        application.getMessageManager().setThreadCallback(this);
        if (handler == null) {
            handler = new Handler();
        }
        EventDispatcher.getInstance().addLoadListener(this);
        if (application.isDataReady() && progressLoading.getVisibility() == View.VISIBLE) {
            onDataLoaded();
        }
        super.onResume();
    }

    /**
     * Clears the message manager's current thread and stops load events until the next onResume.
     */
    @Override
    protected void onPause() {
        application.getMessageManager().clearCurrentThread();
        LogHelper.logVerbose(TAG, "onPause");
        EventDispatcher.getInstance().removeLoadListener(this);
        super.onPause();
    }

    /**
     * A fresh Handler is created on each start. The EventBus registration is guarded because
     * EventBus rejects registering the same subscriber twice.
     */
    @Override
    public void onStart() {
        handler = new Handler();
        application.getMessageManager().setThreadCallback(this);
        super.onStart();
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    /**
     * From the thread settings' delete confirmation (5, text "1" to delete for everyone): the
     * messages go after the undo sheet's count-down; once gone (6) the chat closes.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onDeleteState(chat.callback.StateHolder state) {
        // state.getText() carries the choice handed to the delete dialog; a count-5 event is
        // ignored while no thread is loaded.
        if (state.getCount() == 5 && threadMessage != null) {
            chat.ui.DeleteMessageDialog.newInstance(threadMessage, state.getText())
                    .show(getSupportFragmentManager(), "delete_message");
        } else if (state.getCount() == 6) {
            finish();
        }
    }

    /**
     * Unregisters from EventBus to match the registration in onStart, then closes both drawers so
     * the screen comes back with them shut.
     */
    @Override
    protected void onStop() {
        LogHelper.logVerbose(TAG, "onStop");
        application.getMessageManager().clearCurrentThread();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
        closeLeftDrawer();
        closeRightDrawer();
    }

    /**
     * Removes the drawer listener, then cancels any running document download and drops the
     * reference.
     */
    @Override
    protected void onDestroy() {
        LogHelper.logDebug(TAG, "onDestroy ");
        drawerLayout.removeDrawerListener(this);

        super.onDestroy();
        application.getMessageManager().clearCurrentThread();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        System.gc();
        System.runFinalization();
    }

    /**
     * Passes the path, file name and duration to the picker listener's onCropped with 0 as the
     * last argument; case 1015 uses it for a recorded video.
     */
    public void sendMediaItem(ImageInfo imageInfo) {
        filePickerListener.onCropped(imageInfo.getImagePath(), FileUtils.getFileName(imageInfo.getImagePath()), imageInfo.getDuration(), 0);
    }

    /**
     * Checks the extension against the supported file types before handing the file to the
     * listener; an unsupported type only shows a toast.
     */
    private void sendFile(String path, String name) {
        String extension = FileUtils.getFileExtension(path);
        if (MessageEnums.ActionType.isSupportedFileType(extension)) {
            filePickerListener.onSaved(path, name, extension);
        } else {
            showToastOnUi(R.string.e666_not_support_function);
        }
    }

    /**
     * Starts CropImageActivity with an oval mask, writing to
     * rootPath/.cpthumbs/avatar_group<millis>.jpg. The output path is saved under
     * avatar_group_crop because the crop returns no data (return-data false), and case 1018 reads
     * it back. Any exception while preparing ends in an error dialog.
     */
    private void cropGroupAvatar(String fullPathGroupAvatar) {
        try {
            String imgFileName = String.valueOf(System.currentTimeMillis());
            File file = new File(AppConstants.StoragePaths.rootPath + "/.cpthumbs", "/avatar_group" + imgFileName + ".jpg");
            preferences.edit().putString("avatar_group_crop", file.toString()).apply();
            Intent intentCropImage = new Intent(ChatActivity.this, CropImageActivity.class);
            intentCropImage.putExtra("image-path", fullPathGroupAvatar);
            intentCropImage.putExtra("image-output-path", file.getPath());
            intentCropImage.putExtra("return-data", false);
            intentCropImage.putExtra("MASK_OVAL", true);
            startActivityForResult(intentCropImage, 1018);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showErrorDialog(R.string.file_not_found_exception, null);
        }
    }

    /**
     * Maps the capture request to a permission request code: 1029 to 14, anything else to 4.
     * onRequestPermissionsResult maps them back, 4 to 1014 and 14 to 1029. From Android 13 only
     * CAMERA is checked; below it WRITE_EXTERNAL_STORAGE is needed too, and when everything is
     * already granted the camera starts at once.
     */
    public void requestCameraPermission(int requestId) {
        int requestCodeCamera;
        if (requestId == 1029) {
            requestCodeCamera = 14;
        } else {
            requestCodeCamera = 4;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.isPermissionMissing(this, Manifest.permission.CAMERA)) {
                launchCameraCapture(requestId);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        requestCodeCamera
                );
            }
        } else {
            // A true return from this helper is treated as all permissions already held.
            if (PermissionUtils.requestPermissionsWithFlag(this, requestCodeCamera, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, true,
                    this)) {
                launchCameraCapture(requestId);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        requestCodeCamera
                );
            }
        }
    }

    /**
     * Creates the target image file first and stores its path in preferences, keyed by purpose:
     * the group avatar for 1029, the chat photo otherwise. With EXTRA_OUTPUT the camera writes to
     * the given URI, so the result handler reads the path back from preferences. A missing camera
     * app or any preparation error shows a toast and notifies captureCancelListener.
     */
    private void launchCameraCapture(int requestId) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = ImageCache.getInstance(this).createImageFile(getApplicationContext());
            if (requestId == 1029) {
                preferences.edit().putString("pref_avatar_group_image_path", imageFile.getAbsolutePath()).apply();
            } else {
                preferences.edit().putString("pref_chat_image_path", imageFile.getAbsolutePath()).apply();
            }
            Uri photoURI = FileUtils.getFileUri(application, imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // These two flags are reset at the start of handleActivityResult.
            setActivityForResult(true);
            setSomeOption(true);
            startActivityForResult(intent, requestId);
        } catch (ActivityNotFoundException e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.permission_activity_notfound);
            if (captureCancelListener != null)
                captureCancelListener.onCancel();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.prepare_photo_fail);
            if (captureCancelListener != null)
                captureCancelListener.onCancel();
        }
    }

    /**
     * Limits the recording to 314572800 bytes (300 × 1024 × 1024) and 15 seconds at high quality
     * (EXTRA_VIDEO_QUALITY 1), then toasts the size limit in megabytes. The result arrives as 1015
     * with the video's URI.
     */
    private void launchVideoCapture(int requestId) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            long videoSizeLimit = 314572800L;
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, videoSizeLimit);
            short durationLimit = 15;
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            setActivityForResult(true);
            startActivityForResult(intent, requestId);
            String alertText = String.format(getString(R.string.video_size_limit), (int) FileUtils.bytesToMegabytes(videoSizeLimit));
            showToastOnUiThread(alertText, Toast.LENGTH_SHORT);
        } catch (ActivityNotFoundException e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.permission_activity_notfound);
            if (captureCancelListener != null)
                captureCancelListener.onCancel();
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            videoPath = null;
            showToastOnUi(R.string.prepare_photo_fail);
            if (captureCancelListener != null)
                captureCancelListener.onCancel();
        }
    }

    /**
     * Uses the system document picker under request 1022 when the device supports it. Otherwise it
     * opens an in-app file dialog limited by the regex to office, PDF and text extensions, and the
     * selection goes straight to sendFile.
     */
    private void pickDocument() {
        if (ConnectivityUtils.isDocumentPickerSupported()) {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                setActivityForResult(true);
                startActivityForResult(intent, 1022);
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
                showToastOnUi(R.string.e667_device_not_support_function);
            }
        } else {
            ChooseFileDialog chooseDialog = new ChooseFileDialog(this);
            chooseDialog.setFileSelectListener(new ChooseFileDialog.FileSelectListener() {
                @Override
                public void onFileRejected(Dialog dialog, File file, String type) {}

                @Override
                public void onFileSelected(Dialog dialog, File file) {
                    // A rejected file does nothing; a selected file that no longer exists only
                    // shows a not-found toast.
                    dialog.hide();
                    if (file.exists()) {
                        String path = file.getAbsolutePath();
                        String name = FileUtils.getShortFileName(path);
                        sendFile(path, name);
                    } else {
                        showToastOnUi(R.string.e668_file_not_found);
                    }
                }
            });
            chooseDialog.setFileFilter(".*doc|.*docx|.*xls|.*xlsx|.*ppt|.*pptx|.*pdf|.*txt");
            chooseDialog.setSingleSelection(true);
            chooseDialog.show();
        }
    }

    /**
     * Posts a long spam-notice toast through the handler, creating the handler first if needed.
     */
    @Override
    public void onProgress(int countFound, int countFiltered, long timeDelta) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                showToastOnUiThread(res.getString(R.string.notify_spam), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Closes the input menu if it is open, then opens MessageDetailActivity for the given thread
     * and message with the status string.
     */
    @Override
    public void onMediaProgress(int threadId2, int messageId, String abStatus) {
        if (!isDestroyed && messageDetailFragment != null) {
            if (messageDetailFragment.isMenuShowing()) {
                messageDetailFragment.closeInputPanel();
            }
        }
        Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
        intent.putExtra("ab_status", abStatus);
        intent.putExtra("thread_id", threadId2);
        intent.putExtra("id", messageId);
        startIntent(intent, true);
    }

    /**
     * Hands the number and name to the contact manager to be added to the device contacts.
     */
    @Override
    public void onSaveContact(String number, String name) {
        this.application.getContactManager().addContactToDevice(this, number, name);
    }

    /**
     * Switches all three thread fields to the returned thread, then reopens it and refreshes the
     * right-frame settings fragment. Both steps are skipped when the main container is absent.
     */
    @Override
    public void onLeaveRoom(ThreadModel wrapper) {
        threadMessage = wrapper;
        threadId = wrapper.getThreadId();
        threadType = threadMessage.getThreadType();
        LogHelper.logVerbose(TAG, "replace fragment " + threadMessage);
        if (findViewById(R.id.fragment_container) != null) {
            openThread(threadMessage);
            updateRightMenu(threadMessage);
        }
    }

    /**
     * Locks or unlocks both drawers together; onDrawerClosed uses the locked state while the input
     * menu is open.
     */
    public void setDrawersEnabled(boolean isEnabled) {
        if (isDestroyed) return;
        if (isEnabled) {
            unlockRightDrawer();
            unlockLeftDrawer();
        } else {
            lockRightDrawer();
            lockLeftDrawer();
        }
    }

    /**
     * lockRightDrawer and unlockRightDrawer act on the Gravity.LEFT drawer, while lockLeftDrawer
     * and unlockLeftDrawer act on Gravity.END. closeLeftDrawer and closeRightDrawer use LEFT and
     * END respectively.
     */
    private void lockRightDrawer() {
        if (isDestroyed) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.LEFT);
    }

    private void unlockRightDrawer() {
        if (isDestroyed) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                Gravity.LEFT);
    }

    private void lockLeftDrawer() {
        if (isDestroyed) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.END);
    }

    private void unlockLeftDrawer() {
        if (isDestroyed) return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                Gravity.END);
    }

    /**
     * Resets all three gesture flags. If the input menu is open both drawers stay locked;
     * otherwise only the drawer that closed is unlocked, chosen by its frame id.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        if (isDestroyed) return;
        drawerSlidingStarted = false;
        drawerOpenedState = false;
        drawerPendingFlag = false;
        LogHelper.logVerbose(TAG, "onDrawerClosed id = " + drawerView.getId());
        if (messageDetailFragment != null && messageDetailFragment.isMenuShowing()) {
            LogHelper.logVerbose(TAG, "disable both side slide menu because cusKeyboard is opening");
            setDrawersEnabled(false);
        } else if (drawerView.getId() == R.id.activity_slide_menu_right_frame) {
            unlockRightDrawer();
        } else if (drawerView.getId() == R.id.activity_slide_menu_left_frame) {
            unlockLeftDrawer();
        }
    }

    /**
     * Marks a drawer as open, locks the drawer through the helper matching the opened frame's id,
     * and closes the chat input panel.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (isDestroyed) return;
        drawerSlidingStarted = false;
        drawerOpenedState = true;
        drawerPendingFlag = false;
        LogHelper.logVerbose(TAG, "onDrawerOpened id = " + drawerView.getId());
        if (drawerView.getId() == R.id.activity_slide_menu_right_frame) {
            lockRightDrawer();
        } else if (drawerView.getId() == R.id.activity_slide_menu_left_frame) {
            lockLeftDrawer();
        }
        if (messageDetailFragment != null) {
            messageDetailFragment.closeInputPanel();
        }

    }

    /**
     * Does its work once per gesture: the three flags stop repeated calls until open or close
     * resets them. While the settings fragment is set, the Gravity.LEFT drawer is locked and
     * nothing else happens. On the first slide of the left frame with no fragment in it, the inbox
     * fragment is created there.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (isDestroyed) return;
        // neu threadDetailFragment dang mo (hoan toan) thi k cho hien thi menu
        // left
        if (threadDetailFragment != null) {
            lockRightDrawer();
            return;
        }
        if (drawerSlidingStarted || drawerPendingFlag || drawerOpenedState) {
            return;
        }

        LogHelper.logVerbose(TAG, "DrawerOpening");
        try {
            if (drawerView.getId() != R.id.activity_slide_menu_right_frame
                    && drawerView.getId() == R.id.activity_slide_menu_left_frame
                    && getSupportFragmentManager().findFragmentById(R.id.activity_slide_menu_left_frame) == null) {
                LogHelper.logVerbose(TAG, "replace fragment thread detail inbox");
                threadDetailInboxFragment = DrawerInboxFragment.newInstance();
                replaceFragment(threadDetailInboxFragment, R.id.activity_slide_menu_left_frame, false, false);
            }
            drawerSlidingStarted = true;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            drawerSlidingStarted = false;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Binds the loader and the drawer views; onCreate calls it before setupDrawer and
     * getDataFromIntent, which both use these fields.
     */
    private void findViews() {
        progressLoading = findViewById(R.id.progress_loading);
        // init menu right
        drawerLayout = findViewById(R.id.drawer_layout);
        leftMenuFrame = findViewById(R.id.activity_slide_menu_left_frame);
        rightMenuFrame = findViewById(R.id.activity_slide_menu_right_frame);
    }

    /**
     * Closes the drawer only when it is visible, so a call while it is already shut does nothing.
     */
    public void closeLeftDrawer() {
        if (isDestroyed) return;
        if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void closeRightDrawer() {
        if (isDestroyed) return;
        if (drawerLayout.isDrawerVisible(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogHelper.logVerbose(TAG, "onActivityResult requestCode = " + requestCode);
        dismissDialogFragment(PermissionDialogFragment.TAG);
        // Preferences are loaded here if still null, because several result cases below read from
        // them.
        if (preferences == null)
            preferences = getSharedPreferences(
                    "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        super.onActivityResult(requestCode, resultCode, intent);
        // Set again because onActivityResult runs before onResume, so this may be the first point
        // after a return where the callback is restored.
        application.getMessageManager().setThreadCallback(this);
        // A result can arrive before the application has finished loading, for example after
        // process recreation. In that case a background thread polls every 200 ms and, once data
        // is ready, hands the result back to the UI thread to be handled there.
        if (!application.isDataReady()) {
            // The loop ends when data is ready or the activity is destroyed; interrupts are only
            // logged.
            new Thread() {
                @Override
                public void run() {
                    // Calls Activity.isDestroyed(), not the isDestroyed field.
                    while (!application.isDataReady() && !isDestroyed()) {
                        try {
                            //wait until application load data
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            LogHelper.logInfo(TAG, "InterruptedException", e);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the activity can be destroyed
                            // between the loop ending and this runnable running.
                            if (!isDestroyed()) handleActivityResult(requestCode, resultCode, intent);
                        }
                    });
                }
            }.start();
        } else {
            handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Dispatches on the request code after clearing the two flags set when pickers were launched.
     * A non-OK result only resets the contact sync action for 1002, or finishes the screen for
     * 1041 and 1042, the codes of the settings screen opened by openThreadOrSettings. For every
     * other code a non-OK result does nothing.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        setActivityForResult(false);
        setSomeOption(false);
        if (resultCode != RESULT_OK) {
            if (requestCode == 1002) {
                ContactSyncManager.getInstance(this).setAction(-1);
            } else if (requestCode == 1041 || requestCode == 1042) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            // A forward target. The thread comes either as a serialized thread_message or is
            // looked up by contact_number. The message is marked forwarded and opened with action
            // 1042, so if a settings screen steps in, its return shows this message.
            case 26: {
                ChatMessage2 message = (ChatMessage2) data.getSerializableExtra("reeng_message");
                if (data.hasExtra("thread_message")) {
                    threadMessage = (ThreadModel) data.getSerializableExtra("thread_message");
                    this.threadId = threadMessage.getThreadId();
                    this.threadType = threadMessage.getThreadType();
                } else {
                    String number = data.getStringExtra("contact_number");
                    LogHelper.logVerbose(TAG, "number: " + number);
                    threadMessage = threadMessageManager.getThreadByNumber(number);
                    this.threadId = threadMessage.getThreadId();
                    this.threadType = threadMessage.getThreadType();
                }
                if (findViewById(R.id.fragment_container) != null && message != null) {
                    message.setForwarded(true);
                    openThreadOrSettings(threadMessage, message, null, 1042);
                }
            }
            break;
            // Background picked: the first path is set on this thread. With apply-all it is also
            // set on every thread in the manager's list except type 3, and saved as the default
            // path. The alert's action string is chosen by the CHANGE_BACKGROUND_IN_CHAT_SCREEN
            // extra.
            case 1010:
                if (data != null) {
                    ArrayList<String> urlListFromIntent = data.getStringArrayListExtra("data");
                    boolean isApplyAll = data.getBooleanExtra("CHANGE_BACKGROUND_APPLY_ALL", false);
                    LogHelper.logDebug(TAG, "" + isApplyAll);
                    if (urlListFromIntent != null && urlListFromIntent.size() > 0) {
                        String path = urlListFromIntent.get(0);
                        if (path != null) {
                            threadMessage.setBackground(path);
                            if (isApplyAll) {
                                preferences.edit().putString("PREF_DEFAULT_BG_PATH", path).apply();
                                ArrayList<ThreadModel> list = new ArrayList<>();
                                for (ThreadModel thread : threadMessageManager.getThreads()) {
                                    if (thread.getThreadType() != 3) {
                                        thread.setBackground(path);
                                        list.add(thread);
                                    }
                                }
                                threadMessageManager.saveThreadsInBackground(list);
                            } else {
                                threadMessageManager.saveThreadInBackground(threadMessage);
                            }
                            preferences.edit().putBoolean("PREF_APPLY_BACKGROUND_ALL", isApplyAll).apply();
                            if (messageDetailFragment != null) {
                                messageDetailFragment.loadAvatar(path);
                            }
                            String from = data.getStringExtra("CHANGE_BACKGROUND_IN_CHAT_SCREEN");
                            if (from != null && from.equals("CHANGE_BACKGROUND_FROM_SERVER")) {
                                showAlertWithTitleResource(R.string.ga_category_chat_screen,
                                        getString(R.string.ga_action_change_background_from_server), path);
                            } else if (from != null && from.equals("CHANGE_BACKGROUND_FROM_DEVICE")) {
                                showAlertWithTitleResource(R.string.ga_category_chat_screen,
                                        getString(R.string.ga_action_change_background_from_device), path);
                            } else {
                                showAlertWithTitleResource(R.string.ga_category_chat_screen,
                                        getString(R.string.ga_action_change_background), path);
                            }
                        }
                    }
                }
                break;
            // Location picked: the address, latitude and longitude strings go to the picker
            // listener's onShared.
            case 1012: {
                String address = data.getStringExtra("data_location_address");
                String latitude = data.getStringExtra("data_location_latitude");
                String longtitude = data.getStringExtra("data_location_longitude");
                LogHelper.logVerbose(TAG, "mThreadId transfer Share Location " + filePickerListener.hashCode());
                filePickerListener.onShared(address, latitude, longtitude);
            }
            break;
            case 1022:
                handleDocumentPicked(data);
                break;
            // Image chosen elsewhere: the detail fragment receives the image_path extra.
            case 1045:
                if (data != null) {
                    String imagePath = data.getStringExtra("image_path");
                    messageDetailFragment.onImagePicked(imagePath);
                }
                break;
            // Both codes switch to the thread returned by the contact chooser; 32 is the request
            // onAddMembers uses for thread type 4.
            case 31:
            case 32:
                if (data != null) {
                    handleCreateBroadcastResult(data);
                }
                break;
            // Works like case 26, but only when the result's action_type is 26.
            case 1001:
                if (data != null && data.getExtras().getInt("action_type", -1) == 26) {
                    ChatMessage2 message = (ChatMessage2) data.getSerializableExtra("reeng_message");
                    if (data.hasExtra("thread_message")) {
                        threadMessage = (ThreadModel) data.getSerializableExtra("thread_message");
                        this.threadId = threadMessage.getThreadId();
                        this.threadType = threadMessage.getThreadType();
                    } else {
                        String number = data.getStringExtra("contact_number");
                        LogHelper.logVerbose(TAG, "number: " + number);
                        threadMessage = threadMessageManager.getThreadByNumber(number);
                        this.threadId = threadMessage.getThreadId();
                        this.threadType = threadMessage.getThreadType();
                    }
                    if (findViewById(R.id.fragment_container) != null) {
                        message.setForwarded(true);
                        openThreadOrSettings(threadMessage, message, null, 1042);
                    }
                }
                break;
            // Resets the contact sync action on an OK result, the same as on a non-OK one.
            case 1002:
                ContactSyncManager.getInstance(this).setAction(-1);
                break;
            // Camera photo for the group avatar: launchCameraCapture stored its path. A missing
            // path shows a failure toast instead of cropping.
            case 1029: {
                String imagePath = preferences.getString("pref_avatar_group_image_path", "");
                if (!TextUtils.isEmpty(imagePath)) {
                    cropGroupAvatar(imagePath);
                } else {
                    setActivityForResult(false);
                    setSomeOption(false);
                    showToastOnUi(R.string.prepare_photo_fail);
                }
            }
            break;
            // Gallery pick for the group avatar: the first image is cropped, and an empty list
            // shows an error. The flags are cleared again whichever way it went.
            case 1030: {
                if (data != null) {
                    ArrayList<ImageInfo> listImages = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    if (listImages != null && listImages.size() > 0) {
                        String imagePath = listImages.get(0).getImagePath();
                        cropGroupAvatar(imagePath);
                    } else {
                        setActivityForResult(false);
                        setSomeOption(false);
                        showErrorDialog(R.string.file_not_found_exception, null);
                    }
                }
                setSomeOption(false);
                setActivityForResult(false);
            }
            break;
            // Member chooser results from onAddMembers for thread types other than 4.
            case 21:
            case 22:
                if (data != null) {
                    handleReengResult(data);
                }
                break;
            // Contact picked: its name and number go to the picker listener.
            case 23:
                if (data != null) {
                    String name = data.getStringExtra("contact_name");
                    String number = data.getStringExtra("contact_number");
                    LogHelper.logVerbose(TAG, "mThreadId transferSelectedContact " + filePickerListener
                            .hashCode());
                    filePickerListener.onContactPicked(name, number);
                }
                break;
            // Camera photo for the chat: the file is added to the media scan, then its path goes
            // to the listener's onTextChange.
            case 1014: {
                String path = preferences.getString("pref_chat_image_path", "");
                LogHelper.logVerbose(TAG, "ACTION_TAKE_PHOTO OK " + path);
                if (!TextUtils.isEmpty(path)) {
                    FileUtils.scanMediaFilePath(application, path);
                    filePickerListener.onTextChange(path);
                } else {
                    showToastOnUi(R.string.prepare_photo_fail);
                }
            }
            break;
            // Recorded video: the path is resolved from the returned URI, scanned, and sent with
            // its duration through sendMediaItem.
            case 1015: {
                videoPath = FileUtils.getFilePathFromUri(this, data.getData());
                LogHelper.logVerbose(TAG, "ACTION_TAKE_VIDEO OK " + videoPath);
                if (videoPath != null && !TextUtils.isEmpty(videoPath)) {
                    FileUtils.scanMediaFilePath(application, videoPath);
                    ImageInfo imageInfo = FileUtils.getVideoInfo(application, videoPath);
                    sendMediaItem(imageInfo);
                } else {
                    showToastOnUi(R.string.prepare_photo_fail);
                }
            }
            break;
            // Multi-pick from the image browser, which is opened with max_images 20. Each video is
            // sent alone as a one-item list as soon as it is met; images are collected and sent
            // afterwards in batches.
            case 1016:
                if (data != null) {
                    ArrayList<ImageInfo> listImages = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    if (listImages != null) {
                        ArrayList<ImageInfo> firstBatch = new ArrayList<>();
                        ArrayList<ImageInfo> secondBatch = new ArrayList<>();
                        ArrayList<ImageInfo> thirdBatch = new ArrayList<>();
                        ArrayList<ImageInfo> mListVideo = new ArrayList<>();

                        ArrayList<ImageInfo> mListImage = new ArrayList<>();
                        for (ImageInfo info : listImages) {
                            if (info.isVideo()) {
                                mListVideo.clear();
                                mListVideo.add(info);
                                filePickerListener.onMediaListPicked(mListVideo);
                            } else {
                                mListImage.add(info);
                            }
                        }
                        // images are sent in batches of at most 9
                        if (mListImage.size() > 9) {
                            // Example with 14 images: indices 0–8 form the first batch and 9–13
                            // the second. With 20 images, indices 18 and 19 form a third batch of
                            // two; indices past 19 go in no batch.
                            for (int i = 0; i < mListImage.size(); i++) {
                                if (i <= 8) {
                                    firstBatch.add(mListImage.get(i));
                                } else if (i <= 17 && i > 8) {
                                    secondBatch.add(mListImage.get(i));
                                } else if (i <= 19 && i > 17) {
                                    thirdBatch.add(mListImage.get(i));
                                }
                            }
                        } else {
                            // With 9 or fewer images everything goes in one batch. firstBatch is sent
                            // even when empty, for example when only videos were picked.
                            firstBatch.addAll(mListImage);
                        }
                        filePickerListener.onMediaListPicked(firstBatch);
                        // Later batches are sent only when non-empty.
                        if (secondBatch.size() > 0) {
                            filePickerListener.onMediaListPicked(secondBatch);
                        }
                        if (thirdBatch.size() > 0) {
                            filePickerListener.onMediaListPicked(thirdBatch);
                        }
                    }
                }
                break;
            // Stores the first picked video path and logs its duration and file size; no message
            // is sent from this case.
            case 1017:
                if (data != null) {
                    ArrayList<String> urlListFromIntent = data.getStringArrayListExtra("data");
                    if (urlListFromIntent != null) {
                        videoPath = urlListFromIntent.get(0);
                        int duration = (int) data.getLongExtra("duration", 0);
                        LogHelper.logVerbose(TAG, "ACTION_PICK_VIDEO OK " + videoPath + " duration: " + duration);
                        LogHelper.logDebug("file size:", "" + (int) new File(videoPath).length());
                    } else {
                        showToastOnUi(R.string.prepare_photo_fail);
                    }
                }
                break;
            // Cropped avatar: the crop path saved by cropGroupAvatar is resized and passed to
            // avatarUpdater. The original camera file is deleted whether or not data came back.
            case 1018:
                if (data != null) {
                    String imageCropPath = preferences.getString("avatar_group_crop", "");
                    MessageHelper.resizeAndSaveImage(imageCropPath, "", "", false);
                    avatarUpdater.onSearch(imageCropPath);
                }
                // sau khi chụp xong thì bỏ hình đã chọn
                FileUtils.deleteFile(getApplicationContext(), preferences.getString("pref_avatar_group_image_path", ""));
                break;
            // Media chosen in another screen is sent through the detail fragment, if one exists.
            case 1038:
                if (data != null) {
                    MediaModel mediaItem = (MediaModel) data.getSerializableExtra("data");
                    if (mediaItem != null) {
                        if (messageDetailFragment != null) {
                            messageDetailFragment.sendMedia(mediaItem);
                        }
                    }
                }
                break;
            // The document_data item goes to the listener; a result without data shows an
            // undefined-error toast.
            case 1039:
                if (data != null) {
                    NameDescription item = (NameDescription) data.getSerializableExtra("document_data");
                    filePickerListener.onItemPicked(item);
                } else {
                    showToastOnUi(R.string.e601_error_but_undefined);
                }
                break;
            // Result of openGiftLixi: the returned MediaItem is sent as a content message.
            case 1040:
                if (data != null) {
                    MediaItem mediaItem = (MediaItem) data.getExtras().getSerializable("data");
                    if (mediaItem != null) {
                        if (messageDetailFragment != null) {
                            messageDetailFragment.sendContentMessage(mediaItem);
                        }
                    }
                }
                break;
            // Settings screen accepted. notShowPin is set before reopening so openThreadOrSettings
            // shows the chat instead of settings again.
            case 1041:
                notShowPin = true;
                openCurrentThread();
                break;
            // Same as 1041, but shows the message or list stored in fields when the settings
            // screen was opened.
            case 1042:
                notShowPin = true;
                showMessageDetail(threadMessage, reengMessage, arrayMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a picked document URI into a send. A remote URI is downloaded first, cancelling any
     * earlier download, with a loading dialog until the task reports back. A local URI is resolved
     * to a path: from Android 11 (R) most local cases pass the URI itself to onUriPicked. Below
     * Android 11 the file is sent by path if it exists and is under 314572800 bytes.
     */
    private void handleDocumentPicked(Intent data) {
        if (data != null) {
            if (FileUtils.isRemoteUri(data.getData())) {
                showLoadingDialog(null, R.string.downloading);
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                downloadTask = new DownloadFileTask(application, this, data.getData(), new DownloadListener() {
                    @Override
                    public void onDownloaded(String name, String path) {
                        hideLoadingDialog();
                        sendFile(path, name);
                    }

                    @Override
                    public void onError(boolean failed) {
                        hideLoadingDialog();
                        showToastOnUi(R.string.e601_error_but_undefined);
                    }
                });
                downloadTask.execute();
            } else {
                String path = FileUtils.getRealPath(this, data.getData());
                if (TextUtils.isEmpty(path)) {
                    // With no path, only media-provider document URIs on Android 11 and later are
                    // still accepted, as a URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && data.getData().toString().contains("com.android.providers.media.documents")) {
                        filePickerListener.onUriPicked(data.getData());
                        return;
                    }
                    showToastOnUi(R.string.e668_file_not_found);
                } else {
                    File fileCopied = new File(path);
                    if (fileCopied.exists()) {
                        long fileSize = fileCopied.length();
                        // The size check runs before the version check, so an oversized existing
                        // file is refused on every version.
                        if (fileSize >= 314572800L) {
                            showToastOnUi(R.string.file_exceed_size);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                filePickerListener.onUriPicked(data.getData());
                                return;
                            }
                            String name = FileUtils.getShortFileName(path);
                            sendFile(path, name);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            filePickerListener.onUriPicked(data.getData());
                            return;
                        }
                        showToastOnUi(R.string.e668_file_not_found);
                    }
                }
            }
        } else {
            showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Adopts the id, type and serialized thread from the chooser result, opens that thread and
     * closes the Gravity.END drawer. Missing int extras become -1.
     */
    private void handleCreateBroadcastResult(Intent data) {
        threadId = data.getIntExtra("thread_id", -1);
        threadType = data.getIntExtra("thread_type", -1);
        threadMessage = (ThreadModel) data.getSerializableExtra("thread_message");
        LogHelper.logVerbose(TAG, "getResultCreateBroadcast replace fragment " + threadMessage);
        if (findViewById(R.id.fragment_container) != null) {
            openThread(threadMessage);
        }
        closeRightDrawer();
    }


    /**
     * Reloads the thread by id through getThreadById2 and marks its history cleared before
     * reopening it. The message extra is kept only if it is a ChatMessage2, and the right-frame
     * settings fragment then gets the new thread.
     */
    private void handleReengResult(Intent data) {
        threadId = data.getIntExtra("thread_id", -1);
        threadType = data.getIntExtra("thread_type", -1);
        Serializable chatMessageData = data.getSerializableExtra("reeng_message");
        if (chatMessageData instanceof ChatMessage2) {
            reengMessage = (ChatMessage2) chatMessageData;
        }
        threadMessage = threadMessageManager.getThreadById2(threadId);
        // set var clear history
        threadMessage.setHistoryCleared(true);
        LogHelper.logVerbose(TAG, "replace fragment " + threadMessage);
        if (findViewById(R.id.fragment_container) != null) {
            openThread(threadMessage);
        }
        closeRightDrawer();
        updateRightMenu(threadMessage);
    }

    /**
     * Only acts when the right frame already holds a fragment: it is cast to the settings
     * fragment, kept in threadDetailFragment and given the thread. Setting the field also makes
     * onDrawerSlide and onBackPressed treat settings as open.
     */
    private void updateRightMenu(final ThreadModel thread) {
        if (isDestroyed) return;
        Fragment fragmentRight = getSupportFragmentManager().findFragmentById(R.id.activity_slide_menu_right_frame);
        if (fragmentRight != null) {
            threadDetailFragment = (ThreadDetailSettingFragmentV5) fragmentRight;
            threadDetailFragment.setThread(thread);
        }

    }

    /**
     * Prefers the forwarded list when one is pending; otherwise it opens the thread alone.
     */
    private void openCurrentThread() {
        if (arrayMessage != null) {
            openThreadWithMessages(threadMessage, arrayMessage);
        } else {
            openThread(threadMessage);
        }
    }

    /**
     * Posted to the UI thread. initThread runs only while no detail fragment exists, so a repeated
     * load event does not rebuild an open chat. The event is dropped while handler is null;
     * onResume covers that case by checking whether the loader is still visible.
     */
    @Override
    public void onDataLoaded() {
        if (isDestroyed
                || handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageDetailFragment == null) {
                    initThread();
                }
            }
        });
    }

    /**
     * Order matters here. The managers are fetched before the callback is set, the layout is
     * inflated before findViews, and findViews runs before setupDrawer and getDataFromIntent,
     * which use the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        long t1 = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        initManagers();
        application.getMessageManager().setThreadCallback(this);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_chat_detail);
        setStatusBarWhiteLight();
        long t2 = System.currentTimeMillis();
        LogHelper.logDebug(TAG, "--------------------------[perform] -  set contentView take " + (t2 - t1) + " ms");
        t1 = System.currentTimeMillis();
        // The same preferences file is reopened in onActivityResult if this field is lost.
        preferences = getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        findViews();
        setupDrawer();
        t2 = System.currentTimeMillis();
        LogHelper.logDebug(TAG, "--------------------------[perform] -  findComponent take " + (t2 - t1) + " ms");
        t1 = System.currentTimeMillis();
        getDataFromIntent(savedInstanceState, null);
        t2 = System.currentTimeMillis();
        LogHelper.logDebug(TAG, "--------------------------[perform] - getDataAndDisplayFragment take " + (t2 - t1) + " ms");
        onEmptyEvent(TAG);
    }

    /**
     * Hides the keyboard, then adds the settings fragment over the chat when the thread is
     * visible. Otherwise the user is told they are no longer a member.
     */
    public void openThreadSettings() {
        if (isDestroyed) return;
        hideKeyboardDelayed();
        if (threadMessage.isVisible()) {
            threadDetailFragment = ThreadDetailSettingFragmentV5.newInstance(threadId);
            addFragmentAnimated(threadDetailFragment, R.id.fragment_container, true, true);
        } else {
            ToastUtils.showToast(this, getString(R.string.you_are_no_longer_member));
        }
    }

    // truong hop keybard mo
    public void openThreadSettingsAfterHide() {
        if (isDestroyed) return;
        if (messageDetailFragment != null
                && messageDetailFragment.isMenuShowing()) {
            LogHelper.logVerbose(TAG, "onBackPressed hideCusKeyboard");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(ChatActivity.this);
                }
            });
        }
        if (threadMessage.isVisible()) {
            threadDetailFragment = ThreadDetailSettingFragmentV5.newInstance(threadId);
            addFragmentAnimated(threadDetailFragment, R.id.fragment_container, true, true);
        } else {
            ToastUtils.showToast(this, getString(R.string.you_are_no_longer_member));
        }
    }

    /**
     * Back closes, in order: the input menu, the sticker or voice panel, the bottom panel, the locked input. Then it
     * pops the settings fragment. Only after all of these does it exit, and only if the fragment
     * does not ask to confirm leaving the room.
     */
    @Override
    public void onBackPressed() {
        LogHelper.logVerbose(TAG, "onBackPressed");
        // Once destroyed, the default back handling runs without touching any fragment.
        if (isDestroyed) {
            super.onBackPressed();
            return;
        }
        if (messageDetailFragment != null) {
            // truong hop keybard mo
            if (messageDetailFragment.isMenuShowing()) {
                LogHelper.logVerbose(TAG, "onBackPressed hideCusKeyboard");
                messageDetailFragment.closeInputPanel();
            } else if (messageDetailFragment.isPanelShowing()) {
                messageDetailFragment.hidePanels();
            } else if (messageDetailFragment.isBottomPanelShown()) {
                messageDetailFragment.hideBottomPanel();
            } else if (messageDetailFragment.isInputLocked()) {
                messageDetailFragment.togglePanel(true);
            } else {
                // truong hop threadSettingFragment hien thi thi back di
                // luon;
                if (threadDetailFragment != null) {
                    // Default back handling removes the settings fragment; clearing the field lets
                    // the next back press reach the exit path.
                    super.onBackPressed();
                    threadDetailFragment = null;
                } else if (!messageDetailFragment.confirmExitRoom()) {
                    exitChat();
                }
            }
        } else {
            LogHelper.logDebug(TAG, "onBackPressed -> MessageDetailFragment == null");
            finish();
        }
    }

    /**
     * Chooses between onInfoSaved and finish by looking at the task's activities. onInfoSaved runs
     * when this is the last activity or ChooseContactActivity is the base; finish runs otherwise.
     * A blocked thread is then marked read.
     */
    public void exitChat() {
        if (TopActivityChecker.getInstance().isLastActivity(getApplication(), ChatActivity.class.getName())) {
            onInfoSaved();
        } else if (!TopActivityChecker.getInstance().isTopActivityRunning(getApplication(), ChatActivity.class.getName())) {
            finish();
        } else if (TopActivityChecker.getInstance().isBaseActivity(getApplication(), ChooseContactActivity.class.getName())) {
            onInfoSaved();
        } else {
            finish();
        }

        if (threadMessage != null && threadMessage.isBlocked()) {
            threadMessageManager.markThreadRead(threadMessage, threadMessage.getThreadId());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDrawerWidth();
    }

    /**
     * Switches to a thread tapped in the inbox drawer. A different thread is opened and pushed to
     * the settings frame, and the drawer closes after 650 ms. Tapping the current thread again, or
     * having no container, closes it after 50 ms.
     */
    @Override
    public void onMessageSelected(ThreadModel threadMessage2) {
        int closeDrawerDelay;
        if (threadMessage2.getThreadId() != threadId) {
            threadMessage = threadMessage2;
            threadId = threadMessage2.getThreadId();
            threadType = threadMessage.getThreadType();
            if (findViewById(R.id.fragment_container) != null) {
                openThread(threadMessage);
                // open threadDetailSetingFragment
                updateRightMenu(threadMessage);
                closeDrawerDelay = 650;
            } else {
                closeDrawerDelay = 50;
            }
        } else {
            closeDrawerDelay = 50;
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Checked after the Handler is ensured; once destroyed, the delayed close is not
        // scheduled.
        if (isDestroyed) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLeftDrawer();
            }
        }, closeDrawerDelay);
    }

    @Override
    public void onSettingsReturned() {
    }

    /**
     * Opens the contact chooser with the current members. Type 1 uses request 22 and type 4 uses
     * request 32, both with the thread's id; any other type uses 21 with thread id -1. Results 21
     * and 22 go to handleReengResult, and 32 goes to handleCreateBroadcastResult.
     */
    @Override
    public void onAddMembers(ArrayList<String> members, final ThreadModel threadMessage) {
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        final Bundle args = new Bundle();
        args.putStringArrayList("list_member", members);
        // edit room thi mo intent voi result
        if (threadMessage.getThreadType() == 1) {
            args.putInt("action_type", 22);
            args.putInt("thread_id", threadMessage.getThreadId());
            intent.putExtras(args);
            startActivityIntentForResult(intent, 22, true);
        } else if (threadMessage.getThreadType() == 4) {
            args.putInt("action_type", 32);
            args.putInt("thread_id", threadMessage.getThreadId());
            intent.putExtras(args);
            startActivityIntentForResult(intent, 32, true);
        } else {
            args.putInt("action_type", 21);
            args.putInt("thread_id", -1);
            intent.putExtras(args);
            startActivityIntentForResult(intent, 21, true);
        }
    }

    /**
     * Request 50 has no case in handleActivityResult, so an OK result is not acted on here.
     */
    @Override
    public void onAssignAdmin(int threadID, ArrayList<String> members) {
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        Bundle args = new Bundle();
        args.putInt("action_type", 50);
        args.putStringArrayList("list_member", members);
        args.putInt("thread_id", threadID);
        intent.putExtras(args);
        startActivityIntentForResult(intent, 50, true);
    }

    /**
     * Result 23 hands the chosen contact's name and number to the picker listener.
     */
    public void openAddContacts() {
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        intent.putExtra("action_type", 23);
        intent.putExtra("thread_type", threadType);
        intent.putExtra("thread_id", threadId);
        startActivityIntentForResult(intent, 23, true);
    }

    /**
     * Input type 1 opens the location screen for picking; result 1012 shares the location.
     */
    public void openLocationPicker() {
        Intent intent = new Intent(getApplicationContext(), ShareLocationActivity.class);
        intent.putExtra("data_location_input_type", 1);
        startActivityIntentForResult(intent, 1012, true);
    }

    public void openAliasName(String friendJid, String friendName) {
        Intent intent = new Intent(getApplicationContext(), AliasNameActivity.class);
        intent.putExtra("param_phone_number", friendJid);
        intent.putExtra("param_name", friendName);
        startActivity(intent);
    }

    /**
     * Preselects the thread's current background, or the bundled default white image when none is
     * set; result 1010 applies the choice.
     */
    public void openBackgroundPicker() {
        Intent intent = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intent.putExtra("param_action", "action.SIMPLE_PICK");
        intent.putExtra("path_root", "assets:bgfull");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("pick_background", true);
        String threadBackgroundPath;
        if (TextUtils.isEmpty(threadMessage.getBackground())) {
            threadBackgroundPath = "assets:bgfull/bg_default_white.jpg";
        } else {
            threadBackgroundPath = threadMessage.getBackground();
        }
        intent.putExtra("path_selected", threadBackgroundPath);
        intent.putExtra("gen_cache_file", true);
        intent.putExtra("thread_id", String.valueOf(threadMessage.getThreadId()));
        setActivityForResult(true);
        startActivityForResult(intent, 1010);
    }

    /**
     * An unknown number is first inserted as a contact named after itself. number_id is still null
     * in that case, because known was looked up before the insert.
     */
    @Override
    public void onOpenContactDetail(String number) {
        Contact known = contactManager.getContactByNumber(number);
        if (known == null) {
            Contact contact = new Contact(number, number);
            contactManager.insertContact(contact, false);
        }
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle args = new Bundle();
        args.putInt("CONTACT_DETAIL_TYPE", 1);
        args.putString("number_id", known == null ? null : known.getNumberId());
        args.putString("number", number);
        intent.putExtras(args);
        startIntent(intent, true);
    }

    /**
     * Same as onOpenContactDetail, but an unknown number is not inserted.
     */
    @Override
    public void onOpenNumberDetail(String number) {
        Contact known = contactManager.getContactByNumber(number);
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle args = new Bundle();
        args.putInt("CONTACT_DETAIL_TYPE", 1);
        args.putString("number_id", known == null ? null : known.getNumberId());
        args.putString("number", number);
        intent.putExtras(args);
        startIntent(intent, true);
    }

    /**
     * Allows up to 20 items with videos included; result 1016 splits them into single videos and
     * image batches.
     */
    public void openImageBrowser() {
        Intent intentImage = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intentImage.putExtra("param_action", "action.MULTIPLE_PICK");
        intentImage.putExtra("show_take_and_gallery", 0);
        intentImage.putExtra("show_all_video", true);
        intentImage.putExtra("max_images", 20);
        setActivityForResult(true);
        startActivityForResult(intentImage, 1016);
    }

    /**
     * Same as openImageBrowser, with the given paths preselected.
     */
    public void openMultiImagePick(ArrayList<String> list) {
        Intent intentImage = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intentImage.putExtra("param_action", "action.MULTIPLE_PICK");
        intentImage.putExtra("show_take_and_gallery", 0);
        intentImage.putExtra("show_all_video", true);
        intentImage.putExtra("max_images", 20);
        intentImage.putExtra("list_image_selected", list);
        setActivityForResult(true);
        startActivityForResult(intentImage, 1016);
    }

    /**
     * Single pick starting at the device root; result 1030 crops the chosen image as a group
     * avatar.
     */
    @Override
    public void onPickGroupAvatar() {
        Intent intent = new Intent(getApplicationContext(), ImageBrowserActivity.class);
        intent.putExtra("param_action", "action.SIMPLE_PICK");
        intent.putExtra("path_root", "/");
        intent.putExtra("accept_text", getResources().getString(R.string.action_done));
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("crop_size", 0);
        startActivityForResult(intent, 1030);
    }

    /**
     * The room code sent is taken from threadMessage's thread code. Request 33 has no case in
     * handleActivityResult.
     */
    @Override
    public void onInviteToRoom(String roomId) {
        Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
        final Bundle args = new Bundle();
        args.putInt("action_type", 33);
        args.putStringArrayList("list_member", new ArrayList<String>());
        args.putString("data_room_id", threadMessage.getThreadCode());
        intent.putExtras(args);
        startActivityIntentForResult(intent, 33, true);

    }

    /**
     * Uses detail type 3 when stranger info exists, filling the name, number and avatar keys from
     * the info object's getters as written. Otherwise it uses type 4 with the given name and
     * number and lc_avatar "1".
     */
    @Override
    public void onOpenStrangerDetail(StrangerChatInfo info, String number, String name) {
        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle args = new Bundle();
        if (info != null) {
            args.putInt("CONTACT_DETAIL_TYPE", 3);
            args.putString("name", info.getPhone());
            args.putString("STRANGER_PHONE_NUMBER", info.getAvatar());
            args.putString("lc_avatar", info.getToken());
        } else {
            args.putInt("CONTACT_DETAIL_TYPE", 4);
            args.putString("name", name);
            args.putString("STRANGER_PHONE_NUMBER", number);
            args.putString("lc_avatar", "1");
        }
        intent.putExtras(args);
        startIntent(intent, true);
    }

    /**
     * Opens the dialer with the argument as a tel: number; a missing dialer app shows a toast.
     */
    @Override
    public void onOpenProfile(String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + name));
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
            showToastOnUi(R.string.permission_activity_notfound);
        }
    }

    /**
     * Starts an email compose intent (type message/rfc822) with the argument as the single
     * recipient.
     */
    @Override
    public void onOpenUrl(String url) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
        startActivity(emailIntent);
    }

    /**
     * Opens ShareLocationActivity with input type 2. The message's text is passed as the address
     * and two other message fields as latitude and longitude, under request 1012.
     */
    @Override
    public void onDeleteMessage(final ChatMessage2 message) {
        Intent intent = new Intent(getApplicationContext(), ShareLocationActivity.class);
        intent.putExtra("data_location_input_type", 2);
        intent.putExtra("data_location_address", message.getText());
        intent.putExtra("data_location_latitude", message.getStickerItemsText());
        intent.putExtra("data_location_longitude", message.getAttachmentsJson());
        startActivityIntentForResult(intent, 1012, true);
    }

    /**
     * Refused with a toast when the thread is not visible. Below Android 13, write storage
     * permission is requested first (request 16, whose grant opens the document picker); otherwise
     * the picker opens directly.
     */
    public void inviteMembers() {
        if (!threadMessage.isVisible()) {
            showToastOnUiThread(getString(R.string.e416_not_allow_invite), Toast.LENGTH_LONG);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && PermissionUtils.isPermissionMissing(application, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissionWithSettings(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 16);
        } else {
            pickDocument();
        }
    }

    /**
     * Most picker results are delivered to this listener and it is dereferenced without a null
     * check, so it must be set before those results arrive.
     */
    public void setFilePickerListener(MediaPickListener filePickerListener) {
        LogHelper.logVerbose(TAG, "mThreadId setFilePickerListener " + filePickerListener.hashCode());
        this.filePickerListener = filePickerListener;
    }

    public void setAvatarUpdater(SearchListener avatarUpdater) {
        this.avatarUpdater = avatarUpdater;
    }

    /**
     * Unlocks the Gravity.LEFT drawer and locks the Gravity.END one.
     */
    public void lockDrawers() {
        if (isDestroyed) return;
        // neu thread detail dang mo, chi cho mo menu left
        unlockRightDrawer();
        lockLeftDrawer();
    }

    public void setCaptureCancelListener(CaptureCancelListener captureCancelListener) {
        this.captureCancelListener = captureCancelListener;
    }

    /**
     * On a full grant, maps the request code to its follow-up. 4 and 14 start the camera for 1014
     * and 1029, and 5 records video. 16 creates app folders and opens the document picker; 9, 15
     * and 17 create app folders, and 15 also closes the fragment's menu. On any denial
     * captureCancelListener is told, and for 15 or the camera codes a dialog can offer the app
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogHelper.logDebug(TAG, "onRequestPermissionsResult: " + requestCode + " permissions " + permissions + " grantResults " + grantResults);
        if (PermissionUtils.allGranted(grantResults)) {
            if (requestCode == 4) {
                launchCameraCapture(1014);
            } else if (requestCode == 14) {
                launchCameraCapture(1029);
            } else if (requestCode == 5) {
                launchVideoCapture(1015);
            } else if (requestCode == 9) {
                application.createAppDirectories();
            } else if (requestCode == 15) {
                application.createAppDirectories();
                if (messageDetailFragment != null) {
                    messageDetailFragment.dismissMenu();
                }
            } else if (requestCode == 16) {
                application.createAppDirectories();
                pickDocument();
            } else if (requestCode == 17) {
                application.createAppDirectories();
            }
        } else {
            if (captureCancelListener != null) {
                captureCancelListener.onCancel();
            }
            // shouldShowRequestPermissionRationale returns false both before a first request and
            // after a permanent denial, so either case shows this dialog.
            if (requestCode == 15
                    && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO))) {
                ArrayList<String> permissionList = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                PermissionDialogFragment permissionDialogFragment = PermissionDialogFragment.newInstanceWithPermissions(15,
                        true, permissionList, new PermissionDialogFragment.PermissionCallback() {
                            @Override
                            public void onResult(boolean requestOpenSettings, int requestCode) {
                                dismissDialogFragment(PermissionDialogFragment.TAG);
                                if (requestOpenSettings) {
                                    PermissionUtils.openAppSettings(ChatActivity.this);
                                    PermissionUtils.showPermissionSettingIntro(ChatActivity.this, permissionList, 1);
                                }
                            }
                        });
                permissionDialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.TAG);
            } else if (requestCode == 4
                    || requestCode == 14
                    && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                ArrayList<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.CAMERA);
                // WRITE_EXTERNAL_STORAGE is listed only below Android 13, matching what
                // requestCameraPermission asks for.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                PermissionDialogFragment permissionDialogFragment = PermissionDialogFragment.newInstanceWithPermissions(4,
                        true, permissionList, new PermissionDialogFragment.PermissionCallback() {
                            @Override
                            public void onResult(boolean requestOpenSettings, int requestCode) {
                                dismissDialogFragment(PermissionDialogFragment.TAG);
                                if (requestOpenSettings) {
                                    PermissionUtils.openAppSettings(ChatActivity.this);
                                    PermissionUtils.showPermissionSettingIntro(ChatActivity.this, permissionList, 4);
                                }
                            }
                        });
                permissionDialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.TAG);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creating a poll (pollId null) is refused unless the user is admin or the thread's setting 3
     * is enabled; opening an existing poll is always allowed. Type 2 opens a poll's detail and
     * carries its id and update flag.
     */
    @Override
    public void onOpenPoll(ThreadModel threadMessage, ChatMessage2 chatMessage, String pollId, int
            type, boolean isUpdate) {
        if (!threadMessage.isAdmin() && !threadMessage.isSetting3Enabled() && pollId == null) {
            showToastAlert(getString(R.string.title_admin_off_permission));
        } else {
            pollReengMessage = chatMessage;
            Intent intent = new Intent(getApplicationContext(), PollMessageActivity.class);
            intent.putExtra("thread_id", threadMessage.getThreadId());
            intent.putExtra("data_type", type);
            if (type == 2) {
                intent.putExtra("poll_detail_id", pollId);
                intent.putExtra("poll_update", isUpdate);
            }
            startIntent(intent, true);
        }
    }

}
