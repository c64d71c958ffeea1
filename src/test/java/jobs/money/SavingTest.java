/*
 * Checks the saving screen with the carrier subscriber account, once opened from the home's
 * privilege cell, where it must show a statistic and then the history rows that the history button
 * loads, and once started directly with a period's extras.
 */
package jobs.money;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.start.AppStart;

import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 51: the saving screen shows the back end's statistics, and a period's history. */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

    /**
     * Called only for its effect before each test; the result is dropped.
     */
    @Before
    public void signedIn() throws Exception {
        Jobs.backend();
    }

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    @Test
    public void theHomesSavingCellShowsTheStatisticsAndTheirHistory() throws Exception {
        HomeActivityV2 home = Screens.home(Screens.SUBSCRIBER);
        Jobs.tapFeature(home, home.getString(R.string.privilege));
        Activity saving = Jobs.next(home);
        assertTrue(saving instanceof SavingActivity);
        // Jobs.next took the activity that the tap started; null here means the tap queued no
        // second one.
        assertNull(shadowOf(home).getNextStartedActivity());
        Screens.shows(saving, "Call out: 10.000đ");

        Screens.tap(saving.findViewById(android.R.id.content), R.id.tvHistory);
        Screens.shows(saving, "84904000009");
        // a slip: the day's row tapped folds its calls away; tapped again, they show again
        RecyclerView days = saving.findViewById(R.id.recycler);
        // The same date row is tapped twice: the first tap must hide the number's call and the
        // second must bring it back, so each tap toggles.
        Jobs.tap(Jobs.row(days, "28/11/2026").findViewById(R.id.tvDate));
        assertTrue(Jobs.idleUntil(() -> !AppStart.texts(saving).contains("84904000009")));
        Jobs.tap(Jobs.row(days, "28/11/2026").findViewById(R.id.tvDate));
        Screens.shows(saving, "84904000009");
    }

    @Test
    public void aPeriodShowsItsSavingHistory() throws Exception {
        // Only signs in, with no home; the intent below carries the four typed extras, with TYPE
        // as an int.
        Screens.signIn(Screens.SUBSCRIBER);
        // as ActivityNavigator.openSavingHistoryDetail starts it
        SavingActivity activity = Screens.start(SavingActivity.class, new Intent().putExtra("TITLE", "Last 7 days")
                .putExtra("START_DATE", "22/11/2026").putExtra("END_DATE", "28/11/2026").putExtra("TYPE", 21));
        Screens.shows(activity, "84904000009");
    }
}
