/*
 * Shows the notification preferences and edits them. Each switch is loaded from the shared
 * NotificationSettings instance, and each change to a switch is written back, with dependent rows
 * greyed out as needed. Clicking a row only flips its switch, so every change passes through
 * onCheckedChanged to a per-setting handler. The master switch first checks the system-level
 * notification permission for the app, opening the app's system details screen if it is off, and
 * asks for a duration in a radio dialog before saving an "off" state. onAttach has to run before
 * setupView, because loading the views reads the settings and resources it sets; EventBus
 * registration from onStart to onStop lets a NotificationEvent turn notifications back on.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;

import org.greenrobot.eventbus.ThreadMode;

import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.jalrolix.mocha35.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.dialog.ActionDialog;
import app.dialog2.RadioSelectDialog;
import app.util3.LogHelper;
import app.message.NotificationSettings;
import time.ServerTimeHelper;

public class SettingNotificationFragment extends BaseSettingFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    private static final String TAG = "SettingNotificationFragment";

    /**
     * These labels are filled in by view binding, while the switches and row layouts below are
     * looked up by hand in bindViews.
     */
    @BindView(R.id.txtAllowPreviewMessage)
    AppCompatTextView tvAllowPreviewMessage;

    @BindView(R.id.txtAllowPreviewMessageDes)
    AppCompatTextView tvAllowPreviewMessageDes;

    @BindView(R.id.txtSettingRingtone)
    AppCompatTextView tvSettingRingtone;

    @BindView(R.id.txtSettingRingtoneDes)
    AppCompatTextView tvSettingRingtoneDes;

    @BindView(R.id.txtSettingVibrate)
    AppCompatTextView tvSettingVibrate;

    @BindView(R.id.txtSettingVibrateDes)
    AppCompatTextView tvSettingVibrateDes;

    @BindView(R.id.txtStateNotification)
    AppCompatTextView tvNotificationOnOff;

    @BindView(R.id.txtNotifyNewUser)
    AppCompatTextView tvNotifyNewUser;

    @BindView(R.id.txtNotifyNewUserDes)
    AppCompatTextView tvNofityNewUserDes;

    @BindView(R.id.tvNotificationDescription)
    AppCompatTextView tvNotificationDes;

    @BindView(R.id.txtQuickReplyUnlock)
    AppCompatTextView tvQuickReplyUnlock;

    @BindView(R.id.txtQuickReplyUnlockDes)
    AppCompatTextView tvQuickReplyUnlockDes;

    @BindView(R.id.tvTitleQuickReply)
    AppCompatTextView tvTitleQuickReply;

    @BindView(R.id.tvQuickReplyDes)
    AppCompatTextView tvQuickReplyDescription;

    /**
     * Each switch mirrors one NotificationSettings flag, and each handler reads the switch's
     * checked state back instead of using the callback argument.
     */
    private SwitchButton vibrateToggle;
    private SwitchButton ringtoneToggle;
    private SwitchButton previewToggle;
    private SwitchButton notifyNewUserToggle;
    private SwitchButton quickReplyToggle;
    private SwitchButton quickReplyUnlockToggle;

    /**
     * Master switch; its listener is detached whenever code resets its state, so the reset does
     * not re-enter onNotifyToggled.
     */
    private SwitchButton notiToggle;
    private ConstraintLayout onOffLayout;
    private ConstraintLayout previewLayout;
    private ConstraintLayout quickReplyUnlockLayout;

    private ConstraintLayout quickReplyLayout;
    private ConstraintLayout notifyNewUserLayout;
    private ConstraintLayout ringtoneLayout;
    private ConstraintLayout vibrateLayout;

    private LinearLayoutCompat detailLayout;

    /**
     * Set in onAttach; every handler reads from and writes to this instance.
     */
    private NotificationSettings mNotificationSettings;
    /**
     * Activity resources taken in onAttach and used for the status texts and formatNotiTime.
     */
    private Resources mRes;
    /**
     * Turns every row, switch and label under the master switch on or off together.
     */
    private void setChildrenEnabled(boolean enabled) {
        previewLayout.setEnabled(enabled);
        quickReplyLayout.setEnabled(enabled);
        quickReplyUnlockLayout.setEnabled(enabled);
        notifyNewUserLayout.setEnabled(enabled);
        ringtoneLayout.setEnabled(enabled);
        vibrateLayout.setEnabled(enabled);

        vibrateToggle.setEnabled(enabled);
        ringtoneToggle.setEnabled(enabled);
        quickReplyToggle.setEnabled(enabled);
        notifyNewUserToggle.setEnabled(enabled);
        previewToggle.setEnabled(enabled);

        tvTitleQuickReply.setEnabled(enabled);
        tvQuickReplyDescription.setEnabled(enabled);
        tvQuickReplyUnlock.setEnabled(enabled);
        tvQuickReplyUnlockDes.setEnabled(enabled);

        tvAllowPreviewMessage.setEnabled(enabled);
        tvAllowPreviewMessageDes.setEnabled(enabled);
        tvNotifyNewUser.setEnabled(enabled);
        tvNofityNewUserDes.setEnabled(enabled);

        tvSettingRingtone.setEnabled(enabled);
        tvSettingRingtoneDes.setEnabled(enabled);
        tvSettingVibrate.setEnabled(enabled);
        tvSettingVibrateDes.setEnabled(enabled);

        tvTitleQuickReply.setEnabled(enabled);
        // Enabling everything would also enable quick-reply rows whose preview or popup flag is
        // off, so their state is worked out again afterwards.
        if (enabled) {
            updateQuickReplyState();
        }
    }

    public static SettingNotificationFragment newInstance() {
        return new SettingNotificationFragment();
    }

    @Override
    public String getTagName() {
        return "Notification setting fragment";
    }

    // Builds the "off until" text for the given time, relative to now
    public static String formatNotiTime(long minusTime, long now, Resources res) {
        // The patterns use the default locale, and the Calendars use the default time zone.
        Format sdf = new SimpleDateFormat("HH:mm");
        Format sdfMonth = new SimpleDateFormat("dd/MM");
        Format sdfFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(now);
        Calendar calExp = Calendar.getInstance();
        calExp.setTimeInMillis(minusTime);
        int dayNow = calNow.get(Calendar.DAY_OF_YEAR);
        int dayExp = calExp.get(Calendar.DAY_OF_YEAR);
        int monNow = calNow.get(Calendar.MONTH);
        int monExp = calExp.get(Calendar.MONTH);
        int yearNow = calNow.get(Calendar.YEAR);
        int yearExp = calExp.get(Calendar.YEAR);
        // Compares the year, then the month, then the day of the year. The same day gives "HH:mm"
        // with the in-day string; exactly one day later in the same month gives the tomorrow
        // string; any other date in the year gives "HH:mm, dd/MM"; another year gives "HH:mm,
        // dd/MM/yyyy". Example: now 5 March 10:00 and until 6 March 08:30 gives the tomorrow
        // string with "08:30", while 31 January to 1 February takes the month branch and gives
        // "HH:mm, 01/02".
        if (yearExp == yearNow) {
            if (monExp == monNow) {
                if (dayExp == dayNow) {
                    return res.getString(R.string.setting_off_time_until_inday, sdf.format(minusTime));
                } else if (dayExp - dayNow == 1) {
                    return res.getString(R.string.setting_off_time_until_tomorrow, sdf.format(minusTime));
                } else {
                    return res.getString(R.string.setting_off_time_until_inday, sdf.format(minusTime) + ", " + sdfMonth.format(minusTime));
                }
            } else {
                return res.getString(R.string.setting_off_time_until_inday, sdf.format(minusTime) + ", " + sdfMonth.format(minusTime));
            }
        } else {
            return res.getString(R.string.setting_off_time_until_inday, sdf.format(minusTime) + ", " + sdfFormat.format(minusTime));
        }
    }

    /**
     * Only persists the flag; no other view depends on it.
     */
    private void onNotifyNewUserToggled() {
        boolean enabled = notifyNewUserToggle.isChecked();
        mNotificationSettings.setNotifyNewFriend(enabled);
    }

    /**
     * Used by the event subscriber; it saves "on" with the same -1 duration code as the enable
     * branch of onNotifyToggled, then refreshes the dependent rows.
     */
    private void enableNotifications() {
        notiToggle.setChecked(true);
        mNotificationSettings.setNotiEnabled(true, -1);
        updateNotificationState();
    }

    private void onNotifyToggled() {
        // Kiểm tra system notify app
        if (!NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            // When the system blocks the app's notifications, the user is sent to the app's
            // details screen, the switch is put back to the saved value and the method returns,
            // leaving the setting untouched. The listener is removed around setChecked so the
            // reset does not call this method again.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                notiToggle.setOnCheckedChangeListener(null);
                notiToggle.setChecked(mNotificationSettings.isNotiEnabled());
                notiToggle.setOnCheckedChangeListener(SettingNotificationFragment.this);
                return;
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
                if (activity != null) {
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        }

        // Kiểm tra setting app
        if (!notiToggle.isChecked()) {
            // Turning off waits for a choice in a non-cancelable dialog, so one of its two
            // callbacks has to run before anything is saved.
            RadioSelectDialog dialog = RadioSelectDialog.newInstanceWithCancel(2, -1, R.string.setting_off_notify, R.string.cancel_dialog_notifi);
            dialog.setListener(new ActionDialog.ButtonListener() {
                @Override
                public void onCancel() {
                    // Cancel puts the switch back to on without triggering this handler again, so
                    // the saved state stays enabled.
                    notiToggle.setOnCheckedChangeListener(null);
                    notiToggle.setChecked(true);
                    notiToggle.setOnCheckedChangeListener(SettingNotificationFragment.this);
                }

                @Override
                public void onConfirm(int result) {
                    // Only choices 0 to 3 are saved, each as "off" with the choice itself as the
                    // duration code; any other result leaves the setting unchanged.
                    switch (result) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            mNotificationSettings.setNotiEnabled(false, result);
                            updateNotificationState();
                            // The length in milliseconds of the chosen duration;
                            // ServerTimeHelper.updateServerTime is called only when it is
                            // positive.
                            long time = mNotificationSettings.getNotiDurationMillis(result);
                            if (time > 0) {
                                ServerTimeHelper.updateServerTime(time);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), "Dialog radio select ");
        } else {
            // Turning on saves "on" with the -1 duration code and enables the rows at once, with
            // no dialog.
            mNotificationSettings.setNotiEnabled(true, -1);
            updateNotificationState();
        }
    }

    private void updateNotificationState() {
        // The rows are enabled only when both the app setting and the system permission are on.
        if (mNotificationSettings.isNotiEnabled() && NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            setChildrenEnabled(true);
            tvNotificationOnOff.setText(mRes.getString(R.string.setting_on_notify));
            tvNotificationDes.setVisibility(View.GONE);
        } else {
            setChildrenEnabled(false);
            // When the system allows notifications, being off comes from the app's own setting, so
            // the "until" time is shown. When the system blocks them, only the status text changes
            // and the description keeps its previous visibility.
            if (NotificationManagerCompat.from(app).areNotificationsEnabled()) {
                tvNotificationDes.setVisibility(View.VISIBLE);
                tvNotificationDes.setText(SettingNotificationFragment.formatNotiTime(mNotificationSettings.getNotiUntilTime(), System.currentTimeMillis(), mRes));
                tvNotificationOnOff.setText(mRes.getString(R.string.setting_off_noti));
            } else {
                tvNotificationOnOff.setText(mRes.getString(R.string.setting_off_noti));
            }
        }
    }

    // eventBus
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingNotiEvent(NotificationEvent event) {
        // Runs on the main thread; only events with enabled true have any effect, and others are
        // ignored.
        if (event.isEnabled()) {
            enableNotifications();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both must be set before setupView, since refreshViews reads the settings and
        // updateNotificationState reads mRes.
        mNotificationSettings = NotificationSettings.getInstance(app);
        mRes = activity.getResources();
    }

    @Override
    protected void setupView(View view) {
        // Views are loaded and set from the saved values before setListeners attaches the
        // listeners, so this initial setChecked pass runs no handlers.
        bindViews(view);
        setTitle(R.string.notification);
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_setting_v5;
    }

    private void bindViews(View view) {
        // Switches and row layouts are found by id here; bindViews ends by loading them through
        // refreshViews.
        detailLayout = view.findViewById(R.id.layout_setting_detail_notify);

        onOffLayout = view.findViewById(R.id.setting_on_off_notify);
        previewLayout = view.findViewById(R.id.setting_preview_msg);
        quickReplyLayout = view.findViewById(R.id.setting_quick_reply);
        quickReplyUnlockLayout = view.findViewById(R.id.setting_quick_reply_unlock);
        notifyNewUserLayout = view.findViewById(R.id.setting_notify_new_user);
        ringtoneLayout = view.findViewById(R.id.setting_ringtone_new_message);
        vibrateLayout = view.findViewById(R.id.setting_on_vibrate);

        notiToggle = view.findViewById(R.id.setting_on_off_notify_toggle);
        previewToggle = view.findViewById(R.id.setting_preview_msg_toggle);
        quickReplyToggle = view.findViewById(R.id.setting_quick_reply_toggle);
        quickReplyUnlockToggle = view.findViewById(R.id.setting_quick_reply_unlock_toggle);
        notifyNewUserToggle = view.findViewById(R.id.setting_notify_new_user_toggle);
        ringtoneToggle = view.findViewById(R.id.setting_ringtone_new_message_toggle);
        vibrateToggle = view.findViewById(R.id.setting_on_vibrate_toggle);

        refreshViews();
    }

    private void refreshViews() {
        onOffLayout.setVisibility(View.VISIBLE);
        notiToggle.setChecked(mNotificationSettings.isNotiEnabled());
        previewToggle.setChecked(mNotificationSettings.isPreviewMsg());
        quickReplyToggle.setChecked(mNotificationSettings.isMsgInPopup());
        quickReplyUnlockToggle.setChecked(mNotificationSettings.isEnableUnlock());
        notifyNewUserToggle.setChecked(mNotificationSettings.isNotifyNewFriend());
        ringtoneToggle.setChecked(mNotificationSettings.isRingtone());
        vibrateToggle.setChecked(mNotificationSettings.isVibrate());
        // Quick-reply state is set first; updateNotificationState may then disable every row, or
        // re-enable them and run updateQuickReplyState again.
        updateQuickReplyState();
        updateNotificationState();
    }

    private void updateQuickReplyState() {
        // Preview gates the quick-reply row, and the popup flag further gates the unlock row and
        // the quick-reply labels. Example: preview on and popup off enables the quick-reply row
        // and switch but disables its title, its description and the whole unlock row.
        if (mNotificationSettings.isPreviewMsg()) {
            quickReplyLayout.setEnabled(true);
            quickReplyToggle.setEnabled(true);
            if (mNotificationSettings.isMsgInPopup()) {
                quickReplyUnlockLayout.setEnabled(true);
                quickReplyUnlockToggle.setEnabled(true);
                tvQuickReplyUnlock.setEnabled(true);
                tvQuickReplyUnlockDes.setEnabled(true);
                tvQuickReplyDescription.setEnabled(true);
                tvTitleQuickReply.setEnabled(true);
            } else {
                quickReplyUnlockLayout.setEnabled(false);
                quickReplyUnlockToggle.setEnabled(false);
                tvQuickReplyUnlock.setEnabled(false);
                tvQuickReplyUnlockDes.setEnabled(false);
                tvQuickReplyDescription.setEnabled(false);
                tvTitleQuickReply.setEnabled(false);

            }
        } else {
            quickReplyLayout.setEnabled(false);
            quickReplyUnlockLayout.setEnabled(false);
            quickReplyToggle.setEnabled(false);
            tvTitleQuickReply.setEnabled(false);
            tvQuickReplyDescription.setEnabled(false);

            quickReplyUnlockToggle.setEnabled(false);
            tvQuickReplyUnlock.setEnabled(false);
            tvQuickReplyUnlockDes.setEnabled(false);
        }
    }

    /**
     * Ringtone and vibrate are the only handlers here that call app.refreshNotificationSettings
     * after saving.
     */
    private void onRingtoneToggled() {
        boolean enabled = ringtoneToggle.isChecked();
        mNotificationSettings.setRingtone(enabled);
        app.refreshNotificationSettings();
    }

    /**
     * Preview gates quick reply, so the dependent rows are updated after saving.
     */
    private void onPreviewToggled() {
        boolean enabled = previewToggle.isChecked();
        mNotificationSettings.setPreviewMsg(enabled);
        updateQuickReplyState();
    }

    /**
     * The popup flag gates the unlock row, so the dependent rows are updated after saving.
     */
    private void onQuickReplyToggled() {
        boolean enabled = quickReplyToggle.isChecked();
        mNotificationSettings.setMsgInPopup(enabled);
        updateQuickReplyState();
    }

    /**
     * Only persists the flag; no other view depends on it.
     */
    private void onQuickReplyUnlockToggled() {
        boolean enabled = quickReplyUnlockToggle.isChecked();
        mNotificationSettings.setEnableUnlock(enabled);
    }

    private void onVibrateToggled() {
        boolean enabled = vibrateToggle.isChecked();
        mNotificationSettings.setVibrate(enabled);
        app.refreshNotificationSettings();
    }

    /**
     * The fragment acts as both the click listener for each row and the checked listener for each
     * switch.
     */
    private void setListeners() {
        onOffLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        quickReplyUnlockLayout.setOnClickListener(this);
        notifyNewUserLayout.setOnClickListener(this);
        ringtoneLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        quickReplyUnlockLayout.setOnClickListener(this);

        notiToggle.setOnCheckedChangeListener(this);
        vibrateToggle.setOnCheckedChangeListener(this);
        ringtoneToggle.setOnCheckedChangeListener(this);
        quickReplyToggle.setOnCheckedChangeListener(this);
        notifyNewUserToggle.setOnCheckedChangeListener(this);
        previewToggle.setOnCheckedChangeListener(this);
        quickReplyUnlockToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // A row click only flips its switch; no setting is written in this method.
        switch (view.getId()) {
            case R.id.setting_notify_new_user:
                notifyNewUserToggle.setChecked(!notifyNewUserToggle.isChecked());
                break;
            case R.id.setting_on_off_notify:
                notiToggle.setChecked(!notiToggle.isChecked());
                break;
            case R.id.setting_on_vibrate:
                vibrateToggle.setChecked(!vibrateToggle.isChecked());
                break;
            case R.id.setting_preview_msg:
                previewToggle.setChecked(!previewToggle.isChecked());
                break;
            case R.id.setting_quick_reply:
                quickReplyToggle.setChecked(!quickReplyToggle.isChecked());
                break;
            case R.id.setting_quick_reply_unlock:
                quickReplyUnlockToggle.setChecked(!quickReplyUnlockToggle.isChecked());
                break;
            case R.id.setting_ringtone_new_message:
                ringtoneToggle.setChecked(!ringtoneToggle.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton compoundButton, boolean isChecked) {
        // Dispatches on the switch id; isChecked is not used, because each handler reads its
        // switch directly.
        int id = compoundButton.getId();
        switch (id) {
            case R.id.setting_notify_new_user_toggle:
                onNotifyNewUserToggled();
                break;
            case R.id.setting_on_off_notify_toggle:
                onNotifyToggled();
                break;
            case R.id.setting_on_vibrate_toggle:
                onVibrateToggled();
                break;
            case R.id.setting_preview_msg_toggle:
                onPreviewToggled();
                break;
            case R.id.setting_quick_reply_toggle:
                onQuickReplyToggled();
                break;
            case R.id.setting_quick_reply_unlock_toggle:
                onQuickReplyUnlockToggled();
                break;
            case R.id.setting_ringtone_new_message_toggle:
                onRingtoneToggled();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so that a permission change made on the system settings screen
        // opened in onNotifyToggled shows up on return.
        updateNotificationState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; the remaining "off" time is passed
        // to ServerTimeHelper on each start.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        ServerTimeHelper.updateServerTime(NotificationSettings.getInstance(app).getRemainingNotiTime());
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no event reaches the fragment while it is
        // stopped.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Posted to turn notifications back on from elsewhere; only an enabled value of true is acted
     * on by onSettingNotiEvent.
     */
    public static class NotificationEvent {

        boolean enabled;

        public NotificationEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
