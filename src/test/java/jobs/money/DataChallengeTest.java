package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.invite.HistoryDataChallengeFragment;
import app.invite.InviteDataChallengeFragment;

import backend.MoneyGamesArea;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.module.melrotor.activity.DataChallengeActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 54: the data challenge screen shows the commission the back end counts; friends are invited
 * with a data package, the same friend not twice, and the history counts the invitations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataChallengeTest {

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    /** The view of the challenge's page of that type. */
    private static View page(Activity activity, Class<? extends Fragment> type) {
        for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.requireView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The row of the page's list that shows the text, once it shows. */
    private static View row(View page, int list, String text) throws InterruptedException {
        RecyclerView rows = page.findViewById(list);
        assertTrue("the list shows " + text, Jobs.idleUntil(() -> rows.isShown() && Jobs.row(rows, text) != null));
        return Jobs.row(rows, text);
    }

    /** The invite page's friend's row (in that list) invited with the package: the package asked for, then confirmed. */
    private static void invite(View page, int list, String friend, String pack) throws Exception {
        Screens.tap(row(page, list, friend), R.id.button_submit);
        Screens.tap(row(page, R.id.recycler_suggest_data, pack), R.id.button_submit);
        android.widget.TextView send = Screens.dialog(R.id.dialog_confirm_button_positive).findViewById(R.id.dialog_confirm_button_positive);
        Jobs.assertReadable(send);
        Jobs.tap(send);
    }

    @Test
    public void twoFriendsAreInvitedOnceEachAndTheHistoryCountsThem() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        Jobs.phoneBook("Lan", "0967000001");
        HomeActivityV2 home = Screens.home(Screens.SUBSCRIBER);
        Jobs.app().startContactReload(); // the phone book, as the contacts permission granted at login reads it
        // the home's cell first asks whether to take part; the user backs out of it, then comes again and agrees
        Jobs.tapFeature(home, home.getString(R.string.data_challenge));
        ShadowDialog.getLatestDialog().cancel();
        assertNull(shadowOf(home).getNextStartedActivity());
        Jobs.tapFeature(home, home.getString(R.string.data_challenge));
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_button_ok);
        Activity activity = Jobs.next(home);
        assertTrue("the subscriber's challenge screen", activity instanceof DataChallengeActivity);
        Screens.shows(activity, activity.getString(R.string.total_commission_money, "0"));
        // its help: the challenge's rules
        Screens.tap(activity.findViewById(android.R.id.content), R.id.button_help);
        Screens.opensPage(activity, "data-challenge-rules.html", "Data challenge rules");
        int before = area.invitations().size();

        // the friend of the phone book whom the carrier serves is suggested, and invited with a package
        View invite = page(activity, InviteDataChallengeFragment.class);
        invite(invite, R.id.recycler_suggest_user, "Lan", "MI10");
        Screens.toasts("Đã gửi lời mời tới 0967000001");
        // a number typed, not in the phone book
        Screens.tap(invite, R.id.button_clear);
        Screens.type(invite, R.id.edit_search, "0967000002");
        invite(invite, R.id.recycler_view, "0967000002", "V90");
        Screens.toasts("Đã gửi lời mời tới 0967000002");
        // a slip: the first friend once more, whom the back end does not invite twice
        Screens.tap(invite, R.id.button_clear);
        invite(invite, R.id.recycler_suggest_user, "Lan", "MI10");
        Screens.toasts("Bạn đã mời thuê bao này");
        assertEquals(before + 2, area.invitations().size());
        assertEquals("0967000001", area.invitations().get(before).getString("isdnB"));
        assertEquals("MI10", area.invitations().get(before).getString("dataPackage"));
        assertEquals("V90", area.invitations().get(before + 1).getString("dataPackage"));

        // the screen left and opened again: its history's result row counts the two invitations, with no commission yet
        Screens.tap(activity.findViewById(android.R.id.content), R.id.button_back);
        Jobs.tapFeature(home, home.getString(R.string.data_challenge));
        Activity again = Jobs.next(home);
        TabLayout tabs = again.findViewById(R.id.tab_layout);
        for (View label : Screens.views(tabs)) {
            if (label instanceof TextView) assertEquals(((TextView) label).getText() + " on one line", 1, ((TextView) label).getLineCount());
        }
        Jobs.tap(tabs.getTabAt(2).view);
        View history = page(again, HistoryDataChallengeFragment.class);
        row(history, R.id.recycler_view, "0967000002");
        View result = row(history, R.id.recycler_view, again.getString(R.string.transaction));
        assertEquals("2", ((TextView) result.findViewById(R.id.tv_transaction)).getText().toString());
        assertEquals("0 đ", ((TextView) result.findViewById(R.id.tv_commission)).getText().toString());
    }
}
