/*
 * Checks how the account-sharing screen answers another app's request. With an account signed in,
 * the screen asks for consent and returns the account as JSON. With none, it opens login. Given an
 * unknown action, it forwards to home. Every request for the share action goes through ask, which
 * first resolves the intent against the manifest, so a missing intent filter fails before any
 * screen is built. setUp prepares providers and the application before each test, and signOut
 * clears the account afterwards so no test inherits one.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.start.AppStart;
import jobs.Jobs;

import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.ShareAccountInfoActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: another app asks for the signed-in account with action SHARE_ACCOUNT. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAccountTest {

    @Before
    public void setUp() throws Exception {
        // Providers are installed on this test's application first, then Jobs.app() is called, so
        // both are in place before any screen is built.
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Jobs.app();
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /** The screen Android picks for the other app's intent, as the manifest routes it. */
    private static Activity ask(String action) {
        // setPackage limits resolution to this program's own activities, and app_id and app_name
        // describe the asking app as the screen receives it.
        Intent intent = new Intent(action).setType("text/plain")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("app_id", "com.other.app").putExtra("app_name", "Other");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // resolveActivity returns null when no activity declares a filter for this action with
        // type text/plain, so the test fails here naming the action.
        assertNotNull("a screen takes " + action, info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The resolved component only goes onto the intent; the screen is always built as
        // ShareAccountInfoActivity. Idling the main looper after setup() runs posted work, so
        // texts and started activities exist before the assertions.
        Activity activity = Robolectric.buildActivity(ShareAccountInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSignedInAccountIsReturnedToTheAskingApp() throws Exception {
        AfterLoginTest.signIn("84901000601").setName("Thu Ha");
        Activity share = ask("com.jalrolix.mocha.SHARE_ACCOUNT");
        // Only the ending of the consent sentence is matched, so whatever name stands in front of
        // it does not matter.
        assertTrue(AppStart.texts(share).stream().anyMatch(t -> t.endsWith(" wants to use your account: your number, name and picture.")));

        Jobs.tap(share.findViewById(R.id.btn_accept));

        // Accept must set RESULT_OK and put the account as a JSON string under "reeng_account",
        // whose msisdn and name echo the sign-in above.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        JSONObject account = new JSONObject(shadowOf(share).getResultIntent().getStringExtra("reeng_account"));
        assertEquals("84901000601", account.getString("msisdn"));
        assertEquals("Thu Ha", account.getString("name"));
    }

    @Test
    public void withNoAccountTheLoginScreenOpens() throws Exception {
        // Signing out here makes sure no account is stored, even if this test runs first.
        AfterLoginTest.signedOut();
        Activity share = ask("com.jalrolix.mocha.SHARE_ACCOUNT");

        // Without an account, login starts as soon as the screen is set up, before any tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptWithNoAccountSendsTheAskingAppNoAccount() throws Exception {
        AfterLoginTest.signedOut();
        Activity share = ask("com.jalrolix.mocha.SHARE_ACCOUNT");
        // This takes the first login start off the queue, so the assertion after accept sees a
        // second, separate start.
        shadowOf(share).getNextStartedActivity();

        Jobs.tap(share.findViewById(R.id.btn_accept));

        // Only a result other than RESULT_OK is required, not a particular code.
        assertTrue("no account is returned", shadowOf(share).getResultCode() != Activity.RESULT_OK);
        assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherActionGoesToTheHomeScreen() throws Exception {
        // The screen is built directly without resolving, since no filter takes this action, and
        // the intent carries no app_id or app_name.
        Intent intent = new Intent("com.other.ACTION").setType("text/plain");
        Activity share = Robolectric.buildActivity(ShareAccountInfoActivity.class, intent).setup().get();

        assertEquals(HomeActivityV2.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
