package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import app.message.MessageManager;
import app.start.AppStart;
import backend.SettingsToolsArea;
import constants.MessageEnums;
import jobs.Jobs;

import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.RestoreActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: after login, the backup kept at the back end is offered, downloaded and its messages stand in the store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreTest {

    private static final String ME = "84901000301";
    private ApplicationController app;
    private SettingsToolsArea server;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        server = Jobs.backend().area(SettingsToolsArea.class);
        AfterLoginTest.clicksOpen();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AfterLoginTest.signIn(ME);
        Jobs.backend().getAccounts().get(ME).put("name", "Minh");
    }

    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /** A conversation backed up through the backup screen (job 62), then gone from this device. */
    private void backedUpThenGone() throws Exception {
        MessageManager messages = app.getMessageBusiness();
        ThreadModel thread = messages.createThread("84901000302", "Lan", MessageManager.TYPE_SOLO);
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(ME);
        message.setContentText("pkt-3");
        message.setDirection(MessageEnums.MessageDirection.send);
        message.setText("kept for later");
        message.setTime(System.currentTimeMillis());
        messages.addMessage(message, thread);
        BackupActivity backup = jobs.settings.BackupJobTest.fromSettings();
        backup.findViewById(R.id.btnBackup).performClick();
        assertTrue("backup uploaded", Jobs.idleUntil(() -> !server.backups(ME).isEmpty()
                && !backup.findViewById(R.id.progressBar).isShown()));
        messages.clearAllThreads();
        app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE).edit()
                .putBoolean("BackupPassedRestorePhase", false).commit();
    }

    @Test
    public void theBackupIsRestoredAfterLogin() throws Exception {
        backedUpThenGone();
        Activity restore = AppStart.start(LoginActivity.class.getName(), null);
        assertEquals(RestoreActivity.class, restore.getClass());

        restore.findViewById(R.id.btn_restore).performClick();

        assertTrue("messages restored", Jobs.idleUntil(() -> app.getMessageBusiness().getAllThreads().stream()
                .anyMatch(t -> "84901000302".equals(t.getSoloNumber()) && app.getMessageBusiness().getTotalMessageCount() > 0)));
        assertTrue(Jobs.idleUntil(() -> restore.findViewById(R.id.btn_restore_continue).isShown()));
    }
}
