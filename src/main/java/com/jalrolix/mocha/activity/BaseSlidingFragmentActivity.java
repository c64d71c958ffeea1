/*
 * Base activity for the app's screens. Its lifecycle methods keep the application's shared state
 * up to date: the current-activity slot, the MessageManager listener, PopupManager's activity and
 * the ActivityState flags for foreground, window focus and activity-for-result. Around that it
 * offers helpers for fragment transactions, loading and message dialogs, toasts, system bars and
 * per-subclass transitions, with the subclasses picked out by instanceof checks. onResume creates
 * the Handler and callback listener that the upload callbacks and the update dialog depend on, and
 * onPause clears them again. The scratch-card flow runs from showLoginPopup through requestLogin
 * to SessionCallback, which closes the dialogs this class opened.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup2.BackupFacade;
import app.callbacks.LoadStateListener;
import app.callbacks.ResultCallback;
import app.callbacks.UploadListener;
import app.callbacks.ViewItemListener;
import app.dialog2.ConfirmDialog;
import app.dialog.CardChargerDialog;
import app.dialog.DialogConfirm;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.helper.AvnoManager;
import app.helper.DomainConfig;
import app.helper.KeyboardUtils;
import app.helper.NetworkUtils;
import app.helper.PermissionUtils;
import app.helper.PopupManager;
import helper.SessionHelper;
import app.image.ImageLoader;
import app.util4.LanguageHelper;
import app.message.ActivityState;
import app.message.MessageManager;
import app.message.UserSession;
import app.model.CryptInfo;
import toast.ToastUtil;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.facebook.CallbackManager;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.ScreenStateReceiver;
import com.jalrolix.mocha.helper.facebook.FacebookShareHelper;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha35.R;

public class BaseSlidingFragmentActivity extends AppCompatActivity implements UploadListener, ViewItemListener, LoadStateListener {
    /**
     * Created lazily by showLoadingDialog and set back to null by dismissProgress after a dismiss.
     * The next show then builds a new dialog that uses the cancelable flag of that call.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Built in onStart by initScreenStateReceiver and registered for screen on/off broadcasts.
     * unregisterScreenReceiver nulls it, so a later onStart builds a new one.
     */
    private ScreenStateReceiver screenStateReceiver;
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    private final String tag = getClass().getSimpleName();
    private FragmentManager fragmentManager;
    /**
     * Holds only the most recently begun transaction. Every fragment helper overwrites it before
     * committing.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Read and written only by hideSystemUi and showSystemUi, so repeated calls to either one are
     * skipped. setStatusBarVisible and setImmersiveMode change the UI flags without updating it.
     */
    private boolean systemUiHidden = false;
    /**
     * Milliseconds of the last launchLogin call, used to drop calls that come less than one second
     * apart.
     */
    private long lastClickTime;
    private ApplicationController application;
    private MessageManager appData;
    /**
     * Non-null only between onResume and onPause. The upload callbacks check it and drop their
     * events while it is null.
     */
    private Handler handler;
    /**
     * Set to this activity in onResume before checkConnection runs, so the update dialog gets a
     * listener together with action id 133, the only id onViewClick handles.
     */
    private ViewItemListener callbackListener;
    private Toolbar toolBar;
    /**
     * Attached on the first onResume only and then kept for the rest of the activity's life.
     */
    private ConfirmDialog sessionHelper;
    private CallbackManager facebookCallbackManager;
    /**
     * Comes from the application in onCreate and holds the screen-on, window-focus, background,
     * navigating-back and the two for-result flags read by the lifecycle methods.
     */
    private ActivityState screenState;
    /**
     * Closed by dismissPopup, but nothing in this class sets it back to null.
     */
    private Dialog currentDialog;
    /**
     * Package-private so that SessionCallback can dismiss the card dialog after a successful
     * charge.
     */
    CardChargerDialog popupDialog;

    /**
     * Creates the receiver only when none exists, so an instance is reused until
     * unregisterScreenReceiver clears it.
     */
    private void initScreenStateReceiver() {
        LogHelper.logVerbose(tag, " ---> initScreenStateReceiver");
        if (this.screenStateReceiver == null) {
            this.screenStateReceiver = new ScreenStateReceiver();
            this.screenStateReceiver.setListener(this);
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hide(this);
    }

    /**
     * Marks login as required, then shows the update dialog with both strings and action id 133,
     * the same id onViewClick handles.
     */
    private void reconnectWithCredentials(String username, String password) {
        application.getAccountManager().setLoginRequired(true);
        PopupManager.getInstance().showUpdateDialog(this, username, password, callbackListener, 133);
    }

    /**
     * The progress dialog stays up until SessionCallback closes it.
     */
    private void requestLogin(ResultCallback callback, String cardNumber, String serialNumber) {
        // showProgress goes through showDialog with cancelable false, so the user cannot dismiss
        // the dialog while the charge request is running.
        showProgress("", R.string.loading);
        // Each request gets its own SessionCallback, which carries this activity and the caller's
        // callback so the result reaches both.
        AvnoManager.getInstance((ApplicationController) getApplication())
                .chargePaymentScratchCard(this, cardNumber, serialNumber, new SessionCallback(this, callback));
    }

    /**
     * Adapts MessageDialog's one-argument callback to showLoginRequired. The argument is never
     * read.
     */
    private void showLoginPrompt(Object ignored) {
        showLoginRequired();
    }

    /**
     * An existing dialog is reused as it is, so the cancelable flag only counts when a new dialog
     * is built. Title and message are set again on every call.
     */
    private void showLoadingDialog(boolean cancelable, String title, String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, cancelable);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    private void showToastMessage(String msg) {
        ToastUtil.showToast(this, msg);
    }

    private void showToastResource(int resId) {
        ToastUtil.showToast(this, getResources().getString(resId));
    }

    private void showSuccessToast(String msg) {
        ToastUtil.showToastWithStyle(this, msg, 0,
                0, ToastUtil.ToastStyle.done);
    }

    /**
     * Starts the package's launch intent and then kills this process, so the app starts over from
     * that intent. LoginActivity is exempt and returns early.
     */
    private void restartApp() {
        if (this instanceof LoginActivity)
            return;
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(i, false);
        // The kill comes after startIntent, so the start request has already been handed to the
        // system when the process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Clears the application's current activity only when it still points at this activity. A
     * newer activity that registered itself in its onResume is left in place.
     */
    private void unbindActivity() {
        BaseSlidingFragmentActivity curr = application.getCurrentActivity();
        if (curr == null) return;
        if (equals(curr)) {
            application.setCurrentActivity(null);
        }
    }

    /**
     * Looks up the string and shows it in the non-cancelable loading dialog through
     * showMessageDialog.
     */
    public void showProgress(String title, int resId) {
        showMessageDialog(title, getString(resId));
    }

    /**
     * Uses only the first file entry, so an empty file list throws IndexOutOfBoundsException from
     * get(0).
     */
    public void restoreBackup(CryptInfo info) {
        final CryptInfo.FileInfo fileInfo = info.getFiles().get(0);
        final int revision = fileInfo.getRevision();
        final String userId = fileInfo.getClientType();
        String key = info.getCryptKey();
        String oldKey = info.getOldCryptKey();
        String iv = info.getCryptIv();
        // The new key and IV are saved before the support check, so they are stored even when this
        // restore falls back to the old key.
        application.getPreferences().edit()
                .putString("PREF_KEY_BACKUP", key)
                .putString("PREF_IV_BACKUP", iv)
                .apply();
        // When the file's revision and client type are not E2E-supported, the restore gets the old
        // key and a null IV instead.
        boolean supported = application.isE2eSupported(revision, userId);
        if (!supported) {
            key = oldKey;
            iv = null;
        }
        // Marks backup as busy before handing over to RestoreActivity. finish() then removes this
        // screen so that Back does not return to it.
        BackupFacade.setBusy(true);
        Intent restoreIntent = new Intent(this, RestoreActivity.class);
        restoreIntent.putExtra("backup_size", fileInfo.getCapacity());
        restoreIntent.putExtra("backup_time", fileInfo.getCreatedDate());
        restoreIntent.putExtra("backup_id_file", fileInfo.getId());
        restoreIntent.putExtra("backup_key", key);
        restoreIntent.putExtra("backup_iv", iv);
        startActivity(restoreIntent);
        finish();
    }

    public void showMessageDialog(String title, String msg) {
        showDialog(title, msg, false);
    }

    /**
     * Adds the fragment without a back-stack entry. Any exception during commit is logged and
     * swallowed, for example the IllegalStateException raised after the state has been saved, and
     * the fragment then does not appear.
     */
    protected void addFragment(final Fragment fragment, final int layoutContainer, final String fragmentTag) {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(layoutContainer, fragment, fragmentTag);
            fragmentTransaction.commit();
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it posts to the UI thread, so callers
     * on background threads can use it.
     */
    public void showDialog(String title, String body, boolean cancelable) {
        if (isFinishing()) return;
        runOnUiThread(() -> showLoadingDialog(cancelable, title, body));
    }

    @Override
    public void onLoadStart() {
        LogHelper.logVerbose(tag, " ---> Screen went ON");
        if (!(this instanceof QuickReplyActivity) && !(this instanceof QuickMissCallActivity)) {
            screenState.notifyForeground(this, false);
        }
    }

    public void showSystemUi() {
        if (!systemUiHidden) return;
        LogHelper.logVerbose(tag, "show");
        systemUiHidden = false;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onLoadEnd() {
        if (!screenState.isActivityForResult()) {
            screenState.notifyBackground(this, false);
        }
        if (this instanceof QuickReplyActivity || this instanceof QuickMissCallActivity) {
            finish();
        }
        LogHelper.logVerbose(tag, " ---> Screen went OFF");
    }

    /**
     * The four animation resources are enter, exit, pop-enter and pop-exit. The last two play when
     * this entry is popped off the back stack.
     */
    protected void addFragmentAnimated(final Fragment fragment, final int layoutContainer, boolean addToBackstack, boolean animated) {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            if (animated) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
            fragmentTransaction.add(layoutContainer, fragment);
            if (addToBackstack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    /**
     * Swaps FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN so that only one is set at a time.
     * Showing resets the system UI flags, and hiding enters sticky immersive mode.
     */
    public void setStatusBarVisible(boolean isShow) {
        LogHelper.logVerbose(tag, "showStatusBarWap start: " + isShow);
        if (isShow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            showSystemUiContent();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode();
        }
        LogHelper.logVerbose(tag, "showStatusBarWap finish");
    }

    /**
     * Replaces the container's current fragment. With addToStack set, Back restores the fragment
     * that was there before.
     */
    protected void replaceFragment(final Fragment fragment, final int layoutContainer, final boolean addToStack, boolean animated) {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(layoutContainer, fragment);
            if (addToStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    public void showToastOnUi(final int resId) {
        runOnUiThread(() -> showToastResource(resId));
    }

    /**
     * Same as replaceFragment, but registers keyTag so that findFragmentByTag,
     * isDialogFragmentShowing and dismissDialogFragment can find the fragment later.
     */
    protected void replaceFragmentWithTag(final Fragment fragment, final int layoutContainer, final boolean addToStack, boolean animated, String keyTag) {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(layoutContainer, fragment, keyTag);
            if (addToStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    public void showToastAlert(String message) {
        showToastOnUiThread(message, Toast.LENGTH_LONG);
    }

    /**
     * Uses commitAllowingStateLoss and catches nothing. It can therefore commit after the state is
     * saved, and the change may then be lost if the activity is restored.
     */
    public void replaceFragmentAllowingStateLoss(final Fragment fragment, final int layoutContainer, final boolean addToStack, boolean animated, String keyTag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(layoutContainer, fragment, keyTag);
        if (addToStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Posts to the UI thread so the toast can be requested from any thread.
     */
    public void showToastOnUiThread(final String msg, int duration) {
        runOnUiThread(() -> showToastMessage(msg));
    }

    public void showToast(String msg, int duration) {
        showToastOnUiThread(msg, duration);
    }

    public void showToast(String msg) {
        showToastOnUiThread(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        showToastOnUi(resId);
    }

    /** Tells the user about an error, given as a string resource. */
    public void showError(int resId) {
        showToastOnUi(resId);
    }

    /** Shows an error message in a dialog, under the title when there is one. */
    public void showError(String message, String title) {
        showDialogMessage(message, title);
    }

    /** The activity waits for a result from a screen it started (e.g. the system contact editor). */
    public void setResultPending(boolean pending) {
        setActivityForResult(pending);
    }

    public void showSuccessToastOnUi(final String msg) {
        runOnUiThread(() -> showSuccessToast(msg));
    }

    /**
     * Always animated with the decelerate slide set, and the pop animations reverse the direction.
     */
    protected void replaceFragmentAnimated(final Fragment fragment, final int layoutContainer, final boolean addToStack) {
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.decelerate_slide_in_right, R.anim.decelerate_slide_out_left_fragment, R.anim.decelerate_slide_in_left_fragment, R.anim.decelerate_slide_out_right);
            fragmentTransaction.replace(layoutContainer, fragment);
            if (addToStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    public void startIntent(Intent intent, boolean isAnimation) {
        startActivity(intent);
    }

    public void showSystemUiContent() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void startActivityIntentForResult(Intent intent, int request, boolean isAnimation) {
        startActivityForResult(intent, request);
    }

    public void startActivityIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Only logs a select-content event by resource ids through the application.
     */
    public void setLocalConfig(int event, int method, int productLabel) {
        application.logSelectContentByResId(event, method, productLabel);
    }

    /**
     * onCreate already creates the manager and nothing here sets it back to null, so the lazy
     * branch runs only for a call made before onCreate.
     */
    public CallbackManager getCallbackManager() {
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();
            LogHelper.logVerbose(tag, "reinit callbackmangater");
        }
        return facebookCallbackManager;
    }

    /**
     * Looks up both resources and records them as a select-content event with the service name. No
     * alert is put on screen.
     */
    public void showAlertWithResources(int resTitle, int resContent, String service) {
        application.logSelectContent(getResources().getString(resTitle), getResources().getString(resContent), service);
    }

    public Toolbar getToolBar() {
        return toolBar;
    }

    public void showAlertWithTitleResource(final int rid, final String content, final String
            service) {
        application.logSelectContent(getResources().getString(rid), content, service);
    }

    public void showAlert(String title, String body, String service) {
        application.logSelectContent(title, body, service);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, normally the UI thread. The keyboard hides 200 ms later.
     */
    public void hideKeyboardDelayed() {
        new Handler().postDelayed(this::hideKeyboard, 200L);
    }

    public void onEmptyEvent(String eventContent) {
    }

    /**
     * Drops the reference only when the dialog was showing. A dialog that was created but is
     * hidden is kept and reused.
     */
    public void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered. The catch logs that, so
     * onDestroy can finish its teardown.
     */
    protected void unregisterScreenReceiver() {
        LogHelper.logVerbose(tag, " ---> unRegisterScreenReceiver");
        try {
            if (screenStateReceiver != null) {
                unregisterReceiver(screenStateReceiver);
                screenStateReceiver = null;
            }
        } catch (Exception ex) {
            LogHelper.logInfo(tag, "Exception", ex);
        }
    }

    /**
     * FLAG_FULLSCREEN replaces the whole visibility flag set, so any immersive or light-status
     * flags set earlier are cleared.
     */
    public void hideSystemUi() {
        if (systemUiHidden) return;
        LogHelper.logVerbose(tag, "hide");
        systemUiHidden = true;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onUploadStart() {
        if (handler == null) return;
        LogHelper.logDebug(tag, " ---> notifyAuthenConflict");
        handler.post(this::restartApp);
    }

    @Override
    public void onUploadResult(String token, String username, boolean success) {
        if (!success || handler == null) return;
        handler.post(() -> reconnectWithCredentials(token, username));
    }

    /**
     * If the fragment under the tag is not a DialogFragment, the cast throws ClassCastException,
     * which is logged, and the method returns false.
     */
    public boolean isDialogFragmentShowing(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            DialogFragment fragment;
            try {
                fragment = (DialogFragment) manager.findFragmentByTag(tag);
                if (fragment != null && fragment.isAdded()) return true;
            } catch (Exception e) {
                LogHelper.logInfo(this.tag, "dismissDialogFragment: " + tag, e);
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    public void showLoginRequired() {
        launchLogin("");
    }

    @Override
    public void finish() {
        super.finish();
        applyFinishTransition();
    }

    /**
     * A dropped call still moves lastClickTime, so a burst of taps is ignored until there is a
     * full one-second gap. Example: calls at 0, 600 and 1500 ms. The 600 ms call is dropped and
     * resets the time, so 1500 ms is only 900 ms later and is dropped as well.
     */
    public void launchLogin(String content) {
        // ignore repeated calls within one second
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        ApplicationController app = (ApplicationController) getApplication();
        // Only an expired session opens LoginActivity, with content passed as the POSITION extra
        // and the login marked as pending. Otherwise the user just sees an error toast.
        if (app.getAccountManager().isSessionExpired()) {
            app.getAccountManager().setLoginPending(true);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("POSITION", content);
            startIntent(intent, false);
        } else {
            showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    /**
     * registerReceiverCompat uses the receiver built by initScreenStateReceiver, so that method
     * must run first, as it does in onStart.
     */
    protected void registerScreenReceiver() {
        LogHelper.logVerbose(tag, " ---> registerScreenReceiver");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        AppUtils.registerReceiverCompat(this, screenStateReceiver, filter);
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts HomeActivityV2 in a fresh task with the old
     * activities cleared. This activity's back stack is then popped and the activity finishes.
     */
    public void onInfoSaved() {
        Intent intent = new Intent(getApplicationContext(), HomeActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityIntent(intent);
        clearBackStack();
        finish();
    }

    /**
     * A null fragment returns at once. Commit errors are logged the same way as in addFragment.
     */
    protected void removeFragment(final Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment).commit();
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    /**
     * Writes to the shared state, so the flag is seen by every other activity that reads the same
     * ActivityState.
     */
    public void setActivityForResult(boolean ev) {
        screenState.setActivityForResult(ev);
        LogHelper.logDebug(tag, "setActivityForResult: " + ev);
    }

    public void setCurrentDialog(Dialog dialog) {
        this.currentDialog = dialog;
    }

    /**
     * Hides both bars and lays the content out beneath them. With IMMERSIVE_STICKY, the bars
     * reappear only briefly after a swipe from the edge.
     */
    public void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void onViewClick(View view, Object entry, int actionId) {
        switch (actionId) {
            case 133:
                DomainConfig.openResolvedUrl(this, (String) entry);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.logDebug(tag, " ---> onBackPressed: ");
        KeyboardUtils.hide(this);
        screenState.setNavigatingBack((!(BaseSlidingFragmentActivity.this instanceof HomeActivityV2)) && (!(BaseSlidingFragmentActivity.this instanceof QuickReplyActivity)) && (!(BaseSlidingFragmentActivity.this instanceof QuickMissCallActivity)) && (!(BaseSlidingFragmentActivity.this instanceof SearchAllActivity)));
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.logDebug(tag, "[] onCreate : start");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The shared objects and the fragment manager are read before super.onCreate, where saved
        // fragments are recreated, so they are already set if those fragments reach them.
        application = (ApplicationController) this.getApplication();
        appData = application.getMessageManager();
        screenState = application.getThreadCache();
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance(this).applyStatusBarHeight(getResources());
        facebookCallbackManager = CallbackManager.Factory.create();
        LogHelper.logDebug(tag, "[] onCreate : finish");
        // Called during onCreate, so the animation applies to the transition that opens this
        // activity.
        applyEnterTransition();
        AppUtils.installSecurityProvider(this, application);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        if (screenState.isActivityForResult()) {
            setActivityForResult(false);
        }
        if (screenState.isKeepActivityForResult()) {
            setKeepActivityForResult(false);
        }
        LogHelper.logDebug(tag, " ---> onDestroy");
        // Drops the references held by the application and by PopupManager so neither keeps
        // pointing at this destroyed activity.
        unbindActivity();
        PopupManager.getInstance().unbindActivity(this);
        super.onDestroy();
        dismissProgress();
        unregisterScreenReceiver();
    }

    @Override
    protected void onPause() {
        KeyboardUtils.hide(this);
        callbackListener = null;
        handler = null;
        LogHelper.logDebug(tag, " ---> onPause: ");
        appData.clearActiveRequest();
        unbindActivity();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogHelper.logDebug(tag, "[] onPostResume: ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler == null)
            handler = new Handler();
        callbackListener = this;
        PopupManager.getInstance().setActivity(this);
        checkConnection();
        appData.setChatListener(this);
        application.setCurrentActivity(this);

        if (sessionHelper == null) {
            sessionHelper = SessionHelper.getInstance().attach(this);
        }
    }

    @Override
    public void onStart() {
        LogHelper.logDebug(tag, " ---> onStart");
        screenState.notifyForeground(this, false);
        super.onStart();
        screenState.onActivityStarted(this);
        initScreenStateReceiver();
        registerScreenReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.logDebug(tag, " ---> onStop: isScreenOn--> " + screenState.isScreenOn() + " windownfocus: " + screenState.isWindowFocused() + " isActivityForResult: " + screenState.isActivityForResult());
        if (!screenState.isScreenOn() || (!screenState.isWindowFocused() && !screenState.isActivityForResult()))
            screenState.notifyBackground(this, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogHelper.logDebug(tag, "onWindowFocusChanged: " + hasFocus);
        if (screenState.isNavigatingBack() && !hasFocus) {
            screenState.setNavigatingBack(false);
            screenState.setWindowFocused(true);
        } else {
            screenState.setWindowFocused(hasFocus);
        }
        // Gaining focus ends the for-result wait unless the keep flag is set, which holds it
        // through focus changes until setKeepActivityForResult(false) is called.
        if (!screenState.isKeepActivityForResult() && screenState.isActivityForResult() && hasFocus) {
            setActivityForResult(false);
        }
        // Gaining focus while the shared state is marked in background reports foreground again.
        if (hasFocus && screenState.isInBackground()) {
            screenState.notifyForeground(this, false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /** Shows the non-cancelable loading dialog with a message from a string resource. */
    public void showLoadingDialog(String title, int resId) {
        showDialog(title, getString(resId), false);
    }

    public void showLoadingDialog(String title, String message, boolean cancelable) {
        showDialog(title, message, cancelable);
    }

    /** Hides the loading dialog from any thread. */
    public void hideLoadingDialog() {
        runOnUiThread(this::dismissProgress);
    }

    /** The custom view put in the toolbar by setCustomViewToolBar, or null when there is none. */
    public View getToolBarView() {
        if (toolBar == null || toolBar.getChildCount() == 0) return null;
        return toolBar.getChildAt(0);
    }

    public void launchActivity(Intent intent, boolean isAnimation) {
        startIntent(intent, isAnimation);
    }

    public void showToastMessage(String msg, int duration) {
        showToastOnUiThread(msg, duration);
    }

    public void setKeepActivityForResult(boolean ev) {
        screenState.setKeepActivityForResult(ev);
    }

    /** Keeps the screen state while a screen started for a result (camera, crop, editor) is open. */
    public void setSomeOption(boolean keep) {
        setKeepActivityForResult(keep);
    }


    /**
     * setSystemUiVisibility replaces the whole flag set, so this also undoes any fullscreen or
     * immersive flags. Below M the status bar is also colored bg_mocha.
     */
    public void setStatusBarMocha() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Change status bar color for versions below M
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_mocha));
        }
    }

    /** Shows the loading dialog with a message from a string resource, like showLoadingDialog. */
    public void setStatusBarMocha(String title, int resId) {
        showLoadingDialog(title, resId);
    }

    /**
     * Picks the exit animation by concrete subclass. The checks run in order, so the first match
     * wins. HomeActivityV2 and QuickReplyActivity keep the system default.
     */
    protected void applyFinishTransition() {
        if ((this instanceof HomeActivityV2) || (this instanceof QuickReplyActivity)) {
            return;
        }
        if (this instanceof SearchAllActivity) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (this instanceof ChatActivity) {
            overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        } else if (this instanceof RecallActivity || this instanceof OnMediaViewImageActivity || this instanceof PreviewImageActivity) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (this instanceof SettingActivity || this instanceof FeedbackActivity
                || this instanceof BackupActivity || this instanceof LockAppActivity) {
            overridePendingTransition(R.anim.decelerate_slide_in_left, R.anim.decelerate_slide_out_right);
        } else {
            overridePendingTransition(R.anim.activity_left_to_right_enter, R.anim.activity_left_to_right_exit);
        }
    }


    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor, and clearing translucent
     * status lets that color show. Light uses the status_bar color and dark uses transparent.
     */
    public void setStatusBarTheme(boolean light) {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (light) {
            w.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar));
        } else {
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Follows applyFinishTransition with the slide directions reversed. OnMediaViewImageActivity
     * and PreviewImageActivity are not listed here, so they get the default right-to-left enter
     * animation.
     */
    protected void applyEnterTransition() {
        if ((this instanceof HomeActivityV2) || (this instanceof QuickReplyActivity)) {
            return;
        }
        if (this instanceof SearchAllActivity) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (this instanceof ChatActivity) {
            overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        } else if (this instanceof RecallActivity) {
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (this instanceof SettingActivity || this instanceof FeedbackActivity
                || this instanceof BackupActivity || this instanceof LockAppActivity) {
            overridePendingTransition(R.anim.decelerate_slide_in_right, R.anim.decelerate_slide_out_left);
        } else {
            overridePendingTransition(R.anim.activity_right_to_left_enter, R.anim.activity_right_to_left_exit);
        }
    }

    /**
     * Does nothing until setToolBar has been called. All children are removed first, so the new
     * view becomes child 0, which getToolBarView returns.
     */
    public void setCustomViewToolBar(View v) {
        if (toolBar == null) return;
        toolBar.removeAllViews();
        toolBar.addView(v, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        toolBar.setVisibility(View.VISIBLE);
    }

    /**
     * The cast throws ClassCastException when the view is not a Toolbar.
     */
    public void setToolBar(View view) {
        this.toolBar = (Toolbar) view;
    }

    /**
     * The M-and-later branch and the older branch make the same calls apart from the extra flag,
     * giving a white bar with the light-status-bar flag.
     */
    public void setStatusBarWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat
                    .getColor(this, R.color.white));
        } else {
            // Change status bar color for versions below M
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    public void setStatusBarWhiteLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat
                    .getColor(this, R.color.white));
        } else {
            // Change status bar color for versions below M
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat
                    .getColor(this, R.color.white));
        }
    }

    /**
     * Skipped on LoginActivity and RestoreActivity. An invalid revision shows the update dialog
     * with the stored phone number and password, and only while no prompt has been shown.
     * Otherwise, with the chat client disconnected, the account ready and a network available, it
     * reconnects.
     */
    public void checkConnection() {
        LogHelper.logVerbose(tag, " --->  checkConnection ...");
        if (this instanceof LoginActivity || this instanceof RestoreActivity)
            return;
        UserSession account = application.getAccountManager();
        if (!account.isValidRevision()) {
            LogHelper.logVerbose(tag, "not valid revision");
            if (!application.getAccountManager().isPromptShown()) {
                application.getAccountManager().setLoginRequired(true);
                PopupManager.getInstance().showUpdateDialog(this, account.getPhoneNumber(), account.getSavedPassword(), callbackListener, 133);
            }

        } else if (!application.getChatClient().isConnected()
                && account.isAccountReady()
                && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // isSupported decides between a direct reconnect and reconnectOrWaitNow.
            if (application.isSupported()) {
                LogHelper.logVerbose(tag, " ---> connectByToken when network is available");
                application.reconnect();
            } else {
                application.reconnectOrWaitNow();
            }
        }
    }

    /**
     * Shares with the activity's callback manager, so the result comes back through the forwarding
     * in onActivityResult.
     */
    public void shareToFacebook(Bitmap bm, String hashTag) {
        FacebookShareHelper helper = new FacebookShareHelper(this);
        helper.sharePhoto(bm, facebookCallbackManager, this, hashTag);
    }

    /**
     * popBackStack is asynchronous, so the count does not drop during the loop. One pop is queued
     * for each entry present at the start, for example three pops for three entries, which clears
     * the whole stack.
     */
    protected void clearBackStack() {
        try {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
        } catch (IllegalStateException ex) {
            LogHelper.logError(tag, ex);
        } catch (RuntimeException ex) {
            LogHelper.logError(tag, ex);
        } catch (Exception ex) {
            LogHelper.logError(tag, ex);
        }
    }

    /**
     * Each call builds a new card dialog and stores it in popupDialog. Submitting a card number
     * and serial runs requestLogin with the caller's callback.
     */
    public void showLoginPopup(ResultCallback callback) {
        popupDialog = new CardChargerDialog(this, true)
                .setListener((cardNumber, serialNumber) -> requestLogin(callback, cardNumber, serialNumber));
        popupDialog.show();
    }

    /**
     * dismissAllowingStateLoss lets this run after the state is saved without throwing. A fragment
     * of the wrong type under the tag is logged and left alone.
     */
    public void dismissDialogFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            try {
                DialogFragment dialogFragment = (DialogFragment) manager.findFragmentByTag(tag);
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                LogHelper.logInfo(this.tag, "dismissDialogFragment: " + tag, e);
            }
        }
    }

    /**
     * Any callback from the dialog leads to showLoginRequired, which is launchLogin with empty
     * content.
     */
    public void showLoginDialog() {
        MessageDialog loginDialog = new MessageDialog(this, true);
        loginDialog.setMessage(getResources().getString(R.string.content_popup_login));
        loginDialog.setCallback(this::showLoginPrompt);
        loginDialog.show();
    }

    /**
     * Closes only the dialog stored through setCurrentDialog, and only while it is showing.
     */
    public void dismissPopup() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    public void showErrorDialog(int resId, String title) {
        showDialogMessage(getResources().getString(resId), title);
    }

    public void showDialogMessage(String message, String title) {
        // Does nothing while the activity is finishing. The dialog gets only the Close button as
        // its negative action.
        if (!isFinishing()) {
            new DialogConfirm(this, true).setTitleText(title)
                    .setMessageText(message)
                    .setNegativeText(getResources().getString(R.string.close))
                    .show();
        }
    }
}
