/*
 * Drives the points screen, opened from the home's points cell for ME, and checks each change
 * against the back end's MoneyGamesArea as well as on the screen. points() signs in, reads the
 * balance and waits until the screen shows it; tapRow picks a tab and taps a row's action button;
 * top gives a view's vertical position for layout-order checks. Each test reads the balance before
 * acting and asserts relative to it, so whatever other tests left in the account does not matter.
 */
package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.MoneyGamesArea;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 58: the points balance from the back end, gifts and Viettel++ points exchanged for points, and the daily online reward. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointsTest {

    /**
     * Ends the XMPP session that each test's sign-in opened, as Screens.home asks of its callers.
     */
    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    /** The points screen, as the home's points cell opens it, once it shows the balance. */
    private static Activity points(MoneyGamesArea area) throws Exception {
        HomeActivityV2 home = Screens.home(Screens.ME);
        // Read before the tap, so the wait below looks for the back end's own figure;
        // Screens.shows accepts any text that contains it.
        int balance = area.points(Screens.ME);
        Jobs.tapFeature(home, home.getString(R.string.tab_more_point));
        Activity points = Jobs.next(home);
        Screens.shows(points, String.valueOf(balance));
        return points;
    }

    /** Taps the tab of that title, then the action button of the row that shows the title on its page. */
    private static void tapRow(Activity screen, int tab, String title) throws Exception {
        TabLayout tabs = screen.findViewById(R.id.accumulate_tabs);
        // Compares each tab's text with the string resource and taps every match; with no match
        // nothing is tapped and the current tab stays.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (screen.getString(tab).contentEquals(tabs.getTabAt(i).getText())) Jobs.tap(tabs.getTabAt(i).view);
        }
        Jobs.frames(screen);
        View row = null;
        // Walks the whole window tree and keeps the first shown list that has a row bearing the
        // title; isShown leaves out lists whose page is not on screen, and the row == null check
        // stops a later list from replacing an earlier find.
        for (View view : Screens.views(screen.getWindow().getDecorView())) {
            if (row == null && view instanceof RecyclerView && view.isShown()) row = Jobs.row((RecyclerView) view, title);
        }
        assertTrue("a row shows " + title, row != null);
        Screens.tap(row, R.id.holder_accumulate_button);
    }

    /** Where the dialog's view of that id starts, down its window. */
    private static int top(Dialog dialog, int id) {
        int[] at = new int[2];
        dialog.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void theBalanceShowsAndAGiftIsExchangedForItsPoints() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        // Tops the balance up when it is under 300, the cost the first exchange takes off; from
        // 250, say, it becomes 550 and ends at 250.
        if (area.points(Screens.ME) < 300) area.addPoints(Screens.ME, 300);
        int balance = area.points(Screens.ME);
        Activity points = points(area);

        tapRow(points, R.string.accumulate_tab_exchange, "Thẻ 10.000đ");
        // the question and its buttons read on the dialog's card, not on the dimmed list
        Dialog confirm = Screens.dialog(R.id.dialog_confirm_button_positive);
        for (int id : new int[]{R.id.dialog_confirm_message, R.id.dialog_confirm_button_negative, R.id.dialog_confirm_button_positive}) {
            Jobs.assertReadable(confirm.findViewById(id));
        }
        Screens.tap(confirm.getWindow().getDecorView(), R.id.dialog_confirm_button_positive);
        Screens.toasts("Đổi quà thành công: Thẻ 10.000đ");
        assertEquals(balance - 300, area.points(Screens.ME));

        tapRow(points, R.string.accumulate_tab_exchange, "Thẻ 50.000đ");
        Screens.tap(Screens.dialog(R.id.dialog_confirm_button_positive).getWindow().getDecorView(), R.id.dialog_confirm_button_positive);
        // The second exchange is refused with a toast, and the balance stays at balance - 300 from
        // the first.
        Screens.toasts("Bạn không đủ điểm để đổi quà này");
        assertEquals(balance - 300, area.points(Screens.ME));
    }

    @Test
    public void pointsGoToViettelPlusWithTheCodeSentBySms() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        int balance = area.points(Screens.ME);
        Activity points = points(area);

        tapRow(points, R.string.accumulate_tab_exchange, "Đổi sang Viettel++");
        Dialog amount = Screens.dialog(R.id.dialog_input);
        int[] order = {R.id.dialog_title, R.id.dialog_message_top, R.id.dialog_input, R.id.cb_convert_all, R.id.dialog_button_positive};
        // Checks consecutive pairs: each view must start strictly lower in the window than the one
        // before it, giving title, message, field, check box and button from top to bottom.
        for (int i = 1; i < order.length; i++) assertTrue("title, text, field, box, buttons, top to bottom", top(amount, order[i - 1]) < top(amount, order[i]));
        CheckBox all = amount.findViewById(R.id.cb_convert_all);
        assertEquals(points.getString(R.string.accumulate_exchange_all), all.getText().toString());
        Jobs.assertReadable(all);
        ((EditText) amount.findViewById(R.id.dialog_input)).setText("100");
        Screens.tap(amount.getWindow().getDecorView(), R.id.dialog_button_positive);
        Dialog code = Screens.dialog(R.id.edt_otp);
        // The code is the first six digits found in the last SMS the back end sent ME; the wrong
        // code typed next is chosen so that it differs from this one.
        String sent = Screens.code(area.lastSms(Screens.ME));

        // a slip: a wrong code, and the server asks again
        ((EditText) code.findViewById(R.id.edt_otp)).setText(sent.equals("000000") ? "111111" : "000000");
        Screens.tap(code.getWindow().getDecorView(), R.id.btnDone);
        Screens.shows(points, "Mã xác thực không đúng");
        code = Screens.dialog(R.id.edt_otp);
        ((EditText) code.findViewById(R.id.edt_otp)).setText(sent);
        Screens.tap(code.getWindow().getDecorView(), R.id.btnDone);
        Screens.toasts("Đã đổi 100 điểm sang Viettel++");
        // 100 points move: 100 arrive on the other side and the balance drops by the same 100.
        assertEquals(100, area.vtPoints(Screens.ME));
        assertEquals(balance - 100, area.points(Screens.ME));
    }

    @Test
    public void theDailyOnlineTaskLeadsToTheChatsAndHalfAnHourInTheAppEarnsItsPoints() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        int balance = area.points(Screens.ME);
        Activity points = points(area);

        tapRow(points, R.string.accumulate_tab_make, "Online mỗi ngày");
        // The tap is checked by the intent it started, not by a screen: its data is the app link,
        // and the package manager resolves that link to the home activity.
        android.content.Intent link = shadowOf(points).getNextStartedActivity();
        assertEquals("mocha://home/message", link.getDataString()); // the home's chats, where it opens
        assertEquals(HomeActivityV2.class.getName(), points.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Runs every main-looper task that falls due within the next 30 minutes of the shadow
        // clock, the time the reward needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue("the reward", Jobs.idleUntil(() -> {
            try {
                return area.points(Screens.ME) == balance + 10;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        // its toast, a view of the app's own
        assertTrue(Jobs.idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null));
        // The toast carries a custom view; its text must be the app's bonus string formatted with
        // 10.
        assertEquals(points.getString(R.string.online_spoint_bonus, 10),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theHalfHourSpentOfflineEarnsItsPointsOnceTheUserComesBackConnected() throws Exception {
        // Clears the singleton's static instance by reflection, so the next use creates it anew
        // for this test's application.
        java.lang.reflect.Field instance = app.cydenex.CydeNexManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);   // a singleton that would keep an earlier test's application and day
        String me = "84904000058";   // the back end rewards an account once a day
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        int balance = area.points(me);
        HomeActivityV2 home = Screens.home(me);
        Jobs.app().getXmppManager().disconnect();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));   // the half hour, without a connection
        // The order matters: screen off, then the looper idled to deliver it, then Jobs.session(),
        // then screen on; the reward is checked only after that.
        home.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.session();
        home.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_ON));
        assertTrue("the reward", Jobs.idleUntil(() -> {
            try {
                return area.points(me) == balance + 10;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
