package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callhistory.CallHistoryFragment;
import backend.FeedMediaArea;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import app.start.AppStart;
import jobs.Jobs;
import jobs.groups.People;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 38: a friend's timeline from the back end on her profile (the home's calls page, a new call,
 * her avatar), her photo and text posts shown, a post of it liked and commented, its comments
 * listed and replied to.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TimelineTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void friendsPostOnHerProfileIsLikedCommentedAndRepliedTo() throws Exception {
        ApplicationController app = Jobs.app();
        Jobs.signIn("0900000001").setActive(true);
        app.getAccountManager().prepareAccount(app, "0900000001", "VN");
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        // the post's owner is in the phone book
        Jobs.phoneBook("Lan", "0900000002");
        app.getContactBusiness().loadAllContacts();
        Activity home = AppStart.start(null, null);

        // her profile, from the calls page's new call, shows her timeline; a post's comments open it
        Jobs.tap(People.page(home, TabMobileFragment.PAGE_CALLS, CallHistoryFragment.class).requireView()
                .findViewById(R.id.rlNoThreadRoot));
        Activity newCall = Jobs.next(home);
        RecyclerView contacts = ((AppCompatActivity) newCall).getSupportFragmentManager().getFragments().get(0)
                .requireView().findViewById(R.id.fragment_choose_number_listview);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(contacts, "Lan") != null));
        Jobs.tap(Jobs.row(contacts, "Lan").findViewById(R.id.item_contact_view_avatar_frame));
        Activity profile = Jobs.next(newCall);
        RecyclerView timeline = profile.findViewById(R.id.recycler_view);
        assertTrue(Jobs.backend().getLog().toString(), Jobs.idleUntil(() -> Jobs.row(timeline, "Morning run by the lake") != null));
        // her text post shows its text under her name
        assertTrue(Jobs.idleUntil(() -> Jobs.row(timeline, "New recipe: green tea cake") != null));
        assertEquals("Lan", ((TextView) Jobs.row(timeline, "New recipe: green tea cake")
                .findViewById(R.id.tvw_onmedia_user)).getText().toString());
        // her photo post liked by a slip with its like bar scrolled to the top, where a bar shows on scrolling, then
        // unliked: liked, its heart looks unlike the heart not liked
        View like = Jobs.row(timeline, "Morning run by the lake").findViewById(R.id.layout_like);
        int[] at = new int[2], top = new int[2];
        like.getLocationInWindow(at);
        profile.findViewById(R.id.nScrollView).getLocationInWindow(top);
        profile.findViewById(R.id.nScrollView).scrollBy(0, at[1] - top[1]);
        int notLiked = centre(like.findViewById(R.id.img_like_feed));
        Jobs.tap(like);
        assertTrue(Jobs.idleUntil(() -> "3".equals(((TextView) like.findViewById(R.id.tvw_number_like)).getText().toString())));
        assertTrue("liked looks unlike not liked", unlike(notLiked, centre(like.findViewById(R.id.img_like_feed))));
        Jobs.tap(like);
        assertTrue(Jobs.idleUntil(() -> "2".equals(((TextView) like.findViewById(R.id.tvw_number_like)).getText().toString())));
        Jobs.tap(Jobs.row(timeline, "Morning run by the lake").findViewById(R.id.layout_comment));
        Activity screen = Jobs.next(profile);

        int plain = centre(screen.findViewById(R.id.img_like_content_ab));
        Jobs.tap(screen.findViewById(R.id.img_like_content_ab));
        assertTrue("liked looks unlike not liked", unlike(plain, centre(screen.findViewById(R.id.img_like_content_ab))));
        ((EditText) screen.findViewById(R.id.person_chat_detail_input_text)).setText("Nice route!");
        Jobs.tap(screen.findViewById(R.id.person_chat_detail_send_reeng_text));

        // likes go out together a few seconds after the last tap
        assertTrue(Jobs.idleUntil(() -> area.getNotifies("0900000002").toString().contains("\"LIKE\"")));
        List<FeedModelOnMedia> seen = new ArrayList<>();
        new OnMediaApi(Jobs.app()).getFeedComments("ZmVlZC0x", model -> seen.addAll(model.getData()), null);
        assertTrue(Jobs.idleUntil(() -> seen.size() == 2));
        assertEquals(1, seen.get(0).getIsLike());
        assertEquals(3, seen.get(0).getFeedContent().getCountLike());
        assertEquals("Nice route!", seen.get(1).getUserStatus());

        // the post opened again from her profile lists its comments from the back end
        screen.onBackPressed();
        Jobs.tap(Jobs.row(timeline, "Morning run by the lake").findViewById(R.id.layout_comment));
        Activity again = Jobs.next(profile);
        RecyclerView comments = again.findViewById(R.id.list_comment_onmedia);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(comments, "Nice route!") != null));

        // a reply to that comment, and the comment's replies listed from the back end when opened again
        Jobs.tap(Jobs.row(comments, "Nice route!").findViewById(R.id.tvw_reply));
        View reply = replyScreen(again).getView();
        ((EditText) reply.findViewById(R.id.person_chat_detail_input_text)).setText("Thanks!");
        Jobs.tap(reply.findViewById(R.id.person_chat_detail_send_reeng_text));
        assertTrue(Jobs.idleUntil(() -> area.getComments("mocha://feed/lan-1").toString().contains("Thanks!")));
        again.onBackPressed();
        FragmentManager fragments = ((FragmentActivity) again).getSupportFragmentManager();
        assertTrue(Jobs.idleUntil(() -> fragments.getFragments().size() == 1));
        Jobs.tap(Jobs.row(comments, "Nice route!").findViewById(R.id.tvw_reply));
        View second = replyScreen(again).getView();
        RecyclerView replies = second.findViewById(R.id.list_comment_onmedia);
        // the comment, its reply from the back end, and the list's footer
        assertTrue(Jobs.idleUntil(() -> replies.getAdapter().getItemCount() == 3 && AppStart.texts(again).contains("Thanks!")));
        // a blank reply is not sent
        ((EditText) second.findViewById(R.id.person_chat_detail_input_text)).setText("   ");
        Jobs.tap(second.findViewById(R.id.person_chat_detail_send_reeng_text));
        assertEquals(3, replies.getAdapter().getItemCount());
    }

    /** The colour that the view draws at its centre. */
    private static int centre(View view) {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Two colours that a user tells apart at a glance: far apart in their channels. */
    private static boolean unlike(int a, int b) {
        int far = 0;
        for (int shift = 0; shift < 32; shift += 8) far += Math.abs((a >>> shift & 0xFF) - (b >>> shift & 0xFF));
        return far > 150;
    }

    /** The reply screen that a comment's reply button opens over the post. */
    private static Fragment replyScreen(Activity screen) throws InterruptedException {
        FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        assertTrue(Jobs.idleUntil(() -> fragments.getFragments().size() > 1));
        return fragments.getFragments().get(fragments.getFragments().size() - 1);
    }
}
