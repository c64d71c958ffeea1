package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.room.ContactApi;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jobs.Jobs;

/** Job 28: a contact's profile from the back end, and the horoscope match. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    public void profileOfAUserComesFromTheBackEndAndHoroscopeGivesAMatch() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn(People.LAN);
        ContactApi api = ContactApi.getInstance(app);

        AtomicReference<Contact> profile = new AtomicReference<>();
        api.getContactInfoFromNumber(People.LAN, new ContactApi.ContactLoadCallback() {
            @Override
            public void onContactLoaded(Contact contact) {
                profile.set(contact);
            }

            @Override
            public void onError(int code) {
            }
        });
        assertTrue(Jobs.idleUntil(() -> profile.get() != null));
        assertEquals(People.LAN, profile.get().getNumber());
        assertTrue(profile.get().isRegistered());

        AtomicReference<String> percent = new AtomicReference<>();
        AtomicReference<String> reading = new AtomicReference<>();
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
        assertTrue(value >= 50 && value < 100);
        assertNotNull(reading.get());
    }

    @Test
    public void numberWithoutAccountOrEmptyNumberIsAnError() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        ContactApi api = ContactApi.getInstance(app);
        AtomicInteger unknown = new AtomicInteger();
        AtomicInteger empty = new AtomicInteger();
        api.getContactInfoFromNumber(People.MINH, errorInto(unknown));
        api.getContactInfoFromNumber("", errorInto(empty));

        assertEquals(-1, empty.get());
        assertTrue(Jobs.idleUntil(() -> unknown.get() != 0));
        assertEquals(404, unknown.get());
    }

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
