/*
 * Starts each main screen through AppStart and checks a text or view that the screen must show.
 * Before each test, the manifest's content providers are installed, because Robolectric does not
 * create them. AppStart.texts collects the texts on screen, and the expected strings come from the
 * same resources through the activity. Two tests follow navigation: one takes the intent started
 * by the home screen and builds the chat from it, and the other builds a search screen from an
 * intent naming a thread.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.CallHistoryActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ContactListActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.activity.SearchMessageActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha35.R;

import java.util.List;

import app.helper.ActivityNavigator;
import app.start.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main screens reachable from home, each started as Android would start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /** Robolectric does not create the manifest's providers; Android does before any screen. */
    @Before
    public void installProviders() throws Exception {
        // Runs before every test, because each test gets a new application.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginAsksForTheContactAndPhonePermissions() throws Exception {
        Activity login = AppStart.start(LoginActivity.class.getName(), null);

        assertEquals(LoginActivity.class, login.getClass());
        // The expected prompt puts the contact and phone permission names, joined by a comma and a
        // space, into the custom description format.
        String asked = login.getString(R.string.permission_all_description_custom,
                login.getString(R.string.permission_setting_contact) + ", " + login.getString(R.string.permission_setting_phone));
        assertTrue(AppStart.texts(login).contains(asked));
    }

    @Test
    public void settingShowsItsTitle() throws Exception {
        Activity setting = AppStart.start(SettingActivity.class.getName(), null);

        assertEquals(SettingActivity.class, setting.getClass());
        assertTrue(AppStart.texts(setting).contains(setting.getString(R.string.setting)));
    }

    @Test
    public void chatWithANumberThatIsNoContactOffersToAddIt() throws Exception {
        // Starting with no screen name gives the home activity; the cast below needs it to be a
        // BaseSlidingFragmentActivity.
        Activity home = AppStart.start(null, null);
        ApplicationController app = (ApplicationController) home.getApplication();
        // The number belongs to no contact, so the chat should offer to add it.
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912345678");

        ActivityNavigator.openChatDetail((BaseSlidingFragmentActivity) home, thread.getThreadId(), 0);
        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the chat from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Runs pending main-thread work so that views and texts posted late are present before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppStart.texts(chat).contains(chat.getString(R.string.add_contact)));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.person_chat_detail_input_text).getVisibility());
    }

    @Test
    public void contactListWithoutContactsSaysItIsEmpty() throws Exception {
        Activity contacts = AppStart.start(ContactListActivity.class.getName(), null);

        List<String> texts = AppStart.texts(contacts);
        assertTrue(texts.contains(contacts.getString(R.string.title_contact_list)));
        // Both the title and the empty-list text must show, and this test adds no contacts.
        assertTrue(texts.contains(contacts.getString(R.string.list_empty)));
    }

    @Test
    public void callHistoryShowsItsTitle() throws Exception {
        Activity calls = AppStart.start(CallHistoryActivity.class.getName(), null);

        assertTrue(AppStart.texts(calls).contains(calls.getString(R.string.menu_call_history)));
    }

    @Test
    public void profileOffersToEdit() throws Exception {
        Activity profile = AppStart.start(ProfileActivity.class.getName(), null);

        assertEquals(ProfileActivity.class, profile.getClass());
        assertTrue(AppStart.texts(profile).contains(profile.getString(R.string.edit)));
    }

    @Test
    public void searchAllShowsTheSearchBox() throws Exception {
        Activity search = AppStart.start(SearchAllActivity.class.getName(), null);

        // A screen that is not finishing has accepted a start with no extras.
        assertFalse(search.isFinishing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.edit_search).getVisibility());
    }

    @Test
    public void searchMessagesClosesWithoutAThreadAndOpensWithOne() throws Exception {
        // Without a thread id, the screen finishes itself at once.
        Activity none = AppStart.start(SearchMessageActivity.class.getName(), null);
        assertTrue(none.isFinishing());

        ApplicationController app = (ApplicationController) none.getApplication();
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912345678");
        // The thread id under the key thread_message_id is what keeps the screen open.
        Intent intent = new Intent(app, SearchMessageActivity.class).putExtra("thread_message_id", thread.getThreadId());
        Activity search = Robolectric.buildActivity(SearchMessageActivity.class, intent).setup().get();
        assertFalse(search.isFinishing());
        assertTrue(AppStart.texts(search).contains(search.getString(R.string.thread_search_message)));
    }
}
