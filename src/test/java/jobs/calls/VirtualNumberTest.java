package jobs.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import app.dialog.BaseDialog;
import app.start.AppStart;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 37: virtual numbers: suggestions, search, buying with a code (ends unpaid). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualNumberTest {

    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    /** The number screen, as ActivityNavigator opens the AVNO screen with data 2. */
    private static Activity numbers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AVNOActivity.class).putExtra("data", 2);
        return Robolectric.buildActivity(AVNOActivity.class, intent).setup().get();
    }

    private static void search(Activity screen, String key) {
        screen.findViewById(R.id.img_search).performClick();
        ((EditText) screen.findViewById(R.id.ab_search_view)).setText(key);
        screen.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void suggestionsAndASearchComeFromTheBackEnd() throws Exception {
        Calls.signIn("0987004001");
        Jobs.backend();
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868000111")));

        search(screen, "555");

        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868555999")
                && !SecurityCentreTest.shows(screen, "0868000111")));
    }

    @Test
    public void aSearchWithoutMatchSaysSo() throws Exception {
        Calls.signIn("0987004002");
        Jobs.backend();
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868000111")));

        search(screen, "4444");

        String none = String.format(screen.getString(R.string.avno_search_no_result), "4444");
        assertTrue(AppStart.texts(screen).toString(), Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, none)));
        assertFalse(SecurityCentreTest.shows(screen, "0868000111"));
    }

    @Test
    public void buyingANumberWithTheTextedCodeEndsUnpaid() throws Exception {
        UserInfo2 user = Calls.signIn("0987004003");
        user.updateFromJson(new JSONObject().put("ic_number", "012345678").put("ic_date", "01/01/2020"));
        Jobs.app().getAccountManager().saveUserInfo(user);
        Jobs.backend();
        Activity screen = numbers();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0868123456")));

        SecurityCentreTest.tapRow(screen, "0868123456");
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
        ((BaseDialog) ShadowDialog.getLatestDialog()).onSubmit("123456");

        backend.BackendServer server = Jobs.backend();
        assertTrue(Jobs.idleUntil(() -> server.getLog().contains("POST /ReengBackendBiz/avno/buyVirtualNumberByOTPCode")));
        assertTrue(Jobs.idleUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return !(shown instanceof BaseDialog) && shown != null && shown.isShowing();
        }));
        assertFalse(Jobs.app().getAccountManager().hasAvnoNumber());
    }
}
