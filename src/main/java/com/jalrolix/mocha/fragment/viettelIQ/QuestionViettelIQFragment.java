/*
 * Shows one timed question of a live three-answer quiz game, sends the player's choice, then
 * reveals the answer statistics and the correct answer before the game moves to the next question.
 * All timing is computed from the host activity's server clock against startTime, with answerTime
 * and displayTime treated as seconds. countDownRunnable ticks through the answer window. When the
 * window closes it schedules statRequestRunnable, which fetches the statistics, and
 * nextQuestionRunnable, which counts down to the next question. Server replies arrive in
 * handleAnswerResponse, handleStatResponse and handleHeartResponse, which fill the shared fields
 * correctAnswerId, nextQuestion and heartUsed and update the activity's playing and heart state.
 * All three runnables are posted on tvQuestion, so removing callbacks there stops the cycle.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import org.greenrobot.eventbus.EventBus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha35.R;

import app.chat.room.ReportApi;

import app.viettel.game.IqGameApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.dialog.Callback;
import app.dialog.DismissListener;
import app.dialog.DialogGameIq;
import app.dialog.MessageDialog;

import app.helper.DeepLinkHandler;
import app.helper.GameEventPublisher;

import app.quest.Quest;
import app.quest.QuestContent;

public class QuestionViettelIQFragment extends Fragment {
    private static final String TAG = "QuestionViettelIQFragment";
    @BindView(R.id.iv_status_question)
    ImageView ivStatusQuestion;
    /**
     * Seconds between the end of one answer window and the start of the next question. It is
     * multiplied by 1000 wherever it is combined with startTime.
     */
    private long displayTime;
    /**
     * Length of the answer window in seconds. It also caps the countdown that is displayed.
     */
    private long answerTime;
    /**
     * The gate that onViewClicked checks. Once it is false, clicks only show a message, and
     * nothing resets it within this fragment.
     */
    private boolean canAnswer = true;
    private String gameId;
    private Quest currentQuestion;//Quest hiện tại
    /**
     * Stops showDialogIncorrectAnswer from stacking a second dialog. The dialog's dismiss listener
     * sets it back to false.
     */
    private boolean dialogShowing;
    private int totalQuestion;
    /**
     * Holds the choice made before the latest click, so the server can replace an earlier answer.
     * "-1" means no answer yet.
     */
    private String previousAnswerId = "-1";
    /**
     * Stays "-1" when the player never answers. That value cannot equal a real correct id, so
     * showAnswer treats it as a wrong answer.
     */
    private String selectedAnswerId = "-1";
    private String matchId;
    /**
     * Empty until handleStatResponse fills it. While it is blank, showAnswer draws nothing and
     * reports true.
     */
    private String correctAnswerId = "";
    /**
     * Makes the result sound play only once, even though showAnswer can be reached more than once.
     */
    private boolean resultShown = false;
    /**
     * Set when a stat request has been scheduled, so the countdown to the next question does not
     * post another one.
     */
    private boolean nextScheduled = false;
    /**
     * Filled from the answer reply or the stat reply. nextQuestionRunnable opens it when the
     * current question's time runs out.
     */
    private Quest nextQuestion;
    private Unbinder unbinder;
    /**
     * Set after a successful heart purchase. It keeps the player in the game even when their
     * answer was wrong.
     */
    private boolean heartUsed;
    /**
     * Absolute game start in milliseconds, on the same clock as getCurrentServerTime().
     */
    private long startTime;
    /**
     * True from the end of the answer window until a stat reply arrives. While it is true, the
     * countdown area shows the waiting message instead of seconds.
     */
    private boolean waitingForStat;
    /**
     * Marks that the answer phase is over. After that, a click on a locked answer no longer shows
     * the "can't answer" message.
     */
    private boolean questionEnded;
    @BindView(R.id.tv_question)
    TextView tvQuestion;
    @BindView(R.id.tv_count_down_answer)
    TextView tvCountDownAnswer;
    @BindView(R.id.tv_status_player)
    TextView tvStatusPlayer;
    @BindView(R.id.root_answer_1)
    RoundLinearLayout rootAnswer1;
    @BindView(R.id.tv_answer_1)
    TextView tvAnswer1;
    @BindView(R.id.tv_number_player_selected_1)
    TextView tvNumberPlayerSelected1;
    @BindView(R.id.root_answer_2)
    RoundLinearLayout rootAnswer2;
    @BindView(R.id.tv_answer_2)
    TextView tvAnswer2;
    @BindView(R.id.tv_number_player_selected_2)
    TextView tvNumberPlayerSelected2;
    @BindView(R.id.root_answer_3)
    RoundLinearLayout rootAnswer3;
    @BindView(R.id.tv_answer_3)
    TextView tvAnswer3;
    @BindView(R.id.tv_number_player_selected_3)
    TextView tvNumberPlayerSelected3;
    @BindView(R.id.tv_count_down_next_question)
    TextView tvCountDownNextQuestion;

    /**
     * Packs everything the fragment needs into its arguments so the values survive re-creation.
     * onCreate reads them back under the same keys.
     */
    public static QuestionViettelIQFragment newInstance(Quest quiz, String gameId, String matchId, int totalQuestion, long startTime, long answerTime, long displayTime) {
        QuestionViettelIQFragment fragment = new QuestionViettelIQFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionIQ", quiz);
        bundle.putInt("totalQuestion", totalQuestion);
        bundle.putLong("displayTime", displayTime);
        bundle.putString("gameId", gameId);
        bundle.putLong("answerTime", answerTime);
        bundle.putLong("startTime", startTime);
        bundle.putString("matchId", matchId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A heart can be offered only when four things hold: the activity reports at least one heart,
     * the flag for the current question equals 1, the user is still a player and not a watcher,
     * and no heart result is pending. With no activity attached it returns false.
     */
    private boolean isHeartUsable() {

        ViettelIQActivity viettelIQActivity = (ViettelIQActivity) getActivity();
        if (viettelIQActivity == null) {
            return false;
        }

        LogHelper.logVerbose(TAG, "getHeartRemain: " + viettelIQActivity.getHeartCount()
                + " getCanUseHeart: " + viettelIQActivity.getCanUseHeart()
                + " isplayer: " + viettelIQActivity.isPlaying()
                + "heartUsed: " + viettelIQActivity.isResultPending());

        return viettelIQActivity.getHeartCount() > 0
                && viettelIQActivity.getCanUseHeart() == 1
                && viettelIQActivity.isPlaying()
                && !viettelIQActivity.isResultPending();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls assume the fragment was built with newInstance. A fragment created without
        // arguments would fail here.
        currentQuestion = (Quest) getArguments().getSerializable("QuestionIQ");
        totalQuestion = getArguments().getInt("totalQuestion");
        displayTime = getArguments().getLong("displayTime");
        answerTime = getArguments().getLong("answerTime");
        startTime = getArguments().getLong("startTime");
        matchId = getArguments().getString("matchId");
        gameId = getArguments().getString("gameId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viettel_iq_question, container, false);
        // Binding must come before showQuestion, because showQuestion returns early while
        // tvQuestion is still null.
        unbinder = ButterKnife.bind(this, rootView);

        showQuestion();
        return rootView;
    }

    /**
     * The three setRootAnswer helpers only change the stroke and fill of a tile.
     * setRootAnswerCorrect also recolours that tile's texts so they stay readable on the fill for
     * a correct answer.
     */
    private void setRootAnswerSelected(RoundLinearLayout rootAnswer) {
        rootAnswer.setStroke(Color.parseColor("#ffffff"), 1);
        rootAnswer.setBackgroundColorRound(Color.parseColor("#00aeef"));
    }

    private void setRootAnswerWrong(RoundLinearLayout rootAnswer) {
        rootAnswer.setStroke(Color.parseColor("#ffffff"), 1);
        rootAnswer.setBackgroundColorRound(Color.parseColor("#ff0808"));
    }

    private void setRootAnswerCorrect(RoundLinearLayout rootAnswer) {
        rootAnswer.setStroke(Color.parseColor("#ffffff"), 1);
        rootAnswer.setBackgroundColorRound(Color.parseColor("#6bff08"));
        // The tile is matched by identity against the three bound tiles. Any other layout keeps
        // its text colours.
        if (rootAnswer == rootAnswer1) {
            tvAnswer1.setTextColor(Color.parseColor("#3f29b1"));
            tvNumberPlayerSelected1.setTextColor(Color.parseColor("#3f29b1"));
        } else if (rootAnswer == rootAnswer2) {
            tvAnswer2.setTextColor(Color.parseColor("#3f29b1"));
            tvNumberPlayerSelected2.setTextColor(Color.parseColor("#3f29b1"));
        } else if (rootAnswer == rootAnswer3) {
            tvAnswer3.setTextColor(Color.parseColor("#3f29b1"));
            tvNumberPlayerSelected3.setTextColor(Color.parseColor("#3f29b1"));
        }
    }

    /**
     * Needs an attached context for the resource colour, so it is only called while the fragment
     * is on screen.
     */
    private void setRootAnswerNormal(RoundLinearLayout rootAnswer) {
        rootAnswer.setStroke(Color.parseColor("#706d76"), 1);
        rootAnswer.setBackgroundColorRound(ContextCompat.getColor(getContext(), R.color.color_bg_answer));
    }


    /**
     * Clears clickability on the answer texts. Clicks on the tiles themselves are blocked by the
     * canAnswer flag.
     */
    private void disableAnswerClick() {
        canAnswer = false;
        tvAnswer1.setClickable(false);
        tvAnswer2.setClickable(false);
        tvAnswer3.setClickable(false);
    }

    /**
     * Fills the question and answer texts with the counts hidden, then starts the countdown loop.
     * Removing earlier callbacks first ensures only one countDownRunnable chain runs.
     */
    private void showQuestion() {
        if (tvQuestion == null || currentQuestion == null) {
            return;
        }
        updateStatusPlayer();
        tvQuestion.setText(currentQuestion.getContent());
        showAnswers(false); // sets text but don't show numbers yet

        tvQuestion.removeCallbacks(countDownRunnable);
        tvQuestion.postDelayed(countDownRunnable, 100L);
    }

    @OnClick({R.id.root_answer_1, R.id.root_answer_2, R.id.root_answer_3})
    public void onViewClicked(View view) {
        ((ViettelIQActivity) getActivity()).playClickSound();

        if (!canAnswer) {
            if (!questionEnded) {
                tvCountDownNextQuestion.setText(getResources().getString(R.string.gameiq_cant_answer));
                tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.red));
            }
            return;
        }

        QuestContent answer = null;

        // Button n maps to response n-1. The current question must therefore hold at least as many
        // responses as the button that was tapped.
        switch (view.getId()) {
            case R.id.root_answer_1:
                setRootAnswerSelected(rootAnswer1);
                setRootAnswerNormal(rootAnswer2);
                setRootAnswerNormal(rootAnswer3);
                answer = currentQuestion.getResponses().get(0);
                break;
            case R.id.root_answer_2:
                setRootAnswerSelected(rootAnswer2);
                setRootAnswerNormal(rootAnswer1);
                setRootAnswerNormal(rootAnswer3);
                answer = currentQuestion.getResponses().get(1);
                break;
            case R.id.root_answer_3:
                setRootAnswerSelected(rootAnswer3);
                setRootAnswerNormal(rootAnswer2);
                setRootAnswerNormal(rootAnswer1);
                answer = currentQuestion.getResponses().get(2);
                break;
        }

        if (answer == null) {
            return;
        }

        // The player may change their mind while canAnswer holds. Each click sends both the
        // replaced id and the new id, so the server can move the vote.
        previousAnswerId = selectedAnswerId;
        selectedAnswerId = answer.getId();

        // The outcome of this request is handled by handleAnswerResponse, which may store
        // nextQuestion or ask the activity to resync.
        IqGameApi.getInstance().sendAnswer(gameId, matchId, currentQuestion.getId(), currentQuestion.getQuestIndex(),
                currentQuestion.getContent(), answer.getContent(), previousAnswerId, selectedAnswerId, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (tvQuestion == null) {
            return;
        }
        tvQuestion.removeCallbacks(nextQuestionRunnable);
        tvQuestion.removeCallbacks(countDownRunnable);
        tvQuestion.removeCallbacks(statRequestRunnable);
    }

    /**
     * Answers beyond the third are ignored because there are only three tiles. With fewer than
     * three responses, the unused tiles keep whatever text they had.
     */
    private void showAnswers(boolean showStat) {

        if (currentQuestion == null) {
            return;
        }

        // showStat=false is used while answering, and showStat=true once handleStatResponse has
        // merged in the per-answer counts.
        for (int index = 0; index < currentQuestion.getResponses().size(); index++) {
            QuestContent answerQuizItem = currentQuestion.getResponses().get(index);
            switch (index) {
                case 0:
                    tvAnswer1.setText(answerQuizItem.getContent());
                    if (showStat) {
                        tvNumberPlayerSelected1.setText(String.valueOf(answerQuizItem.getStat()));
                        tvNumberPlayerSelected1.setVisibility(View.VISIBLE);
                    } else {
                        tvNumberPlayerSelected1.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    tvAnswer2.setText(answerQuizItem.getContent());
                    if (showStat) {
                        tvNumberPlayerSelected2.setText(String.valueOf(answerQuizItem.getStat()));
                        tvNumberPlayerSelected2.setVisibility(View.VISIBLE);
                    } else {
                        tvNumberPlayerSelected2.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    tvAnswer3.setText(answerQuizItem.getContent());
                    if (showStat) {
                        tvNumberPlayerSelected3.setText(String.valueOf(answerQuizItem.getStat()));
                        tvNumberPlayerSelected3.setVisibility(View.VISIBLE);
                    } else {
                        tvNumberPlayerSelected3.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when the result is still unknown or the player's answer was wrong, and false
     * only when the selected id equals the correct id. handleStatResponse uses true as the cue to
     * consider the incorrect-answer dialog.
     */
    private boolean showAnswer() {//show câu trả lời khi onStat hoặc checkanswer vẽ màu cho đáp án, hết lượt :|true||false| treong đó; false cũng là không hết
        LogHelper.logVerbose(TAG, "showAnswer: " + correctAnswerId);
        if (AppUtils.isBlank(correctAnswerId)) {
            return true;
        } else {//hiện thị đáp án đúng sai, ẩn hiện bộ đếm
            tvCountDownAnswer.setVisibility(View.GONE);
            ivStatusQuestion.setVisibility(View.VISIBLE);

            // On a wrong answer the player's own tile is painted as wrong first and the correct
            // tile as correct afterwards, so both are visible.
            if (!selectedAnswerId.equals(correctAnswerId)) {//hiện thị đáp án sai
                highlightWrongAnswer();

                ivStatusQuestion.setImageResource(R.drawable.img_viettel_iq_false);
                if (!resultShown) {
                    ((ViettelIQActivity) getActivity()).playResultAudio(false);
                }
                resultShown = true;
                highlightCorrectAnswer();
                return true;
            } else {//hiện thị đáp án đúng
                ivStatusQuestion.setImageResource(R.drawable.img_viettel_iq_true);
                if (!resultShown) {
                    ((ViettelIQActivity) getActivity()).playResultAudio(true);
                }

                resultShown = true;
                highlightCorrectAnswer();
                return false;
            }
        }
    }

    /**
     * Finds the tile by the position of the selected id in the responses. When nothing was
     * selected, no tile matches and nothing is painted.
     */
    private void highlightWrongAnswer() {
        for (int i = 0; i < currentQuestion.getResponses().size(); i++) {
            QuestContent q = currentQuestion.getResponses().get(i);
            if (q.getId().equals(selectedAnswerId)) {
                RoundLinearLayout root = i == 0 ? rootAnswer1 : (i == 1 ? rootAnswer2 : rootAnswer3);
                setRootAnswerWrong(root);
                break;
            }
        }
    }

    /**
     * Same position-to-tile mapping as highlightWrongAnswer. Index 0 maps to tile 1, index 1 to
     * tile 2, and any later index to tile 3.
     */
    private void highlightCorrectAnswer() {
        for (int i = 0; i < currentQuestion.getResponses().size(); i++) {
            QuestContent q = currentQuestion.getResponses().get(i);
            if (q.getId().equals(correctAnswerId)) {
                tvAnswer1.getText().toString().equals(q.getContent());
                RoundLinearLayout root = i == 0 ? rootAnswer1 : (i == 1 ? rootAnswer2 : rootAnswer3);
                setRootAnswerCorrect(root);
                break;
            }
        }
    }

    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // guard if view destroyed
            if (tvQuestion == null) {
                return;
            }
            if (currentQuestion == null) {
                ReportApi.reportError(ApplicationController.getInstance(), "ON_ANSWER", "currentQuestionIQ == null");
                showRetryDialog();
                return;
            }
            // The answer window of question k ends at startTime + ((answerTime+displayTime)*(k-1)
            // + answerTime)*1000. For example, with startTime 1,000,000, answerTime 10,
            // displayTime 5 and k=3, it ends at 1,040,000. At server time 1,033,500 the remaining
            // time is 6500 ms.
            long timeEndAnswer = startTime + ((answerTime + displayTime) * (currentQuestion.getQuestIndex() - 1)
                    + answerTime)
                    * 1000L - ((ViettelIQActivity) QuestionViettelIQFragment.this.getActivity()).getCurrentServerTime();
            // With more than 100 ms left the countdown keeps ticking. At the 6500 ms of the
            // example, timeRemain is min(6, 10) = 6 seconds.
            if (timeEndAnswer > 100) {
                ivStatusQuestion.setVisibility(View.GONE);
                tvCountDownAnswer.setVisibility(View.VISIBLE);
                long timeRemain = Math.min(timeEndAnswer / 1000L, answerTime);

                // Between 101 and 999 ms left, integer division already gives 0. The waiting state
                // is therefore shown just before the window formally closes, while the loop keeps
                // ticking.
                if (timeRemain <= 0) {
                    LogHelper.logVerbose(TAG, "timeRemain <= 0");
                    questionEnded = true;

                    tvCountDownAnswer.setVisibility(View.GONE);
                    ivStatusQuestion.setVisibility(View.VISIBLE);
                    ivStatusQuestion.setImageResource(R.drawable.ic_game_iq_clock);
                    tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.color_iq_game_wait));
                    tvCountDownNextQuestion.setText(getResources().getString(R.string.gameiq_waiting_for_get_stat));
                }
                tvCountDownAnswer.setText(String.valueOf(timeRemain));
                // Re-posting every 100 ms, after removing any pending copy, keeps a single tick
                // chain that follows the server clock instead of counting locally.
                tvQuestion.removeCallbacks(this);
                tvQuestion.postDelayed(this, 100L);
            } else {
                LogHelper.logVerbose(TAG, "timeEndAnswer <= 100: " + timeEndAnswer);
                // Clears any stat request already queued so that only the one scheduled below
                // runs.
                tvQuestion.removeCallbacks(statRequestRunnable);

                long timeDelay = 0;
                // A player asks for stats 3 seconds after the window closes. A watcher waits until
                // 6 seconds after the window end, and only when that moment is still ahead;
                // otherwise the request goes at once.
                if (((ViettelIQActivity) getActivity()).isPlaying()) {
                    timeDelay = 3000L;
                } else {
                    // Example: with displayTime 10 the threshold is -4000 ms. If the window ended
                    // 2000 ms ago (timeEndAnswer -2000), the delay is 4000 ms, which is 6 seconds
                    // after the window end.
                    if (timeEndAnswer > (6L - displayTime) * 1000L) {
                        timeDelay = timeEndAnswer + 6000L;
                        if (timeDelay < 0) {
                            timeDelay = 0;
                        }
                    }
                    tvCountDownAnswer.setVisibility(View.GONE);
                    ivStatusQuestion.setVisibility(View.VISIBLE);
                    ivStatusQuestion.setImageResource(R.drawable.ic_game_iq_clock);
                    tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.color_iq_game_wait));
                    tvCountDownNextQuestion.setText(getResources().getString(R.string.gameiq_waiting_for_get_stat));
                }
                LogHelper.logVerbose(TAG, "timeDelay: " + timeDelay);
                // After this branch the countdown loop is not re-posted. From here on,
                // nextQuestionRunnable drives the display and the stat reply is awaited.
                tvQuestion.postDelayed(statRequestRunnable, timeDelay);
                nextScheduled = true;
                waitingForStat = true;
                tvQuestion.removeCallbacks(nextQuestionRunnable);
                tvQuestion.postDelayed(nextQuestionRunnable, 200L);
                disableAnswerClick();
            }
        }
    };

    private final Runnable nextQuestionRunnable = new Runnable() {//chuyển câu hỏi, tính thời gian đếm ngược chuyển câu, countdown ở dòng dưới và logic quản lý
        @Override
        public void run() {
            if (tvQuestion == null) {
                return;
            }

            if (currentQuestion == null) {
                return;
            }

            // The next question starts at startTime + (answerTime+displayTime)*k*1000 for question
            // k. In the example above, question 3 hands over at 1,045,000.
            long timeCount = startTime + (answerTime + displayTime) * currentQuestion.getQuestIndex() * 1000L - ((ViettelIQActivity) QuestionViettelIQFragment.this.getActivity()).getCurrentServerTime();
            long secondCount = timeCount / 1000L;
            // Because of integer division, any value below 1000 ms gives a secondCount of 0 or
            // less. For instance, 999 ms gives 0, so the switch happens once less than a second
            // remains.
            if (timeCount < 1000L && secondCount <= 0) {//chuyển câu hỏi khi đến giờ chuyển ~ timeCount < 1000 và secondCount <= 0 bỏ qua timeCount âm
                // The index is advanced on currentQuestion itself, so comparing it with
                // totalQuestion detects that the last question has just finished.
                currentQuestion.setQuestIndex(currentQuestion.getQuestIndex() + 1);
                if (currentQuestion.getQuestIndex() > totalQuestion) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ViettelIQActivity) {
                        ((ViettelIQActivity) activity).showWin();
                    }

                } else {
                    if (nextQuestion == null) {
                        ReportApi.reportError(ApplicationController.getInstance(), "NEXT_QUESTION", "nextQuestionIQ == null");
                        showRetryDialog();
                    } else {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof ViettelIQActivity) {
                            ((ViettelIQActivity) activity).openQuestion(nextQuestion);
                            // The user becomes a watcher for the next question unless the stat
                            // reply confirmed a correct answer or a heart was bought during this
                            // question.
                            if (!((selectedAnswerId != null && correctAnswerId != null
                                    && !correctAnswerId.isEmpty()
                                    && selectedAnswerId.equals(correctAnswerId)) || heartUsed)) {
                                ((ViettelIQActivity) activity).setPlaying(false);
                            }
                        }
                    }
                }
            } else {
                // On the last question the countdown leads to the final report instead of a next
                // question.
                if (currentQuestion.getQuestIndex() == totalQuestion) {
                    if (waitingForStat) {
                        tvCountDownAnswer.setVisibility(View.GONE);
                        ivStatusQuestion.setVisibility(View.VISIBLE);
                        ivStatusQuestion.setImageResource(R.drawable.ic_game_iq_clock);
                        tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.color_iq_game_wait));
                        tvCountDownNextQuestion.setText(getResources().getString(R.string.gameiq_waiting_for_get_stat));
                    } else {
                        tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.color_iq_game_green));
                        tvCountDownNextQuestion.setText(String.format(getResources().getString(R.string.gameiq_next_report), secondCount));
                    }
                } else {
                    // Posts a stat request once from this countdown branch if none has been
                    // scheduled yet. nextScheduled prevents repeats on later ticks.
                    if (secondCount <= displayTime - 6000L && !nextScheduled) {
                        LogHelper.logVerbose(TAG, "vào sau khi game bắt đầu và đang đếm ngược sang câu tiếp theo timeCount <= displayTime - 6000");
                        tvQuestion.removeCallbacks(statRequestRunnable);
                        tvQuestion.post(statRequestRunnable);
                        nextScheduled = true;
                    }

                    if (waitingForStat) {
                        tvCountDownAnswer.setVisibility(View.GONE);
                        ivStatusQuestion.setVisibility(View.VISIBLE);
                        ivStatusQuestion.setImageResource(R.drawable.ic_game_iq_clock);
                        tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.color_iq_game_wait));
                        tvCountDownNextQuestion.setText(getResources().getString(R.string.gameiq_waiting_for_get_stat));
                    } else {
                        tvCountDownNextQuestion.setTextColor(ContextCompat.getColor(QuestionViettelIQFragment.this.getContext(), R.color.color_iq_game_green));
                        tvCountDownNextQuestion.setText(String.format(getResources().getString(R.string.gameiq_next_quest), secondCount));
                    }
                }

                // This branch re-posts itself every 100 ms. The switch branch above does not, so
                // the loop ends after handing over to the next question.
                tvQuestion.removeCallbacks(this);
                tvQuestion.postDelayed(this, 100L);

                questionEnded = true;
            }
        }
    };


    /**
     * Only one dialog is shown at a time. With a heart available, Play spends it through the API;
     * without one, Play opens the game's campaign deep link built from gameId.
     */
    private void showDialogIncorrectAnswer(boolean isHeartUsable) {
        LogHelper.logVerbose(TAG, "showDialogIncorrectAnswer: " + isHeartUsable);
        if (dialogShowing) return;

        BaseSlidingFragmentActivity activity = (BaseSlidingFragmentActivity) getActivity();
        String des;
        if (isHeartUsable) {
            des = getResources().getString(R.string.des_incorrect_can_use_heart_game_iq);
        } else {
            des = getResources().getString(R.string.des_incorrect_game_iq);
        }

        DialogGameIq dialog = new DialogGameIq(activity, true, isHeartUsable);
        dialog.setMessage(des);
        dialog.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                dialogShowing = false;
            }
        });

        dialog.setActionListener(new DialogGameIq.GameIqListener() {
            @Override
            public void onWatch() {

            }

            @Override
            public void onPlay() {
                if (isHeartUsable) {
                    activity.showProgress("", R.string.loading);
                    // The result of spending a heart comes back in handleHeartResponse, which
                    // dismisses the progress shown here.
                    IqGameApi.getInstance().useHeart(((ViettelIQActivity) activity).getGameId(), matchId, currentQuestion.getId(),
                            currentQuestion.getQuestIndex(), ((ViettelIQActivity) activity).getHeartCount(), QuestionViettelIQFragment.this);
                } else {
                    String deeplink = "mocha://campaign?ref=gameIQ." + gameId;

                    DeepLinkHandler.getInstance().tryOpenLink(activity, deeplink);
                }
            }
        });
        dialogShowing = true;
        dialog.show();
    }

    private final Runnable statRequestRunnable = new Runnable() {//gọi lấy dữ liệu thống kê đáp án
        @Override
        public void run() {
            // Sends the game, match, question id and index. The reply is handled by
            // handleStatResponse.
            IqGameApi.getInstance().getStat(gameId, matchId, currentQuestion.getId(), currentQuestion.getQuestIndex(), QuestionViettelIQFragment.this);
        }
    };

    /**
     * Retry asks the activity to reload the game info. It is used when the current or next
     * question is missing, so the fragment cannot continue on its own.
     */
    private void showRetryDialog() {
        MessageDialog messageDialog = new MessageDialog((BaseSlidingFragmentActivity) getActivity(), false);
        messageDialog.setPositiveLabel(getResources().getString(R.string.retry));
        messageDialog.setMessage(getResources().getString(R.string.e601_error_but_undefined));
        messageDialog.setCallback(new Callback() {
            @Override
            public void onResult(Object object) {
                FragmentActivity activity = QuestionViettelIQFragment.this.getActivity();
                if (activity instanceof ViettelIQActivity) {
                    ((ViettelIQActivity) activity).requestGameInfo();
                }
            }
        });
        messageDialog.show();
    }

    /**
     * optLong returns 0 when the key is missing, so only a positive serverTime updates the
     * activity's clock. Any exception here is ignored and the reply is still processed.
     */
    private void updateServerTime(JSONObject jsonObject) {
        try {
            long serverTime = jsonObject.optLong("serverTime");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (serverTime > 0) {
                    ((ViettelIQActivity) activity).setServerTime(serverTime);
                    LogHelper.logInfo(TAG, "updateServerTime: " + serverTime + "       " + ((ViettelIQActivity) activity).getServerTimeOffset());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Code 200 stores the new heart count and puts the user back to playing, marking a result as
     * pending. While that flag is set, isHeartUsable reports false. Codes 209 and 210 show the
     * server's own text, and any other code shows a generic error.
     */
    public void handleHeartResponse(String data) throws JSONException {
        FragmentActivity activity = getActivity();
        if (activity instanceof ViettelIQActivity) {
            ((ViettelIQActivity) activity).dismissProgress();
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            updateServerTime(jsonObject);
            String desc = jsonObject.optString("desc");
            if (code == 200) {
                ((ViettelIQActivity) activity).setHeartCount(jsonObject.optInt("hearts"));
                heartUsed = true;
                ((ViettelIQActivity) activity).setPlaying(true);
                updateStatusPlayer();
                ((ViettelIQActivity) activity).setResultPending(true);
            } else {
                if (code == 209 || code == 210) {
                    ((ViettelIQActivity) activity).showToastAlert(desc);
                } else {
                    ((ViettelIQActivity) activity).showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        }
    }

    /**
     * Relies on tvStatusPlayer being bound. A watcher also has answering locked for the rest of
     * this question.
     */
    public void updateStatusPlayer() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ViettelIQActivity) {
            if (((ViettelIQActivity) activity).isPlaying()) {
                tvStatusPlayer.setText(getResources().getString(R.string.you_are_playing));
                tvStatusPlayer.setTextColor(Color.parseColor("#6bff08"));
            } else {
                tvStatusPlayer.setText(getResources().getString(R.string.you_are_watching));
                tvStatusPlayer.setTextColor(Color.parseColor("#c1b5ff"));

                disableAnswerClick();
            }
        }
    }


    /**
     * Merges the per-answer vote counts into currentQuestion by matching response ids, then
     * reveals the correct answer and decides whether to offer the incorrect-answer dialog.
     */
    public void handleStatResponse(String data) throws JSONException {
        // Stat response uses correctId and nextQuestion
        if (tvQuestion == null) {
            return;
        }
        // Clearing this flag lets nextQuestionRunnable switch from the waiting text to the seconds
        // countdown on its next tick.
        waitingForStat = false;
        LogHelper.logVerbose(TAG, "onStat: " + data);
        tvQuestion.removeCallbacks(statRequestRunnable);
        JSONObject jsonObject = new JSONObject(data);
        updateServerTime(jsonObject);
        Quest stat = ApplicationController.getInstance().getGson()
                .fromJson(jsonObject.optString("currentQuestion"), Quest.class);
        if (currentQuestion != null && stat != null) {
            for (QuestContent answer : currentQuestion.getResponses()) {
                for (QuestContent answerStat : stat.getResponses()) {
                    if (answer.getId().equals(answerStat.getId())) {
                        answer.setStat(answerStat.getStat());
                    }
                }
            }
        }

        if (currentQuestion == null) {
            ReportApi.reportError(ApplicationController.getInstance(), "GET_STAT", "currentQuestionIQ == null | " + data);
            showRetryDialog();
            return;
        }

        correctAnswerId = jsonObject.optString("correctId");
        showAnswers(true);
        Quest statNextQuestion = ApplicationController.getInstance().getGson()
                .fromJson(jsonObject.optString("nextQuestion"), Quest.class);
        // A reply without a next question keeps the one already received from
        // handleAnswerResponse.
        if (statNextQuestion != null) {
            nextQuestion = statNextQuestion;
        }

        if (nextQuestion == null) {
            ReportApi.reportError(ApplicationController.getInstance(), "GET_STAT", "nextQuestionIQ == null | " + data);
        }
        // Must run after correctAnswerId is set. Before that, showAnswer returns true without
        // drawing anything.
        boolean canShowDialog = showAnswer();

        //show dialog khi tra loi sai khong con luot
        long numPlayer = jsonObject.optLong("numPlayer");
        long numViewer = jsonObject.optLong("numViewer");
        LogHelper.logVerbose(TAG, "-----IQ----- onStat numPlayer: " + numPlayer + " numViewer: " + numViewer);
        EventBus.getDefault().post(new GameEventPublisher.GameEvent(gameId, numPlayer, numViewer));

        LogHelper.logVerbose(TAG, "canShowDialog: " + canShowDialog);
        // The dialog is offered only to a user who is still a player and whose answer was wrong or
        // missing.
        if (canShowDialog && getActivity() != null) {
            if (((ViettelIQActivity) getActivity()).isPlaying()) {
                showDialogIncorrectAnswer(isHeartUsable());
            }
        }
        if (getActivity() != null) {
            // Tells the activity whether hearts are allowed on the next question. That flag is one
            // of the four conditions checked in isHeartUsable.
            if (nextQuestion != null) {
                ((ViettelIQActivity) getActivity()).setCanUseHeart(nextQuestion.getUseHeart());
            }
        }
    }

    public void handleAnswerResponse(String data) throws JSONException {
        // response: nextQuestion maybe
        LogHelper.logVerbose(TAG, "onAnswer: " + data);
        JSONObject jsonObject = new JSONObject(data);
        int code = jsonObject.optInt("code");
        updateServerTime(jsonObject);
        // On success the parsed nextQuestion replaces the stored one without a null check. That
        // differs from handleStatResponse, which keeps the old value when the reply has none.
        if (code == 200) {
            long numPlayer = jsonObject.optLong("numPlayer");
            long numViewer = jsonObject.optLong("numViewer");
            LogHelper.logVerbose(TAG, "-----IQ-----onAnswer: numPlayer " + numPlayer + " numView: " + numViewer);
            EventBus.getDefault().post(new GameEventPublisher.GameEvent(gameId, numPlayer, numViewer));
            nextQuestion = ApplicationController.getInstance().getGson()
                    .fromJson(jsonObject.optString("nextQuestion"), Quest.class);
        } else if (code == 205) {
            LogHelper.logWarning(TAG, "-----GAME IQ----- câu trả lời hiện tại khác câu hỏi đang dùng trên sv, gọi lại sub");
            FragmentActivity activity = getActivity();
            if (activity instanceof ViettelIQActivity) {
                ((ViettelIQActivity) activity).requestGameInfo();
            }
        }
    }
}
