/*
 * Exercises the stored call history through CallHistoryManager and the screens that show it, plus
 * the call-out balance request against the test back end. Each test signs in through Calls.signIn,
 * which drops the manager singletons, so the history is read from the store anew. Background work
 * is awaited with Jobs.idleUntil, and each wait is asserted true so a timeout fails the test. The
 * @After step deletes stored accounts.
 */
package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.CallHistoryFragment;
import app.database.AppDatabase;
import app.message.CallHistoryManager;
import app.start.AppStart;

import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 35: the call history, its detail and the call-out balance from the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallHistoryTest {

    @org.junit.After
    public void signOut() throws Exception {
        // Stored accounts outlive the test's application, so removing them keeps the next test
        // from starting signed in.
        Calls.signOut();
    }

    @Test
    public void aFinishedCallIsListedAndDetailed() throws Exception {
        Calls.signIn("0987002001").setName("Hoa");
        CallHistoryManager history = CallHistoryManager.getInstance();
        // The insert waits until isDataReady reports that initData has finished loading.
        history.initData();
        assertTrue(Jobs.idleUntil(history::isDataReady));
        // as the call screen leaves it when an outgoing call of 65 s ends (state 1: answered)
        history.insertCallHistory("0987002002", "0987002001", 1, 65, true, System.currentTimeMillis(), 0);
        assertTrue(Jobs.idleUntil(() -> !history.getCallHistories().isEmpty()));

        // the home's chat tab, its calls page
        HomeActivityV2 home = Jobs.home();
        // This opens the calls page of the home's TabMobileFragment with CallHistoryFragment in
        // it, where the inserted friend's row must appear.
        jobs.groups.People.page(home, TabMobileFragment.PAGE_CALLS, CallHistoryFragment.class);
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(home, "0987002002")));
        SecurityCentreTest.tapRow(home, "0987002002");

        // Tapping the row starts the detail screen, and Jobs.next hands back the activity it
        // started.
        Activity detail = Jobs.next(home);
        assertEquals(CallHistoryDetailActivity.class, detail.getClass());
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(detail, "0987002002")));
        // The 65 s call must show as 01:05, that is 1 minute and 5 seconds; on failure, the
        // message lists every text the detail screen shows.
        assertTrue(AppStart.texts(detail).toString(), Jobs.idleUntil(() -> SecurityCentreTest.shows(detail, "01:05")));
    }

    /** Started anew, the program joins a call to the entry of the friend called last, not to the first entry stored. */
    @Test
    public void aCallAfterARestartJoinsTheLatestEntry() throws Exception {
        Calls.signIn("0987002004");
        CallHistoryManager.getInstance().clearAllHistory();
        SQLiteDatabase db = AppDatabase.getReadableDb();
        // The row count is taken after clearing as a baseline, so the waits below count only the
        // rows this test adds, whatever the table held.
        long details = DatabaseUtils.queryNumEntries(db, "call_history_detail");
        long now = System.currentTimeMillis();
        CallHistoryManager.getInstance().insertCallHistory("0987002005", "0987002004", 1, 30, true, now, 0);
        CallHistoryManager.getInstance().insertCallHistory("0987002006", "0987002004", 1, 30, true, now, 0);
        // Both calls use the same time, now; the wait ensures both detail rows are written before
        // the restart.
        assertTrue(Jobs.idleUntil(() -> DatabaseUtils.queryNumEntries(db, "call_history_detail") == details + 2));

        Calls.signIn("0987002004");   // a new start: the history is read from the store again
        CallHistoryManager history = CallHistoryManager.getInstance();
        // This third call goes to 0987002006 again, lasting 40 s, after the history was reloaded
        // from the store.
        history.insertCallHistory("0987002006", "0987002004", 1, 40, true, now, 0);
        assertTrue(Jobs.idleUntil(() -> DatabaseUtils.queryNumEntries(db, "call_history_detail") == details + 3));
        history.initData();
        assertTrue(Jobs.idleUntil(history::isDataReady));
        // Two entries, one per friend: the third call joined 0987002006's entry, which now counts
        // 2 and comes first, instead of forming a third entry or joining 0987002005's.
        assertEquals(2, history.getCallHistories().size());
        assertEquals("0987002006", history.getCallHistories().get(0).getFriend());
        assertEquals(2, history.getCallHistories().get(0).getCount());
    }

    @Test
    public void theCallOutBalanceComesFromTheBackEnd() throws Exception {
        Calls.signIn("0987002003");
        Jobs.backend();
        // Call-out state 1 is written to the preferences named PREF_NAME; in CallOutTest,
        // withoutCallOutNoRequestIsSent shows that without call-out getRemainCall sends nothing.
        Jobs.app().getSharedPreferences(com.jalrolix.mocha.app.ApplicationController.PREF_NAME, 0).edit()
                .putInt("PREF_CALLOUT_STATE", 1).commit();

        CallHistoryManager.getInstance().requestCallOutBalance();

        android.content.SharedPreferences prefs = Jobs.app().getPreferences();
        // "30 minutes" is the remaining time the test back end answers with; the wait ends once
        // the request's reply has been saved.
        assertTrue(Jobs.idleUntil(() -> "30 minutes".equals(prefs.getString("PREF_TIME_CALLOUT_REMAIN", ""))));
    }
}
