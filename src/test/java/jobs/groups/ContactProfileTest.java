/*
 * Drives the app under Robolectric through a contact's profile. It opens the profile from the
 * calls page's new-call contact list and from a chat's settings avatar. It saves a nickname that
 * must survive a reload of the contacts. It also calls ContactApi directly, for a horoscope match
 * and for lookups that must fail. The UI tests set up in a fixed order: sign in, put the phone
 * book in place, load all contacts, then start the home activity, so the lists have rows to find.
 * Results that arrive later are awaited with Jobs.idleUntil; results the API gives at once are
 * asserted straight away.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.callhistory.CallHistoryFragment;
import app.chat.room.ContactApi;
import app.message.MessageManager;
import app.profile.ContactProfileFragment;
import app.start.AppStart;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 28: a contact's profile, its nickname, and the horoscope match. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    /**
     * JUnit runs this after every test in the class, whether the test passed or failed.
     */
    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void aContactOpenedFromTheCallsPageShowsItsProfileAndTakesANickname() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        Activity home = AppStart.start(null, null);

        // the calls page, with no calls yet, opens the contacts for a new call
        Jobs.tap(People.page(home, TabMobileFragment.PAGE_CALLS, CallHistoryFragment.class).requireView()
                .findViewById(R.id.rlNoThreadRoot));
        // The tap on the no-calls area starts another activity. Jobs.next returns it, and it is
        // cast so its support fragments can be read.
        AppCompatActivity newCall = (AppCompatActivity) Jobs.next(home);
        RecyclerView list = newCall.getSupportFragmentManager().getFragments().get(0).requireView()
                .findViewById(R.id.fragment_choose_number_listview);
        // The contact list fills asynchronously, so the test waits for a row reading "Lan" before
        // it taps that row's avatar frame.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Lan") != null));
        Jobs.tap(Jobs.row(list, "Lan").findViewById(R.id.item_contact_view_avatar_frame));
        Activity profile = Jobs.next(newCall);
        // The condition is never true, so this call is made only for its wait and its result is
        // dropped. The isFinishing check below then sees the profile after queued work has had
        // time to run.
        Jobs.idleUntil(() -> false);
        assertFalse("the profile stays open", profile.isFinishing());
        assertTrue(((AppCompatActivity) profile).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactProfileFragment);
        assertTrue(AppStart.texts(profile).contains("Lan"));

        // the name opens the nickname; a wrong one typed is cleared first
        Jobs.tap(profile.findViewById(R.id.tvw_profile_name));
        Activity nickname = Jobs.next(profile);
        EditText input = nickname.findViewById(R.id.aliasNameValue);
        input.setText("Anh Tuấn");
        // The clear tap comes between the two setText calls, as when a mistyped name is cleared.
        // The value saved is the one set afterwards.
        Jobs.tap(nickname.findViewById(R.id.ivClearText));
        input.setText("Anh Tuấn Huế");
        Jobs.tap(nickname.findViewById(R.id.tvSaveAliasName));
        // Saving the nickname must close the nickname activity straight away, with no extra
        // idling.
        assertTrue(nickname.isFinishing());
        assertTrue("the list shows the nickname as written", Jobs.idleUntil(() -> Jobs.row(list, "Anh Tuấn Huế") != null));
        // The old "Lan" row must be gone, so the nickname replaces the shown name rather than
        // adding a second row.
        assertNull(Jobs.row(list, "Lan"));

        // kept in the store: the contacts read again still have it
        Contact before = app.getContactBusiness().getPhoneNumberByNumber(People.LAN);
        app.startContactReload();
        // The wait ends only when the contacts are ready and the lookup gives a new object. This
        // means the name read next comes from the reloaded store, not from the instance that was
        // edited in memory.
        assertTrue(Jobs.idleUntil(() -> app.isContactsReady() && app.getContactBusiness().getPhoneNumberByNumber(People.LAN) != before));
        assertEquals("Anh Tuấn Huế", app.getContactBusiness().getPhoneNumberByNumber(People.LAN).getName());
    }

    @Test
    public void aFriendsProfileOpensFromTheAvatarOfTheChatSettings() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        // A solo thread with a draft is made up front so the home list has a "Lan" chat for
        // Jobs.chatFromHome to open.
        app.getMessageManager().createThread(People.LAN, "Lan", MessageManager.TYPE_SOLO).setDraftMessage("hẹn mai");

        ChatActivity chat = Jobs.chatFromHome("Lan");
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView()
                .findViewById(R.id.layout_avatar));
        AppCompatActivity profile = (AppCompatActivity) Jobs.next(chat);
        assertFalse("the profile stays open", profile.isFinishing());
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactProfileFragment);
        assertTrue(AppStart.texts(profile).contains("Lan"));
    }

    @Test
    public void horoscopeGivesAMatch() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        ContactApi api = ContactApi.getInstance(app);
        AtomicReference<String> percent = new AtomicReference<>();
        AtomicReference<String> reading = new AtomicReference<>();
        // The callback sets reading before percent. A non-null percent therefore means the reading
        // was already stored when the wait below ends.
        api.getFortune(People.LAN, "12/05/1995", new ContactApi.FortuneCallback() {
            @Override
            public void onFortune(String p, String message) {
                reading.set(message);
                percent.set(p);
            }

            @Override
            public void onError(int code) {
            }
        });
        assertTrue(Jobs.idleUntil(() -> percent.get() != null));
        int value = Integer.parseInt(percent.get());
        // The match arrives as a String. parseInt fails the test on non-numeric text, and the
        // value must lie in 50 to 99: "72" passes, "100" fails.
        assertTrue(value >= 50 && value < 100);
        assertNotNull(reading.get());
    }

    @Test
    public void numberWithoutAccountOrEmptyNumberIsAnError() throws Exception {
        ApplicationController app = Jobs.app();
        // Signed in with no contact argument, unlike the other tests in this class.
        People.signedIn();
        ContactApi api = ContactApi.getInstance(app);
        AtomicInteger unknown = new AtomicInteger();
        AtomicInteger empty = new AtomicInteger();
        api.getContactInfoFromNumber(People.MINH, errorInto(unknown));
        api.getContactInfoFromNumber("", errorInto(empty));

        // Checked with no wait, so the empty number's -1 must reach onError within the call
        // itself.
        assertEquals(-1, empty.get());
        // The counter starts at 0, so a non-zero value shows the unknown number's error has
        // arrived. That error comes later and must be 404.
        assertTrue(Jobs.idleUntil(() -> unknown.get() != 0));
        assertEquals(404, unknown.get());
    }

    /**
     * Builds a callback that only records the error code. A successful load is ignored, so it
     * leaves the counter at 0 and the waits above time out.
     */
    private static ContactApi.ContactLoadCallback errorInto(AtomicInteger code) {
        return new ContactApi.ContactLoadCallback() {
            @Override
            public void onContactLoaded(Contact contact) {
            }

            @Override
            public void onError(int c) {
                code.set(c);
            }
        };
    }
}
