/*
 * Shows the image and sound settings screen and keeps each switch in step with the shared
 * NotificationSettings store. On setup the views are looked up and filled from the store before
 * any listener is attached, so filling them saves nothing. A tap on a row flips its switch; the
 * switch change callback then copies the new checked state back into the store. The sound row
 * instead starts the system notification ringtone picker, and the chosen URI comes back through
 * onActivityResult under request code 10.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.jalrolix.mocha35.R;

import app.message.NotificationSettings;
import app.util3.LogHelper;

public class ImageSoundSettingFragment extends BaseSettingFragment implements View.OnClickListener,
        SwitchButton.OnCheckedChangeListener {
    private static final String TAG = "ImageSoundSettingFragment";
    /**
     * Store obtained in onAttach. Every save method and updateSwitches write or read through it,
     * so they must not run before the fragment is attached.
     */
    private NotificationSettings settings;

    private ConstraintLayout systemSoundLayout;
    private ConstraintLayout selectSoundLayout;
    private ConstraintLayout imageQualityLayout;
    private ConstraintLayout showMediaLayout;
    private ConstraintLayout autoPlayStickerLayout;
    private ConstraintLayout playMusicLayout;

    private SwitchButton systemSoundToggle;
    private SwitchButton imageQualityToggle;
    private SwitchButton showMediaToggle;
    private SwitchButton autoPlayStickerToggle;
    private SwitchButton playMusicToggle;

    /**
     * Title of the current notification sound. It is reloaded after the switches are filled and
     * again after a ringtone is picked.
     */
    private String soundName;

    /**
     * Copies the stored flags into the switches. It runs from initViews before setListeners, so
     * these setChecked calls cannot reach onCheckedChanged and write the same values back.
     */
    private void updateSwitches() {
        // Both sound rows are hidden here, although setListeners still gives them click listeners.
        systemSoundLayout.setVisibility(View.GONE);
        selectSoundLayout.setVisibility(View.GONE);
        systemSoundToggle.setChecked(settings.isSystemSound());
        // The sound selection row is enabled only while system sound is on. saveSystemSound keeps
        // the same rule when the switch changes.
        selectSoundLayout.setEnabled(settings.isSystemSound());

        imageQualityToggle.setChecked(settings.isImageHd());
        showMediaToggle.setChecked(settings.isShowMedia());
        autoPlayStickerToggle.setChecked(settings.isAutoPlaySticker());
        // This switch is bound to the off-music flag, so a checked switch stores true for that
        // flag.
        playMusicToggle.setChecked(settings.isOffMusic());
        updateSoundName();
    }

    private void updateSoundName() {
        // Reads through getInstance(activity) and not through the settings field. Both are the
        // same singleton getter, given different contexts.
        soundName = NotificationSettings.getInstance(activity).getNotificationSoundTitle();
    }

    private void initViews(View view) {
        // Has no body, so calling it first changes nothing.
        initHook();
        systemSoundLayout = view.findViewById(R.id.setting_system_sound);
        selectSoundLayout = view.findViewById(R.id.setting_select_sound);
        imageQualityLayout = view.findViewById(R.id.setting_image_quality);
        showMediaLayout = view.findViewById(R.id.setting_show_media);
        autoPlayStickerLayout = view.findViewById(R.id.setting_auto_play_sticker);
        playMusicLayout = view.findViewById(R.id.setting_playmusic_in_room);

        systemSoundToggle = view.findViewById(R.id.setting_system_sound_toggle);
        imageQualityToggle = view.findViewById(R.id.setting_image_quality_toggle);
        showMediaToggle = view.findViewById(R.id.setting_show_media_toggle);
        autoPlayStickerToggle = view.findViewById(R.id.setting_auto_play_sticker_toggle);
        playMusicToggle = view.findViewById(R.id.setting_playmusic_in_room_toggle);

        // Runs after every view reference is assigned, because updateSwitches dereferences all of
        // them.
        updateSwitches();
    }

    private void initHook() {
    }

    public static ImageSoundSettingFragment newInstance() {
        return new ImageSoundSettingFragment();
    }

    private void saveAutoPlaySticker() {
        boolean value = autoPlayStickerToggle.isChecked();
        settings.setAutoPlaySticker(value);
    }

    private void saveShowMedia() {
        boolean value = showMediaToggle.isChecked();
        settings.setShowMedia(value);
    }

    private void savePlayMusic() {
        boolean value = playMusicToggle.isChecked();
        settings.setOffMusic(value);
    }

    private void saveImageQuality() {
        boolean value = imageQualityToggle.isChecked();
        settings.setImageHd(value);
    }

    /**
     * Builds a ringtone picker intent limited to notification sounds. It preselects the stored
     * URI, offers the platform default notification sound as the default entry, and titles the
     * picker with the select-sound string.
     */
    private void pickRingtone() {
        NotificationSettings settings = NotificationSettings.getInstance(activity);
        Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getResources().getString(R.string.setting_select_sound_summary));
        Uri uri = settings.getRingtoneUri();
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Request code 10 must match the check in onActivityResult, or the picked sound is
        // ignored.
        startActivityForResult(i, 10);
    }

    /**
     * Saves the system sound switch and enables or disables the sound selection row to match. For
     * example, switching it off stores false and disables the row.
     */
    private void saveSystemSound() {
        boolean value = systemSoundToggle.isChecked();
        selectSoundLayout.setEnabled(value);
        settings.setSystemSound(value);
    }

    /**
     * Registers this fragment for all six row clicks and all five switch changes. It must run
     * after initViews has assigned the views.
     */
    private void setListeners() {
        systemSoundLayout.setOnClickListener(this);
        selectSoundLayout.setOnClickListener(this);
        imageQualityLayout.setOnClickListener(this);
        showMediaLayout.setOnClickListener(this);
        autoPlayStickerLayout.setOnClickListener(this);
        playMusicLayout.setOnClickListener(this);
        systemSoundToggle.setOnCheckedChangeListener(this);
        imageQualityToggle.setOnCheckedChangeListener(this);
        showMediaToggle.setOnCheckedChangeListener(this);
        autoPlayStickerToggle.setOnCheckedChangeListener(this);
        playMusicToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_sound_setting_v5;
    }

    @Override
    protected void setupView(View rootView) {
        initViews(rootView);
        setListeners();
        setTitle(R.string.setting_image_and_sound);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug(TAG, "onActivityResult requestCode: " + requestCode);
        if (requestCode == 10
                && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            NotificationSettings.getInstance(activity).setNotificationSound(uri);
            updateSoundName();
            LogHelper.logDebug(TAG, "onActivityResult: -data!=null-->uri:" + uri);
        }
        // The base class is called for every result, including ones handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetches the settings singleton with the application object, before setupView needs it.
        settings = NotificationSettings.getInstance(app);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_auto_play_sticker:
                autoPlayStickerToggle.setChecked(!autoPlayStickerToggle.isChecked());
                break;
            case R.id.setting_image_quality:
                imageQualityToggle.setChecked(!imageQualityToggle.isChecked());
                break;
            case R.id.setting_playmusic_in_room:
                playMusicToggle.setChecked(!playMusicToggle.isChecked());
                break;
            case R.id.setting_select_sound:
                pickRingtone();
                break;
            case R.id.setting_show_media:
                showMediaToggle.setChecked(!showMediaToggle.isChecked());
                break;
            case R.id.setting_system_sound:
                systemSoundToggle.setChecked(!systemSoundToggle.isChecked());
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
        switch (switchButton.getId()) {
            case R.id.setting_auto_play_sticker_toggle:
                saveAutoPlaySticker();
                break;
            case R.id.setting_image_quality_toggle:
                saveImageQuality();
                break;
            case R.id.setting_playmusic_in_room_toggle:
                savePlayMusic();
                break;
            case R.id.setting_show_media_toggle:
                saveShowMedia();
                break;
            case R.id.setting_system_sound_toggle:
                saveSystemSound();
                break;
        }
    }

    @Override
    public String getLogTag() {
        return "";
    }

}
