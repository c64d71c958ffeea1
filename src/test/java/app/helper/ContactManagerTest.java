/*
 * Checks ContactManager's number handling: reading typed numbers into the app's form, and the
 * static shape tests.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrolix.mocha.app.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    @Test
    public void numbersAreReadInTheAccountRegionAndKeptInTheAppForm() {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        ContactManager numbers = ContactManager.getInstance();

        // A +84 number and a local number with spaces both become the 10-digit local form with a
        // leading 0.
        assertEquals("0912345678", numbers.getJidNumber(app, "+84 91 234 5678"));
        assertEquals("0912345678", numbers.getJidNumber(app, "091 234 5678"));
        // A number from another country keeps its + and country code, with the spaces removed.
        assertEquals("+447911123456", numbers.getJidNumber(app, "+44 7911 123456"));
        // Too short or not digits at all: null.
        assertNull(numbers.getJidNumber(app, "12345"));
        assertNull(numbers.getJidNumber(app, "call me"));
    }

    @Test
    public void onlyPhoneShapedValidTextCountsAsANumber() {
        // Surrounding spaces are accepted; hyphens inside the number and a short number are not.
        assertTrue(ContactManager.isValidNumber(" 0912345678 "));
        assertFalse(ContactManager.isValidNumber("0912-345-678"));
        assertFalse(ContactManager.isValidNumber("09123"));
        // The short number 1080 counts as an operator number; an ordinary mobile number does not.
        assertTrue(ContactManager.isOperatorNumber("1080"));
        assertFalse(ContactManager.isOperatorNumber("0912345678"));
    }
}
