/*
 * Settings screen that runs a manual backup and edits the automatic backup schedule and network
 * choice, all kept in shared preferences. The base class inflates and binds the view, then
 * setupView wires the buttons and shows the stored last backup time, schedule and network.
 * Pressing the backup button while connected calls startBackup, which either starts AutoBackup
 * with this fragment as the callback or cancels the run in progress. AutoBackup then reports back
 * through onBackupStart, setProgress, onBackupFinished, onBackupFailed and showError, which switch
 * the button between its backup and cancel states. Once the user cancels, the cancelled flag makes
 * the later callbacks do nothing.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import uikit.TipPopup;
import toast.ToastUtil;

import butterknife.BindView;

import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.v5.widget.MochaProgressBarV5;
import com.jalrolix.mocha35.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.backup.AutoBackup;
import app.backup.BackupManager;
import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.dialog.MessageDialog;
import app.dialog2.RadioSelectDialog;
import app.helper.NetworkUtils;
import app.util3.LogHelper;
import app.dialog.ActionDialog;

public class BackupFragment extends BaseSettingFragment implements View.OnClickListener, BackupManager.BackupCallback {
    private static final String TAG = "BackupFragment";

    /**
     * Sync mode read from the "sync_desktop" argument in setupView and passed unchanged to
     * AutoBackup.startBackupWithCallback.
     */
    private int syncType;

    /**
     * Set when the user cancels a running backup. While it is true, the result callbacks and
     * setProgress return early, so a late report cannot overwrite the restored UI. It is cleared
     * at the start of each new backup.
     */
    private boolean cancelled;
    /**
     * True from onBackupStart until resetBackupUi; decides whether the backup button starts a
     * backup or cancels one.
     */
    private boolean backupRunning;

    private BackupActivity backupActivity;
    SharedPreferences preferences;
    View autoBackupView;
    View overBackupView;
    View backupView;

    RoundTextView backupButton;
    AppCompatTextView lastBackupText;
    AppCompatTextView autoBackupText;
    AppCompatTextView backupOverText;
    /**
     * Bound before setupView runs, and set back to null by the binding's unbind when the view is
     * destroyed.
     */
    @BindView(R.id.progressBar)
    protected MochaProgressBarV5 backupProgressBar;

    /**
     * Looks up the views, routes clicks on the backup button and both setting rows to onClick, and
     * fills the three labels from preferences. A null root does nothing.
     */
    private void initViews(View rootView) {
        if (rootView == null) {
            return;
        }
        backupView = rootView.findViewById(R.id.viewBackup);
        backupButton = rootView.findViewById(R.id.btnBackup);
        lastBackupText = rootView.findViewById(R.id.txtLastBackup);
        autoBackupText = rootView.findViewById(R.id.tvAutoBackupInfor);
        backupOverText = rootView.findViewById(R.id.tvBackupOverInfor);
        autoBackupView = rootView.findViewById(R.id.settingAutoBackup);
        overBackupView = rootView.findViewById(R.id.settingOverBackup);
        backupButton.setOnClickListener(this);
        overBackupView.setOnClickListener(this);
        autoBackupView.setOnClickListener(this);
        if (preferences != null)
            showLastBackupTime(preferences.getLong("BackupLastTime", 0));
        showAutoBackupType(preferences.getInt("BackupAutoType", 0));
        // The stored boolean becomes the row index used by showBackupNetwork and the network
        // dialog: true gives 0 and false gives 1, and the default is Wi-Fi only.
        showBackupNetwork(preferences.getBoolean("BackupOnlyWiFi", true) ? 0 : 1);
        View questionView = rootView.findViewById(R.id.icQuestionBackup);
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View toolbar = getView().findViewById(R.id.appBar);
                // The icon's Y is relative to the backup section, so the popup's Y adds that
                // section's Y and the toolbar height to reach the icon's place on screen.
                TipPopup.show(backupActivity,
                        getString(R.string.bk_message_des),
                        questionView.getX(),
                        backupView.getY() + questionView.getY() + toolbar.getHeight(), questionView);
            }
        });
    }

    /**
     * Builds the label as a date part plus ", HH:mm", choosing the date part by comparing the
     * calendar fields of time and now in the default time zone. For example, with now on 10 March
     * and time on 9 March at 20:30, the result is the yesterday string plus ", 20:30". With time
     * on 28 February and now on 1 March, the months differ, so the result is "28/02, ..." even
     * though only a day has passed. Any other year gives "dd/MM/yyyy, ...".
     */
    public static String formatBackupTime(long time, long now, Resources res) {
        Format formatTimeAndamPm = new SimpleDateFormat("HH:mm");
        Format formatTimeMonth = new SimpleDateFormat("dd/MM");
        Format formatTimeYear = new SimpleDateFormat("dd/MM/yyyy");
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(now);
        Calendar dateInput = Calendar.getInstance();
        dateInput.setTimeInMillis(time);
        int daySend = dateInput.get(Calendar.DAY_OF_YEAR);
        int toDay = currentDate.get(Calendar.DAY_OF_YEAR);
        int monthSend = dateInput.get(Calendar.MONTH);
        int currentMonth = currentDate.get(Calendar.MONTH);
        int yearSend = dateInput.get(Calendar.YEAR);
        int currentYear = currentDate.get(Calendar.YEAR);
        if (yearSend == currentYear) {
            if (monthSend == currentMonth) {
                if (daySend == toDay) {
                    return res.getString(R.string.today) + ", " + formatTimeAndamPm.format(time);
                }
                // Within the same month the day-of-year gap equals the day gap. Only a gap of
                // exactly one counts as yesterday; a later time in the same month also falls
                // through to dd/MM.
                if ((toDay - daySend) == 1) {
                    return res.getString(R.string.yesterday) + ", " + formatTimeAndamPm.format(time);
                } else {
                    return formatTimeMonth.format(time) + ", " + formatTimeAndamPm.format(time);
                }
            } else {
                return formatTimeMonth.format(time) + ", " + formatTimeAndamPm.format(time);
            }
        }
        return formatTimeYear.format(time) + ", " + formatTimeAndamPm.format(time);
    }

    /**
     * The type is stored under "sync_desktop" and read back into syncType in setupView.
     */
    public static BackupFragment newInstance(int type) {
        BackupFragment fragment = new BackupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sync_desktop", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the button to its idle backup look and hides and zeroes the progress bar. If the
     * bound progress bar is already null, as after onDestroyView unbinds it, nothing is changed,
     * including backupRunning.
     */
    private void resetBackupUi() {
        if (backupProgressBar == null) return;
        backupRunning = false;
        backupProgressBar.resetProgress();
        backupProgressBar.setVisibility(View.GONE);
        backupButton.setText(R.string.bk_backup);
        backupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        backupButton.setBackgroundColorRound(ContextCompat.getColor(getContext(), R.color.v5_main_color));
        backupButton.setBackgroundColorAndPress(ContextCompat.getColor(getContext(), R.color.v5_main_color),
                ContextCompat.getColor(getContext(), R.color.v5_main_color_press));

    }

    /**
     * Hiển thị thời gian gần nhất được backup lên giao diện
     */
    private void showLastBackupTime(long time) {
        if (lastBackupText != null) {
            // 0 is the default read when no backup time has been stored, so it shows the never
            // string.
            if (time == 0) {
                lastBackupText.setText(getString(R.string.bk_nerver));
            } else {
                lastBackupText.setText(formatBackupTime(time, System.currentTimeMillis(), getResources()).trim());
            }
        }
    }



    /**
     * Offers two choices. Cancel calls AutoBackup.cancelBackup. Retry starts a new backup only
     * when the network is connected and otherwise shows a toast.
     */
    private void showBackupFailDialog() {
        if (getActivity() == null) return;
        DialogConfirm dialog = new DialogConfirm(getActivity(), false);
        dialog.setTitleText(getString(R.string.bk_backup_fail));
        dialog.setMessageText(getString(R.string.bk_backup_fail_des));
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveText(getString(R.string.retry));
        dialog.setNegativeCallback(new Callback() {
            @Override
            public void onResult(Object data) {
                AutoBackup.cancelBackup();
            }
        });
        dialog.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object data) {
                if (NetworkUtils.isConnected(getContext()))
                    startBackup();
                else {
                    Toast.makeText(ApplicationController.getInstance(), getString(R.string.no_connectivity_check_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Show kiểu backup được lưu
     */
    private void showAutoBackupType(int type) {
        // 0 shows off in its own color; 1, 2 and 3 show daily, weekly and monthly; any other value
        // leaves the label unchanged.
        if (autoBackupText == null) return;
        if (type == 0) {
            autoBackupText.setText(getString(R.string.off));
            autoBackupText.setTextColor(getResources().getColor(R.color.bg_backup_btn));
        } else if (type == 1) {
            autoBackupText.setText(getString(R.string.daily));
            autoBackupText.setTextColor(getResources().getColor(R.color.v5_text));
        } else if (type == 2) {
            autoBackupText.setText(getString(R.string.weekly));
            autoBackupText.setTextColor(getResources().getColor(R.color.v5_text));
        } else if (type == 3) {
            autoBackupText.setText(getString(R.string.monthly));
            autoBackupText.setTextColor(getResources().getColor(R.color.v5_text));
        }
    }

    /**
     * 0 means Wi-Fi only and 1 means Wi-Fi or cellular, matching the index derived from the stored
     * boolean; other values change nothing.
     */
    private void showBackupNetwork(int type) {
        if (backupOverText == null) return;
        if (type == 0) {
            backupOverText.setText(getString(R.string.bk_wifi_only));
        } else if (type == 1) {
            backupOverText.setText(getString(R.string.bk_wifi_or_cellular));
        }
    }

    /**
     * ************************************Life Cycle*************************************************
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BackupActivity. app is assigned after super.onAttach,
        // so this value replaces whatever the base class set; the base class sets it only for a
        // SettingActivity host.
        backupActivity = (BackupActivity) context;
        app = (ApplicationController) backupActivity.getApplication();
        // The preferences file that holds the last backup time, the schedule and the network keys
        // read and written throughout this screen.
        preferences = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogHelper.debug(TAG, "onDestroy");
        //activety->Destroy() cancel backup
        AutoBackup.stopBackup();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity; the tip popup and
        // the back branch of onClick use it only while attached.
        backupActivity = null;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_backup_setting_v5;
    }

    @Override
    protected void setupView(View view) {
        // Runs from the base onCreateView after binding, so backupProgressBar is already set when
        // initViews runs. syncType is read afterwards and is only needed once a backup starts.
        initViews(view);
        setTitle(R.string.mocha_backup);
        if (getArguments() != null) {
            syncType = getArguments().getInt("sync_desktop");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        LogHelper.debug(TAG, "OnPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        LogHelper.debug(TAG, "onStop");
        super.onStop();
    }

    /**
     * Acts as a toggle. When idle, it clears cancelled, shows 0% and starts the backup;
     * backupRunning turns true only once onBackupStart is called. When running, it marks the run
     * cancelled before stopping it, then restores the stored last backup time and the idle button.
     */
    private void startBackup() {
        if (!backupRunning) {
            cancelled = false;
            lastBackupText.setText(app.getString(R.string.sync_contact_progress, "0%"));
            AutoBackup.startBackupWithCallback(this, syncType);
        } else {
            cancelled = true;
            AutoBackup.stopBackup();
            showLastBackupTime(preferences.getLong("BackupLastTime", 0));
            resetBackupUi();
        }
    }

    /**
     * Switches the button into its cancel state and shows the progress bar; from here, a press of
     * the button cancels the backup.
     */
    @Override
    public void onBackupStart() {
        backupRunning = true;
        backupProgressBar.setVisibility(View.VISIBLE);
        backupButton.setText(R.string.cancel);
        backupButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_text));
        backupButton.setBackgroundColorAndPress(R.color.v5_bg_cancel_btn, R.color.v5_cancel_press);
        backupButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v5_cancel_press));
        backupButton.setBackgroundColorRound(ContextCompat.getColor(getContext(), R.color.v5_cancel));

    }

    @Override
    public void updateProgress(int progress) {
        getActivity();
    }

    /**
     * Ignored after a cancel. Otherwise it resets the UI, shows a success toast, and records the
     * current time both on screen and under "BackupLastTime", which initViews and the failure
     * paths read back.
     */
    @Override
    public void onBackupFinished() {
        if (cancelled) {
            return;
        }
        resetBackupUi();

        backupButton.setBackgroundColorRound(ContextCompat.getColor(getContext(), R.color.v5_main_color));

        ToastUtil.showToast(getContext(),
                getString(R.string.bk_backup_successfully));

        long backupTime = System.currentTimeMillis();
        showLastBackupTime(backupTime);
        if (preferences != null)
            preferences.edit().putLong("BackupLastTime", backupTime).apply();

    }

    /**
     * Ignored after a cancel or while app is not set. The percent goes to the bar and is also
     * formatted into the progress string; for example, 45 becomes "45%".
     */
    @Override
    public void setProgress(int progress) {
        if (cancelled || app == null) {
            return;
        }
        backupProgressBar.setSmoothProgress(progress);
        lastBackupText.setText(app.getString(R.string.sync_contact_progress, progress + "%"));

    }

    public String getTitleText() {
        return "";
    }

    /**
     * Reports the state held by AutoBackup, not this fragment's backupRunning flag.
     */
    public boolean isBackupRunning() {
        return AutoBackup.isBackupRunning();
    }

    /**
     * Handled like a failure: the UI is reset, the stored last backup time is shown again, and a
     * retry is offered.
     */
    @Override
    public void showError(String error) {
        if (cancelled) {
            return;
        }
        resetBackupUi();
        showLastBackupTime(preferences.getLong("BackupLastTime", 0));
        showBackupFailDialog();
    }

    /**
     * Error code 0 shows an information dialog and no retry. Codes -3 and -4 show a toast with
     * their matching string before the retry dialog. Any other code shows only the retry dialog.
     */
    @Override
    public void onBackupFailed(int errorCode) {
        if (cancelled) {
            return;
        }
        resetBackupUi();
        showLastBackupTime(preferences.getLong("BackupLastTime", 0));

        if (errorCode == 0) {
            MessageDialog dialog = new MessageDialog(((BaseSlidingFragmentActivity) getActivity()),
                    true);
            dialog.setTitleText(getString(R.string.bk_no_message_des));
            dialog.setMessageText(getString(R.string.bk_no_messsages));
            dialog.show();
        } else {
            if (errorCode == -3)
                Toast.makeText(ApplicationController.getInstance(), getString(R.string.e604_error_connect_server), Toast.LENGTH_LONG).show();
            else if (errorCode == -4)
                Toast.makeText(ApplicationController.getInstance(), getString(R.string.not_enough_space), Toast.LENGTH_LONG).show();
            showBackupFailDialog();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        if (view.getId() == R.id.icBackToolbar) {
            backupActivity.onBackPressed();
        } else if (view.getId() == R.id.btnBackup) {
            // startBackup is reached only while connected; otherwise only a toast is shown.
            if (NetworkUtils.isConnected(getContext())) {
                startBackup();
            } else {
                Toast.makeText(ApplicationController.getInstance(), getString(R.string.no_connectivity_check_again), Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.settingAutoBackup) {
            // Preselects the stored schedule; on confirm, the chosen id is saved as
            // "BackupAutoType" and shown.
            RadioSelectDialog radioDialog = RadioSelectDialog.newInstance(
                    0,
                    preferences.getInt("BackupAutoType", 0), R.string.auto_backup);
            radioDialog.setButtonListener(new ActionDialog.ButtonListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(int objectId) {
                    preferences.edit().putInt("BackupAutoType", objectId).apply();
                    showAutoBackupType(objectId);
                }
            });
            radioDialog.show(getChildFragmentManager(), "Dialog radio select ");
        } else if (view.getId() == R.id.settingOverBackup) {
            // The dialog works with row indices, so the stored boolean is mapped to 0 or 1 here
            // and the chosen index is mapped back on confirm, where 0 means Wi-Fi only.
            RadioSelectDialog radioDialog = RadioSelectDialog.newInstance(
                    1,
                    preferences.getBoolean("BackupOnlyWiFi", true) ? 0 : 1,
                    R.string.bk_backup_network);
            radioDialog.setButtonListener(new ActionDialog.ButtonListener() {

                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(int objectId) {
                    boolean isWifiOnly = objectId == 0;
                    preferences.edit().putBoolean("BackupOnlyWiFi", isWifiOnly).apply();
                    showBackupNetwork(objectId);
                }
            });
            radioDialog.show(getChildFragmentManager(), "Dialog radio select ");
        }
    }

}
