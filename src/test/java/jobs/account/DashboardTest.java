package jobs.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.dialog.ForceUpdateDialog;
import app.start.AppStart;
import backend.AccountArea;
import backend.BackendServer;
import jobs.Jobs;

import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.v5.home.fragment.TabHomeFragmentV2;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the home's first tab is the dashboard, filled from the back end; a forced update asks to update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        backend = Jobs.backend();
    }

    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    private static TabHomeFragmentV2 dashboard(Activity home) {
        Fragment shown = ((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_home");
        return (TabHomeFragmentV2) shown;
    }

    @Test
    public void theHomeTabShowsTheBackEndsBoxes() throws Exception {
        AfterLoginTest.signIn("84900700081");
        Activity home = AppStart.start(HomeActivityV2.class.getName(), null);

        assertNotNull(dashboard(home));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Games for you")));
        assertFalse("a hidden box stays out", AppStart.texts(home).contains("Hidden box"));
        assertTrue(backend.getLog().stream().anyMatch(r -> r.contains("/api/get_home_content")));
    }

    /** The app's intro link (as the call-out row opens it) brings the back end's popup of that feature. */
    @Test
    public void theIntroLinkShowsTheBackEndsPopup() throws Exception {
        AfterLoginTest.signIn("84900700082").setActive(true);
        Activity home = Robolectric.buildActivity(HomeActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mocha://intro?ref=94"))).setup().get();

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Call any phone")));
        assertTrue(backend.getLog().stream().anyMatch(r -> r.contains("/api/get_popup_intro")));
    }

    /** The server's config names a newer version and, here, forces it: the session's start gets it and the home asks to update. */
    @Test
    public void aForcedUpdateOfANewerVersionAsksToUpdate() throws Exception {
        Map<String, String> config = backend.area(AccountArea.class).config;
        config.put("android.force.update", "1");
        try {
            AfterLoginTest.signIn("84900700083");
            Jobs.session();
            Activity home = AppStart.start(HomeActivityV2.class.getName(), null);

            assertTrue(Jobs.idleUntil(() -> dashboard(home).getChildFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof ForceUpdateDialog)));
        } finally {
            config.put("android.force.update", "0");
            Jobs.app().getXmppManager().disconnect();
        }
    }
}
