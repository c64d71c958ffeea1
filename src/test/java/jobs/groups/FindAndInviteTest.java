/*
 * Tests finding and inviting people who use, or do not use, the app. ContactApi.searchUser is
 * called with a number prefix and with an empty query. A phone-book entry that does not use the
 * app is invited by SMS from the contacts tab. InAppFreeSmsManager is checked for the offer it
 * makes for such a number. The invite test follows the user's path through the contact row, the
 * confirm dialog and the started SMS activity. Between steps it checks the back end's record of
 * invites. The other tests call the APIs directly and wait on their callbacks.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.ContactApi;
import app.chat.room.InAppFreeSmsManager;
import app.profile.HomeContactsFragment;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jobs.Jobs;

/** Job 30: find users by number; invite a number that does not use the app by SMS; free in-app SMS. */
@RunWith(RobolectricTestRunner.class)
public class FindAndInviteTest {

    @After
    public void forgetTheProcess() throws Exception {
        // The app's XMPP connection is disconnected first, then People.forget runs. JUnit runs
        // both after every test, whatever its result.
        Jobs.app().getXmppManager().disconnect();
        People.forget();
    }

    @Test
    public void searchByNumberFindsTheUser() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        AtomicReference<ArrayList<Contact>> found = new AtomicReference<>();
        // Searches by the prefix "0912", first page. Exactly one result, People.LAN, is expected,
        // and it must be marked registered.
        ContactApi.getInstance(app).searchUser("0912", 1, new ContactApi.ContactListCallback() {
            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts) {
                found.set(contacts);
            }

            @Override
            public void onError(int code) {
            }
        });
        // The list arrives in a later callback; an error leaves found null, so this wait fails.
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
        // Asserted with no wait, so the empty query's -1 must be delivered during searchUser
        // itself. A later delivery would leave the counter at 0.
        assertEquals(-1, error.get());
    }

    @Test
    public void aNonUserOnTheContactsTabIsInvitedBySms() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        Activity home = AppStart.start(null, null);
        RecyclerView list = People.page(home, TabMobileFragment.PAGE_CONTACTS, HomeContactsFragment.class)
                .requireView().findViewById(R.id.recycler_view);
        // Rows appear asynchronously after the home starts, so the test waits for Minh's row
        // first.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Minh") != null));
        TextView invite = Jobs.row(list, "Minh").findViewById(R.id.holder_contact_action_label);
        assertEquals(View.VISIBLE, invite.getVisibility());
        // People.MINH does not use the app here, so the row's action label is visible and reads as
        // the invite text.
        assertEquals(home.getString(R.string.contact_view_invite), invite.getText().toString());

        // a tap on the row offers the invite; cancelled first, then taken from the label
        Jobs.tap(Jobs.row(list, "Minh"));
        // The dialog text is the recommend-invite string formatted with the contact's name.
        String offer = home.getString(R.string.recommend_invite_friend, "Minh");
        assertTrue(AppStart.texts(home).contains(offer));
        // The negative button cancels, so the back end must hold no invite yet.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_negative));
        assertTrue(server.invitedBy(People.ME).isEmpty());
        // The row's label opens the same offer as the row tap did.
        Jobs.tap(Jobs.row(list, "Minh").findViewById(R.id.holder_contact_action_label));
        assertTrue(AppStart.texts(home).contains(offer));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive));

        assertTrue(Jobs.idleUntil(() -> server.invitedBy(People.ME).contains(People.MINH)));
        AtomicReference<Intent> sms = new AtomicReference<>();
        // Robolectric's getNextStartedActivity removes each started intent from its queue. The
        // loop drops any that are not ACTION_SENDTO and keeps the first SMS intent found.
        assertTrue(Jobs.idleUntil(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && Intent.ACTION_SENDTO.equals(next.getAction())) sms.set(next);
            return sms.get() != null;
        }));
        // The data must be exactly "smsto:" followed by the number and a trailing ";".
        assertEquals("smsto:" + People.MINH + ";", sms.get().getDataString());
    }

    @Test
    public void freeSmsToANumberWithoutTheAppOffersToRegister() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        // Here the home starts before the phone book is loaded and the session begins, unlike the
        // invite test's order.
        Activity home = AppStart.start(null, null);
        People.phoneBook();
        app.getContactBusiness().loadAllContacts();
        Jobs.session();

        // The same home activity supplies both the fragment manager and the sliding activity, so
        // it must be a BaseSlidingFragmentActivity for the cast to work.
        InAppFreeSmsManager.getInstance(app).checkInAppFreeSms(((AppCompatActivity) home).getSupportFragmentManager(),
                (BaseSlidingFragmentActivity) home, People.MINH);

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Minh does not use the app yet: send free SMS?")));
    }
}
