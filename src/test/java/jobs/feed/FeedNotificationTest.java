package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.FeedMediaArea;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.firebase.MochaFirebaseMessagingService;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import app.start.AppStart;
import jobs.Jobs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 40: a friend's comment on my post and her like (which the server words no line for) in my
 * feed notifications under her phone-book name, opened from the home's bell, and the comment's
 * push (code 205) opening the post, for an account that has given no name; the post shared by its
 * own share button there.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedNotificationTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commentOnMyPostIsListedAndItsPushOpensThePost() throws Exception {
        Jobs.signIn("0900000031").setActive(true);
        FeedModelOnMedia post = new FeedModelOnMedia();
        post.setFeedContent(new com.jalrolix.mocha.database.model.onmedia.FeedContent());
        post.getFeedContent().setUrl("mocha://feed/lan-2");
        String[] reply = new String[1];
        new OnMediaApi(Jobs.app()).postActionLog("mocha://feed/lan-2", "", post.getFeedContent(),
                FeedModelOnMedia.ActionLogApp.COMMENT, "Looks tasty", "ZmVlZC0y", "", null, r -> reply[0] = r, null);
        assertTrue(Jobs.idleUntil(() -> reply[0] != null));
        reply[0] = null;
        new OnMediaApi(Jobs.app()).postActionLog("mocha://feed/lan-2", "", post.getFeedContent(),
                FeedModelOnMedia.ActionLogApp.LIKE, "", "ZmVlZC0y", "", null, r -> reply[0] = r, null);
        assertTrue(Jobs.idleUntil(() -> reply[0] != null));

        // the post's owner, whose account has no name
        Jobs.signIn("0900000002").setActive(true);
        Jobs.phoneBook("Minh", "0900000031");
        Jobs.app().getContactBusiness().loadAllContacts();
        Activity home = AppStart.start(HomeActivityV2.class.getName(), null);
        // the home's badge counts the comment and the like before the bell opens the list, once
        var invites = Jobs.app().getInviteManager();
        assertTrue(Jobs.idleUntil(() -> invites.getUnreadCount() == 2));
        Jobs.tap(home.findViewById(R.id.iv_notify));
        Activity notifications = Jobs.next(home);
        assertTrue(AppStart.texts(notifications) + " " + Jobs.backend().getLog(),
                Jobs.idleUntil(() -> AppStart.texts(notifications).contains("Minh commented on your status")));
        assertTrue(AppStart.texts(notifications).contains("Minh liked your status"));
        assertNull(Jobs.next(home));
        // the comment's row opens the post with the counts that the back end holds
        Jobs.tap(Jobs.row(notifications.findViewById(R.id.recycler_view_notify_om), "Minh commented on your status"));
        Activity fromBell = Jobs.next(notifications);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(fromBell).contains("New recipe: green tea cake")));
        assertEquals("1", ((TextView) fromBell.findViewById(R.id.tvw_number_like)).getText().toString());
        assertEquals("1", ((TextView) fromBell.findViewById(R.id.tvw_number_comment)).getText().toString());

        // Minh comments again, and the server pushes it with my unread count, which the home also asks for
        java.net.HttpURLConnection comment = (java.net.HttpURLConnection) new java.net.URL(Jobs.backend().getBaseUrl()
                + "/onMediaBackendBiz/onmedia/actionApp/v6").openConnection();
        comment.setDoOutput(true);
        comment.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        comment.getOutputStream().write("msisdn=0900000031&url=mocha://feed/lan-2&action_type=COMMENT&status=Looks+tasty&security=x"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, comment.getResponseCode());
        JSONObject push = new JSONObject().put("code", "205").put("receiver", "0900000002").put("msisdn", "0900000031")
                .put("feed_id", "ZmVlZC0y").put("action", "COMMENT").put("unread", 1).put("content", "Looks tasty");
        MochaFirebaseMessagingService service = Robolectric.setupService(MochaFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm").addData("content", push.toString()).build());
        NotificationManager manager = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Jobs.idleUntil(() -> feedNotification(manager) != null));
        assertEquals(1, Jobs.app().getInviteManager().getUnreadCount());

        // my own post, under my number where my name would be
        Activity preview = AppStart.launch(feedNotification(manager));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(preview).contains("New recipe: green tea cake")));
        assertTrue(AppStart.texts(preview).toString(), AppStart.texts(preview).contains("0900000002"));

        // shared by its own share button (job 38)
        Jobs.tap(preview.findViewById(R.id.layout_share));
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        assertTrue(Jobs.idleUntil(() -> area.getFeeds().get(0).toString().contains("\"SHARE\"")));
        assertEquals("0900000002", area.getFeeds().get(0).getJSONObject("user_info").getString("msisdn"));
    }

    /** What the shown feed notification opens, or null while there is none. */
    private static Intent feedNotification(NotificationManager manager) {
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent open = shown.contentIntent == null ? null : shadowOf(shown.contentIntent).getSavedIntent();
            if (open != null && open.getComponent() != null
                    && OnMediaActivityNew.class.getName().equals(open.getComponent().getClassName())) {
                return open;
            }
        }
        return null;
    }
}
