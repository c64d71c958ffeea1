package jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.message.CallHistoryManager;
import app.start.AppStart;

import com.jalrolix.mocha.activity.CallHistoryActivity;
import com.jalrolix.mocha.activity.CallHistoryDetailActivity;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 35: the call history, its detail and the call-out balance from the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallHistoryTest {

    @org.junit.After
    public void signOut() throws Exception {
        Calls.signOut();
    }

    @Test
    public void aFinishedCallIsListedAndDetailed() throws Exception {
        Calls.signIn("0987002001");
        CallHistoryManager history = CallHistoryManager.getInstance();
        history.initData();
        assertTrue(Jobs.idleUntil(history::isDataReady));
        // as the call screen leaves it when an outgoing call of 65 s ends (state 1: answered)
        history.insertCallHistory("0987002002", "0987002001", 1, 65, true, System.currentTimeMillis(), 0);
        assertTrue(Jobs.idleUntil(() -> !history.getCallHistories().isEmpty()));

        Activity list = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
        boolean listed = Jobs.idleUntil(() -> SecurityCentreTest.shows(list, "0987002002"));
        androidx.recyclerview.widget.RecyclerView rv = list.findViewById(com.jalrolix.mocha35.R.id.call_history_recycler);
        assertTrue(AppStart.texts(list) + " rv=" + rv + " n=" + (rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " " + history.getCallHistories(), listed);
        SecurityCentreTest.tapRow(list, "0987002002");

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CallHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CallHistoryDetailActivity.class, next).setup().get();
        assertTrue(Jobs.idleUntil(() -> SecurityCentreTest.shows(detail, "0987002002")));
        assertTrue(AppStart.texts(detail).toString(), Jobs.idleUntil(() -> SecurityCentreTest.shows(detail, "01:05")));
    }

    @Test
    public void theCallOutBalanceComesFromTheBackEnd() throws Exception {
        Calls.signIn("0987002003");
        Jobs.backend();
        Jobs.app().getSharedPreferences(com.jalrolix.mocha.app.ApplicationController.PREF_NAME, 0).edit()
                .putInt("PREF_CALLOUT_STATE", 1).commit();

        CallHistoryManager.getInstance().requestCallOutBalance();

        android.content.SharedPreferences prefs = Jobs.app().getPreferences();
        assertTrue(Jobs.idleUntil(() -> "30 minutes".equals(prefs.getString("PREF_TIME_CALLOUT_REMAIN", ""))));
    }
}
