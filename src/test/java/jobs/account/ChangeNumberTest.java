package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;
import backend.SignInArea;
import jobs.Jobs;

import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: a code for the new number and the XMPP login "changenumber" move the signed-in account to that number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeNumberTest {

    private static final String OLD = "0900700091";
    private static final String NEW = "0900700092";
    private ApplicationController app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = Jobs.app();
        backend = Jobs.backend();
        app.getChatClient().changeConfig();
        AfterLoginTest.clicksOpen();
        // signed in and connected by the account's token, as the chat service keeps it
        AfterLoginTest.signIn(OLD);
        app.getXmppManager().connectByToken(app, OLD, app.getAccountManager().getToken(), "", null);
        assertTrue(app.getXmppManager().isAuthenticated());
    }

    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /** Types a code on the code screen, which submits it by itself, and waits for the outcome. */
    private void typeCode(ChangeNumberActivity change, String code) throws Exception {
        ((EditText) change.findViewById(R.id.txt_pin_entry)).setText(code);
        assertTrue(app.getAccountManager().isProcessing());
        assertTrue(Jobs.idleUntil(() -> !app.getAccountManager().isProcessing()));
    }

    /**
     * Nothing in the app opens the screen: started by its intent. The intro, the new number typed and
     * confirmed, a wrong code (the account stays), then the new number's code; a tap on Continue
     * after the code went by itself makes no second account.
     */
    @Test
    public void theCodeOfTheNewNumberMovesTheAccountToIt() throws Exception {
        String token = backend.getAccounts().get(OLD).getString("token");
        ChangeNumberActivity change = Robolectric.buildActivity(ChangeNumberActivity.class,
                new Intent(app, ChangeNumberActivity.class)).setup().get();
        Jobs.tap(change.findViewById(R.id.btnContinue));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) change.findViewById(R.id.edit_phone_number)).setText(NEW);
        Jobs.tap(change.findViewById(R.id.btnContinue));
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive));
        assertTrue("the code screen", Jobs.idleUntil(() -> change.findViewById(R.id.txt_pin_entry) != null));

        typeCode(change, "000000");
        assertEquals(change.getString(R.string.e401_unauthorized), ShadowToast.getTextOfLatestToast());
        assertEquals(OLD, app.getAccountManager().getJidNumber());
        assertNotNull(backend.getAccounts().get(OLD));
        assertNull(backend.getAccounts().get(NEW));

        typeCode(change, backend.area(SignInArea.class).pendingCode(NEW));
        assertEquals(NEW, app.getAccountManager().getJidNumber());
        assertNull(backend.getAccounts().get(OLD));
        assertEquals("the account moved, with its token", token, backend.getAccounts().get(NEW).getString("token"));
        assertTrue("logged in as the new number", app.getXmppManager().isAuthenticated());

        Jobs.tap(change.findViewById(R.id.btnContinue));
        assertTrue("submitted again", app.getAccountManager().isProcessing());
        assertTrue(Jobs.idleUntil(() -> !app.getAccountManager().isProcessing()));
        assertEquals("the used code is refused", change.getString(R.string.e401_unauthorized), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.getAccounts().all().size());
        assertEquals(token, backend.getAccounts().get(NEW).getString("token"));
        assertTrue("home opens", Jobs.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(OLD, shadowOf(app).getNextStartedActivity().getStringExtra("change_number_from"));
    }
}
