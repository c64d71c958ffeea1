package jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.start.AppStart;
import backend.BackendServer;
import backend.SignInArea;

import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: sign-in with a number and the code the SMS brings, on LoginActivity as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ApplicationController app;
    private BackendServer backend;
    private SignInArea signIn;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        backend = Jobs.backend();
        signIn = backend.area(SignInArea.class);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE);
        AppStart.installProviders(app);
        // HomeActivityV2.onTabSelected opens it with a plain intent
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /** Types the number on the first step and asks for a code; returns the number as the server got it. */
    private String requestCode(String typed) throws Exception {
        EditText number = login.findViewById(R.id.edit_phone_number);
        number.setText(typed);
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the code step opens", Jobs.idleUntil(() -> login.findViewById(R.id.txt_pin_entry) != null));
        String msisdn = ((android.widget.TextView) login.findViewById(R.id.tvNumber)).getText().toString();
        assertNotNull("the server issued a code for " + msisdn, signIn.pendingCode(msisdn));
        return msisdn;
    }

    private void enterCode(String code) {
        ((EditText) login.findViewById(R.id.txt_pin_entry)).setText(code);
    }

    @Test
    public void theTextedCodeLogsInAndLandsOnHome() throws Exception {
        // a number whose profile the server has: the profile step is skipped (job 2 covers it)
        backend.getAccounts().create("0901000101").put("name", "An");
        String msisdn = requestCode("0901000101");
        enterCode(signIn.pendingCode(msisdn));

        assertTrue("the home screen opens", Jobs.idleUntil(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && HomeActivityV2.class.getName().equals(next.getComponent().getClassName());
        }));
        assertTrue("logged in to the XMPP server", app.getXmppManager().isAuthenticated());
        assertEquals("the token that sign-in handed out", backend.getAccounts().get(msisdn).getString("token"),
                app.getAccountManager().getToken());
        assertTrue(app.getAccountManager().isValidAccount());
        assertNull("the code is used up", signIn.pendingCode(msisdn));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String msisdn = requestCode("0901000102");
        String issued = signIn.pendingCode(msisdn);
        String wrong = issued.equals("123456") ? "654321" : "123456";
        enterCode(wrong);

        assertTrue("the refusal shows", Jobs.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(login.getString(R.string.e601_error_but_undefined), ShadowToast.getTextOfLatestToast());
        assertEquals("the code field is cleared", "", ((EditText) login.findViewById(R.id.txt_pin_entry)).getText().toString());
        assertNull("no screen opens", shadowOf(login).peekNextStartedActivity());
        assertFalse(app.getXmppManager().isAuthenticated());
        assertNull("no account was made", backend.getAccounts().get(msisdn));
        assertEquals("the issued code still stands", issued, signIn.pendingCode(msisdn));
        assertNotEquals(issued, wrong);
    }
}
