package jobs.money;

import android.content.Intent;

import com.jalrolix.mocha.module.saving.activity.SavingActivity;

import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 51: the saving screen shows the back end's statistics, and a period's history. */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

    @Before
    public void signedIn() throws Exception {
        Jobs.backend();
        Screens.signIn(Screens.ME);
    }

    @Test
    public void theSavingHomeShowsTheStatistics() throws Exception {
        // as ActivityNavigator.openSavingHome starts it
        SavingActivity activity = Screens.start(SavingActivity.class, new Intent().putExtra("TYPE", 19));
        Screens.shows(activity, "10.000đ");
    }

    @Test
    public void aPeriodShowsItsSavingHistory() throws Exception {
        // as ActivityNavigator.openSavingHistoryDetail starts it
        SavingActivity activity = Screens.start(SavingActivity.class, new Intent().putExtra("TITLE", "Last 7 days")
                .putExtra("START_DATE", "22/11/2026").putExtra("END_DATE", "28/11/2026").putExtra("TYPE", 21));
        Screens.shows(activity, "84904000009");
    }
}
