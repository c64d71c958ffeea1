package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.LuckyWheelManager;
import app.helper.RequestQueueManager;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 56 and 57: the games list from the back end; the lucky wheel's turns, its prizes and missions, and an SOS to friends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    /** The home's "Games for you" box draws its banner and its feature; a tap on its title opens nothing, its feature opens the games list. */
    @Test
    public void theGamesListComesFromTheBackEnd() throws Exception {
        HomeActivityV2 home = Screens.home(Screens.ME);
        RecyclerView boxes = home.getSupportFragmentManager().findFragmentByTag("tab_home").requireView()
                .findViewById(R.id.recycler_view);
        assertTrue(Jobs.idleUntil(() -> Jobs.row(boxes, "Games for you") != null));
        RecyclerView box = Jobs.row(boxes, "Games for you").findViewById(R.id.recycler_view);
        // a slip: the box's title is tapped, which opens nothing
        Jobs.tap(Screens.views(Jobs.row(boxes, "Games for you")).stream().filter(v -> v instanceof android.widget.TextView
                && "Games for you".contentEquals(((android.widget.TextView) v).getText())).findFirst().get());
        assertNull(shadowOf(home).getNextStartedActivity());
        Screens.tap(Jobs.row(box, "Play now"), R.id.layout_line_01);
        // its link (mocha://home/game) comes to the home screen, which opens the games list
        Activity linked = Jobs.next(home);
        assertEquals("mocha://home/game", linked.getIntent().getDataString());
        Activity activity = Jobs.next(linked);
        assertTrue(Jobs.idleUntil(() -> games(activity) != null));
        Screens.shows(activity, "Vòng quay may mắn");
    }

    /** The games page's list, once it holds the back end's games. */
    static RecyclerView games(Activity activity) {
        for (View view : Screens.views(activity.getWindow().getDecorView())) {
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof adapter.GameTitleAdapter
                    && ((RecyclerView) view).getAdapter().getItemCount() >= 2) return (RecyclerView) view;
        }
        return null;
    }

    /** The wheel's popup once the wheel has stopped: its button of that id is tapped. */
    private static void popup(Activity wheel, String text, int button) throws Exception {
        Screens.shows(wheel, text);
        Dialog popup = ShadowDialog.getLatestDialog();
        // its title and text stand on the popup's card, not on the dimmed screen
        if (popup.findViewById(R.id.popup_lw_title).isShown()) Jobs.assertReadable(popup.findViewById(R.id.popup_lw_title));
        Jobs.assertReadable(popup.findViewById(R.id.popup_lw_desc));
        Screens.tap(popup.getWindow().getDecorView(), button);
    }

    /** Spin answers that the app has handled: their requests finish once the answer is given to the wheel. */
    private final AtomicInteger answers = new AtomicInteger();

    /** A spin of the wheel: its slot's popup once the wheel, turning while the back end answers, has stopped on it; closed. */
    private void spin(Activity wheel, String slot) throws Exception {
        int before = answers.get();
        // the wheel turns at full speed until the answer comes: here only as the test moves the clock, as on a phone (a frame
        // drawn would move the clock a frame on, so all its turns could run before the answer, and it would stop on none)
        ShadowChoreographer.setPaused(true);
        Screens.tap(wheel.findViewById(android.R.id.content), R.id.btn_wheel);
        assertTrue("the app has the spin's answer", Jobs.idleUntil(() -> answers.get() > before));
        ShadowChoreographer.setPaused(false);
        popup(wheel, slot, R.id.popup_lw_ic_close);
    }

    /**
     * A spin while the status mission waits: the wheel asks for it and spins not; its button leads
     * to the status, posted (a new one: Post stays off for the status already saved).
     */
    private static void updateStatus(Activity wheel, String status) throws Exception {
        Screens.tap(wheel.findViewById(android.R.id.content), R.id.btn_wheel);
        popup(wheel, "Bạn chưa cập nhật trạng thái", R.id.popup_lw_positive_button);
        Activity settings = Jobs.next(wheel);
        ((EditText) settings.findViewById(R.id.edit_status_content)).setText(status);
        Screens.tap(settings.findViewById(android.R.id.content), R.id.tvPost);
        LuckyWheelManager manager = LuckyWheelManager.getInstance(Jobs.app());
        assertTrue(Jobs.idleUntil(() -> !manager.hasActiveMission()));
    }

    @Test
    public void prizesComeWithTheSpinAMissionWaitsUntilDoneAndWithNoTurnsAnSosGoesToFriends() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        String me = Screens.ME;
        Jobs.backend().getAccounts().create("0904000051");
        Jobs.backend().getAccounts().create("0904000052");
        Jobs.phoneBook("Lan", "0904000051", "Minh", "0904000052", "Hoa", "0904000053");
        HomeActivityV2 home = Screens.home(me);
        Jobs.app().startContactReload(); // the phone book, as the contacts permission granted at login reads it
        int turns = area.turns(me);
        Jobs.tapFeature(home, home.getString(R.string.lucky_wheel_title));
        Activity wheel = Jobs.next(home);
        Screens.shows(wheel, String.valueOf(turns));
        RequestQueueManager.getInstance(Jobs.app()).getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("lucky_wheel_spin")) answers.incrementAndGet();
        });

        // the wheel's slots in turn: a turn won, a miss, then a mission
        spin(wheel, "Thêm 1 lượt quay");
        assertEquals(turns, area.turns(me));
        spin(wheel, "Chúc may mắn lần sau");
        spin(wheel, "Cập nhật trạng thái của bạn");
        assertEquals(turns - 2, area.turns(me));

        // a spin before the mission is done: the wheel asks for the mission and spins not
        int spins = area.spins().size();
        updateStatus(wheel, "Đang quay vòng quay may mắn");
        assertEquals(spins, area.spins().size());
        assertEquals(turns - 1, area.turns(me));

        // the turns spent as the slots come round again, the mission done as the wheel asks; then the wheel offers to ask friends for one
        spin(wheel, "Thêm 1 lượt quay");
        spin(wheel, "Chúc may mắn lần sau");
        spin(wheel, "Cập nhật trạng thái của bạn");
        updateStatus(wheel, "Quay tiếp nào");
        spin(wheel, "Thêm 1 lượt quay");
        spin(wheel, "Chúc may mắn lần sau");
        assertEquals(0, area.turns(me));
        Screens.tap(wheel.findViewById(android.R.id.content), R.id.btn_wheel);
        popup(wheel, wheel.getString(R.string.lucky_wheel_out_of_turn), R.id.popup_lw_positive_button);
        Activity friends = Jobs.next(wheel);
        RecyclerView list = null;
        for (View view : Screens.views(friends.getWindow().getDecorView())) {
            if (view instanceof RecyclerView) list = (RecyclerView) view;
        }
        RecyclerView contacts = list;
        assertTrue("the friends with accounts are listed", Jobs.idleUntil(() -> Jobs.row(contacts, "Lan") != null
                && Jobs.row(contacts, "Minh") != null));
        Jobs.assertAvatar(Jobs.row(contacts, "Lan"), "L");
        // a slip: nobody picked yet, so there is no Done to tap
        assertFalse(friends.findViewById(R.id.tv_done).isShown());
        Jobs.tap(Jobs.row(contacts, "Lan"));
        Screens.tap(friends.findViewById(android.R.id.content), R.id.tv_done);
        Screens.toasts("Đã gửi lời nhờ trợ giúp tới 1 bạn");
        assertEquals(new ArrayList<>(List.of("0904000051")), area.sosAsked(me));
    }
}
