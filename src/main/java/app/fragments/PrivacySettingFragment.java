/*
 * Shows the privacy settings screen. Switch values come from two stores: NotificationSettings and
 * the account manager's UserSession. Seen receipts and the birthday reminder are saved to the
 * first; showing one's birthday is saved to the second. Row taps on lock app and block list are
 * handed to the host activity, which must implement PrivacySettingListener.
 */
package app.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.message.UserSession;
import app.message.NotificationSettings;
import app.helper.AppConstants;

import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.jalrolix.mocha35.R;

import app.util3.LogHelper;

public class PrivacySettingFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "PrivacySettingFragment";

    private ConstraintLayout lockAppLayout;
    private ConstraintLayout enableSeenLayout;
    private ConstraintLayout blockListLayout;

    private SwitchButton enableSeenToggle;
    private SwitchButton showBirthdayToggle;
    private SwitchButton playmusicToggle;
    private TextView lockAppText;

    /**
     * The host activity, cast in onAttach. Lock app and block list taps are forwarded to it.
     */
    private PrivacySettingListener listener;

    private NotificationSettings settings;
    /**
     * Account store for the show-birthday flag. The other two switches use settings.
     */
    private UserSession settingsStore;

    public interface PrivacySettingListener {
        void onBlockListClick();
        void onBackRequested();
    }

    /**
     * Fills the switches from both stores. The lock app caption uses the fingerprint wording only
     * when isFingerprintAvailable returns true.
     */
    private void updateSwitches() {
        enableSeenToggle.setChecked(settings.isEnableSeen());
        showBirthdayToggle.setChecked(settingsStore.isShowBirthday());
        // This switch mirrors the birthday reminder flag in NotificationSettings, and its listener
        // in setListeners saves the same flag.
        playmusicToggle.setChecked(settings.isBirthdayReminder());
        lockAppText.setText(getString(isFingerprintAvailable() ?
                R.string.lock_app_title_desc_with_fingerprint : R.string.lock_app_title_desc_new));
    }

    private void initViews(View view) {
        lockAppLayout = view.findViewById(R.id.setting_lock_app);
        enableSeenLayout = view.findViewById(R.id.setting_enable_seen);
        blockListLayout = view.findViewById(R.id.setting_block_list);

        enableSeenToggle = view.findViewById(R.id.setting_enable_seen_toggle);
        showBirthdayToggle = view.findViewById(R.id.setting_show_birthday_toggle);
        playmusicToggle = view.findViewById(R.id.setting_remind_friend_birthday_toggle);
        lockAppText = view.findViewById(R.id.setting_lock_app_tv);

        // Runs before setListeners in setupView, so setting the initial states here does not reach
        // the save listeners.
        updateSwitches();
    }

    /**
     * True only when the app config flag is on, the fragment has an activity, and the platform
     * reports fingerprint hardware. Any exception from the check counts as unavailable.
     */
    private boolean isFingerprintAvailable() {
        try {
            if (AppConstants.AppConfigFlags.fingerprintEnabled
                    && getActivity() != null) {
                return FingerprintManagerCompat.from(getActivity()).isHardwareDetected();
            } else {
                return false;
            }
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Both arguments are unused. saveEnableSeen reads the switch's current state.
     */
    private void onSeenToggle(SwitchButton switchButton, boolean isChecked) {
        saveEnableSeen();
    }

    public static PrivacySettingFragment newInstance() {
        return new PrivacySettingFragment();
    }

    private void saveEnableSeen() {
        boolean value = enableSeenToggle.isChecked();
        settings.setEnableSeen(value);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_lock_app:
                listener.onBackRequested();
                break;
            case R.id.setting_enable_seen:
                // Saves the switch state as it is before the flip on the next line.
                saveEnableSeen();
                enableSeenToggle.setChecked(!enableSeenToggle.isChecked());
                break;
            case R.id.setting_block_list:
                listener.onBlockListClick();
                break;
        }
    }

    /**
     * Seen changes go through onSeenToggle. The birthday switches write isChecked straight into
     * their stores.
     */
    private void setListeners() {
        lockAppLayout.setOnClickListener(this);
        enableSeenLayout.setOnClickListener(this);
        blockListLayout.setOnClickListener(this);
        enableSeenToggle.setOnCheckedChangeListener(this::onSeenToggle);
        showBirthdayToggle.setOnCheckedChangeListener((button, isChecked) -> settingsStore.setShowBirthday(isChecked));
        playmusicToggle.setOnCheckedChangeListener((button, isChecked) -> settings.setBirthdayReminder(isChecked));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_private_setting_v5;
    }

    @Override
    protected void setupView(View rootView) {
        initViews(rootView);
        setListeners();
        setTitle(R.string.title_privacy);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsStore = app.getAccountManager();
        settings = NotificationSettings.getInstance(app);
        try {
            listener = (PrivacySettingListener) context;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentSettingListener");
        }
    }

    @Override
    public String getLogTag() {
        return "private setting fragment";
    }

}
