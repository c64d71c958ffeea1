package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.AccountArea;
import backend.BackendServer;
import jobs.Jobs;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.v5.login.InfoNameFragment;
import com.jalrolix.mocha35.R;

import jobs.login.SignInTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: what the login screen does once a new account is signed in (profile setup). */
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

    /** A new number signs in from the home's login prompt; the login's profile step takes its name (a blank one first). */
    @Test
    public void aNewAccountGivesItsNameAndGoesHome() throws Exception {
        LoginActivity login = SignInTest.loginFromHome();
        String msisdn = SignInTest.requestCode(login, "0901000201");
        SignInTest.enterCode(login, SignInTest.code(msisdn));
        assertTrue(Jobs.idleUntil(() -> shown(login) instanceof InfoNameFragment));
        android.view.View screen = shown(login).requireView();
        EditText name = ((TextInputLayout) screen.findViewById(R.id.tilUserName)).getEditText();

        // an empty name is refused on the spot
        name.setText("  ");
        Jobs.tap(screen.findViewById(R.id.btnContinue));
        assertEquals(login.getString(R.string.label_validate_name), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.getLog().contains("POST /ReengBackendBiz/api/set_user_info"));

        shadowOf(android.os.Looper.getMainLooper()).idle();
        name.setText("Lan Anh");
        Jobs.tap(screen.findViewById(R.id.btnContinue));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivityV2.class.getName(), next.getComponent().getClassName());
        JSONObject account = backend.getAccounts().get(msisdn);
        assertTrue(Jobs.idleUntil(() -> "Lan Anh".equals(account.optString("name"))));
        assertEquals("Lan Anh", app.getAccountManager().getUserInfo().getName());
        // the default birthday, which InfoNameFragment gives in seconds (the year 2000 starts, at UTC+7)
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(946659600000L)),
                account.optString("birthdayStr"));
    }

    /**
     * The profile editor from the home's avatar: the date picked in its date picker is the birthday
     * the back end keeps, and the editor opened again shows it; a second date replaces it.
     */
    @Test
    public void theProfileEditorSendsTheBirthdayPickedInItsPicker() throws Exception {
        com.jalrolix.mocha.database.model.UserInfo2 me = signIn("84901000202");
        me.setActive(true);
        me.setName("Lan Anh");
        HomeActivityV2 home = Jobs.home();
        JSONObject account = backend.getAccounts().get("84901000202");
        String shown = "";
        for (int[] date : new int[][]{{1990, 5, 17}, {1985, 11, 2}}) {
            Jobs.tap(home.findViewById(R.id.iv_profile_avatar));
            Activity editor = Jobs.next(home);
            TextView birthday = editor.findViewById(R.id.tv_date);
            assertEquals(shown, birthday.getText().toString());
            if (shown.isEmpty()) {
                // a slip: the picker is left without a pick, which keeps the date shown
                Jobs.tap(picker(editor).getButton(DialogInterface.BUTTON_NEGATIVE));
                assertEquals("", birthday.getText().toString());
            }
            AlertDialog picker = picker(editor);
            ((DatePicker) shadowOf(picker).getView()).updateDate(date[0], date[1] - 1, date[2]);
            Jobs.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            shown = String.format("%02d/%02d/%04d", date[2], date[1], date[0]);
            assertEquals(shown, birthday.getText().toString());
            Jobs.tap(editor.findViewById(R.id.btn_continue));
            String kept = shown;
            assertTrue(account.toString(), Jobs.idleUntil(() -> kept.equals(account.optString("birthdayStr"))));
        }
    }

    /** The editor's date picker, opened by a tap on its birthday row. */
    private static AlertDialog picker(Activity editor) {
        Jobs.tap(editor.findViewById(R.id.rl_date));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
