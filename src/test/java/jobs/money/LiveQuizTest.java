package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.BackendServer;
import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 55: the live quiz's question comes from the back end (encrypted), and an answer is judged there. */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizTest {

    @Test
    public void theQuestionShowsAndAWrongAnswerEndsThePlayersRun() throws Exception {
        BackendServer backend = Jobs.backend();
        MoneyGamesArea area = backend.area(MoneyGamesArea.class);
        Screens.signIn(Screens.ME);
        // as ViettelIQActivity.start opens it
        ViettelIQActivity activity = Screens.start(ViettelIQActivity.class, new Intent().putExtra("idgame", "iq-2026-12"));
        Screens.shows(activity, "Thủ đô của Việt Nam là?");
        Screens.shows(activity, "Hà Nội");

        // the click sound plays from the app's raw resource
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Screens.tap(activity.findViewById(android.R.id.content), R.id.root_answer_1);
        assertTrue(Jobs.idleUntil(() -> area.iqAnswers(Screens.ME).containsKey("q1")));
        assertEquals("a1", area.iqAnswers(Screens.ME).get("q1"));
        assertFalse(area.iqPlaying(Screens.ME));
    }
}
