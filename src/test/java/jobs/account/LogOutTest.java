/*
 * Deactivates the signed-in account through the account settings and checks the result with and
 * without a live XMPP session. setUp starts the back end and refreshes the chat client's config
 * before signing in. confirmDeactivate opens the settings, taps the account row and its deactivate
 * row, checks that the confirm dialog's texts are readable and taps its logout button. The first
 * test connects and authenticates first and expects the home to open with the account gone; the
 * second skips the connection and expects an error toast with the account kept.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.start.AppStart;
import backend.AccountArea;
import jobs.Jobs;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMServiceNew;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 5: deactivating the account from the account settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogOutTest {

    private ApplicationController app;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        AppStart.installProviders(app);
        // The back end is started before the config refresh and the sign-in below.
        Jobs.backend();
        app.getChatClient().changeConfig();
        AfterLoginTest.clicksOpen();
        AfterLoginTest.signIn("84900500001");
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /** The settings from the home, their account row, its "deactivate" row and the confirm dialog's button. */
    private SettingActivity confirmDeactivate() throws Exception {
        SettingActivity setting = Jobs.settingsFromHome();
        Jobs.tap(setting.findViewById(R.id.rl_setting_account));
        Jobs.tap(setting.findViewById(R.id.setting_deactive_account));
        Fragment account = setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The confirm dialog is taken to be the first child fragment of the account settings
        // fragment.
        DialogFragment dialog = (DialogFragment) account.getChildFragmentManager().getFragments().get(0);
        // The button is found by its text and by having a click listener, so a plain label with
        // the same text is passed over.
        View button = clickable(dialog.getDialog().getWindow().getDecorView(), setting.getString(R.string.logout));
        assertNotNull("the dialog's deactivate button", button);
        // its title, text and buttons read on its card, not on the dimmed settings
        for (int id : new int[]{R.id.tvTitle, R.id.tvMessage, R.id.btnLeft, R.id.btnRight}) {
            Jobs.assertReadable(dialog.requireDialog().findViewById(id));
        }
        Jobs.tap(button);
        return setting;
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given string and which has a click listener, or null.
     */
    private static View clickable(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deactivatingDisconnectsClearsTheAccountAndGoesHome() throws Exception {
        app.connectByToken(true);
        // onHandleWork is called through reflection, so the service's work runs at once on this
        // thread instead of waiting for a scheduler.
        IMServiceNew service = Robolectric.buildService(IMServiceNew.class).create().get();
        Method work = IMServiceNew.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, IMServiceNew.class));
        // Deactivating starts from an authenticated session, so the later isAuthenticated false
        // shows the connection was closed.
        assertTrue(Jobs.idleUntil(() -> app.getXmppManager().isAuthenticated()));

        SettingActivity setting = confirmDeactivate();

        assertTrue("home opens", Jobs.idleUntil(() -> {
            // peekNextStartedActivity leaves the intent in place, so each poll can look at it
            // again.
            Intent next = shadowOf(setting).peekNextStartedActivity();
            return next != null && HomeActivityV2.class.getName().equals(next.getComponent().getClassName());
        }));
        assertFalse(app.getXmppManager().isAuthenticated());
        assertFalse(app.getAccountManager().isValidAccount());
        assertNull(app.getAccountManager().getUserInfo());
    }

    @Test
    public void withoutTheServerTheAccountStays() throws Exception {
        // No connection is made in this test, so the deactivation has no session to use.
        SettingActivity setting = confirmDeactivate();

        assertEquals(setting.getString(R.string.e604_error_connect_server), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getAccountManager().isValidAccount());
        // A null intent means the settings started no screen, so the user stays where they were.
        assertNull(shadowOf(setting).peekNextStartedActivity());
    }
}
