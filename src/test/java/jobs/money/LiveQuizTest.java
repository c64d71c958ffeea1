package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import app.dialog.DialogGameIq;

import backend.BackendServer;
import backend.MoneyGamesArea;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 55: the live quiz, from the home's games list; its question comes from the back end (encrypted), and an answer is judged there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveQuizTest {

    /** Each test plays a new match: the back end (one per test run) would still count an earlier test's answers. */
    @Before
    public void newMatch() throws Exception {
        Jobs.backend().area(MoneyGamesArea.class).newIqMatch();
    }

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }

    /** The quiz as a user opens it: the home's games list (ME signed in), the quiz's play button. */
    static ViettelIQActivity fromHome() throws Exception {
        HomeActivityV2 home = Screens.home(Screens.ME);
        Jobs.tapFeature(home, home.getString(R.string.list_game));
        Activity games = Jobs.next(home);
        assertTrue(Jobs.idleUntil(() -> GamesTest.games(games) != null));
        // the quiz's play button sends its app link, which the home opens
        Jobs.tap(Jobs.row(GamesTest.games(games), "Đố vui IQ").findViewById(R.id.tvw_play_game));
        Activity quiz = Jobs.next(Jobs.next(games));
        assertTrue("the quiz opens, not " + quiz, quiz instanceof ViettelIQActivity);
        return (ViettelIQActivity) quiz;
    }

    @Test
    public void theQuizOfTheGamesListIsPlayedAndARightAnswerKeepsThePlayerIn() throws Exception {
        BackendServer backend = Jobs.backend();
        MoneyGamesArea area = backend.area(MoneyGamesArea.class);
        Activity quiz = fromHome();
        Screens.shows(quiz, "Thủ đô của Việt Nam là?");
        Screens.shows(quiz, "Hà Nội");

        // back pressed by mistake: the quiz asks whether to leave, and the player stays
        quiz.onBackPressed();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_button_negative);
        // the click sound plays from the app's raw resource
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Screens.tap(quiz.findViewById(android.R.id.content), R.id.root_answer_2);
        assertTrue(Jobs.idleUntil(() -> area.iqAnswers(Screens.ME).containsKey("q1")));
        assertEquals("a2", area.iqAnswers(Screens.ME).get("q1"));
        assertTrue(area.iqPlaying(Screens.ME));
        assertFalse(quiz.isFinishing());
    }

    @Test
    public void aWrongAnswerTellsThePlayerThatTheyAreOut() throws Exception {
        Activity quiz = fromHome();
        Screens.shows(quiz, "TP Hồ Chí Minh");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Jobs.tap(quiz.findViewById(R.id.root_answer_1));
        // the answer's stat comes once the question's ten seconds are up
        for (int i = 0; i < 3 && !(ShadowDialog.getLatestDialog() instanceof DialogGameIq); i++) {
            Jobs.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogGameIq);
        }
        Dialog dialog = Screens.dialog(R.id.tvwWatch);
        TextView title = dialog.findViewById(R.id.dialog_confirm_label);
        TextView text = dialog.findViewById(R.id.dialog_confirm_message);
        assertEquals("Wrong answer", title.getText().toString());
        assertEquals("You are out of this game, but you can keep watching.", text.getText().toString());
        Jobs.assertReadable(title);
        Jobs.assertReadable(text);
    }
}
