package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.callhistory.CallHistoryFragment;

import app.message.CallHistoryManager;
import app.model.call.SubscriptionInfo;

import backend.CallsSecurityArea;

import com.google.gson.Gson;
import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 36: the call-out account and the free-number subscription; a paid step ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallOutTest {

    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    /** A subscriber of the carrier, whose call-out the server allows: signed in, its home where sign-in ends. */
    private static HomeActivityV2 signInWithCallOut(String msisdn) throws Exception {
        Calls.signIn(msisdn).setName("Hoa");
        Jobs.backend();
        return Jobs.home();
    }

    @Test
    public void theCallOutAccountShowsTheBackEndsPackages() throws Exception {
        HomeActivityV2 home = signInWithCallOut("0987005001");
        assertNotNull("the home offers call-out", Jobs.tapFeature(home, home.getString(R.string.title_mocha_callout)));
        Activity screen = Jobs.next(home);
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "Call-out 30")));

        // top-up tapped by mistake: its sheet is closed and the packages stay
        Jobs.tap(screen.findViewById(R.id.tvTopUp));
        Dialog sheet = ShadowDialog.getLatestDialog();
        Jobs.tap(sheet.findViewById(R.id.tvw_close_charger_card));
        assertFalse(sheet.isShowing());
        assertTrue(SecurityCentreTest.shows(screen, "Call-out 30"));
        android.content.SharedPreferences prefs = Jobs.app().getPreferences();
        assertEquals("30 minutes", prefs.getString("PREF_TIME_CALLOUT_REMAIN", ""));
    }

    /** The keypad of the chat tab's calls page, opened and its keys tapped ('<' is its delete key). */
    private static View keypad(HomeActivityV2 home, String keys) throws Exception {
        View calls = jobs.groups.People.page(home, TabMobileFragment.PAGE_CALLS, CallHistoryFragment.class).requireView();
        Jobs.tap(calls.findViewById(R.id.call_history_open_keyboard));
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char key : keys.toCharArray()) {
            Jobs.tap(key == '<' ? SecurityCentreTest.find(pad, "\u232B") : pad.findViewWithTag(String.valueOf(key)));
        }
        return pad;
    }

    /**
     * Signed in as me with a phone-book friend not on the app, keys typed on the calls page's keypad,
     * then Call: the call goes out to the number, and hung up, the back end's call quality log tells
     * a call out (is_caller) to it.
     */
    private static void calledOutFromKeypad(String me, String keys, String number) throws Exception {
        Jobs.phoneBook("Cô Ba", "0987 005 007");
        HomeActivityV2 home = signInWithCallOut(me);
        Jobs.app().getContactBusiness().loadAllContacts();
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View pad = keypad(home, keys);
        Jobs.tap(SecurityCentreTest.find(pad, home.getString(R.string.call)));
        Activity call = Jobs.next(home);
        assertEquals(number, call.getIntent().getStringExtra("jidnumber"));
        assertEquals("a call out", View.VISIBLE, call.findViewById(R.id.call_out_header_layout).getVisibility());

        Jobs.tap(call.findViewById(R.id.call_end_image));
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);
        assertTrue(Jobs.idleUntil(() -> area.callLogs.stream().anyMatch(log -> log.contains("logger_call_quality")
                && log.contains("callee=" + number) && log.contains("is_caller=true"))));
    }

    /** A number typed on the keypad of the chat tab's calls page, of someone not on the app, is called out. */
    @Test
    public void aNumberTypedOnTheCallsPageIsCalledOut() throws Exception {
        // a wrong last digit, taken back
        calledOutFromKeypad("0987005006", "09870050078<", "0987005007");
    }

    /** A typed number that is neither in the phone book nor known to the app as a user is called out as well. */
    @Test
    public void aTypedNumberUnknownToTheAppIsCalledOut() throws Exception {
        calledOutFromKeypad("0987005008", "0987005009", "0987005009");
    }

    /** The subscription screen, on the data that the back end gave, with a number picked from the contacts. */
    private static Activity pickFreeNumber(String number) throws Exception {
        SubscriptionInfo info = new Gson().fromJson("{\"remain_time\":\"30 minutes\",\"free_phone_number\":[]}", SubscriptionInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallHistoryDetailActivity.class)
                .putExtra("FRAGMENT_HISTORY_TYPE", 0).putExtra("FRAGMENT_CALLOUT_DATA", info);
        Activity screen = Robolectric.buildActivity(CallHistoryDetailActivity.class, intent).setup().get();
        Jobs.tap(screen.findViewById(R.id.call_subscription_user_free_btn));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("contact_number", number));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Jobs.tap(SecurityCentreTest.find(confirm.getWindow().getDecorView(), screen.getString(R.string.non_ok)));
        return screen;
    }

    @Test
    public void theFirstFreeNumberIsKeptAndAChangeEndsUnpaid() throws Exception {
        signInWithCallOut("0987005002");
        CallsSecurityArea area = Jobs.backend().area(CallsSecurityArea.class);

        Activity screen = pickFreeNumber("0987005003");
        assertTrue(Jobs.idleUntil(() -> "0987005003".equals(area.freeNumbers.get("0987005002"))));
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(screen, "0987005003")));

        ShadowToast.reset();
        pickFreeNumber("0987005004");
        assertTrue(Jobs.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not paid"));
        assertEquals("0987005003", area.freeNumbers.get("0987005002"));
    }

    @Test
    public void withoutCallOutNoRequestIsSent() throws Exception {
        Calls.signIn("0987005005");
        Jobs.backend();
        String[] error = new String[1];
        CallHistoryManager.getInstance().getRemainCall(new CallHistoryManager.RemainCallCallback() {
            @Override
            public void onSuccess(SubscriptionInfo subscriptionInfo) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        });
        assertEquals(Jobs.app().getString(R.string.e601_error_but_undefined), error[0]);
        assertTrue(Jobs.backend().getLog().stream().noneMatch(line -> line.contains("call_subscription_get_remain")));
    }
}
