/*
 * Robolectric tests of the settings screens in SettingActivity. setUp signs in and opens the
 * settings from the home menu. shown idles the main looper and returns the fragment in the
 * container, and the private tap finds and taps a dialog view by its text. The mute test goes
 * through the toggle and its duration dialog, then starts the enqueued SettingNotiWork by hand and
 * polls done until it succeeds. Other tests cover the auto SMS row and its switch, the menu's
 * new-settings mark, and the screen language, which is set back to English in a finally block.
 */
package jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Checkable;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.message.NotificationSettings;
import app.start.AppStart;
import app.util4.LanguageHelper;

import backend.SettingsToolsArea;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.workmanager.SettingNotiWork;
import com.jalrolix.mocha35.R;

import java.util.List;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 61: settings screens keep and obey their options and show the language chosen; notifications muted for a while come back through SettingNotiWork. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private ApplicationController app;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        Jobs.signIn("84903100061");
        AppStart.installProviders(app);
        activity = Jobs.settingsFromHome();
    }

    private Fragment shown() {
        // Fragment transactions started by a tap run on the main looper; idling it first lets
        // findFragmentById see the newly shown screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the view of the dialog that shows the text. */
    private static void tap(android.app.Dialog dialog, String text) {
        View found = jobs.calls.SecurityCentreTest.find(dialog.getWindow().getDecorView(), text);
        // The view must exist and be shown, so a hidden view that carries the same text still
        // fails the test.
        assertTrue("the dialog shows " + text, found != null && found.isShown());
        Jobs.tap(found);
    }

    @Test
    public void notificationsMutedForFifteenMinutesComeBackOnTheirOwn() throws Exception {
        NotificationSettings settings = NotificationSettings.getInstance(app);
        // Notifications are turned on before the screen opens again, so the toggle starts checked.
        settings.setNotiEnabled(true, -1);
        activity = Jobs.settingsFromHome();
        Jobs.tap(activity.findViewById(R.id.setting_notification));
        Fragment notifications = shown();
        View toggle = notifications.getView().findViewById(R.id.setting_on_off_notify_toggle);
        assertTrue(((Checkable) toggle).isChecked());

        // a slip: switched off, then the dialog's cancel keeps them on
        Jobs.tap(toggle);
        // The tag, trailing space included, must match exactly the one the notification screen
        // shows its duration dialog under.
        android.app.Dialog howLong = ((DialogFragment) notifications.getChildFragmentManager()
                .findFragmentByTag("Dialog radio select ")).getDialog();
        tap(howLong, app.getString(R.string.cancel_dialog_notifi));
        assertTrue(((Checkable) toggle).isChecked());
        assertTrue(settings.isNotiEnabled());

        Jobs.tap(toggle);
        howLong = ((DialogFragment) notifications.getChildFragmentManager().findFragmentByTag("Dialog radio select ")).getDialog();
        // Picks the 15-minute choice and confirms it; these two taps together mute the
        // notifications and enqueue the timer.
        tap(howLong, "For 15 minutes");
        tap(howLong, app.getString(R.string.ok));

        assertFalse("muted", settings.isNotiEnabled());
        // The timer is unique work under SettingNotiWork.TAG; exactly one entry must be waiting as
        // ENQUEUED.
        List<WorkInfo> timer = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SettingNotiWork.TAG).get();
        assertEquals(1, timer.size());
        assertEquals(WorkInfo.State.ENQUEUED, timer.get(0).getState());

        // when the 15 minutes are up, the system's job service hands the work to WorkManager, which
        // runs its worker (JobScheduler holds the job here, and nothing on this host fires it)
        WorkManagerImpl.getInstance(app).startWork(timer.get(0).getId().toString());
        assertTrue("notifications back on", Jobs.idleUntil(settings::isNotiEnabled));
        // done looks the work up again by id, because the WorkInfo captured earlier never changes
        // its state.
        assertTrue("the timer's work is done", Jobs.idleUntil(() -> done(timer.get(0))));
    }

    @Test
    public void autoSmsOutTurnedOffIsKeptHereAndThere() throws Exception {
        // The account is marked active before the calls-and-messages screen opens.
        app.getAccountManager().getUserInfo().setActive(true);
        NotificationSettings settings = NotificationSettings.getInstance(app);
        settings.setAutoSmsOut(true);
        Jobs.tap(activity.findViewById(R.id.setting_call_and_message));
        View row = shown().getView().findViewById(R.id.setting_auto_smsout);
        assertTrue(row.isShown());
        Jobs.tap(row);

        SettingsToolsArea server = Jobs.backend().area(SettingsToolsArea.class);
        // The back end stores the setting as the string "0" for off and "1" for on, under
        // autoConvertSms for this number.
        assertTrue("kept at the back end", Jobs.idleUntil(() -> "0".equals(server.smsSetting("84903100061", "autoConvertSms"))));
        assertTrue("kept here", Jobs.idleUntil(() -> !settings.isAutoSmsOut()));

        // the switch itself, tapped, turns it back on (the screen also listens to the switch's clicks)
        Jobs.tap(shown().getView().findViewById(R.id.setting_auto_smsout_toggle));
        assertTrue("kept at the back end", Jobs.idleUntil(() -> "1".equals(server.smsSetting("84903100061", "autoConvertSms"))));
        assertTrue("kept here", Jobs.idleUntil(settings::isAutoSmsOut));
    }

    @Test
    public void theMenuMarksNewSettingsOnlyUntilTheSettingsAreSeen() throws Exception {
        Jobs.session(); // the server's config comes with the login
        // Starts the app fresh; AppStart.start returns the home activity, and the home tab is
        // selected so the menu icon is on screen.
        android.app.Activity home = AppStart.start(null, null);
        Jobs.tapTab(home, R.string.tab_home);
        android.widget.ImageView menu = home.findViewById(R.id.iv_menu);
        // getCreatedFromResId tells which drawable the menu shows: the "new" variant before the
        // settings have been opened.
        assertEquals(R.drawable.ic_setting_home_new, shadowOf(menu.getDrawable()).getCreatedFromResId());
        Jobs.tap(menu);
        SettingActivity settings = (SettingActivity) Jobs.next(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home); // covered by the settings
        // A key down followed by a key up makes the pair that back handling acts on; the settings
        // screen then finishes.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        // the home comes back, and its fragments with it
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the resume the menu shows the plain icon, so the mark is cleared once the settings
        // were seen.
        assertEquals(R.drawable.ic_setting_home, shadowOf(menu.getDrawable()).getCreatedFromResId());
        // Closes the session that Jobs.session opened at the start of this test.
        Jobs.disconnect();
    }

    private boolean done(WorkInfo work) {
        try {
            // Blocks on the future. Checked exceptions are wrapped so done can be called from
            // inside idleUntil's lambda.
            return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theLanguageChosenIsTheLanguageOfTheScreens() throws Exception {
        assertTrue(AppStart.texts(activity).contains(app.getString(R.string.setting)));
        LanguageHelper.setLanguage(app, "vi"); // what the language list's row keeps before it restarts the app
        try {
            SettingActivity vietnamese = Jobs.settingsFromHome();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen's texts are the failure message, so a wrong language shows what was
            // drawn.
            assertTrue(AppStart.texts(vietnamese).toString(), AppStart.texts(vietnamese).contains("Cài đặt"));
            Jobs.tap(vietnamese.findViewById(R.id.setting_notification));
            assertTrue(AppStart.texts(vietnamese).contains("Thông báo"));
        } finally {
            // Restoring English in finally means a failed assertion still leaves the app in
            // English.
            LanguageHelper.setLanguage(app, "en");
        }
    }
}
