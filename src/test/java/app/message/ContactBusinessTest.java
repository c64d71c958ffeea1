package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.database.PhoneNumberDao;
import jobs.Jobs;

@RunWith(RobolectricTestRunner.class)
public class ContactBusinessTest {

    @Test
    public void reloadReadsTheDevicePhoneBookAndFindsContactsByNumber() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        // the device's phone book: "Lan" with a +84 number and a number that is not valid
        Jobs.phoneBook("Lan", "+84 91 234 5678", "Lan", "12");

        ContactBusiness contacts = app.getContactBusiness();
        contacts.loadAllContacts();

        Contact lan = contacts.getPhoneNumberByNumber("0912345678");
        assertNotNull(lan);
        assertEquals("Lan", lan.getName());
        assertNull(contacts.getPhoneNumberByNumber("12"));
        assertEquals(1, contacts.getPhoneNumberList().size());
        ArrayList<Contact> stored = PhoneNumberDao.getInstance(app).getAllPhoneNumber();
        assertEquals(1, stored.size());
        assertEquals("0912345678", stored.get(0).getNumber());
    }
}
