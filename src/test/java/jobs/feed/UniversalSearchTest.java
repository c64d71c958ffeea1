package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import app.start.AppStart;
import java.util.ArrayList;
import java.util.Arrays;
import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 46: a keyword typed into the universal search lists the stored chat it names. */
@RunWith(RobolectricTestRunner.class)
public class UniversalSearchTest {

    @Test
    public void aStoredChatIsListedForItsName() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        UserInfo2 me = Jobs.signIn("0900000046");
        me.setActive(true);   // as a finished sign-in leaves it, with a name
        me.setName("Lan");
        Jobs.app().getAccountManager().saveUserInfo(me);
        ArrayList<String> members = new ArrayList<>(Arrays.asList("84904000046", "84904000047"));
        Jobs.app().getMessageManager().createThread("g-search", "Nhóm Hoa Sen", members, 0, false);

        // the home's search box
        HomeActivityV2 home = Jobs.home();
        Jobs.tap(home.findViewById(R.id.layout_search_view));
        SearchAllActivity screen = (SearchAllActivity) Jobs.next(home);
        ((EditText) screen.findViewById(R.id.edit_search)).setText("hoa sen");

        assertTrue(AppStart.texts(screen).toString(),
                Jobs.idleUntil(() -> AppStart.texts(screen).contains("Nhóm Hoa Sen")));
        // the strip's video tab tapped by mistake, then the chat tab again, which still lists the chat
        TabLayout strip = screen.findViewById(R.id.tab_layout);
        ViewPager pages = screen.findViewById(R.id.view_pager);
        Jobs.tap(tab(strip, screen.getString(R.string.search_tab_video)).view);
        assertEquals(pages.getCurrentItem(), tab(strip, screen.getString(R.string.search_tab_video)).getPosition());
        Jobs.tap(tab(strip, screen.getString(R.string.search_tab_chat)).view);
        assertEquals(pages.getCurrentItem(), tab(strip, screen.getString(R.string.search_tab_chat)).getPosition());
        assertTrue(AppStart.texts(screen).contains("Nhóm Hoa Sen"));
        // the group's avatar, its members' pictures, is a square of the row's avatar size
        View avatar = Jobs.row(screen.findViewById(R.id.layout_result).findViewById(R.id.recycler_view), "Nhóm Hoa Sen").findViewById(R.id.llAvatarTriple);
        assertEquals(40 * screen.getResources().getDisplayMetrics().density, avatar.getWidth(), 1);
        assertEquals(avatar.getWidth(), avatar.getHeight());

        // a number typed as dialled at home: its row opens the chat with it
        ((EditText) screen.findViewById(R.id.edit_search)).setText("0912000461");
        RecyclerView results = screen.findViewById(R.id.layout_result).findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(results, "0912000461") != null));
        Jobs.tap(Jobs.row(results, "0912000461"));
        Activity chat = Jobs.next(screen);
        assertTrue(AppStart.texts(screen).toString(), chat instanceof ChatActivity);
        assertEquals("0912000461", Jobs.app().getMessageManager().getThreadById(chat.getIntent().getIntExtra("id", -1)).getNumber());
    }

    /** The strip's tab whose title starts with this label (a tab's title counts its results). */
    private static TabLayout.Tab tab(TabLayout strip, String label) {
        for (int i = 0; i < strip.getTabCount(); i++) {
            if (String.valueOf(strip.getTabAt(i).getText()).startsWith(label)) return strip.getTabAt(i);
        }
        throw new AssertionError("the strip has no tab " + label);
    }
}
