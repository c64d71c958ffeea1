package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 57: a friend's SOS for the lucky wheel, in the chat; its button tapped gives the friend the
 * turn asked for, at the back end. (A file of its own: the wheel's manager keeps the application of
 * the test that first used it, and chatFromHome, unlike Jobs.home, does not renew it.)
 */
@RunWith(RobolectricTestRunner.class)
public class SosHelpTest {

    private XMPPConnection friend;

    @After
    public void tearDown() throws Exception {
        Jobs.disconnect(friend);
    }

    @Test
    public void theSosButtonOfAFriendsMessageGivesTheFriendATurn() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        Jobs.connect("0904000061");
        friend = Jobs.xmppClient("0904000062");
        // the friend's wheel asks the back end for my help
        HttpURLConnection ask = (HttpURLConnection) new URL(Jobs.backend().getBaseUrl()
                + "/ReengBackendBiz/api/lucky_wheel_sos_send?msisdn=0904000062&otherMsisdns=%5B%220904000061%22%5D").openConnection();
        ask.setRequestMethod("POST");
        assertEquals(200, ask.getResponseCode());
        int turns = area.turns("0904000062");
        ChatActivity chat = Jobs.chatFromHome(friend, "<content_type>luckywheel_help</content_type><body>Cho mình xin một lượt quay</body>");
        assertTrue("the chat shows the SOS", Jobs.idleUntil(() -> sos(chat) != null));
        assertEquals(chat.getString(R.string.lucky_wheel_sos), sos(chat).getText().toString());
        Jobs.tap(sos(chat));
        assertTrue("the back end got the help", Jobs.idleUntil(() -> area.sosAsked("0904000062").isEmpty()));
        assertEquals("the friend has the turn", turns + 1, area.turns("0904000062"));
        assertTrue("the help is given once", Jobs.idleUntil(() -> sos(chat) == null));
    }

    /** The SOS button that a message row of the chat shows, if any. */
    private static TextView sos(ChatActivity chat) {
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View button = rows.getChildAt(i).findViewById(R.id.btn_deep_link_right);
            if (button != null && button.isShown()) return (TextView) button;
        }
        return null;
    }
}
