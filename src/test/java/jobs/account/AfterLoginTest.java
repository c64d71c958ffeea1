package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.start.AppStart;
import backend.AccountArea;
import backend.BackendServer;
import jobs.Jobs;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.v5.login.InfoNameFragment;
import com.jalrolix.mocha35.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: what the login screen does once the account is signed in (profile setup, restore). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterLoginTest {

    private ApplicationController app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        backend = Jobs.backend();
        clicksOpen();
        // the program's singletons hold the application of the process; Robolectric makes one per test
        java.lang.reflect.Field api = app.chat.room.UserInfoApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        signedOut();
    }

    /** An account as sign-in leaves it: made at the back end, kept and active in the program. */
    static com.jalrolix.mocha.database.model.UserInfo2 signIn(String msisdn) throws Exception {
        Jobs.signIn(msisdn);
        Jobs.app().getAccountManager().prepareAccount(Jobs.app(), msisdn, null);
        return Jobs.app().getAccountManager().getUserInfo();
    }

    /** No account kept, as on a fresh install (earlier tests of the process may have left one). */
    static void signedOut() throws Exception {
        Jobs.app().getAccountManager().clearAccountData();
    }

    /** ButterKnife's click guard is shared by the process; a click on a view that went away leaves it shut. */
    static void clicksOpen() throws Exception {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    private static Fragment shown(Activity activity) {
        return ((LoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void anAccountWithoutANameGivesItsNameAndGoesHome() throws Exception {
        signIn("84901000201");
        Activity login = AppStart.start(LoginActivity.class.getName(), null);
        assertTrue(Jobs.idleUntil(() -> shown(login) instanceof InfoNameFragment));
        android.view.View screen = shown(login).requireView();
        EditText name = ((TextInputLayout) screen.findViewById(R.id.tilUserName)).getEditText();

        // an empty name is refused on the spot
        name.setText("  ");
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(login.getString(R.string.label_validate_name), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.getLog().contains("POST /ReengBackendBiz/api/set_user_info"));

        shadowOf(android.os.Looper.getMainLooper()).idle();
        name.setText("Lan Anh");
        screen.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivityV2.class.getName(), next.getComponent().getClassName());
        JSONObject account = backend.getAccounts().get("84901000201");
        assertTrue(Jobs.idleUntil(() -> "Lan Anh".equals(account.optString("name"))));
        assertEquals("Lan Anh", app.getAccountManager().getUserInfo().getName());
    }

    @Test
    public void anAccountThatHasANameGoesStraightHome() throws Exception {
        signIn("84901000202").setName("");
        backend.getAccounts().get("84901000202").put("name", "Minh");
        Activity home = AppStart.start(LoginActivity.class.getName(), null);

        assertEquals(HomeActivityV2.class, home.getClass());
        assertTrue(backend.getLog().contains("GET /ReengBackendBiz/api/get_user_info"));
    }
}
