package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.helper.DeepLinkHandler;
import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.BackupActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;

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
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Jobs.app();
        AfterLoginTest.signedOut();
    }

    /** Android's answer to a VIEW intent of the link: the home screen, started with it; returns what it opens next. */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(HomeActivityV2.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        Activity home = Robolectric.buildActivity(HomeActivityV2.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aSurveyLinkTappedOnAScreenOpensItsPageInTheBrowser() throws Exception {
        Activity home = AppStart.start(null, null);
        DeepLinkHandler.getInstance().tryOpenLink((HomeActivityV2) home, "mocha://survey?ref=http%3A%2F%2F127.0.0.1%2Fsurvey.html");
        Intent view = shadowOf(home).getNextStartedActivity();

        Intent next = open(view.getDataString());

        assertEquals(WebViewNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/survey.html", next.getStringExtra("data"));
    }

    @Test
    public void theBackupLinkOpensTheBackupScreen() {
        assertEquals(BackupActivity.class.getName(), open("mocha35://backup").getComponent().getClassName());
    }

    @Test
    public void aTabThatTheHomeDoesNotShowOpensInItsOwnScreen() {
        Intent next = open("mocha://home/security");

        assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mocha://home/security", next.getStringExtra("id"));
    }

    @Test
    public void theIntroLinkAsksAGuestToLogIn() {
        assertEquals(LoginActivity.class.getName(), open("mocha://intro?ref=94").getComponent().getClassName());
    }

    @Test
    public void anUnknownHomeLinkOpensNothing() {
        assertNull(open("mocha://home/nowhere"));
    }
}
