package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.room.ContactApi;
import app.chat.room.InAppFreeSmsManager;
import app.chat.room.InviteManager;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 30: find users by number; invite a number that does not use the app by SMS; free in-app SMS. */
@RunWith(RobolectricTestRunner.class)
public class FindAndInviteTest {

    @After
    public void forgetTheProcess() throws Exception {
        Jobs.app().getXmppManager().disconnect();
        People.forget();
    }

    @Test
    public void searchByNumberFindsTheUser() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        AtomicReference<ArrayList<Contact>> found = new AtomicReference<>();
        ContactApi.getInstance(app).searchUser("0912", 1, new ContactApi.ContactListCallback() {
            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts) {
                found.set(contacts);
            }

            @Override
            public void onError(int code) {
            }
        });
        assertTrue(Jobs.idleUntil(() -> found.get() != null));
        assertEquals(1, found.get().size());
        assertEquals(People.LAN, found.get().get(0).getNumber());
        assertTrue(found.get().get(0).isRegistered());
    }

    @Test
    public void emptySearchIsRefused() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        AtomicInteger error = new AtomicInteger();
        ContactApi.getInstance(app).searchUser("", 1, new ContactApi.ContactListCallback() {
            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts) {
            }

            @Override
            public void onError(int code) {
                error.set(code);
            }
        });
        assertEquals(-1, error.get());
    }

    @Test
    public void inviteBySmsIsRecordedAndOpensTheSmsComposer() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        Activity home = AppStart.start(null, null);
        shadowOf(home).clearNextStartedActivities();

        InviteManager.getInstance().inviteFriendsBySms(app, (BaseSlidingFragmentActivity) home,
                new ArrayList<>(Collections.singletonList(People.MINH)), false);

        assertTrue(Jobs.idleUntil(() -> server.invitedBy(People.ME).contains(People.MINH)));
        AtomicReference<Intent> sms = new AtomicReference<>();
        assertTrue(Jobs.idleUntil(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && Intent.ACTION_SENDTO.equals(next.getAction())) sms.set(next);
            return sms.get() != null;
        }));
        assertEquals("smsto:" + People.MINH + ";", sms.get().getDataString());
    }

    @Test
    public void freeSmsToANumberWithoutTheAppOffersToRegister() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        Activity home = AppStart.start(null, null);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        Jobs.session();

        InAppFreeSmsManager.getInstance(app).checkInAppFreeSms(((AppCompatActivity) home).getSupportFragmentManager(),
                (BaseSlidingFragmentActivity) home, People.MINH);

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Minh does not use the app yet: send free SMS?")));
    }
}
