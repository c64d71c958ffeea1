/*
 * Backs up a friend's two messages at the back end, logs out, signs back in and restores them.
 * setUp grants the contacts, phone and storage permissions, signs in and names the account at the
 * back end. The single test receives two messages over a second XMPP client, uploads a backup from
 * the backup screen and logs out through the account settings' confirm dialog. It then checks that
 * the messages are gone, signs in again from the chat page's prompt with a wrong then a right
 * code, and expects the restore screen to bring both messages back.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.start.AppStart;
import backend.SettingsToolsArea;
import jobs.Jobs;
import jobs.login.SignInTest;

import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.RestoreActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import org.jivesoftware.smack.XMPPConnection;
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

    /**
     * ME is the account under test and FRIEND the sender of the backed-up messages.
     */
    private static final String ME = "0901000301";
    private static final String FRIEND = "0901000302";
    private ApplicationController app;
    private SettingsToolsArea server;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        server = Jobs.backend().area(SettingsToolsArea.class);
        AfterLoginTest.clicksOpen();
        // The permissions are granted before sign-in, so none of the screens that follow needs to
        // ask for them.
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

    /**
     * Same search as a depth-first walk: the first TextView with that exact text and a click
     * listener, or null; the loop's condition stops at once for views that are not ViewGroups.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A friend's two messages, backed up through the backup screen (job 62); then the account is
     * logged out through the settings (job 5), which leaves the home with its login prompt, and
     * signed in again through it: the login offers the backup, which brings the messages back.
     */
    @Test
    public void theBackupIsRestoredWhenTheAccountSignsInAgain() throws Exception {
        Jobs.session();
        XMPPConnection friend = Jobs.xmppClient(FRIEND);
        try {
            for (String id : new String[]{"r-1", "r-2"}) {
                Jobs.send(friend, "<message id=\"" + id + "\" to=\"" + ME + "@reeng/reeng\" type=\"chat\">"
                        + "<content_type>text</content_type><body>kept for later " + id + "</body></message>");
            }
            // Both packet ids must be stored before the backup is made, or it could hold only one
            // message.
            assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("r-1") != null
                    && app.getMessageManager().findMessageByPacketId("r-2") != null));
        } finally {
            // The friend's connection is closed even when the wait fails.
            Jobs.disconnect(friend);
        }
        Jobs.session();

        // the backup screen from the settings' account row
        SettingActivity settings = Jobs.settingsFromHome();
        Jobs.tap(settings.findViewById(R.id.rl_setting_account));
        Jobs.tap(settings.findViewById(R.id.setting_backup));
        BackupActivity backup = (BackupActivity) Jobs.next(settings);
        Jobs.tap(backup.findViewById(R.id.btnBackup));
        // Both the server holding a backup for ME and the hidden progress bar are required, so the
        // screen has finished as well as the upload.
        assertTrue("backup uploaded", Jobs.idleUntil(() -> !server.backups(ME).isEmpty()
                && !backup.findViewById(R.id.progressBar).isShown()));

        // log out: the settings' account row, its log-out row, the dialog's button
        SettingActivity setting = Jobs.settingsFromHome();
        Jobs.tap(setting.findViewById(R.id.rl_setting_account));
        Jobs.tap(setting.findViewById(R.id.setting_deactive_account));
        Fragment account = setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The confirm dialog is taken to be the first child fragment of the account settings
        // fragment.
        DialogFragment dialog = (DialogFragment) account.getChildFragmentManager().getFragments().get(0);
        Jobs.tap(withText(dialog.getDialog().getWindow().getDecorView(), setting.getString(R.string.logout)));
        HomeActivityV2 home = (HomeActivityV2) Jobs.next(setting);
        // Logging out is expected to remove the stored messages from this device, which makes
        // their later return the restore's doing.
        assertTrue("the conversation is gone from this device", Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("r-1") == null));

        // signed in again through the chat page's prompt, with the texted code
        Jobs.tapTab(home, R.string.tab_mobile);
        // After logout the chat page shows a login button in place of the chats.
        View prompt = home.findViewById(R.id.btnLogin);
        assertNotNull("the chats page asks to log in", prompt);
        Jobs.tap(prompt);
        LoginActivity login = (LoginActivity) Jobs.next(home);
        String msisdn = SignInTest.requestCode(login, ME);
        org.robolectric.shadows.ShadowToast.reset(); // the backup's toast is not the login's answer
        // The code is entered wrongly once before the right one, as the sign-in test does.
        SignInTest.wrongCodeThenRight(login, msisdn);
        // With a backup held at the back end, the login is expected to lead to the restore screen
        // rather than the home.
        Activity restore = Jobs.next(login);
        assertEquals(RestoreActivity.class, restore.getClass());

        Jobs.tap(restore.findViewById(R.id.btn_restore));

        // Passes once some thread has FRIEND as its solo number and at least one message is stored
        // in total.
        assertTrue("messages restored", Jobs.idleUntil(() -> app.getMessageBusiness().getAllThreads().stream()
                .anyMatch(t -> FRIEND.equals(t.getSoloNumber()) && app.getMessageBusiness().getTotalMessageCount() > 0)));
        assertTrue(app.getMessageManager().findMessageByPacketId("r-1") != null && app.getMessageManager().findMessageByPacketId("r-2") != null);
        // The continue button appears once the restore has finished.
        assertTrue(Jobs.idleUntil(() -> restore.findViewById(R.id.btn_restore_continue).isShown()));
    }
}
