package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.FeedMediaArea;

import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import app.start.AppStart;
import jobs.Jobs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 38: another user's timeline from the back end, a post of it liked, commented and shared, its comments listed. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void friendsPostIsShownLikedCommentedAndShared() throws Exception {
        Jobs.signIn("0900000001").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        List<FeedModelOnMedia> timeline = new ArrayList<>();
        new OnMediaApi(Jobs.app()).getUserTimeline("0900000002", "", model -> timeline.addAll(model.getData()), null);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(() -> !timeline.isEmpty()));
        FeedModelOnMedia post = timeline.get(0);
        assertEquals("Morning run by the lake", post.getFeedContent().getContentStatus());

        Intent intent = new Intent(Jobs.app(), OnMediaActivityNew.class)
                .putExtra("type_fragment", 9).putExtra("show_preview", true).putExtra("row_id", post.getBase64RowId());
        Activity screen = Robolectric.buildActivity(OnMediaActivityNew.class, intent).setup().get();
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(screen).contains("Morning run by the lake")));

        screen.findViewById(R.id.img_like_content_ab).performClick();
        ((EditText) screen.findViewById(R.id.person_chat_detail_input_text)).setText("Nice route!");
        screen.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        // the post's own share button
        View share = screen.findViewById(R.id.layout_share);
        assertTrue(share.isShown());
        share.performClick();

        // likes go out together a few seconds after the last tap
        assertTrue(Jobs.idleUntil(() -> area.getFeeds().get(0).toString().contains("\"SHARE\"")));
        assertTrue(Jobs.idleUntil(() -> area.getNotifies("0900000002").toString().contains("\"LIKE\"")));
        List<FeedModelOnMedia> seen = new ArrayList<>();
        new OnMediaApi(Jobs.app()).getFeedComments(post.getBase64RowId(), model -> seen.addAll(model.getData()), null);
        assertTrue(Jobs.idleUntil(() -> seen.size() == 2));
        assertEquals(1, seen.get(0).getIsLike());
        assertEquals(3, seen.get(0).getFeedContent().getCountLike());
        assertEquals("Nice route!", seen.get(1).getUserStatus());
        assertEquals("0900000001", area.getFeeds().get(0).getJSONObject("user_info").getString("msisdn"));

        // the post opened again lists its comments from the back end
        Activity again = Robolectric.buildActivity(OnMediaActivityNew.class, intent).setup().get();
        RecyclerView comments = again.findViewById(R.id.list_comment_onmedia);
        assertTrue(Jobs.idleUntil(() -> {
            comments.scrollToPosition(1);
            return AppStart.texts(again).contains("Nice route!");
        }));

        // a reply to that comment, and the comment's replies listed from the back end when opened again
        comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvw_reply).performClick();
        View reply = replyScreen(again).getView();
        ((EditText) reply.findViewById(R.id.person_chat_detail_input_text)).setText("Thanks!");
        reply.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        assertTrue(Jobs.idleUntil(() -> area.getComments(post.getFeedContent().getUrl()).toString().contains("Thanks!")));
        again.onBackPressed();
        FragmentManager fragments = ((FragmentActivity) again).getSupportFragmentManager();
        assertTrue(Jobs.idleUntil(() -> fragments.getFragments().size() == 1));
        comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvw_reply).performClick();
        View second = replyScreen(again).getView();
        RecyclerView replies = second.findViewById(R.id.list_comment_onmedia);
        // the comment, its reply from the back end, and the list's footer
        assertTrue(Jobs.idleUntil(() -> replies.getAdapter().getItemCount() == 3 && AppStart.texts(again).contains("Thanks!")));
        // a blank reply is not sent
        ((EditText) second.findViewById(R.id.person_chat_detail_input_text)).setText("   ");
        second.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        assertEquals(3, replies.getAdapter().getItemCount());
    }

    /** The reply screen that a comment's reply button opens over the post. */
    private static Fragment replyScreen(Activity screen) throws InterruptedException {
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        assertTrue(Jobs.idleUntil(() -> fragments.getFragments().size() > 1));
        return fragments.getFragments().get(fragments.getFragments().size() - 1);
    }
}
