/*
 * Checks that app links handed to Android as VIEW intents resolve to the home screen, and that the
 * home, started with such a link, goes on to start the expected screen with the expected extras.
 * Most tests pass a link to open, which asserts the manifest's routing, builds the home with the
 * link, drains the main looper and returns the first activity the home started. One test first
 * lets DeepLinkHandler turn an in-app link into a VIEW intent and feeds that intent's link back
 * through open. The intro test builds the home itself and waits for text inside it. setUp leaves
 * every test signed out, so each link is followed by a guest.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.helper.DeepLinkHandler;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 69: app links open their screens through the home screen, where the manifest routes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

    @Before
    public void setUp() throws Exception {
        // Providers are installed and the app object is created before the account is cleared;
        // every test here then runs with no account.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Jobs.app();
        AfterLoginTest.signedOut();
    }

    /** Android's answer to a VIEW intent of the link: the home screen, started with it; returns what it opens next. */
    private static Intent open(String link) {
        // resolveActivity matches the intent against the manifest's intent filters and returns
        // null when no filter takes it, so an unrouted link fails the test here, before any home
        // is built.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(HomeActivityV2.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume; the home finds the link in
        // its starting intent.
        Activity home = Robolectric.buildActivity(HomeActivityV2.class, view).setup().get();
        // Running the main looper's posted work means navigation the home posts after resuming has
        // already happened when the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the earliest intent the home started, or null when it
        // started none; anUnknownHomeLinkOpensNothing relies on that null.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aSurveyLinkTappedOnAScreenOpensItsPageInTheBrowser() throws Exception {
        // The cast on the next line relies on this start returning the home screen.
        Activity home = AppStart.start(null, null);
        // The ref value is URL-encoded; the web view is expected to receive it decoded, in its
        // "data" extra.
        DeepLinkHandler.getInstance().tryOpenLink((HomeActivityV2) home, "mocha://survey?ref=http%3A%2F%2F127.0.0.1%2Fsurvey.html");
        Intent view = shadowOf(home).getNextStartedActivity();

        // The intent the handler started carries its own link; sending that link through open
        // shows the manifest routes it to the home as well, which then opens the web view.
        Intent next = open(view.getDataString());

        assertEquals(WebViewNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/survey.html", next.getStringExtra("data"));
    }

    @Test
    public void theBackupLinkOpensTheBackupScreen() {
        assertEquals(BackupActivity.class.getName(), open("mocha35://backup").getComponent().getClassName());
    }

    @Test
    public void aTabThatTheHomeDoesNotShowOpensAsItsModulesPage() {
        // getIntExtra's default of 0 makes a missing TYPE extra fail both checks below, since the
        // expected values are 18 and 25.
        Intent security = open("mocha://home/security");
        assertEquals(ModuleActivity.class.getName(), security.getComponent().getClassName());
        assertEquals(18, security.getIntExtra("TYPE", 0));
        assertEquals(25, open("mocha://home/my_viettel").getIntExtra("TYPE", 0));
    }

    /** The links of the lucky wheel's mission message, the home's games box, the web page's comment button, a web app's shortcut and the quiz's campaign. */
    @Test
    public void theProgramsOwnLinksOpenTheScreensItsNavigatorOpens() throws Exception {
        Intent wheel = open(Jobs.app().getString(R.string.deep_link_lucky_wheel));
        assertEquals(ListGamesActivity.class.getName(), wheel.getComponent().getClassName());
        // A default of -1 tells the wheel link's expected 0 apart from a missing extra.
        assertEquals(0, wheel.getIntExtra("id_game", -1));
        assertEquals(1, open(Jobs.app().getString(R.string.deep_link_lucky_wheel_accumulate)).getIntExtra("id_game", -1));
        // With a default of 0, the expected -1 passes only when the games link sets id_game to -1
        // itself.
        assertEquals(-1, open("mocha://home/game").getIntExtra("id_game", 0));

        // The onmedia link is expected to open the media screen with type_fragment 9 and the
        // decoded ref as "data".
        Intent comments = open("mocha://onmedia?ref=http%3A%2F%2F127.0.0.1%2Fpage.html");
        assertEquals(OnMediaActivityNew.class.getName(), comments.getComponent().getClassName());
        assertEquals(9, comments.getIntExtra("type_fragment", 0));
        assertEquals("http://127.0.0.1/page.html", comments.getStringExtra("data"));

        // The web-app link uses the path "wepapp" as written; its decoded ref is expected in the
        // "id" extra and TYPE is expected to be 22.
        Intent webApp = open("mocha://wepapp?ref=http%3A%2F%2F127.0.0.1%2Fapp.html&title=App");
        assertEquals(22, webApp.getIntExtra("TYPE", 0));
        assertEquals("http://127.0.0.1/app.html", webApp.getStringExtra("id"));

        // The campaign's ref is expected to reach the contact picker unchanged, in
        // "deeplink_campaign", with action_type 36.
        Intent campaign = open("mocha://campaign?ref=gameIQ.iq-2026-12");
        assertEquals(ChooseContactActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(36, campaign.getIntExtra("action_type", 0));
        assertEquals("gameIQ.iq-2026-12", campaign.getStringExtra("deeplink_campaign"));
    }

    /** A guest who follows a feature's intro link (from another app) sees the back end's intro, not the login. */
    @Test
    public void theIntroLinkShowsAGuestTheFeaturesIntro() throws Exception {
        // The intro text comes from the back end, so the back end must be running before the home
        // is built.
        Jobs.backend();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mocha://intro?ref=94"));
        // The home is built directly rather than through open, because this link is expected to
        // show its content inside the home and start nothing.
        Activity home = Robolectric.buildActivity(HomeActivityV2.class, view).setup().get();

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Call any phone")));
        // A null next activity means the home started no screen at all, so the login screen was
        // never opened.
        assertNull("no login screen", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anUnknownHomeLinkOpensNothing() {
        assertNull(open("mocha://home/nowhere"));
    }
}
