package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.ContactApi;
import app.message.StrangerManager;
import app.profile.HomeContactsFragment;
import app.profile.StrangerProfileFragment;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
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

/** Job 31: a stranger is accepted at the back end, shows in the friend list and opens to a profile; a number without account is refused. */
@RunWith(RobolectricTestRunner.class)
public class StrangersTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void acceptingAStrangerIsKeptAtTheBackEnd() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger(People.LAN, "mocha", into(result));

        assertTrue(Jobs.idleUntil(() -> result.get() != 0));
        assertEquals(200, result.get());
        assertTrue(server.acceptedBy(People.ME).contains(People.LAN));
    }

    @Test
    public void theFriendsOfTheContactsTabShowTheAcceptedStranger() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN, People.MINH);
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger(People.LAN, "mocha", into(result));
        assertTrue(Jobs.idleUntil(() -> result.get() == 200));
        Jobs.phoneBook("Minh", "098 765 4321");
        app.getContactBusiness().loadAllContacts();
        Activity home = AppStart.start(null, null);
        RecyclerView contacts = People.page(home, TabMobileFragment.PAGE_CONTACTS, HomeContactsFragment.class)
                .requireView().findViewById(R.id.recycler_view);

        // the friends row: its title leads nowhere, its "view all" opens the friends
        String friends = home.getString(R.string.social_tab_friend);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(contacts, friends) != null));
        Jobs.row(contacts, friends).findViewById(R.id.holder_section_name).performClick();
        Jobs.row(contacts, friends).findViewById(R.id.holder_section_desc).performClick();
        AppCompatActivity screen = (AppCompatActivity) Jobs.next(home);
        RecyclerView list = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .requireView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, People.LAN) != null));
        assertFalse(AppStart.texts(screen).contains(People.MINH));

        // tapping the row opens the stranger's profile, with what the back end tells of the number
        Jobs.backend().getAccounts().get(People.LAN).put("status", "Đi biển");
        Jobs.row(list, People.LAN).performClick();
        AppCompatActivity profile = (AppCompatActivity) Jobs.next(screen);
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StrangerProfileFragment);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(profile).contains("Đi biển")));
    }

    /**
     * The back end's answer for a number outside the phone book is kept with the name it gives, as
     * the profile, the notifications and the search read the stranger (its display name, its alias).
     */
    @Test
    public void aStrangerIsKeptByTheNameTheBackEndGives() throws Exception {
        ApplicationController app = Jobs.app();
        String stranger = "0912000031";
        People.signedIn(stranger);
        Jobs.backend().getAccounts().get(stranger).put("name", "Lan Phạm");
        AtomicReference<ChatRoom> kept = new AtomicReference<>();
        ContactApi.getInstance(app).getContactInfoFromNumber(stranger, new ContactApi.ContactLoadCallback() {
            @Override
            public void onContactLoaded(Contact contact) {
                kept.set(app.getContactManager().getNonContactByNumber(stranger));
            }

            @Override
            public void onError(int errorCode) {
            }
        });

        assertTrue(Jobs.idleUntil(() -> kept.get() != null));
        assertEquals("Lan Phạm", kept.get().getName());
        assertEquals("Lan Phạm", kept.get().getAlias());
    }

    @Test
    public void strangerWithoutAccountIsRefused() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        AtomicInteger result = new AtomicInteger();
        app.getStrangerManager().acceptStranger("0999999999", "mocha", into(result));

        assertTrue(Jobs.idleUntil(() -> result.get() != 0));
        assertEquals(404, result.get());
    }

    private static StrangerManager.AcceptCallback into(AtomicInteger result) {
        return new StrangerManager.AcceptCallback() {
            @Override
            public void onError(int errorCode) {
                result.set(errorCode);
            }

            @Override
            public void onSuccess() {
                result.set(200);
            }
        };
    }
}
