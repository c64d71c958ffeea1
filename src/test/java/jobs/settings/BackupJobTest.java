/*
 * Checks chat backup end to end against the back end's settings area. setUp signs a user in, marks
 * them active, clears all threads and stores one sent text message so a backup has content.
 * fromSettings walks from the home through settings and the account row to the backup screen, and
 * choose drives the radio dialog that each setting row opens. One test taps Back up and compares
 * the upload with what the backup list returns; the other makes an automatic backup due and checks
 * that a connectivity broadcast uploads only once mobile data is allowed.
 */
package jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import app.message.MessageManager;
import constants.MessageEnums;

import backend.SettingsToolsArea;

import com.google.gson.Gson;
import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import app.model.CryptInfo;
import app.viettel.game.FileUploader;
import http.ResponseCallback;

import java.util.concurrent.atomic.AtomicReference;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 62: manual and automatic chat backup, uploaded to the back end where the restore (job 3) lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupJobTest {

    private static final String ME = "84903100062";
    private ApplicationController app;
    private SettingsToolsArea server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        server = Jobs.backend().area(SettingsToolsArea.class);
        UserInfo2 user = Jobs.signIn(ME);
        user.setActive(true); // as the login's prepareAccount leaves it
        // Saving the changed user makes the active flag stick where the account manager reads it,
        // not only on this object.
        app.getAccountManager().saveUserInfo(user);
        // This preference file holds BackupOnlyWiFi, BackupAutoType and BackupLastTime, which the
        // tests read and write directly.
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        MessageManager messages = app.getMessageBusiness();
        // Clearing threads first means the backup holds only the message added below, whatever was
        // stored before.
        messages.clearAllThreads();
        ThreadModel thread = messages.createThread("84903100001", "Lan", MessageManager.TYPE_SOLO);
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(ME);
        message.setContentText("pkt-62");
        message.setDirection(MessageEnums.MessageDirection.send);
        message.setText("hello");
        message.setTime(System.currentTimeMillis());
        messages.addMessage(message, thread);
    }

    /** The backup screen as a user opens it: the settings from the home, their account row, its backup row. */
    public static BackupActivity fromSettings() throws Exception {
        SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.rl_setting_account));
        Jobs.tap(settings.findViewById(R.id.setting_backup));
        // Jobs.next returns the activity the settings screen started; the cast fails if the backup
        // row opens anything else.
        return (BackupActivity) Jobs.next(settings);
    }

    /** Taps a row of the backup screen, then an option of the dialog it opens (radioOne...) or its Cancel (btnLeft). */
    private static void choose(BackupActivity activity, int row, int option) {
        Jobs.tap(activity.findViewById(row));
        // The tag is matched exactly, trailing space included; without a match findFragmentByTag
        // returns null and the call on it fails.
        androidx.fragment.app.Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) screen.getChildFragmentManager()
                .findFragmentByTag("Dialog radio select ")).requireDialog();
        // its title, first option and buttons read on its card, not on the dimmed screen and its button
        for (int id : new int[]{R.id.tvTitle, R.id.radioOne, R.id.btnLeft, R.id.btnRight}) Jobs.assertReadable(dialog.findViewById(id));
        // For an option, it is selected and then confirmed with btnRight; for btnLeft only Cancel
        // is tapped, so the stored choice is left as it was.
        if (option != R.id.btnLeft) Jobs.tap(dialog.findViewById(option));
        Jobs.tap(dialog.findViewById(option == R.id.btnLeft ? R.id.btnLeft : R.id.btnRight));
    }

    @Test
    public void backupButtonUploadsTheBackupThatTheRestoreLists() throws Exception {
        int before = server.backups(ME).size();
        BackupActivity activity = fromSettings();
        // a slip: the network row opened, its dialog cancelled; the choice stays Wi-Fi only
        choose(activity, R.id.settingOverBackup, R.id.btnLeft);
        // The default here is true as well, so the check holds both when true is stored and when
        // nothing was written by the cancelled dialog.
        assertTrue(prefs.getBoolean("BackupOnlyWiFi", true));
        assertEquals(app.getString(R.string.bk_wifi_only), ((TextView) activity.findViewById(R.id.tvBackupOverInfor)).getText().toString());
        Jobs.assertReadable(activity.findViewById(R.id.btnBackup));
        Jobs.tap(activity.findViewById(R.id.btnBackup));

        // Waiting also for the progress bar to hide means the screen has finished handling the
        // reply before txtLastBackup is read.
        assertTrue("backup uploaded", Jobs.idleUntil(() -> server.backups(ME).size() > before
                && !activity.findViewById(R.id.progressBar).isShown()));
        // Index before is the first backup added during this test, since the count was taken
        // before it ran.
        assertTrue(server.backups(ME).get(before).file.length > 0);
        TextView last = activity.findViewById(R.id.txtLastBackup);
        // A text starting with the today string shows the last-backup time was refreshed by this
        // upload.
        assertTrue(last.getText().toString(), last.getText().toString().startsWith(app.getString(R.string.today)));
        Jobs.assertReadable(activity.findViewById(R.id.btnBackup)); // Back up again, on its purple
        assertFalse("key from the server kept", app.getPreferences().getString("PREF_KEY_BACKUP", "").isEmpty());

        AtomicReference<String> list = new AtomicReference<>();
        // getBackupList is called as the restore calls it; only onSuccess is overridden, so on a
        // failure list stays null and the wait below fails.
        new FileUploader().getBackupList(new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                list.set(body);
            }
        });
        assertTrue(Jobs.idleUntil(() -> list.get() != null));
        CryptInfo info = new Gson().fromJson(list.get(), CryptInfo.class);
        // The file at index before in the list must carry the id the server stored, and the listed
        // key must equal the one the app kept.
        assertEquals(server.backups(ME).get(before).id, info.getFiles().get(before).getId());
        assertEquals(app.getPreferences().getString("PREF_KEY_BACKUP", ""), info.getCryptKey());
    }

    @Test
    public void automaticBackupRunsWhenTheNetworkComesAndIsDue() throws Exception {
        int before = server.backups(ME).size();
        // 24 * 3600 * 1000L is 86,400,000 ms, one day; the L makes the product a long.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        prefs.edit().putLong("BackupLastTime", yesterday).commit(); // the last backup, made yesterday
        // daily, Wi-Fi only (as it comes), on mobile data: not allowed
        BackupActivity activity = fromSettings();
        TextView auto = activity.findViewById(R.id.tvAutoBackupInfor);
        assertEquals(app.getString(R.string.off), auto.getText().toString());
        Jobs.assertReadable(auto);
        choose(activity, R.id.settingAutoBackup, R.id.radioTwo);
        // radioTwo, Daily, is stored as BackupAutoType 1, while off was shown before and the
        // default read is 0.
        assertEquals(1, prefs.getInt("BackupAutoType", 0));
        Jobs.assertReadable(auto); // Daily
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With nothing to wait for, idleUntil runs the looper for 2000 ms, giving any backup the
        // broadcast started time to reach the server.
        long end = System.currentTimeMillis() + 2000;
        Jobs.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(before, server.backups(ME).size());

        choose(activity, R.id.settingOverBackup, R.id.radioTwo); // Wi-Fi or mobile data
        // Picking radioTwo on the network row stores BackupOnlyWiFi as false, which allows the
        // backup on mobile data.
        assertFalse(prefs.getBoolean("BackupOnlyWiFi", true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both the new server entry and BackupLastTime moving past yesterday are needed, so the
        // upload counts only if the app also recorded it as its latest backup.
        assertTrue("automatic backup uploaded", Jobs.idleUntil(() -> server.backups(ME).size() > before
                && prefs.getLong("BackupLastTime", 0) > yesterday));
    }
}
