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
import java.util.HashMap;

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
        // the device's phone book: "Lan" with a +84 number and a number that is not valid, "Hùng"
        // with a number of an old prefix, which the server's table moves to a new one
        Jobs.phoneBook("Lan", "+84 91 234 5678", "Lan", "12", "Hùng", "0168 333 4444", "Ba", "0169 111 2222");
        HashMap<String, String> config = new HashMap<>();
        config.put("prefix.change", "0168:038");
        app.getSettingsManager().updateConfig(config);

        ContactBusiness contacts = app.getContactBusiness();
        contacts.loadAllContacts();

        Contact lan = contacts.getPhoneNumberByNumber("0912345678");
        assertNotNull(lan);
        assertEquals("Lan", lan.getName());
        assertNull(contacts.getPhoneNumberByNumber("12"));
        assertEquals("Hùng", contacts.getPhoneNumberByNumber("0383334444").getName());
        // an old prefix that the table does not hold stays invalid
        assertEquals(2, contacts.getPhoneNumberList().size());
        ArrayList<Contact> stored = PhoneNumberDao.getInstance(app).getAllPhoneNumber();
        assertEquals(2, stored.size());
    }
}
