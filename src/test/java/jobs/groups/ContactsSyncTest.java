package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.HomeContactsFragment;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jobs.Jobs;

/** Job 27: the phone book on the contacts tab, sent to the back end, which tells the app who uses it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void thePhoneBookShowsOnTheContactsTabAndItsSyncMarksAppUsers() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        // the session's start brings the server's config, with its table of the old prefixes
        Jobs.session();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        Activity home = AppStart.start(null, null);
        RecyclerView list = People.page(home, TabMobileFragment.PAGE_CONTACTS, HomeContactsFragment.class)
                .requireView().findViewById(R.id.recycler_view);

        // contacts saved on the device while the app runs: the provider tells of the change
        People.phoneBook();
        app.getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
        assertTrue("the new contacts are listed", Jobs.idleUntil(() -> Jobs.row(list, "Minh") != null));

        // a tap on the title does nothing; its "sync" sends the whole phone book
        Jobs.tap(Jobs.row(list, home.getString(R.string.menu_contacts)).findViewById(R.id.holder_section_name));
        Jobs.tap(Jobs.row(list, home.getString(R.string.menu_contacts)).findViewById(R.id.holder_section_desc));
        assertTrue(Jobs.idleUntil(() -> home.getString(R.string.msg_sync_contact_success).equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> kept = server.contactsOf(People.ME);
        assertEquals(3, kept.size());
        assertEquals("Lan", kept.get(People.LAN));
        assertEquals("Minh", kept.get(People.MINH));
        assertEquals("Hùng", kept.get(People.HUNG));
        assertTrue("Lan uses the app: call, no invite", callsOnly(Jobs.row(list, "Lan")));
        assertFalse(callsOnly(Jobs.row(list, "Minh")));

        // the contacts read again from the store, as at the next start: Lan is still a user
        Contact before = app.getContactBusiness().getPhoneNumberByNumber(People.LAN);
        app.startContactReload();
        assertTrue(Jobs.idleUntil(() -> app.isContactsReady() && app.getContactBusiness().getPhoneNumberByNumber(People.LAN) != before));
        assertTrue(app.getContactBusiness().getPhoneNumberByNumber(People.LAN).isRegistered());
        assertTrue(Jobs.idleUntil(() -> callsOnly(Jobs.row(list, "Lan"))));
    }

    /** The row offers a call, not the invite. */
    private static boolean callsOnly(View row) {
        return row.findViewById(R.id.holder_contact_action_call).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.holder_contact_action_label).getVisibility() != View.VISIBLE;
    }
}
