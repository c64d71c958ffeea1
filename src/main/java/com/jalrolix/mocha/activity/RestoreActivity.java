/*
 * Runs the restore step for a message backup and then sends the user on to home or login. The
 * backup's size, time, file id, key and iv arrive as intent extras. The restore button passes
 * them, with this activity, to BackupFacade.startDownload when the device is online. The
 * BackupManager.BackupListener callbacks move the UI from restoring, through progress text, to a
 * success or a failure state. Skip (after a confirm dialog), continue and a missing intent all end
 * in startRestore, which marks the phase passed and then picks home or login from a user info
 * request. Back is ignored while a backup runs, and destroying the screen cancels it.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.room.UserInfoApi;

import app.backup2.BackupFacade;
import app.backup2.BackupManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import app.dialog.Callback;
import app.dialog.DialogConfirm;

import app.helper.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.util3.LogHelper;

public class RestoreActivity extends BaseSlidingFragmentActivity implements View.OnClickListener, BackupManager.BackupListener {
    private static final String TAG = "RestoreActivity";
    private TextView sizeText;
    private TextView titleText;
    private TextView lastTimeText;
    private TextView progressText;
    private TextView descriptionText;
    private TextView skipButton;
    private TextView continueButton;
    private TextView restoreButton;
    View restoreButtonLayout;
    View progressLayout;

    private ImageView restoreImage;
    private ApplicationController appController;

    /**
     * These defaults stay in place when the activity is started without an intent.
     */
    long backupSize = 0;
    long backupTime = 0;
    String backupIdFile = "";
    String backupKey = "";
    String backupIv = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appController = (ApplicationController) getApplication();
        setContentView(R.layout.activity_restore);
        restoreImage = findViewById(R.id.img_restore_backup);
        skipButton = findViewById(R.id.btn_restore_skip);
        restoreButton = findViewById(R.id.btn_restore);
        continueButton = findViewById(R.id.btn_restore_continue);
        descriptionText = findViewById(R.id.tv_restore_description);
        lastTimeText = findViewById(R.id.tv_restore_last_time);
        sizeText = findViewById(R.id.tv_restore_size);
        progressText = findViewById(R.id.tv_restore_progress);
        titleText = findViewById(R.id.tv_restore_backup);

        restoreButtonLayout = findViewById(R.id.restore_button_layout);
        progressLayout = findViewById(R.id.restore_progress_layout);

        skipButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Without an intent there is no backup to offer, so the flow moves straight on.
        if (intent == null) {
            startRestore(true);
            return;
        }
        backupSize = intent.getLongExtra("backup_size", 0);
        // A missing time defaults to now, so the date line would read as today.
        backupTime = intent.getLongExtra("backup_time", System.currentTimeMillis());
        backupIdFile = intent.getStringExtra("backup_id_file");
        backupKey = intent.getStringExtra("backup_key");
        backupIv = intent.getStringExtra("backup_iv");

        showFileSize(backupSize);
        updateFileDateView();
        onEmptyEvent(TAG);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.btn_restore_skip:
                onSkipClicked();
                break;
            case R.id.btn_restore:
                // Checks connectivity before downloading. The toast uses the application context.
                if (NetworkUtils.isConnected(this)) {
                    BackupFacade.startDownload(this, backupIdFile, backupKey, backupIv);
                } else {
                    Toast.makeText(ApplicationController.getInstance(),
                            getString(R.string.no_connectivity_check_again),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_restore_continue:
                // Continue is reached from the success state, which is shown by onRestoreSuccess.
                startRestore(false);
                break;
            default:
                break;
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        // The chat client is reset after the activity has started login and finished itself.
        appController.getChatClient().reset();
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivityV2.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so home becomes the root and
        // back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    void startRestore(boolean isSkip) {
        // The phase flag, the busy flag and the PREF_HAS_BACKUP value are all set before the
        // network request. That way they end up the same whatever the request returns.
        markRestorePhasePassed();
        BackupFacade.setBusy(false);
        appController.getPreferences().edit().putString("PREF_HAS_BACKUP", "").apply();
        UserInfoApi.getInstance(appController).getUserInfo(appController.getAccountManager().getUserInfo(), new UserInfoApi.UserInfoListener() {
            @Override
            public void onSuccess(UserInfo2 userInfo) {
                LogHelper.logVerbose(TAG, "name: " + userInfo.getName());
                // An empty name sends the user to login, and so does any error code. Only a named
                // user goes to home.
                if (TextUtils.isEmpty(userInfo.getName()))
                    goToLogin();
                else goToHome();

            }

            @Override
            public void onError(int errorCode) {
                goToLogin();
            }
        });
    }

    void onSkipClicked() {
        showSkipDialog();
    }

    private void showSkipDialog() {
        // In this dialog the negative button is the skip action and the positive one is cancel.
        // Only the negative button gets a callback here, and it skips the restore.
        final DialogConfirm confirm = new DialogConfirm(this, true);
        confirm.setTitleText(getString(R.string.bk_skip_restoring));
        confirm.setMessageText(getString(R.string.bk_skip_restore_confirmation));
        confirm.setNegativeText(getString(R.string.bk_skip_restoring));
        confirm.setPositiveText(getString(R.string.cancel));
        confirm.setNegativeCallback(new Callback() {
            @Override
            public void onResult(Object model) {
                startRestore(true);
            }
        });
        confirm.show();
    }

    /**
     * Returns to the button layout, with the restore button relabelled as retry. Pressing it runs
     * the same download again, while continue stays hidden.
     */
    void showRestoreFailed() {
        titleText.setText(getString(R.string.bk_restore_fail));
        descriptionText.setText(getString(R.string.bk_restore_fail_des));
        progressLayout.setVisibility(View.GONE);
        restoreButtonLayout.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        restoreButton.setText(getString(R.string.retry));

    }

    void showRestoring() {
        restoreImage.setImageResource(R.drawable.ic_backup_restore);
        titleText.setText(getString(R.string.bk_restore_message));
        descriptionText.setText(getString(R.string.bk_restore_description));
        restoreButtonLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    boolean isRestoreRunning() {
        return BackupFacade.isBackupRunning();
    }

    /**
     * Written to a separate preferences file. Any exception is swallowed, so marking the phase can
     * never break the restore or skip flow.
     */
    void markRestorePhasePassed() {
        try {
            SharedPreferences appPreferences = getSharedPreferences("com.jalrolix.reeng.app", MODE_PRIVATE);
            if (appPreferences == null) return;
            appPreferences.edit().putBoolean("BackupPassedRestorePhase", true).apply();
            LogHelper.logVerbose(TAG, "setPassedRestorePhase");
        } catch (Exception e) {
        }
    }

    void onRestoreSuccess(int messageDone, int messageError) {
        markRestorePhasePassed();
        LogHelper.logVerbose(TAG, "handleRestoreSuccessfully");
        titleText.setText(getString(R.string.bk_restored_successfully));
        // Both counts of 1 give result_11. A messageDone other than 1 with messageError 1 gives
        // result_21 with the done count, and any other pair gives result_22 with both counts. When
        // messageDone is 1 and messageError is not 1, no branch sets the description, so it keeps
        // its earlier text.
        if (messageDone == 1) {
            if (messageError == 1) {
                descriptionText.setText(getString(R.string.bk_restore_result_11));
            }
        } else {
            if (messageError == 1) {
                descriptionText.setText(getString(R.string.bk_restore_result_21, messageDone));
            } else {
                descriptionText.setText(getString(R.string.bk_restore_result_22, messageDone, messageError));
            }
        }

        // Only the continue button is left visible. The message data and threads are reloaded so
        // the restored messages show up.
        progressLayout.setVisibility(View.GONE);
        restoreButtonLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        BackupFacade.setBusy(false);
        appController.getMessageManager().loadAllData(null);
        appController.getMessageManager().refreshThreads();
        appController.getPreferences().edit().putString("PREF_HAS_BACKUP", "").apply();
    }

    void updateFileDateView() {
        try {
            if (lastTimeText != null) {
                // A zero time, as after the default field value, is shown as now.
                if (backupTime == 0) {
                    backupTime = System.currentTimeMillis();
                }
                String time = formatBackupTime(backupTime, System.currentTimeMillis(), getResources());
                lastTimeText.setText(time + "");
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "updateFileDateView ", ex);
        }
    }

    void showFileSize(long size) {
        if (sizeText != null) {
            sizeText.setText(getString(R.string.bk_file_size) + " : " + formatSize(size));
        }
    }

    /**
     * Both thresholds use a strict greater-than. For example, 1024 gives "1024 B", 1048576 gives
     * "1024.00 KB" and 1572864 gives "1.50 MB". String.format uses the default locale, so the
     * decimal mark may differ.
     */
    private String formatSize(long size) {
        float s = (float) size;
        if (s > 1024 * 1024) {
            return String.format("%.2f MB", s / (1024 * 1024));
        } else if (s > 1024) {
            return String.format("%.2f KB", s / 1024);
        } else {
            return size + " B";
        }
    }

    /**
     * Compares the year, month and day of year in the default time zone. The same day gives
     * "today, HH:mm". Within the same month, a day one earlier gives "yesterday, HH:mm" and other
     * days give "dd/MM, HH:mm". For example, a backup on the 28th of one month viewed on the 1st
     * of the next shows "28/MM, HH:mm" instead of yesterday, and a backup from another year adds
     * the year.
     */
    public static String formatBackupTime(long backupTime, long currentTime, Resources res) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
        SimpleDateFormat dateYearFormat = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTimeInMillis(currentTime);

        Calendar calendarBackup = Calendar.getInstance();
        calendarBackup.setTimeInMillis(backupTime);

        int currentDay = calendarCurrent.get(Calendar.DAY_OF_YEAR);
        int backupDay = calendarBackup.get(Calendar.DAY_OF_YEAR);

        int currentMonth = calendarCurrent.get(Calendar.MONTH);
        int backupMonth = calendarBackup.get(Calendar.MONTH);

        int currentYear = calendarCurrent.get(Calendar.YEAR);
        int backupYear = calendarBackup.get(Calendar.YEAR);

        if (backupYear == currentYear) {
            if (backupMonth == currentMonth) {
                if (backupDay == currentDay) {
                    return res.getString(R.string.today) + ", " + timeFormat.format(backupTime);
                } else if (currentDay - backupDay == 1) {
                    return res.getString(R.string.yesterday) + ", " + timeFormat.format(backupTime);
                } else {
                    return dateFormat.format(backupTime) + ", " + timeFormat.format(backupTime);
                }
            } else {
                return dateFormat.format(backupTime) + ", " + timeFormat.format(backupTime);
            }
        } else {
            return dateYearFormat.format(backupTime) + ", " + timeFormat.format(backupTime);
        }
    }

    @Override
    public void onDownloadStart() {
        showRestoring();
    }

    @Override
    public void onDownloadFailed(String msg) {
        showRestoreFailed();
    }

    /**
     * Progress is capped at 100 for display. No lower bound is applied.
     */
    @Override
    public void onDownloadProgress(int progress) {
        if (progressText != null) {
            if (progress > 100) progress = 100;
            progressText.setText(getString(R.string.bk_downloading_data) + " (" + progress + "%)");
        }
    }

    @Override
    public void onDownloadDone() {

    }

    /**
     * Switches the text from download progress to the restore wait message.
     */
    @Override
    public void onRestoreStart() {
        if (progressText != null) {
            progressText.setText(getString(R.string.bk_restoring_wait));
        }
    }

    @Override
    public void onRestoreProgress(int progress) {
        if (progressText != null) {
            if (progress > 100) progress = 100;
            progressText.setText(getString(R.string.bk_restoring_wait) + " (" + progress + "%)");
        }
    }

    /**
     * The ok and error message counts are passed through unchanged to onRestoreSuccess.
     */
    @Override
    public void onRestoreDone(int messageOk, int messageError) {
        onRestoreSuccess(messageOk, messageError);
    }

    @Override
    public void onRestoreFailed(String err) {
        showRestoreFailed();
    }

    /**
     * While BackupFacade reports a run in progress, back presses are dropped so the user cannot
     * leave mid-restore.
     */
    @Override
    public void onBackPressed() {
        if (isRestoreRunning()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen by any route cancels any backup work still running.
        BackupFacade.cancelBackup();
        super.onDestroy();
    }
}
