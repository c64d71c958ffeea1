package jobs.money;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 55: the quiz screen follows its game's live counters, pushed over XMPP as accounts come to watch. */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizCountersTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void aNewWatcherRaisesTheViewersShown() throws Exception {
        // a new match: no account is out of it from an earlier test in this process
        Jobs.backend().area(MoneyGamesArea.class).newIqMatch();
        ViettelIQActivity activity = LiveQuizTest.fromHome();
        Screens.shows(activity, "Thủ đô của Việt Nam là?");
        TextView viewers = activity.findViewById(R.id.tv_number_viewers);

        // a second account opens the same game and watches it
        friend = Jobs.xmppClient("84904000002");
        Jobs.send(friend, "<presence type=\"subscribe\" subtype=\"game\" gameid=\"iq-2026-12\"/>");
        assertTrue(viewers.getText().toString(), Jobs.idleUntil(() -> "1".equals(viewers.getText().toString())));
    }
}
