package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.Robolectric;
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

    /** A tap where the view shows on the screen, as a finger gives it. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Games for you")));
        assertFalse("a hidden box stays out", AppStart.texts(home).contains("Hidden box"));
        assertTrue(backend.getLog().stream().anyMatch(r -> r.contains("/api/get_home_content")));

        // a tap on the dots above the banners opens nothing
        tap(home, home.findViewById(R.id.indicator));
        assertNull(shadowOf(home).peekNextStartedActivity());
        // a feature cell's picture: inviting friends opens the contact picker (after the cells of the server's config)
        View invite = feature(home, home.getString(R.string.invite));
        tap(home, invite.findViewById(R.id.iv_cover_01));
        assertEquals(ChooseContactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the banner's title: its click is counted with the banner's link, which opens the chat tab
        tap(home, text(home.getWindow().getDecorView(), "Welcome to the new home"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("event: ") && l.msg.contains("mocha:\\/\\/home\\/message")));
        HomeActivityV2 linked = (HomeActivityV2) Jobs.next(home);
        assertEquals("mocha://home/message", linked.getIntent().getDataString());
        assertTrue(Jobs.idleUntil(() -> linked.getSupportFragmentManager().findFragmentByTag("tab_chat") != null
                && linked.getSupportFragmentManager().findFragmentByTag("tab_chat").isVisible()));
        // the carousel's banner of a web page opens it in the in-app browser
        RecyclerView carousel = ((View) home.findViewById(R.id.indicator).getParent()).findViewById(R.id.recycler_view);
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

            tap(home, text(screen, home.getString(R.string.tab_home_quick_contact)));
            assertNull(shadowOf(home).peekNextStartedActivity());
            tap(home, text(screen, "Lan"));
            Activity chat = Jobs.next(home);
            assertTrue(chat instanceof ChatActivity);
            assertTrue(Jobs.idleUntil(() -> AppStart.texts(chat).contains("Chào bạn")));
        } finally {
            Jobs.disconnect(friend);
            app.getMessageManager().clearAllThreads(); // the box stays out of the other tests' homes
        }
    }

    /** The app's intro link (as the call-out row opens it) brings the back end's popup of that feature. */
    @Test
    public void theIntroLinkShowsTheBackEndsPopup() throws Exception {
        AfterLoginTest.signIn("84900700082").setActive(true);
        Activity home = Robolectric.buildActivity(HomeActivityV2.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mocha://intro?ref=94"))).setup().get();

        assertTrue(Jobs.idleUntil(() -> AppStart.texts(home).contains("Call any phone")));
        assertTrue(backend.getLog().stream().anyMatch(r -> r.contains("/api/get_popup_intro")));
    }

    /** The server's config names a newer version and, here, forces it: the session's start gets it and the home asks to update. */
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
        } finally {
            config.put("android.force.update", "0");
            Jobs.app().getXmppManager().disconnect();
        }
    }
}
