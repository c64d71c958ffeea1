/*
 * Drives the home's chat tab and its pages, comparing what a guest and a signed-in user see there.
 * page taps the chat tab, finds its fragment by the tag "tab_chat", moves the fragment's first
 * ViewPager to a page and returns the home's visible texts. The signed-in test also checks the
 * bottom bar's tab count, tab label wrapping, distinct icon colours, the chat page's menu and the
 * contact picker it opens. The last test denies contacts access and checks that agreeing to the
 * picker's explanation leads to the system permission request. The @After hook disconnects XMPP
 * and clears the account, so later tests start with no account.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.start.AppStart;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationTab;
import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import jobs.Jobs;

import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the home's chat tab and its pages; an anonymous user is asked to log in where the code places it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Jobs.app();
    }

    /** The tests after these find no account, as on a fresh install. */
    @After
    public void signOut() throws Exception {
        // The XMPP connection is closed before the account is cleared.
        Jobs.app().getXmppManager().disconnect();
        AfterLoginTest.signedOut();
    }

    /**
     * Searches depth-first in child index order and returns the first ViewPager met, or null when
     * the tree holds none.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Each label of the page tabs under view stands on one line. */
    private static void tabLabelsOnOneLine(View view, boolean inTabs) {
        // Only TextViews under a TabLayout are checked: the flag becomes true when the recursion
        // passes a TabLayout and stays true for everything beneath it.
        if (inTabs && view instanceof TextView) assertEquals(((TextView) view).getText() + " on one line", 1, ((TextView) view).getLineCount());
        // The recursion stops at a ViewPager, so texts on the pages themselves, which may wrap,
        // are never checked.
        if (view instanceof ViewGroup && !(view instanceof ViewPager)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabLabelsOnOneLine(((ViewGroup) view).getChildAt(i), inTabs || view instanceof TabLayout);
            }
        }
    }

    /** The texts the home shows on the chat tab's page. */
    private static java.util.List<String> page(Activity home, int page) {
        // Tapping the chat tab first makes the fragment tagged "tab_chat" exist; without it the
        // lookup returns null.
        Jobs.tapTab(home, R.string.tab_mobile);
        TabMobileFragment chat = (TabMobileFragment) ((HomeActivityV2) home).getSupportFragmentManager()
                .findFragmentByTag("tab_chat");
        // Pages are numbered from 0; the tests use pages 0, 1 and 3.
        pager(chat.requireView()).setCurrentItem(page);
        // Idling lets the new page lay out its views before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return AppStart.texts(home);
    }

    @Test
    public void anAnonymousUserIsAskedToLogInOnTheChatsContactsAndCallsPages() throws Exception {
        AfterLoginTest.signedOut();
        Activity home = AppStart.start(null, null);
        assertTrue(Jobs.app().getAccountManager().isAnonymousLogin());

        // Page 0 holds the chats, 1 the contacts and 3 the calls, each expected to show its own
        // login prompt for a guest.
        assertTrue(page(home, 0).contains(home.getString(R.string.login_inbox)));

        assertTrue(page(home, 1).contains(home.getString(R.string.login_contact)));
        assertTrue(page(home, 3).contains(home.getString(R.string.login_call)));
    }

    @Test
    public void aSignedInUserSeesNoLoginPrompt() throws Exception {
        AfterLoginTest.signIn("84900700001").setName("Lan");
        Jobs.backend();
        // This phone-book entry is the contact the picker is expected to list further down.
        Jobs.phoneBook("Minh", "0900700002");
        Activity home = Jobs.home();
        // the server's config puts its tabs on the bar, after home and chat: video, news and movie
        BottomNavigationBar bar = home.findViewById(R.id.home_fragment_bottom_navigation_bar);
        assertEquals(5, bar.getBottomNavigationItems().size());

        assertFalse(page(home, 0).contains(home.getString(R.string.login_inbox)));
        assertFalse(page(home, 1).contains(home.getString(R.string.login_contact)));
        // TextView.getLineCount reports 0 until a layout exists, so the label check below needs
        // the views laid out first.
        Jobs.frames(home);
        tabLabelsOnOneLine(((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_chat").requireView(), false);
        View more = ((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_chat").requireView().findViewById(R.id.ab_more_btn);
        assertEquals(home.getString(R.string.menu_more), String.valueOf(more.getContentDescription()));
        // unselected tabs show no label: each tab's icon has a colour of its own
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (BottomNavigationTab tab : bar.getBottomNavigationTabs()) {
            // Each tab's first child is taken to be a ViewGroup whose own first child is the icon.
            ImageView icon = (ImageView) ((ViewGroup) tab.getChildAt(0)).getChildAt(0);
            // Bitmap.createBitmap throws on a width or height of 0, so the icons must already have
            // been laid out.
            Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(drawn));
            // Only each icon's centre pixel is sampled; tabs whose centre pixels match collapse
            // into one entry of the set.
            colours.add(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        }
        // The set reaches the tab count only when every centre colour differs; five tabs need five
        // distinct colours.
        assertEquals(bar.getBottomNavigationTabs().size(), colours.size());

        // the chat page's menu opens whole on a short screen: its lowest row, Cancel, closes it; New message opens the picker
        Jobs.tap(more);
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        // Jobs.row picks the menu row showing that text; tapping Cancel is expected to dismiss the
        // dialog.
        Jobs.tap(Jobs.row(menu.findViewById(R.id.recycler_view), home.getString(R.string.btn_cancel_option)));
        assertFalse(menu.isShowing());
        Jobs.tap(more);
        Jobs.tap(Jobs.row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), home.getString(R.string.new_message)));
        android.content.Intent picker = shadowOf(home).getNextStartedActivity();
        // Joining the class name and action_type into one string makes a single assertion whose
        // failure message shows both values.
        assertEquals(ChooseContactActivity.class.getName() + " 39", picker.getComponent().getClassName() + " " + picker.getIntExtra("action_type", 0));

        // the picker shows its title bar (title, Cancel) over the contacts; a contact's row opens its chat
        ChooseContactActivity choose = (ChooseContactActivity) AppStart.launch(picker);
        assertEquals(home.getString(R.string.new_message), ((TextView) choose.getToolBar().findViewById(R.id.ab_title)).getText().toString());
        TextView cancel = choose.getToolBar().findViewById(R.id.ab_cancel_text);
        assertEquals(home.getString(R.string.cancel), cancel.getText().toString());
        Jobs.assertReadable(cancel);
        Jobs.app().startContactReload(); // the phone book, as the contacts permission granted at login reads it
        RecyclerView contacts = choose.findViewById(R.id.fragment_container).findViewById(R.id.create_chat_recyclerview);
        // The reload is not awaited, so the wait polls until the contact's row appears in the
        // list.
        assertTrue(Jobs.idleUntil(() -> Jobs.row(contacts, "Minh") != null));
        Jobs.tap(Jobs.row(contacts, "Minh"));
        assertTrue(Jobs.next(choose) instanceof ChatActivity);
    }

    /** The contacts never asked for: the picker's explanation, agreed to, brings the system's own prompt, not the settings. */
    @Test
    public void contactsNeverAskedForAreAskedByTheSystemPrompt() throws Exception {
        AfterLoginTest.signIn("84900700003").setName("Lan");
        Jobs.backend();
        Activity home = Jobs.home();
        // Contacts access is denied only after sign-in and the home are set up, so the picker is
        // the screen that finds it missing.
        shadowOf(Jobs.app()).denyPermissions(android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS);
        Jobs.tapTab(home, R.string.tab_mobile);
        View more = ((HomeActivityV2) home).getSupportFragmentManager().findFragmentByTag("tab_chat").requireView().findViewById(R.id.ab_more_btn);
        Jobs.tap(more);
        Jobs.tap(Jobs.row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), home.getString(R.string.new_message)));
        ChooseContactActivity choose = (ChooseContactActivity) AppStart.launch(shadowOf(home).getNextStartedActivity());
        // The explanation dialog is recognised by its request-permission button, which the tap
        // below uses.
        assertTrue(Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_permission) != null));

        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_request_permission));

        // A recorded permission request shows that the tap asked the system, and the list is
        // expected to include READ_CONTACTS.
        assertTrue(shadowOf(choose).getLastRequestedPermission() != null);
        assertTrue(java.util.Arrays.asList(shadowOf(choose).getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.READ_CONTACTS));
        android.content.Intent next = shadowOf(choose).getNextStartedActivity();
        // The tap may start no activity at all; it only must not open the app-details settings
        // screen.
        assertTrue(next == null || !android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction()));
    }
}
