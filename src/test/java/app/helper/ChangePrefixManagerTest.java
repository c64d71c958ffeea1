/*
 * Checks phone number prefix conversion driven by the server config. The table is comma-separated
 * old:new pairs, switched on by a separate flag, and the config is stored before each manager is
 * built.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.mocha.app.ApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChangePrefixManagerTest {

    private ApplicationController app;
    private final HashMap<String, String> config = new HashMap<>();

    @Before
    public void waitForTheStartLoad() throws InterruptedException {
        app = (ApplicationController) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        config.put("prefix.change", "0120:070,0162:032");
        config.put("prefix.change.enable", "1");
    }

    @Test
    public void numbersMoveBetweenOldAndNewPrefixesByTheServerTable() {
        app.getSettingsManager().updateConfig(config);
        ChangePrefixManager prefixes = new ChangePrefixManager(app);

        // 0120 → 070: "0120" + "1234567" becomes "070" + "1234567".
        assertEquals("0701234567", prefixes.toNewPrefix("01201234567"));
        // The reverse direction: 032 → 0162.
        assertEquals("01621234567", prefixes.toOldPrefix("0321234567"));
        // A number with no prefix from the table gives null in both directions.
        assertNull(prefixes.toNewPrefix("0912345678"));
        assertNull(prefixes.toOldPrefix("0912345678"));
        // Begins with the new prefix 070 yet gives null, so a matching prefix alone is not enough.
        assertNull(prefixes.toOldPrefix("070123456"));
    }

    @Test
    public void switchedOffPrefixChangeConvertsNothing() {
        // With the flag at "0" the same table converts nothing.
        config.put("prefix.change.enable", "0");
        app.getSettingsManager().updateConfig(config);
        ChangePrefixManager prefixes = new ChangePrefixManager(app);

        assertNull(prefixes.toNewPrefix("01201234567"));
        assertNull(prefixes.toOldPrefix("0701234567"));
    }
}
