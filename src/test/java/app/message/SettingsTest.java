/*
 * Checks under Robolectric that the server config held by AppSettings, and the per-thread and
 * global mutes held by NotificationSettings, are written to storage and read back by fresh
 * instances. Each test uses the shared application after its start-up load. Before each test,
 * setUp clears the cached singleton instances so they are rebuilt for this test's application. The
 * config test expects a later config to overwrite a key that is already stored. The mute tests
 * expect MessageNotifier to post nothing for a muted thread.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import app.notification.MessageNotifier;
import constants.MessageEnums;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server's config (AppSettings over config_user) and the notification settings, as the
 * program keeps them between starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by setUp before each test to this run's Robolectric application.
     */
    private ApplicationController app;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Polls at most 200 times with 50 ms between polls, so about 10 seconds, for the
        // asynchronous start-up load; the assert after it fails the test rather than letting it
        // run on half-loaded data.
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the start-up load finished", app.isDataReady());
        // the singletons would keep an earlier test's application
        for (Class<?> type : new Class<?>[]{NotificationSettings.class, MessageNotifier.class}) {
            // The static field is private, so reflection reaches it; getDeclaredField throws if
            // the class has no field named instance, which fails setUp.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void aConfigValueSavedIsReadBackAfterAReloadAndDrivesTheSwitches() {
        AppSettings settings = app.getSettingsManager();
        // Starts from an empty store, so keys left by another test cannot satisfy the asserts
        // below.
        settings.clearSettings();
        Map<String, String> config = new HashMap<>();
        config.put("function.game.enable", "1");
        config.put("movie.enable", "0");
        // movie.enable starts as 0 and the later config below replaces it with true; the assertion
        // message on isMovieTabEnabled relies on that replacement.
        config.put("tab.movie.enable", "1");
        // Each entry pairs an old prefix with a new one; the asserts below expect numbers starting
        // 0168 to count as old, and the new prefix 039 to map back to 0169.
        config.put("prefix.change", "0168:038, 0169:039");
        settings.updateConfig(config);
        // a later config changes a key already stored
        Map<String, String> later = new HashMap<>();
        later.put("movie.enable", "true");
        // This second config holds only one key, so the other three must survive the update for
        // the reload to see them.
        settings.updateConfig(later);

        // A fresh instance that reads storage, so the asserts check what was persisted, not the
        // in-memory copy held by settings.
        AppSettings reloaded = new AppSettings(app);
        reloaded.loadSettings();
        assertTrue(reloaded.isConfigReady());
        assertEquals("1", reloaded.getConfigValue("function.game.enable"));
        assertTrue(reloaded.isGameEnabled());
        assertTrue("the changed value, not the first one", reloaded.isMovieTabEnabled());
        // Neither the gift key nor the QR key was sent, and their defaults differ: one is off and
        // the other on.
        assertFalse("off when the server sent nothing", reloaded.isGiftEnabled());
        assertTrue("on when the server sent nothing", reloaded.isQrEnabled());
        // 01681234567 starts with the old prefix 0168; 0381234567 starts with a new prefix, so it
        // is not old.
        assertTrue(reloaded.isOldPrefixNumber("01681234567"));
        assertFalse(reloaded.isOldPrefixNumber("0381234567"));
        assertEquals("0169", reloaded.getNewToOldPrefixes().get("039"));
        assertFalse(reloaded.isChangePrefixDisabled());
        // Asked of the first instance, which is the one that received the updates.
        assertTrue("the new config is flagged", settings.hasNewSettings());

        // After the store is cleared, a reload finds no config value, and with no prefix table the
        // conversion switch reports disabled.
        settings.clearSettings();
        reloaded.loadSettings();
        assertNull(reloaded.getConfigValue("function.game.enable"));
        assertTrue("no table, no conversion", reloaded.isChangePrefixDisabled());
    }

    @Test
    public void aMutedThreadGetsNoNotificationAndTheMuteIsKeptAcrossAReload() {
        MessageManager messages = app.getMessageBusiness();
        // Two solo threads with different numbers, one to be muted and one left open, so the
        // notification count tells them apart.
        ThreadModel muted = messages.createThread("84902000001", "Muted", MessageManager.TYPE_SOLO);
        ThreadModel open = messages.createThread("84902000002", "Open", MessageManager.TYPE_SOLO);
        NotificationSettings settings = NotificationSettings.getInstance(app);
        // Notifications are switched on globally first, so only the per-thread mute can suppress
        // the first message.
        settings.setNotiEnabled(true, -1);
        settings.setNoNotifThread(muted.getThreadId(), true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MessageNotifier.getInstance(app).notifyNewMessage(muted, message(muted, "quiet"));
        // shadowOf(manager).size() counts posted notifications; zero shows the muted thread's
        // message was not posted.
        assertEquals(0, shadowOf(manager).size());
        MessageNotifier.getInstance(app).notifyNewMessage(open, message(open, "loud"));
        // Exactly one after the open thread's message, so the earlier call posted nothing.
        assertEquals(1, shadowOf(manager).size());

        // A new instance reads the stored mute list, which shows setNoNotifThread persisted it.
        NotificationSettings reloaded = new NotificationSettings(app);
        assertTrue(reloaded.isNoNotifThread(muted.getThreadId()));
        assertFalse(reloaded.isNoNotifThread(open.getThreadId()));
        // Unmuting is checked through another fresh instance, so the removal must be persisted
        // too.
        settings.setNoNotifThread(muted.getThreadId(), false);
        assertFalse(new NotificationSettings(app).isNoNotifThread(muted.getThreadId()));
    }

    @Test
    public void aTimedGlobalMuteLastsUntilItsEndAndAnEndedOneIsLiftedOnLoad() {
        NotificationSettings settings = new NotificationSettings(app);
        // Muting with 1 sets an end time about an hour ahead, as the bounds on the remaining time
        // below show.
        settings.setNotiEnabled(false, 1);
        assertFalse(settings.isNotiEnabled());
        long remaining = settings.getRemainingNotiTime();
        // The remaining time must be over 59 minutes and at most 60, that is more than 3,540,000
        // ms and at most 3,600,000 ms, which allows for the time spent since the mute was set.
        assertTrue(remaining > 59 * 60 * 1000L && remaining <= 60 * 60 * 1000L);
        assertFalse("still muted after a reload", new NotificationSettings(app).isNotiEnabled());
        // The popup setting reports off while the global mute holds.
        assertFalse("no popups while muted", settings.isMsgInPopup());

        // Writes an end time one second in the past straight into the app's preferences, so the
        // mute has run out without waiting an hour.
        app.getSharedPreferences(ApplicationController.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong("pref_setting_noti_until_time", System.currentTimeMillis() - 1000L).commit();
        NotificationSettings afterEnd = new NotificationSettings(app);
        // Loading with an end time that has passed turns notifications back on and resets the
        // stored end time to -1.
        assertTrue("an ended mute is lifted on load", afterEnd.isNotiEnabled());
        assertEquals(-1L, afterEnd.getNotiUntilTime());
    }

    /**
     * Builds a received text message for the thread, with the thread's code as sender and the
     * current time.
     */
    private static ChatMessage2 message(ThreadModel thread, String text) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(thread.getThreadCode());
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setTime(System.currentTimeMillis());
        return message;
    }
}
