/*
 * Drives the lock activity, started directly by class name, by typing whole PINs into its ViewPIN
 * and reading its title and note. The first test sets a PIN, with a wrong confirmation in between,
 * then starts the lock again in the same application and unlocks it. The second test checks that
 * the stored value is not PinHasher's hash of the bare PIN.
 */
package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import app.security.PinHasher;
import app.start.AppStart;

import com.jalrolix.mocha.app.ApplicationController;

import com.jalrolix.mocha.v5.widget.ViewPIN;
import com.jalrolix.mocha35.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app lock's PIN screen, driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class LockAppTest {

    private static final String LOCK = "com.jalrolix.mocha.activity.LockAppActivity";

    /**
     * After the PIN is set, 500 ms of looper time let the activity react before its texts are
     * read.
     */
    private static void enter(Activity lock, String pin) {
        ViewPIN view = lock.findViewById(R.id.viewLockAppPin);
        view.setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(Activity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void aPinSetTwiceUnlocksOnlyWithTheSamePin() throws Exception {
        Activity lock = AppStart.start(LOCK, null);
        assertEquals(lock.getString(R.string.enter_new_pin), text(lock, R.id.tvLockAppTitle));
        // The PIN is as long as the view's item count: with 6 items, "123456", and other becomes
        // "923456", which differs in its first digit.
        String pin = "1234567890".substring(0, ((ViewPIN) lock.findViewById(R.id.viewLockAppPin)).getItemCount());
        String other = pin.replace('1', '9');

        enter(lock, pin);
        assertEquals(lock.getString(R.string.bp_input_pin_again), text(lock, R.id.tvLockAppTitle));
        enter(lock, other);
        assertEquals("a different confirmation starts over",
                lock.getString(R.string.incorrect_re_enter_pin), text(lock, R.id.tvLockAppNote));
        assertFalse(lock.isFinishing());
        // The wrong confirmation started over, so this entry is taken as a new PIN and the next as
        // its confirmation.
        enter(lock, pin);
        enter(lock, pin);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        String stored = ((ApplicationController) lock.getApplication()).getPreferences()
                .getString("PREF_PIN_HIDE_THREAD_CHAT", "");
        assertFalse("the PIN is not kept in the clear", stored.isEmpty() || stored.contains(pin));

        // This second start shares the application and its preferences, so the lock asks for the
        // stored PIN, not for a new one.
        Activity again = AppStart.start(LOCK, null);
        assertEquals(again.getString(R.string.enter_pin), text(again, R.id.tvLockAppTitle));
        enter(again, other);
        assertFalse("a wrong PIN is refused", again.isFinishing());
        assertEquals(again.getString(R.string.enter_wrong_pin), text(again, R.id.tvLockAppNote));
        enter(again, pin);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void aNewPinIsKeptSaltedNotAsItsBareMd5() throws Exception {
        Activity lock = AppStart.start(LOCK, null);
        String pin = "1234567890".substring(0, ((ViewPIN) lock.findViewById(R.id.viewLockAppPin)).getItemCount());
        enter(lock, pin);
        enter(lock, pin);
        assertTrue(lock.isFinishing());
        String stored = ((ApplicationController) lock.getApplication()).getPreferences()
                .getString("PREF_PIN_HIDE_THREAD_CHAT", "");
        // The stored value must not equal PinHasher's hash of the PIN alone.
        assertNotEquals(PinHasher.hash(pin), stored);
    }
}
