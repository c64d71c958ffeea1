/*
 * Each test here signs in its own number, opens one settings screen the way a user does through
 * open(row), changes it, and then checks the code that acts on that setting. That code includes
 * the notification text and channel sound, MessageHelper's text size and outgoing image,
 * NotificationSettings flags, the reloaded account and shared preferences, and the about screen's
 * update offer. Only the notification test creates friend, an XMPP client, and tearDown
 * disconnects it when it was set.
 */
package jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.helper.MessageHelper;
import app.message.NotificationSettings;
import app.start.AppStart;

import backend.LocalServers;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 61: what each settings screen keeps is what the code acting on it reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsObeyedTest {

    private ApplicationController app;
    private SettingActivity activity;
    private XMPPConnection friend;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        AppStart.installProviders(app);
    }

    @After
    public void tearDown() throws Exception {
        // Only the notification test assigns friend; in every other test it stays null.
        if (friend != null) Jobs.disconnect(friend);
    }

    /** The settings screen behind a row of the settings, as a user opens it: the home's menu, a tap on the row. */
    private View open(int row) throws Exception {
        // Sets the activity field that shown reads, so shown must be called only after open.
        activity = Jobs.settingsFromHome();
        Jobs.tap(activity.findViewById(row));
        return shown().getView();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aMessageComingInAfterPreviewAndSoundAreOffShowsNoTextAndPlaysNoSound() throws Exception {
        LocalServers.start(app);
        UserInfo2 user = Jobs.signIn("84903100161");
        // Connects to the local servers started above, using the token the sign-in returned.
        app.getXmppManager().connectByToken(app, "84903100161", user.getToken(), "", null);
        app.getAccountManager().getCurrentAccount().setActive(true);
        friend = Jobs.xmppClient("84903100162");
        View screen = open(R.id.setting_notification);
        // Two taps: the first turns message preview off, the second turns the new-message sound
        // off.
        Jobs.tap(screen.findViewById(R.id.setting_preview_msg));
        Jobs.tap(screen.findViewById(R.id.setting_ringtone_new_message));
        assertFalse(NotificationSettings.getInstance(app).isPreviewMsg());

        // Sends raw XML from the friend to the signed-in number, as a chat message whose body
        // contains the word wifi.
        friend.sendPacket(new Packet() {
            @Override
            public String toXML() {
                return "<message id=\"pkt-quiet-1\" to=\"84903100161@reeng/reeng\" type=\"chat\">"
                        + "<content_type>text</content_type><body>Mật khẩu wifi là 1234</body></message>";
            }
        });
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting the notification is asynchronous, so the test polls until one appears.
        assertTrue("a notification shows", Jobs.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        String text = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        // With preview off, the notification text must not contain the message's body.
        assertFalse(text, text.contains("wifi"));
        // The channel the notification is posted on must have no sound.
        assertEquals(null, manager.getNotificationChannel(shown.getChannelId()).getSound());
    }

    @Test
    public void smallFontChosenOnTheCallsAndMessagesScreenShrinksTheChatText() throws Exception {
        Jobs.signIn("84903100163");
        Jobs.tap(open(R.id.setting_call_and_message).findViewById(R.id.setting_font_size));
        // The size choices show as a dialog fragment under the same radio-select tag used on other
        // settings screens.
        DialogFragment sizes = (DialogFragment) shown().getChildFragmentManager().findFragmentByTag("Dialog radio select ");
        // radioOne is the small size, and btnRight confirms the choice.
        Jobs.tap(sizes.getDialog().findViewById(R.id.radioOne)); // small
        Jobs.tap(sizes.getDialog().findViewById(R.id.btnRight));

        float normal = app.getResources().getDimension(R.dimen.mocha_text_size_level_3);
        // Small is 0.85 times the level-3 dimension, so a 16-pixel level-3 size gives 13.6, with a
        // tolerance of 0.001.
        assertEquals(normal * 0.85f, MessageHelper.getTextSize(app, 6), 0.001f); // what the chat's message rows are sized with
    }

    @Test
    public void aPictureSentAfterHdIsTurnedOffIsCutToStandardSize() throws Exception {
        Jobs.signIn("84903100167");
        // the phone's default notification sound, whose name the screen reads as it opens
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, NotificationSettings.getInstance(app).getRingtoneUri());
        // Tapping the image quality row turns HD off before the picture is made.
        Jobs.tap(open(R.id.setting_image_and_sound).findViewById(R.id.setting_image_quality));
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(3000, 2000, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The fixed seed gives the same 3000 x 2000 noise image on every run.
        java.util.Random random = new java.util.Random(61);
        for (int x = 0; x < 3000; x++) for (int y = 0; y < 2000; y++) noise.setRGB(x, y, random.nextInt());
        java.io.File photo = new java.io.File(app.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(noise, "png", photo);

        // getThumbFile writes the file an image message would upload; decoding with
        // inJustDecodeBounds reads only its size.
        java.io.File sent = MessageHelper.getThumbFile(photo.getPath(), "photo.jpg", app); // what an image message uploads
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(sent.getPath(), size);
        // With HD off, the 3000-pixel-wide picture is cut to 1280 pixels wide.
        assertEquals(1280, size.outWidth);
    }

    @Test
    public void seenTurnedOffOnThePrivacyScreenIsWhatTheChatReads() throws Exception {
        Jobs.signIn("84903100164");
        View seen = open(R.id.setting_private).findViewById(R.id.setting_enable_seen);
        Jobs.tap(seen);
        assertFalse(NotificationSettings.getInstance(app).isEnableSeen());
        // A second tap turns seen back on, so the flag follows the switch both ways.
        Jobs.tap(seen);
        assertTrue(NotificationSettings.getInstance(app).isEnableSeen());
    }

    /** The birthday switches of the privacy screen, tapped off, are kept for the account as the next start reads it. */
    @Test
    public void birthdaySwitchesTurnedOffOnThePrivacyScreenAreKept() throws Exception {
        Jobs.signIn("84903100168");
        View privacy = open(R.id.setting_private);
        View showBirthday = privacy.findViewById(R.id.setting_show_birthday_toggle);
        View reminder = privacy.findViewById(R.id.setting_remind_friend_birthday_toggle);
        assertTrue(((Checkable) showBirthday).isChecked() && ((Checkable) reminder).isChecked());
        Jobs.tap(showBirthday);
        Jobs.tap(reminder);

        // Reloads the account from storage, so the check reads what is kept and not what is still
        // in memory.
        app.getAccountManager().loadAccount(); // the account row, as the next start reads it
        assertFalse(app.getAccountManager().isShowBirthday());
        assertFalse(NotificationSettings.getInstance(app).isBirthdayReminder());
    }

    @Test
    public void theLanguagePickedForTranslationIsKeptForTheChatsTranslateMenu() throws Exception {
        Jobs.signIn("84903100165");
        open(R.id.setting_translate);
        ListView languages = shown().getView().findViewById(R.id.list_language);
        assertTrue("the list shows", Jobs.idleUntil(() -> AppStart.texts(activity).contains("Vietnamese")));
        assertEquals("the screen's title comes first", app.getString(R.string.des_translate), AppStart.texts(activity).get(0));
        // a slip: the language already picked, then another
        int picked = 0;
        while (!((com.jalrolix.mocha.database.model.CountryCode) languages.getItemAtPosition(picked)).isSelected()) picked++;
        Jobs.tap(languages.getChildAt(picked).findViewById(R.id.cb_language));
        // other is 1 unless the picked item is 1, then 2, so it never equals picked.
        int other = picked == 1 ? 2 : 1;
        Jobs.tap(languages.getChildAt(other).findViewById(R.id.cb_language));
        // The language of the second tapped row is the one kept under
        // PREF_LANGUAGE_TRANSLATE_SELECTED.
        assertEquals(((com.jalrolix.mocha.database.model.CountryCode) languages.getItemAtPosition(other)).getLanguage(),
                app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE)
                        .getString("PREF_LANGUAGE_TRANSLATE_SELECTED", null));
    }

    @Test
    public void theAboutScreenShowsTheVersionAndOffersAnUpdateWhenTheServerNamesANewerOne() throws Exception {
        Jobs.signIn("84903100166");
        // each session's start gets the server's config: first one that names no newer version
        java.util.Map<String, String> config = Jobs.backend().area(backend.AccountArea.class).config;
        // put returns the previous value, which is kept in newer so the second session can put it
        // back.
        String newer = config.put("android.version.code", "0");
        // The first session starts with a version code of "0", so the server names no newer
        // version.
        Jobs.session();
        TextView version = open(R.id.setting_app_info).findViewById(R.id.tvVersionApp);
        // Compares the exact text the about screen shows for the app's version.
        assertEquals("Version 1.0.44", version.getText().toString());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.btnUpdate).getVisibility());

        // The session is closed so that the next Jobs.session starts a new one and fetches the
        // restored config.
        app.getXmppManager().disconnect();
        config.put("android.version.code", newer);
        Jobs.session();
        View about = open(R.id.setting_app_info);
        assertEquals(app.getString(R.string.has_new_version), ((TextView) about.findViewById(R.id.tvVersionDes)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.btnUpdate).getVisibility());
        // Closes the second session so it does not stay open after this test.
        app.getXmppManager().disconnect();
    }
}
