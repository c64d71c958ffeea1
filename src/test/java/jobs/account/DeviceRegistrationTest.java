/*
 * Sends the install-referrer broadcast to the app's own package and checks what the back end's
 * account area recorded for the device. setUp clears the recorded devices and grants
 * READ_PHONE_STATE so the IMEI can be read. install broadcasts, waits until a record arrives and
 * the sent flag is set in the app's shared preferences, then returns the first record for the
 * tests to inspect.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.start.AppStart;
import backend.AccountArea;
import jobs.Jobs;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 69 and 70: the install referrer that Play hands over registers the device at the back end. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    private ApplicationController app;
    private AccountArea area;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        area = Jobs.backend().area(AccountArea.class);
        // Clearing the list makes devices.get(0) in install the record of this test's own
        // broadcast.
        area.devices.clear();
        // the phone's IMEI is read with the phone permission, which the user granted when the app asked
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    private Map<String, String> install(String referrer) throws Exception {
        // setPackage limits delivery to the app's own receivers.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        // A null referrer leaves the extra out entirely, rather than sending an empty value.
        if (referrer != null) intent.putExtra("referrer", referrer);
        app.sendBroadcast(intent);
        assertTrue("the device reached the back end", Jobs.idleUntil(() -> !area.devices.isEmpty()));
        // Besides the record reaching the back end, the app must have stored PREF_SENT_DEVICE_ID
        // as true, which marks the send as done.
        assertTrue("sent once", Jobs.idleUntil(() -> app.getSharedPreferences("com.jalrolix.reeng.app",
                Context.MODE_PRIVATE).getBoolean("PREF_SENT_DEVICE_ID", false)));
        return area.devices.get(0);
    }

    @Test
    public void theReferrerOfTheInstallIsSentWithTheDevice() throws Exception {
        Map<String, String> sent = install("utm_source=friend&utm_campaign=spring");

        assertEquals("utm_source=friend&utm_campaign=spring", sent.get("distributionChannel"));
        assertEquals(AppStart.IMEI, sent.get("imei"));
    }

    @Test
    public void anInstallWithoutReferrerCountsAsNatural() throws Exception {
        // With no referrer extra, the channel recorded for the device is expected to be "natural".
        assertEquals("natural", install(null).get("distributionChannel"));
    }
}
