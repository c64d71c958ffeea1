/*
 * Starts the program from its launcher intent on a fresh application and checks where it lands: no
 * account is signed in, the splash screen logged its anonymous login, and the home screen shows
 * with its home tab's title among its texts.
 */
package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void freshInstallGoesFromTheSplashToHomeAsAnAnonymousUser() throws Exception {
        // With no class and no extras, AppStart.start uses the package's launch intent and follows
        // up to ten activities started in turn, so landed is the last one.
        Activity landed = AppStart.start(null, null);

        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        assertFalse(app.getAccountManager().isLoggedIn());
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").stream()
                .anyMatch(item -> item.msg.equals("login anonymous")));
        assertEquals(HomeActivityV2.class, landed.getClass());
        assertTrue(AppStart.texts(landed).contains(landed.getString(R.string.tab_home)));
    }
}
