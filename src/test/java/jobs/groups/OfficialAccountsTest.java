/*
 * Tests official accounts: their listing on the home contacts tab, opening one into its chat, and
 * the room manager's calls to the local back end. Each room-manager call reports through a
 * listener that sets an atomic value, and the test waits with Jobs.idleUntil until that value
 * changes before checking it against the server. Error callbacks also set a value, so a failure
 * ends the wait and then fails an assertion. After each test, People.forget clears the stores and
 * the cached singletons.
 */
package jobs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.RoomChatManager;
import app.message.ActionManager;
import app.message.ItemCacheManager;
import app.profile.HomeContactsFragment;
import app.start.AppStart;

import backend.GroupsContactsArea;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jobs.Jobs;

/** Job 32: official accounts listed and searched, a room followed, its quick actions loaded, a message reported. */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountsTest {

    @After
    public void forgetTheProcess() throws Exception {
        People.forget();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOfficialAccountsFromTheContactsTabOpenAChat() throws Exception {
        Jobs.app();
        People.signedIn();
        Activity home = AppStart.start(null, null);
        // People.page selects the home's chat tab and then its contacts page, and returns the page
        // only once it is resumed and has a view.
        View contacts = People.page(home, TabMobileFragment.PAGE_CONTACTS, HomeContactsFragment.class).requireView();
        Jobs.tap(contacts.findViewById(R.id.tvViewAll));
        Activity officials = Jobs.next(home);
        RecyclerView list = ((AppCompatActivity) officials).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).requireView().findViewById(R.id.recycler_view);
        // the channel, the separator after channels, the radio
        assertTrue(Jobs.idleUntil(() -> Jobs.row(list, "Music Radio") != null));
        // Three items make up the whole list, including the separator row, so one more or one
        // fewer account changes this count.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AppStart.texts(officials).contains("Headlines every morning"));
        // a channel without a picture shows its initials, readable; the row stands off the edge, the name off the avatar
        View news = Jobs.row(list, "Daily News");
        Jobs.assertAvatar(news, "DN");
        Jobs.assertReadable(news.findViewById(R.id.contact_avatar_text));
        // Global rectangles are in pixels, so the dp distances are multiplied by density, with a
        // tolerance of 1 px. At a density of 2, the avatar's left edge must be at 32 px and the
        // name must start 24 px after the avatar's right edge.
        android.graphics.Rect avatar = new android.graphics.Rect(), name = new android.graphics.Rect();
        assertTrue(news.findViewById(R.id.item_contact_view_avatar_circle).getGlobalVisibleRect(avatar)
                && news.findViewById(R.id.item_contact_view_name_text).getGlobalVisibleRect(name));
        float dp = officials.getResources().getDisplayMetrics().density;
        assertEquals(16 * dp, avatar.left, 1);
        assertEquals(avatar.right + 12 * dp, name.left, 1);

        // the screen's title (a 1 dp separator is no place for a finger) leads nowhere; the channel opens its chat
        Jobs.tap(((com.jalrolix.mocha.activity.BaseSlidingFragmentActivity) officials).getToolBar().findViewById(R.id.ab_title));
        // No activity was started, which shows that tapping the title led nowhere.
        assertNull(shadowOf(officials).peekNextStartedActivity());
        Jobs.tap(Jobs.row(list, "Daily News"));
        Activity chat = Jobs.next(officials);
        assertTrue(chat instanceof ChatActivity);
        ThreadModel thread = Jobs.app().getMessageManager().findOaThreadById("news_daily");
        // The chat is opened with the local thread id of the account's thread as its "id" extra.
        // The default of -1 makes a missing extra fail this check.
        assertEquals(thread.getThreadId(), chat.getIntent().getIntExtra("id", -1));

        // the chat's settings, from its header, show the account
        Jobs.settingsFromHeader((ChatActivity) chat);
        assertEquals("Daily News", ((android.widget.TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchFollowQuickActionsAndReport() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        GroupsContactsArea server = Jobs.backend().area(GroupsContactsArea.class);
        RoomChatManager rooms = RoomChatManager.getInstance(app);

        AtomicReference<ArrayList<OfficialAccount>> list = new AtomicReference<>();
        // The into helper stores the loaded list, and an empty list on error, so both outcomes end
        // the wait. An error then fails the size check below.
        rooms.searchOfficer("news", into(list));
        assertTrue(Jobs.idleUntil(() -> list.get() != null));
        assertEquals(1, list.get().size());

        AtomicReference<ThreadModel> room = new AtomicReference<>();
        // onFailure is left empty, so a failed follow only shows up when the wait times out and
        // the assertion fails.
        rooms.followRoomChat("news_daily", "Daily News", "", 1, new ItemCacheManager.ThreadResultListener() {
            @Override
            public void onSuccess(ThreadModel thread) {
                room.set(thread);
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
        assertTrue(Jobs.idleUntil(() -> room.get() != null));
        // Following must be recorded by the server for the signed-in number, not just by the
        // thread the callback returned.
        assertTrue(server.followedBy(People.ME).contains("news_daily"));

        ThreadModel official = app.getMessageManager().findOrCreateThread("news_daily", "Daily News", "", 0);
        ActionManager.getInstance(app).loadActionsForThread(official);
        // Loading the actions is asynchronous, so the test waits for an action group to be
        // registered under the room's id.
        assertTrue(Jobs.idleUntil(() -> ActionManager.getInstance(app).findActionGroup("news_daily") != null));

        ChatMessage2 message = new ChatMessage2();
        // The caption carries the room's id. The last assertion expects the server to record that
        // id as the reported item.
        message.setCaption("news_daily");
        message.setContentText("spam");
        AtomicInteger reported = new AtomicInteger();
        // onComplete sets 200 and onProgress sets whatever code it is given. A code other than 200
        // from progress therefore ends the wait and fails the check that follows.
        rooms.reportRoomChat(message, 1, new ItemCacheManager.ProgressListener() {
            @Override
            public void onProgress(int code) {
                reported.set(code);
            }

            @Override
            public void onComplete() {
                reported.set(200);
            }
        });
        assertTrue(Jobs.idleUntil(() -> reported.get() != 0));
        assertEquals(200, reported.get());
        // The report is the first one the server recorded during this test, and it names the room.
        assertEquals("news_daily", server.reports().getJSONObject(0).getString("reported"));
    }

    @Test
    public void followingAnUnknownRoomFails() throws Exception {
        ApplicationController app = Jobs.app();
        People.signedIn();
        AtomicInteger error = new AtomicInteger();
        // A room id the back end does not know must come back through onFailure with 404.
        // onSuccess is left empty, so a success never ends the wait.
        RoomChatManager.getInstance(app).followRoomChat("no_room", "", "", 1, new ItemCacheManager.ThreadResultListener() {
            @Override
            public void onSuccess(ThreadModel thread) {
            }

            @Override
            public void onFailure(int errorCode, String message) {
                error.set(errorCode);
            }
        });
        assertTrue(Jobs.idleUntil(() -> error.get() != 0));
        assertEquals(404, error.get());
    }

    /**
     * Both callbacks set the reference, so a waiter on a non-null value always stops. The empty
     * list on error also means "no results" and "failed" look the same to the caller.
     */
    private static ItemCacheManager.ItemListListener into(AtomicReference<ArrayList<OfficialAccount>> list) {
        return new ItemCacheManager.ItemListListener() {
            @Override
            public void onItemsLoaded(ArrayList<OfficialAccount> items) {
                list.set(items);
            }

            @Override
            public void onError(int errorCode, String message) {
                list.set(new ArrayList<>());
            }
        };
    }
}
