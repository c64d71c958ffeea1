/*
 * Offers getters and setters over one SharedPreferences file, plus a list of muted thread ids and
 * a timed global mute. loadPreferences must run first: it opens prefs, parses the muted ids from a
 * JSON array string, caches several flags and the sound URIs, and then clears a timed mute whose
 * end has passed. setNotiEnabled stores the enabled flag together with an end time derived from a
 * duration code, which getRemainingNotiTime and resetExpiredNotiTimer read back. Setters write
 * with apply, which commits asynchronously, and they update the matching cached field where one
 * exists.
 */
package app.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrolix.mocha35.R;

import app.helper.FileUtils;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Holds notification and chat display settings read from the "com.jalrolix.reeng.app" preferences.
 * A few values are cached in fields at load time and the rest are read from prefs on each call.
 * Cached fields are only refreshed by loadPreferences or by their own setters.
 */
public class NotificationSettings {

    private final String tag = NotificationSettings.class.getSimpleName();
    /**
     * Set by the first getInstance call; the Context passed then is kept and later ones are
     * ignored.
     */
    private static NotificationSettings instance;
    private final Context context;
    /**
     * Cached from pref_setting_font_size, default 2.
     */
    private int fontSize;
    private SharedPreferences prefs;

    private boolean previewMsg = true;
    /**
     * Muted thread ids as decimal strings parsed from pref_no_notif_list_id; not null after
     * loadPreferences, because loadNoNotifList returns an empty list instead of null.
     */
    private ArrayList<String> noNotifThreadIds;
    /**
     * Holds its own copy from a second loadNoNotifList call, so edits to noNotifThreadIds do not
     * reach it.
     */
    private ArrayList<String> pendingNoNotifIds;

    private HashSet<Integer> pendingIds = new HashSet<>();
    /**
     * Cached global switch; isMsgInPopup and getRemainingNotiTime read this field, not prefs.
     */
    private boolean notiEnabled = true;
    private boolean systemSoundEnabled = false;
    private boolean notificationSoundDefault = true;
    /**
     * URI of the app's bundled raw sound, returned by getNotificationSoundUri when system sound is
     * off.
     */
    private Uri defaultSoundUri;
    private boolean autoSmsOut = true;
    private boolean receiveSmsOut = true;
    /**
     * Null means silent: getNotificationSoundTitle returns the silent label for it.
     */
    private Uri ringtoneUri = null;
    private boolean setupKeyboardSend;

    public NotificationSettings(Context context) {
        this.context = context;
        loadPreferences();
    }

    /**
     * tải các setting liên quan đến âm thanh thông báo
     */
    private void loadSoundSettings() {
        // With the default flag set, the system notification ringtone is used and any stored
        // custom URI is ignored; otherwise an empty or missing stored string gives null.
        defaultSoundUri = Uri.parse(
                "android.resource://" + context.getPackageName() + "/" + R.raw.reactions_click);
        systemSoundEnabled = prefs.getBoolean("pref_setting_system_sound", false);
        notificationSoundDefault = prefs.getBoolean("pref_setting_notification_sound_default",
                true);
        String ringtoneUriString = prefs.getString("pref_setting_notification_sound", null);
        if (notificationSoundDefault) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            if (TextUtils.isEmpty(ringtoneUriString)) {
                ringtoneUri = null;
            } else {
                ringtoneUri = Uri.parse(ringtoneUriString);
            }
        }
    }


    public static NotificationSettings getInstance(Context context) {
        // Double-checked so that only the first call constructs an instance.
        if (instance == null) {
            synchronized (NotificationSettings.class) {
                if (instance == null) {
                    instance = new NotificationSettings(context);
                }
            }
        }
        return instance;
    }

    private ArrayList<String> getNoNotifThreadIds() {
        return noNotifThreadIds;
    }

    private ArrayList<String> loadNoNotifList() {
        // A missing key gives an empty string, which jsonToList turns into null and this method
        // then turns into an empty list.
        String ids = prefs.getString("pref_no_notif_list_id", "");
        ArrayList<String> list = jsonToList(ids);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    private boolean readKeyboardSendSetup() {
        return prefs.getBoolean("PREF_SETTING_SETUP_KEYBOARD_SEND", false);
    }

    public boolean isShowMedia() {
        return prefs.getBoolean("PREF_SHOW_MEDIA", false);
    }

    public boolean isVibrate() {
        return prefs.getBoolean("pref_vibrate", true);
    }

    /**
     * -1 means no end time is stored: never muted, muted indefinitely, or muted with an unknown
     * duration code.
     */
    public long getNotiUntilTime() {
        return prefs.getLong("pref_setting_noti_until_time", -1L);
    }

    /**
     * lấy thời gian còn lại cho đến khi thông báo được bật lại
     */
    public long getRemainingNotiTime() {
        // Worked values: enabled gives -1; muted with no end gives -1; an end 5000 ms ahead gives
        // 5000; an end already passed gives 0, which resetExpiredNotiTimer treats as expired.
        if (notiEnabled) {
            return -1L;
        }
        long until = getNotiUntilTime();
        if (until == -1L) {
            return -1L;
        }
        long now = System.currentTimeMillis();
        long remaining = until - now;
        if (remaining < 0) {
            return 0L;
        }
        return remaining;
    }

    /**
     * đọc các cấu hình
     */
    public void loadPreferences() {
        // With a null context nothing is loaded and the fields keep their initial values.
        if (context == null) return;
        // prefs must be assigned before every read below, and resetExpiredNotiTimer runs last
        // because it needs notiEnabled already loaded.
        prefs = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        setNoNotifThreadIds(loadNoNotifList());
        setPendingNoNotifIds(loadNoNotifList());
        previewMsg = prefs.getBoolean("pref_preview_msg", true);
        notiEnabled = prefs.getBoolean("pref_setting_on_noti", true);
        setupKeyboardSend = readKeyboardSendSetup();
        autoSmsOut = prefs.getBoolean("pref_setting_auto_smsout", true);
        receiveSmsOut = prefs.getBoolean("pref_setting_receive_smsout", true);
        fontSize = prefs.getInt("pref_setting_font_size", 2);
        loadSoundSettings();
        resetExpiredNotiTimer();
    }

    public boolean isAutoSmsOut() {
        return autoSmsOut;
    }

    public boolean isReceiveSmsOut() {
        return receiveSmsOut;
    }

    public boolean isSystemSound() {
        return systemSoundEnabled;
    }

    public boolean isKeyboardSendSetup() {
        return setupKeyboardSend;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        prefs.edit().putInt("pref_setting_font_size", fontSize).apply();
    }

    public void setAutoPlaySticker(boolean value) {
        prefs.edit().putBoolean("PREF_AUTO_PLAY_STICKER", value).apply();
    }

    public void setBirthdayReminder(boolean value) {
        prefs.edit().putBoolean("pref_birthday_reminder", value).apply();
    }

    public void setAutoSmsOut(boolean autoSmsOut) {
        this.autoSmsOut = autoSmsOut;
        prefs.edit().putBoolean("pref_setting_auto_smsout", this.autoSmsOut).apply();
    }

    public void setImageHd(boolean value) {
        prefs.edit().putBoolean("pref_setting_image_hd", value).apply();
    }

    public void setReceiveSmsOut(boolean receiveSmsOut) {
        this.receiveSmsOut = receiveSmsOut;
        prefs.edit().putBoolean("pref_setting_receive_smsout", this.receiveSmsOut).apply();
    }

    public void setEnableSeen(boolean value) {
        prefs.edit().putBoolean("pref_enable_seen", value).apply();
    }

    public void setEnableUnlock(boolean value) {
        prefs.edit().putBoolean("pref_enable_unlock", value).apply();
    }

    public void setMsgInPopup(boolean value) {
        prefs.edit().putBoolean("pref_msg_in_popup", value).apply();
    }

    /**
     * Choosing a sound clears the default flag, so the next loadSoundSettings uses the stored URI.
     * A null URI is stored with putString null, which SharedPreferences treats as removing the
     * key, and it reloads as silent.
     */
    public void setNotificationSound(Uri ringtoneUri) {
        notificationSoundDefault = false;
        prefs.edit().putBoolean("pref_setting_notification_sound_default", notificationSoundDefault).apply();
        this.ringtoneUri = ringtoneUri;
        if (ringtoneUri == null) {
            prefs.edit().putString("pref_setting_notification_sound", null).apply();
        } else {
            prefs.edit().putString("pref_setting_notification_sound", ringtoneUri.toString()).apply();
        }
    }

    public void setOffMusic(boolean value) {
        prefs.edit().putBoolean("pref_setting_off_music", value).apply();
    }

    public void setPreviewMsg(boolean previewMsg) {
        this.previewMsg = previewMsg;
        prefs.edit().putBoolean("pref_preview_msg", this.previewMsg).apply();
    }

    public void setReplySms(boolean value) {
        prefs.edit().putBoolean("PREF_REPLY_SMS", value).apply();
    }

    public boolean isNoNotifThread(int threadId) {
        // Negative ids are never muted. Matching compares string forms, so thread 7 matches the
        // stored "7".
        if (threadId < 0) {
            return false;
        }
        if (getNoNotifThreadIds() != null && !getNoNotifThreadIds().isEmpty()) {
            for (String id : getNoNotifThreadIds()) {
                if (id.equals(String.valueOf(threadId))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setRingtone(boolean value) {
        prefs.edit().putBoolean("pref_ringtone", value).apply();
    }

    /** A push arrived: a mute whose time is over ends now. */
    public void onPushReceived() {
        resetExpiredNotiTimer();
    }

    /**
     * Đảm bảo trạng thái "tắt thông báo tạm thời" được reset nếu
     * thời gian đã hết.
     */
    public void resetExpiredNotiTimer() {
        // An indefinite mute (until == -1) is kept. getRemainingNotiTime returns -1 in that case,
        // which fails the == 0 test, so only a timed mute whose end has passed is cleared on
        // load.
        if (!notiEnabled) {
            long remaining = getRemainingNotiTime();
            if (remaining == 0L) {
                setNotiEnabled(true, -1);
            }
        }
    }

    public void setNotifyNewFriend(boolean isNotify) {
        prefs.edit().putBoolean("pref_setting_notify_new_friend", isNotify).apply();
    }

    /**
     * Cho phép bật hoặc tắt thông báo với thời gian giới hạn.
     *
     * @param enabled      có bật hay không
     * @param durationCode mã thời gian tạm ngưng (0,1,2,3 hoặc -1 cho không giới hạn)
     */
    public void setNotiEnabled(boolean enabled, int durationCode) {
        // Enabling still stores an end time from the code, but getRemainingNotiTime ignores it
        // while notifications are enabled.
        this.notiEnabled = enabled;
        // lưu trạng thái vào preferences
        prefs.edit().putBoolean("pref_setting_on_noti", this.notiEnabled).apply();
        // tính thời điểm kết thúc nếu người dùng không chọn "Không giới hạn"
        long now = System.currentTimeMillis();
        if (durationCode == -1) {
            // không giới hạn
            prefs.edit().putLong("pref_setting_noti_until_time", -1L).apply();
        } else {
            // Code 1 at time T stores T + 3,600,000; an unknown code stores -1, the same as an
            // indefinite mute.
            long duration = getNotiDurationMillis(durationCode);
            if (duration == -1L) {
                // mã không hợp lệ
                prefs.edit().putLong("pref_setting_noti_until_time", -1L).apply();
            } else {
                prefs.edit().putLong("pref_setting_noti_until_time", now + duration).apply();
            }
        }
    }

    public void setKeyboardSendSetup(boolean value) {
        this.setupKeyboardSend = value;
        prefs.edit().putBoolean("PREF_SETTING_SETUP_KEYBOARD_SEND", this.setupKeyboardSend).apply();
    }

    // chọn URI âm thanh thông báo theo setting âm thanh hệ thống
    public Uri getNotificationSoundUri() {
        // With system sound on, the stored or system ringtone URI is returned, which may be null;
        // otherwise the bundled sound is returned.
        return systemSoundEnabled ? ringtoneUri : defaultSoundUri;
    }

    public void setShowMedia(boolean value) {
        prefs.edit().putBoolean("PREF_SHOW_MEDIA", value).apply();
        if (value) {
            FileUtils.deleteNoMediaFiles(context);
        } else {
            FileUtils.createNoMediaFiles(context);
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setSystemSound(boolean systemSound) {
        this.systemSoundEnabled = systemSound;
        prefs.edit().putBoolean("pref_setting_system_sound", systemSoundEnabled).apply();
    }

    public void setVibrate(boolean value) {
        prefs.edit().putBoolean("pref_vibrate", value).apply();
    }

    public void setNoNotifThread(int threadId, boolean value) {
        // Adding does not check for an existing entry and removal drops only the first match, so
        // muting thread 7 twice and then unmuting once leaves it muted.
        if (value) {
            addNoNotifThread(threadId);
        } else {
            removeNoNotifThread(threadId);
        }
        LogHelper.logDebug(tag, "" + listToJson(noNotifThreadIds));
        // The whole list is rewritten as a JSON array of strings, e.g. ["7","12"].
        saveNoNotifList(getNoNotifThreadIds());
    }

    public String getNotificationSoundTitle() {
        if (ringtoneUri == null) {
            return context.getResources().getString(R.string.setting_select_sound_silent);
        } else {
            // A null Ringtone for the URI also gives the silent label.
            Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            if (ringtone == null) {
                return context.getResources().getString(R.string.setting_select_sound_silent);
            }
            return ringtone.getTitle(context);
        }
    }

    public Uri getRingtoneUri() {
        return ringtoneUri;
    }

    public boolean isAutoPlaySticker() {
        return prefs.getBoolean("PREF_AUTO_PLAY_STICKER", true);
    }

    public boolean isBirthdayReminder() {
        return prefs.getBoolean("pref_birthday_reminder", true);
    }

    public boolean isImageHd() {
        return prefs.getBoolean("pref_setting_image_hd", true);
    }

    public boolean isEnableSeen() {
        return prefs.getBoolean("pref_enable_seen", true);
    }

    public boolean isEnableUnlock() {
        return prefs.getBoolean("pref_enable_unlock", true);
    }

    public boolean isMsgInPopup() {
        // Popups count as off whenever notifications are globally off, whatever the stored value.
        return notiEnabled && prefs.getBoolean("pref_msg_in_popup", false);
    }

    public boolean isOffMusic() {
        return prefs.getBoolean("pref_setting_off_music", false);
    }

    public boolean isPreviewMsg() {
        return previewMsg;
    }

    public boolean isReplySms() {
        return prefs.getBoolean("PREF_REPLY_SMS", true);
    }

    public boolean isRingtone() {
        return prefs.getBoolean("pref_ringtone", true);
    }

    public boolean isNotifyNewFriend() {
        return prefs.getBoolean("pref_setting_notify_new_friend", true);
    }

    /** Notifications are on, not muted. */
    public boolean isEnabled() {
        return isNotiEnabled();
    }

    public boolean isNotiEnabled() {
        return notiEnabled;
    }

    /**
     * Trả về thời lượng (ms) tương ứng với mã index khi người dùng chọn dừng
     * thông báo.
     */
    public long getNotiDurationMillis(int durationCode) {
        // prefs chua init
        if (prefs == null) return -1L;

        // Codes 0 to 3 map to 900,000, 3,600,000, 28,800,000 and 86,400,000 ms; negative codes,
        // codes above 3 and a null prefs give -1.
        if (durationCode < 0) return -1L;
        if (durationCode == 0) return 15 * 60L * 1000L; // 15 phút
        if (durationCode == 1) return 60 * 60L * 1000L; // 1 giờ
        if (durationCode == 2) return 8 * 60 * 60L * 1000L; // 8 giờ
        if (durationCode == 3) return 24 * 60 * 60L * 1000L; // cả ngày
        return -1L;
    }

    private void setNoNotifThreadIds(ArrayList<String> noNotifThreadIds) {
        this.noNotifThreadIds = noNotifThreadIds;
    }

    private void setPendingNoNotifIds(ArrayList<String> pendingNoNotifIds) {
        this.pendingNoNotifIds = pendingNoNotifIds;
    }

    // save list thread id no notif
    private void saveNoNotifList(ArrayList<String> threadIds) {
        String threadIdsString = listToJson(threadIds);
        prefs.edit().putString("pref_no_notif_list_id", threadIdsString).apply();
    }

    private void removeNoNotifThread(int threadId) {
        noNotifThreadIds.remove(String.valueOf(threadId));
    }

    private void addNoNotifThread(int threadId) {
        noNotifThreadIds.add(String.valueOf(threadId));
    }

    private String listToJson(ArrayList<String> listId) {
        JSONArray jsArray = new JSONArray();
        for (String id : listId) {
            jsArray.put(id);
        }
        return jsArray.toString();
    }

    private ArrayList<String> jsonToList(String json) {
        if (json != null && json.length() > 0) {
            try {
                ArrayList<String> listId = new ArrayList<>();
                JSONArray jsArray = new JSONArray(json);
                int size = jsArray.length();
                for (int i = 0; i < size; i++) {
                    // Each element is converted with toString, so a numeric 12 in the JSON becomes
                    // "12".
                    String id = jsArray.get(i).toString();
                    listId.add(id);
                }
                return listId;
            } catch (Exception e) {
                LogHelper.logInfo(tag, "convertStringToListThreadId", e);
            }
        }
        return null;
    }
}
