package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.LuckyWheelManager;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 56 and 57: the games list from the back end; the lucky wheel's turns, its prize and an SOS to friends. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    @Test
    public void theGamesListComesFromTheBackEnd() throws Exception {
        Jobs.backend();
        Screens.signIn(Screens.ME);
        // as ActivityNavigator.openGames starts it
        ListGamesActivity activity = Screens.start(ListGamesActivity.class, new Intent().putExtra("id_game", -1));
        assertTrue(Jobs.idleUntil(() -> games(activity) != null));
        RecyclerView list = games(activity);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        Screens.shows(activity, "Vòng quay may mắn");
    }

    /** The games page's list, once it holds the back end's games. */
    static RecyclerView games(android.app.Activity activity) {
        ArrayList<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        for (View view : all) {
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof adapter.GameTitleAdapter
                    && ((RecyclerView) view).getAdapter().getItemCount() >= 2) return (RecyclerView) view;
        }
        return null;
    }

    private static void collect(View view, ArrayList<View> out) {
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aSpinUsesATurnTheBackEndPicksThePrizeAndWithNoneLeftAnSosGoesToFriends() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        String me = Screens.ME;
        Screens.signIn(me);
        int turns = area.turns(me);
        assertTrue(turns > 0);
        // as LuckyWheelManager.openListGames starts it
        ListGamesActivity activity = Screens.start(ListGamesActivity.class, new Intent().putExtra("id_game", 0));
        Screens.shows(activity, String.valueOf(turns));
        int spins = area.spins().size();
        Screens.tap(activity.findViewById(android.R.id.content), R.id.btn_wheel);
        assertTrue(Jobs.idleUntil(() -> area.spins().size() == spins + 1));
        assertEquals(me, area.spins().get(spins)[0]);
        assertEquals(turns - 1, area.turns(me));

        LuckyWheelManager wheel = LuckyWheelManager.getInstance(Jobs.app());
        AtomicReference<String> outcome = new AtomicReference<>();
        LuckyWheelManager.SpinCallback callback = new LuckyWheelManager.SpinCallback() {
            @Override
            public void onSpinSuccess(com.jalrolix.mocha.database.model.GuideItem guideItem, int lottPoint) {
                outcome.set("prize " + lottPoint);
            }

            @Override
            public void onSpinError(int code, String desc) {
                outcome.set("error " + code);
            }

            @Override
            public void onSpinLimitReached() {
                outcome.set("no turns");
            }
        };
        for (int i = area.turns(me); i > 0; i--) {
            outcome.set(null);
            wheel.spin(callback);
            assertTrue(Jobs.idleUntil(() -> outcome.get() != null));
        }
        outcome.set(null);
        wheel.spin(callback);
        assertTrue(Jobs.idleUntil(() -> outcome.get() != null));
        assertEquals("no turns", outcome.get());

        AtomicReference<String> sent = new AtomicReference<>();
        wheel.sendSosRequest(new ArrayList<>(Arrays.asList("84904000054")), new LuckyWheelManager.SosCallback() {
            @Override
            public void onSuccess(String desc) {
                sent.set(desc);
            }

            @Override
            public void onSosError(int code) {
                sent.set("error " + code);
            }
        });
        assertTrue(Jobs.idleUntil(() -> sent.get() != null));
        assertEquals("Đã gửi lời nhờ trợ giúp tới 1 bạn", sent.get());
        assertEquals(0, area.turns(me));
    }
}
