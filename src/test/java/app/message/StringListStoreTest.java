/*
 * Checks that the StringListStore returned by getRoomManager keeps an added number in storage, and
 * matches and removes it in either the old or the new prefix form. This holds once the server
 * config maps the prefix 0120 to 070 and enables the change. A second store, built with init and
 * load, reads what the first one wrote.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.mocha.app.ApplicationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;

import app.helper.ChangePrefixManager;

@RunWith(RobolectricTestRunner.class)
public class StringListStoreTest {

    @Test
    public void blockedNumberIsKeptAndMatchedInEitherPrefixForm() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !app.isDataReady(); i++) {
            Thread.sleep(50);
        }
        // The prefix helper is made once per process; a test before this one may have made it
        // for another Application.
        Field shared = ChangePrefixManager.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        HashMap<String, String> config = new HashMap<>();
        // Maps the old prefix 0120 to the new 070, so 01201234567 and 0701234567 are the same
        // number in its two forms.
        config.put("prefix.change", "0120:070");
        config.put("prefix.change.enable", "1");
        // Set before the store is used, so that containsString can convert between the two
        // prefixes.
        app.getSettingsManager().updateConfig(config);

        StringListStore blocked = app.getRoomManager();
        blocked.addString("01201234567");
        assertTrue(blocked.containsString("0701234567"));
        assertFalse(blocked.containsString("0912345678"));

        StringListStore reloaded = new StringListStore(app);
        reloaded.init();
        reloaded.load();
        // Only the form that was added, 01201234567, is stored; matching the other form happens at
        // lookup.
        assertEquals(Collections.singletonList("01201234567"), reloaded.getStrings());

        // Removing by the new form also removes the entry that was stored in the old form.
        blocked.removeString("0701234567");
        assertFalse(blocked.containsString("01201234567"));
        reloaded.load();
        assertTrue(reloaded.getStrings().isEmpty());
    }
}
