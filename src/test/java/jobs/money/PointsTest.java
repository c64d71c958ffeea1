package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.helper.AccumulateManager;
import app.points.AccumulatePointItem;

import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ListGamesActivity;

import jobs.Jobs;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 58: the points balance from the back end, and a gift exchanged for points, which the back end counts. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private static AccumulatePointItem gift(long id) throws Exception {
        for (AccumulatePointItem item : AccumulateManager.getInstance(Jobs.app()).getListByType(1)) {
            if (item.getPointId() == id) return item;
        }
        throw new AssertionError("no gift " + id);
    }

    @Test
    public void theBalanceShowsAndAGiftIsExchangedForItsPoints() throws Exception {
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        Screens.signIn(Screens.ME);
        if (area.points(Screens.ME) < 300) area.addPoints(Screens.ME, 300);
        int balance = area.points(Screens.ME);
        // as AccumulateManager.openGames starts it
        ListGamesActivity activity = Screens.start(ListGamesActivity.class, new Intent().putExtra("id_game", 1));
        Screens.shows(activity, String.valueOf(balance));

        AtomicReference<String> answer = new AtomicReference<>();
        AccumulateManager.ConvertCallback callback = new AccumulateManager.ConvertCallback() {
            @Override
            public void onSuccess(String desc) {
                answer.set(desc);
            }

            @Override
            public void onError(int code, String desc) {
                answer.set(code + " " + desc);
            }

            @Override
            public void onError(int code, String content, String point) {
                answer.set(code + " " + content);
            }
        };
        AccumulateManager points = AccumulateManager.getInstance(Jobs.app());
        points.convertGiftPoint(gift(101), callback);
        assertTrue(Jobs.idleUntil(() -> answer.get() != null));
        assertEquals("Đổi quà thành công: Thẻ 10.000đ", answer.get());
        assertEquals(balance - 300, area.points(Screens.ME));
        assertTrue(Jobs.idleUntil(() -> String.valueOf(balance - 300).equals(points.getPoint())));

        answer.set(null);
        points.convertGiftPoint(gift(102), callback);
        assertTrue(Jobs.idleUntil(() -> answer.get() != null));
        assertEquals("201 Bạn không đủ điểm để đổi quà này", answer.get());
        assertEquals(balance - 300, area.points(Screens.ME));
    }
}
