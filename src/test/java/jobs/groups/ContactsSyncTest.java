package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.message.ContactBusiness;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.util.Map;

import android.app.Activity;

import app.contacts.ContactController;
import app.start.AppStart;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 27: the phone book goes to the back end, which tells the app who uses it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void syncFromTheContactsTabSendsThePhoneBookAndMarksAppUsers() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        Activity home = AppStart.start(null, null);
        People.phoneBook();
        ContactBusiness contacts = app.getContactBusiness();
        contacts.loadAllContacts();

        // the contacts tab's "sync contacts" row
        Contact syncRow = new Contact(null, home.getString(R.string.menu_contacts), 5);
        ContactController.getInstance(app).onItemAction((BaseSlidingFragmentActivity) home, syncRow);

        assertTrue("the server keeps the phone book",
                Jobs.idleUntil(() -> server.contactsOf(People.ME).size() == 2));
        Map<String, String> kept = server.contactsOf(People.ME);
        assertEquals("Lan", kept.get(People.LAN));
        assertEquals("Minh", kept.get(People.MINH));
        assertTrue("Lan is marked as using the app", Jobs.idleUntil(() -> {
            Contact lan = contacts.getPhoneNumberByNumber(People.LAN);
            return lan != null && lan.isRegistered();
        }));
        assertFalse(contacts.getPhoneNumberByNumber(People.MINH).isRegistered());
        assertTrue(Jobs.idleUntil(() -> home.getString(R.string.msg_sync_contact_success).equals(ShadowToast.getTextOfLatestToast())));
    }
}
