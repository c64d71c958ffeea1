package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.module.melrotor.activity.DataChallengeActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.util.concurrent.atomic.AtomicReference;

import melrotor.api.DataCallback;
import melrotor.api.MelroTorApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 54: the data challenge screen shows the commission the back end counts; an invitation is kept, and the same friend is not invited twice. */
@RunWith(RobolectricTestRunner.class)
public class DataChallengeTest {

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    @Test
    public void aFriendIsInvitedOnceAndNoCommissionComesUnpaid() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        HomeActivityV2 home = Screens.home(Screens.SUBSCRIBER);
        // the home's cell first asks whether to take part; the user backs out of it, then comes again and agrees
        Jobs.tapFeature(home, home.getString(R.string.data_challenge));
        ShadowDialog.getLatestDialog().cancel();
        assertNull(shadowOf(home).getNextStartedActivity());
        Jobs.tapFeature(home, home.getString(R.string.data_challenge));
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_button_ok);
        Activity activity = Jobs.next(home);
        assertTrue("the subscriber's challenge screen", activity instanceof DataChallengeActivity);
        Screens.shows(activity, activity.getString(R.string.total_commission_money, "0"));

        // the invite page's call, with the friend and package the user picked
        AtomicReference<String> reply = new AtomicReference<>();
        DataCallback<Integer> callback = new DataCallback<Integer>() {
            @Override
            public void onResult(String message, Integer code) {
                reply.set(code + " " + message);
            }

            @Override
            public void onError(String message) {
                reply.set("error " + message);
            }

            @Override
            public void onComplete() {
            }
        };
        int before = area.invitations().size();
        new MelroTorApi().invite("84967000001", "MI10", callback);
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertEquals("0 Đã gửi lời mời tới 84967000001", reply.get());
        assertEquals(before + 1, area.invitations().size());
        assertEquals("MI10", area.invitations().get(before).getString("dataPackage"));

        reply.set(null);
        new MelroTorApi().invite("84967000001", "MI10", callback);
        assertTrue(Jobs.idleUntil(() -> reply.get() != null));
        assertEquals("3 Bạn đã mời thuê bao này", reply.get());
        assertEquals(before + 1, area.invitations().size());
    }
}
