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

/** Job 4: a code for the new number and the XMPP login "changenumber" move the account to that number. */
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
        AfterLoginTest.signIn(OLD);
    }

    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    /** The intro, the new number typed and confirmed, then the code screen with the given code. */
    private ChangeNumberActivity submit(String code) throws Exception {
        ChangeNumberActivity change = Robolectric.buildActivity(ChangeNumberActivity.class,
                new Intent(app, ChangeNumberActivity.class)).setup().get();
        change.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) change.findViewById(R.id.edit_phone_number)).setText(NEW);
        change.findViewById(R.id.btnContinue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive).performClick();
        assertTrue("the code screen", Jobs.idleUntil(() -> change.findViewById(R.id.txt_pin_entry) != null));
        ((EditText) change.findViewById(R.id.txt_pin_entry)).setText(code == null
                ? backend.area(SignInArea.class).pendingCode(NEW) : code);
        change.findViewById(R.id.btnContinue).performClick();
        return change;
    }

    @Test
    public void theCodeOfTheNewNumberMovesTheAccountToIt() throws Exception {
        ChangeNumberActivity change = submit(null);

        assertTrue(Jobs.idleUntil(() -> NEW.equals(app.getAccountManager().getJidNumber())));
        assertNotNull(backend.getAccounts().get(NEW));
        assertNull(backend.getAccounts().get(OLD));
        assertTrue("home opens", Jobs.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(OLD, shadowOf(app).getNextStartedActivity().getStringExtra("change_number_from"));
    }

    @Test
    public void aWrongCodeLeavesTheAccountWhereItWas() throws Exception {
        submit("000000");

        assertTrue(Jobs.idleUntil(() -> !app.getAccountManager().isProcessing()));
        assertEquals(OLD, app.getAccountManager().getJidNumber());
        assertNotNull(backend.getAccounts().get(OLD));
    }
}
