package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.database.PhoneNumberDao;

@RunWith(RobolectricTestRunner.class)
public class ContactBusinessTest {

    /** The device's phone book: "Lan" with a +84 number and a number that is not valid. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                people.addRow(new Object[]{"1", "Lan", 0, 1});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.STARRED});
            phones.addRow(new Object[]{"+84 91 234 5678", "10", "1", "Lan", 0});
            phones.addRow(new Object[]{"12", "11", "1", "Lan", 0});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void reloadReadsTheDevicePhoneBookAndFindsContactsByNumber() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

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
