package jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.contacts.HomeTabManager;
import app.start.AppStart;
import backend.AccountArea;
import backend.BackendServer;
import backend.SignInArea;

import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.util.Map;

import jobs.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 1: sign-in with a number and the code the SMS brings, from the login prompt of the home a fresh install lands on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    private ApplicationController app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        backend = Jobs.backend();
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        app.getAccountManager().clearAccountData();
    }

    /**
     * The login screen as a new user reaches it: the start lands on the home, whose chats page asks
     * to log in; the user has granted the permissions the app asks for.
     */
    public static LoginActivity loginFromHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        Activity home = AppStart.start(null, null);
        Jobs.tapTab(home, R.string.tab_mobile);
        View prompt = home.findViewById(R.id.btnLogin);
        assertTrue("the chats page asks to log in", prompt != null && prompt.isShown());
        Jobs.tap(prompt);
        return (LoginActivity) Jobs.next(home);
    }

    /** Types the number on the first step and asks for a code; returns the number as the server got it. */
    public static String requestCode(LoginActivity login, String typed) throws Exception {
        EditText number = login.findViewById(R.id.edit_phone_number);
        number.setText(typed);
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the code step opens", Jobs.idleUntil(() -> login.findViewById(R.id.txt_pin_entry) != null));
        String msisdn = ((TextView) login.findViewById(R.id.tvNumber)).getText().toString();
        assertNotNull("the server issued a code for " + msisdn, code(msisdn));
        return msisdn;
    }

    /** The code the SMS brought to that number (what the back end issued and has not seen used). */
    public static String code(String msisdn) throws Exception {
        return Jobs.backend().area(SignInArea.class).pendingCode(msisdn);
    }

    public static void enterCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.txt_pin_entry)).setText(code);
    }

    /** A wrong code first: refused, then the right one still logs in (the wrong login is not kept for the next). */
    public static void wrongCodeThenRight(LoginActivity login, String msisdn) throws Exception {
        String issued = code(msisdn);
        enterCode(login, issued.equals("123456") ? "654321" : "123456");
        assertTrue("the refusal shows", Jobs.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("the server's refusal (401) is told", login.getString(R.string.e401_unauthorized), ShadowToast.getTextOfLatestToast());
        assertEquals("the code field is cleared", "", ((EditText) login.findViewById(R.id.txt_pin_entry)).getText().toString());
        assertNull("no screen opens", shadowOf(login).peekNextStartedActivity());
        app.xmpp.XmppManager xmpp = Jobs.app().getXmppManager();
        assertFalse(xmpp.isAuthenticated());
        assertEquals("the issued code still stands", issued, code(msisdn));

        enterCode(login, issued);
        assertTrue("logged in to the XMPP server", Jobs.idleUntil(xmpp::isAuthenticated));
    }

    @Test
    public void aWrongCodeThenTheTextedOneLogsInAndLandsOnHome() throws Exception {
        // a number whose profile the server has: the profile step is skipped (job 2 covers it)
        backend.getAccounts().create("0901000101").put("name", "An");
        LoginActivity login = loginFromHome();
        // the country list: the second country picked by a slip, then the user's own, the first
        for (int row : new int[] {1, 0}) {
            Jobs.tap(login.findViewById(R.id.spCountryCode));
            android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            list.setSelection(0); // scrolled to its top, as a finger scrolls it
            Jobs.frames(login);
            String country = ((TextView) list.getChildAt(row).findViewById(R.id.spinner_content)).getText().toString();
            Jobs.tap(list.getChildAt(row));
            assertTrue(country + " shows", Jobs.idleUntil(() -> AppStart.texts(login).contains(country)));
        }
        String msisdn = requestCode(login, "0901000101");
        wrongCodeThenRight(login, msisdn);

        assertTrue("the home screen opens", Jobs.idleUntil(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && HomeActivityV2.class.getName().equals(next.getComponent().getClassName());
        }));
        assertTrue("the profile was asked for", backend.getLog().contains("GET /ReengBackendBiz/api/get_user_info"));
        assertEquals("the token that sign-in handed out", backend.getAccounts().get(msisdn).getString("token"),
                app.getAccountManager().getToken());
        assertTrue(app.getAccountManager().isValidAccount());
        assertNull("the code is used up", code(msisdn));
        // job 70: the device registers after the login, with the phone's IMEI
        AccountArea area = backend.area(AccountArea.class);
        assertTrue("the device reached the back end", Jobs.idleUntil(() -> !area.devices.isEmpty()));
        Map<String, String> device = area.devices.get(0);
        assertEquals(AppStart.IMEI, device.get("imei"));
        assertEquals(msisdn, device.get("distributionChannel"));
    }
}
