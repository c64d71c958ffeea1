package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ForceUpdateDialog;
import app.start.AppStart;
import backend.AccountArea;
import backend.BackendServer;
import jobs.Jobs;

import org.jivesoftware.smack.XMPPConnection;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.v5.home.fragment.TabHomeFragmentV2;
import com.jalrolix.mocha35.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Job 8: the home's first tab is the dashboard, filled from the back end; a forced update asks to update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        backend = Jobs.backend();
    }

    @After
    public void signOut() throws Exception {
        AfterLoginTest.signedOut();
    }

    private static TabHomeFragmentV2 dashboard(Activity home) {
        Fragment shown = ((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_home");
        return (TabHomeFragmentV2) shown;
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The feature grid's cell of this title, scrolled to as a finger would: the grid's two rows scroll sideways. */
    private static View feature(Activity home, String title) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.layout_line_01).getParent();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View cell = grid.getLayoutManager().findViewByPosition(i);
            if (cell != null && text(cell, title) != null) return cell;
        }
        return null;
    }

    /** The dashboard of a signed-in account, where the start lands; its banners and feature cells answer a tap on their picture or title. */
    @Test
    public void theHomeTabShowsTheBackEndsBoxesAndTheirTapsOpenThem() throws Exception {
        AfterLoginTest.signIn("84900700081");
        Activity home = AppStart.start(null, null);

        assertNotNull(dashboard(home));
        // the boxes as a user scrolls through them
        RecyclerView boxes = dashboard(home).requireView().findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(boxes, "Games for you") != null));
        assertNull("a hidden box stays out", Jobs.row(boxes, "Hidden box"));
        boxes.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.getLog().stream().anyMatch(r -> r.contains("/api/get_home_content")));

        // a feature cell's picture: inviting friends opens the contact picker (after the cells of the server's config)
        View invite = feature(home, home.getString(R.string.invite));
        Jobs.tap(invite.findViewById(R.id.iv_cover_01));
        assertEquals(ChooseContactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the banner's title: its click is counted with the banner's link, which opens the chat tab
        boxes.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView carousel = ((View) home.findViewById(R.id.indicator).getParent()).findViewById(R.id.recycler_view);
        Jobs.tap(text(Jobs.row(carousel, "Welcome to the new home"), "Welcome to the new home"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("event: ") && l.msg.contains("mocha:\\/\\/home\\/message")));
        HomeActivityV2 linked = (HomeActivityV2) Jobs.next(home);
        assertEquals("mocha://home/message", linked.getIntent().getDataString());
        assertTrue(Jobs.idleUntil(() -> linked.getSupportFragmentManager().findFragmentByTag("tab_chat") != null
                && linked.getSupportFragmentManager().findFragmentByTag("tab_chat").isVisible()));
        // the chat page alone: the dashboard under it is hidden, not drawn over by it
        assertTrue(linked.getSupportFragmentManager().findFragmentByTag("tab_home").isHidden());
        // the carousel's banner of a web page opens it in the in-app browser
        Jobs.tap(Jobs.row(carousel, "Our summer news"));
        Activity browser = Jobs.next(home);
        assertEquals(WebViewNewActivity.class, browser.getClass());
        assertEquals("http://127.0.0.1/news/summer.html", browser.getIntent().getStringExtra("data"));
    }

    /**
     * The quick-contact box of a signed-in account: a friend of the phone book who wrote shows by
     * name; a tap on the box's title keeps the home, one on the friend opens their conversation.
     */
    @Test
    public void theQuickContactsBoxShowsAFriendWhoWroteAndATapOpensTheChat() throws Exception {
        Jobs.phoneBook("Lan", "0900700085");
        AfterLoginTest.signIn("84900700084");
        ApplicationController app = Jobs.session();
        XMPPConnection friend = Jobs.xmppClient("0900700085");
        try {
            Jobs.send(friend, "<message id=\"qc-1\" to=\"84900700084@reeng/reeng\" type=\"chat\">"
                    + "<content_type>text</content_type><body>Chào bạn</body></message>");
            app.startContactReload(); // the phone book, as the contacts permission granted at login reads it
            assertTrue(Jobs.idleUntil(() -> app.getMessageManager().findMessageByPacketId("qc-1") != null
                    && app.getContactManager().getContactByPhone("0900700085") != null));
            Activity home = AppStart.start(null, null);
            View screen = home.getWindow().getDecorView();
            assertTrue(Jobs.idleUntil(() -> text(screen, "Lan") != null));

            Jobs.tap(text(screen, home.getString(R.string.tab_home_quick_contact)));
            assertNull(shadowOf(home).peekNextStartedActivity());
            // the friend's cell
            View lan = text(screen, "Lan");
            while (lan.getId() != R.id.layout_root) lan = (View) lan.getParent();
            assertEquals("her initial on the avatar", "L", ((TextView) lan.findViewById(R.id.tv_avatar)).getText().toString());
            Jobs.assertReadable(lan.findViewById(R.id.tv_avatar));
            Jobs.tap(lan);
            Activity chat = Jobs.next(home);
            assertTrue(chat instanceof ChatActivity);
            assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Chào bạn")));
        } finally {
            Jobs.disconnect(friend);
            app.getMessageManager().clearAllThreads(); // the box stays out of the other tests' homes
        }
    }

    /**
     * A guest's home, as a fresh install starts: a feature cell opens the app's intro link of that
     * feature, which brings the back end's popup; inviting friends first, whose intro the back end
     * does not have, shows none.
     */
    @Test
    public void aGuestsFeatureCellShowsTheBackEndsIntroPopup() throws Exception {
        AfterLoginTest.signedOut();
        HomeActivityV2 home = (HomeActivityV2) AppStart.start(null, null);
        assertTrue(Jobs.app().getAccountManager().isGuest());

        assertNotNull(Jobs.tapFeature(home, home.getString(R.string.invite)));
        HomeActivityV2 none = (HomeActivityV2) Jobs.next(home);
        assertEquals("mocha://intro?ref=95", none.getIntent().getDataString());
        assertTrue(Jobs.idleUntil(() -> backend.getLog().stream().anyMatch(r -> r.contains("/api/get_popup_intro"))));
        assertNull("no login screen", shadowOf(none).peekNextStartedActivity());
        assertNull("no popup", org.robolectric.shadows.ShadowDialog.getLatestDialog());

        assertNotNull(Jobs.tapFeature(home, home.getString(R.string.menu_near_you)));
        HomeActivityV2 intro = (HomeActivityV2) Jobs.next(home);
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(intro).contains("Friends near you")));
        assertTrue(AppStart.texts(intro).contains("See who is around and say hello."));
        assertNull("no login screen", shadowOf(intro).peekNextStartedActivity());
    }

    /**
     * The server's config names a newer version and, here, forces it, with its update notice: the
     * session's start gets it and the home's sheet shows the notice; Back leaves it open, its link
     * opens the notice's page, Update the store.
     */
    @Test
    public void aForcedUpdateOfANewerVersionAsksToUpdate() throws Exception {
        Map<String, String> config = backend.area(AccountArea.class).config;
        config.put("android.force.update", "1");
        try {
            AfterLoginTest.signIn("84900700083");
            Jobs.session();
            Activity home = AppStart.start(HomeActivityV2.class.getName(), null);

            assertTrue(Jobs.idleUntil(() -> dashboard(home).getChildFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof ForceUpdateDialog)));
            ForceUpdateDialog sheet = (ForceUpdateDialog) dashboard(home).getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ForceUpdateDialog).findFirst().get();
            shadowOf(Looper.getMainLooper()).idle();
            View shown = sheet.requireView();
            assertEquals("A new version is out", ((TextView) shown.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("Update to keep chatting: this version fixes calls and backups.",
                    ((TextView) shown.findViewById(R.id.tvDescription)).getText().toString());
            sheet.requireDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("Back leaves the sheet open", sheet.requireDialog().isShowing());

            Jobs.tap(shown.findViewById(R.id.tvShowMore));
            Activity page = Jobs.next(home);
            assertEquals(WebViewNewActivity.class, page.getClass());
            assertEquals("http://127.0.0.1/news/update.html", page.getIntent().getStringExtra("data"));
            Jobs.tap(shown.findViewById(R.id.btnUpdate));
            Intent store = shadowOf(home).getNextStartedActivity();
            assertTrue(String.valueOf(store), store != null && store.getDataString().contains("com.jalrolix.mocha35"));
        } finally {
            config.put("android.force.update", "0");
            Jobs.app().getXmppManager().disconnect();
        }
    }
}
