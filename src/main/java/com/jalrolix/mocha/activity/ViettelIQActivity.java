/*
 * Runs the screen for a timed live quiz game identified by the "idgame" extra. onCreate binds the
 * views, registers on EventBus and sets presence for the game, then requests game info;
 * handleGameInfo parses the reply, derives the offset between server and local clocks and swaps
 * one of four phase fragments (flash, countdown, question, win) into frame_content. Live player
 * and viewer totals arrive as GameEvent messages and are animated into the counters. Public
 * getters and setters expose shared state such as hearts, the clock offset, the pending-result
 * flag and whether the user is a player rather than a viewer, while onStart and onStop gate sound
 * playback.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.message.SubscriptionManager;

import app.image2.ImageLoader;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.viettelIQ.CountFirstQuestionViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.FlashViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.QuestionViettelIQFragment;
import com.jalrolix.mocha.fragment.viettelIQ.WinViettelIQFragment;
import com.jalrolix.mocha.ui.risenumber.CountAnimationTextView;
import com.jalrolix.mocha35.R;

import app.viettel.game.IqGameApi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.dialog.MessageDialog;

import app.helper.GameEventPublisher;

import app.quest.Quest;

public class ViettelIQActivity extends BaseSlidingFragmentActivity {
    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = ViettelIQActivity.class.getSimpleName();

    private ApplicationController applicationController;
    private String gameId;
    private long startTime = 0;
    private long serverTime = 0;
    /**
     * Server clock minus local clock in milliseconds, set by handleGameInfo and setServerTime and
     * used by getCurrentServerTime.
     */
    private long serverTimeOffset;
    /**
     * Answer and display durations are in seconds; they are multiplied by 1000 wherever they are
     * compared with millisecond timestamps.
     */
    private long answerTime = 10;
    private long displayTime = 10;
    private int numQuestion;
    private long playerCount = 0;
    private long viewerCount = 0;
    private String matchId;
    private boolean playing = false;
    private String backgroundUrl;
    private String homeUrl;
    private int marginTopContent;
    /**
     * The heart row's layout params, cached once in onCreate and mutated by the show methods to
     * move the row.
     */
    RelativeLayout.LayoutParams llNumberHeartParams;
    /**
     * True during the countdown and question phases; together with playing it decides whether back
     * asks for confirmation.
     */
    private boolean isQuestionPhase = false;
    private boolean isStarted;
    private int heartCount;
    private int canUseHeart = 0;
    private boolean resultPending = false;
    private String startTimeStr;
    private Quest currentQuestion;

    @BindView(R.id.tv_number_players)
    CountAnimationTextView tvNumberPlayers;

    @BindView(R.id.ll_number_players)
    LinearLayout llNumberPlayers;

    @BindView(R.id.tv_number_viewers)
    CountAnimationTextView tvNumberViewers;

    @BindView(R.id.ll_number_viewers)
    LinearLayout llNumberViewers;

    @BindView(R.id.parentView)
    RelativeLayout parentView;

    @BindView(R.id.iv_background)
    ImageView ivBackground;

    @BindView(R.id.tv_number_heart)
    TextView tvNumberHeart;

    @BindView(R.id.ll_number_heart)
    LinearLayout llNumberHeart;

    @BindView(R.id.llInfo)
    RelativeLayout llInfo;

    @BindView(R.id.tvNumberPlayer)
    TextView tvNumberPlayerEndGame;

    /**
     * Formats counters with '.' as the grouping separator, so 1234567 shows as "1.234.567".
     */
    private void setupNumberFormat() {
        DecimalFormat numberFormat = new DecimalFormat("###,###,###");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator('.');
        numberFormat.setDecimalFormatSymbols(symbols);

        tvNumberPlayers.setNumberFormat(numberFormat);
        tvNumberViewers.setNumberFormat(numberFormat);

        // Keeps the screen awake while this counter is shown, so the device does not sleep during
        // the game.
        tvNumberPlayers.setKeepScreenOn(true);
    }

    /**
     * Builds the launch intent; onCreate reads the id back from the same "idgame" key.
     */
    public static void start(Context context, String idGame) {
        Intent intent = new Intent(context, ViettelIQActivity.class);
        intent.putExtra("idgame", idGame);
        context.startActivity(intent);
    }

    /**
     * Turns presence for this game on in onCreate and off in onDestroy.
     */
    private void setGameRegistered(boolean register) {
        SubscriptionManager.getInstance(applicationController).setPresence(gameId, register);
    }

    /**
     * Counts above 1000 are written as compact text at once; smaller ones animate from the
     * previous stored count to the new one over 500 ms. For example, 800 to 950 animates, while
     * 800 to 1200 jumps straight to the compact form. The new values are stored last, so each call
     * animates from the last shown total.
     */
    private void updateViewCounts(long p, long w) {
        LogHelper.logVerbose(TAG, "-----IQ----- updateView: cplayer: " + playerCount + " cwatcher: " + viewerCount + " p: " + p + " w: " + w);
        if (p != playerCount) {
            if (p > 1000) {
                tvNumberPlayers.setText(AppUtils.formatCompactNumber(p));
            } else {
                tvNumberPlayers.setDuration(500).setCount((int) playerCount, (int) p);
            }
        }

        if (w != viewerCount) {
            if (w > 1000) {
                tvNumberViewers.setText(AppUtils.formatCompactNumber(w));
            } else {
                tvNumberViewers.setDuration(500).setCount((int) viewerCount, (int) w);
            }
        }
        setViewCounts(p, w);
    }

    public int getCanUseHeart() {
        LogHelper.logVerbose(TAG, "getCanUseHeart: " + canUseHeart);
        // A heart can only be used up to question index 7
        if (currentQuestion != null && currentQuestion.getQuestIndex() <= 7) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Estimated server time: if the server reported 1,000,500 when the local clock read 1,000,000,
     * the offset is 500 and every later reading is shifted by it.
     */
    public long getCurrentServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public RelativeLayout getParentView() {
        return parentView;
    }

    public String getStartTimeStr()
    {
        return startTimeStr;
    }

    /**
     * The spinner shown here is dismissed at the start of handleGameInfo.
     */
    public void requestGameInfo() {
        showProgress("", R.string.loading);
        IqGameApi.getInstance().subGame(this, gameId);
    }

    public boolean isResultPending() {
        return resultPending;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * answerTime is read with getInt, so a reply without it throws JSONException before any phase
     * is chosen; the other fields fall back to 0 or empty.
     */
    public void handleGameInfo(String gameInfoJson) throws JSONException {
        dismissProgress();
        JSONObject jsonObject = new JSONObject(gameInfoJson);
        int code = jsonObject.optInt("code");
        numQuestion = jsonObject.optInt("numQuestion");
        displayTime = jsonObject.optInt("displayTime");
        answerTime = jsonObject.getInt("answerTime");
        // The start used for every phase check is the server start plus displayTime seconds; with
        // a start of 100000 and displayTime 10 it becomes 110000.
        startTime = jsonObject.optLong("startTime") + displayTime * 1000;
        serverTime = jsonObject.optLong("serverTime");
        // The key "startTimeSrt" is read exactly as spelled here.
        startTimeStr = jsonObject.optString("startTimeSrt");
        long p = jsonObject.optInt("numPlayer");
        long w = jsonObject.optInt("numViewer");
        matchId = jsonObject.optString("matchId");
        playing = jsonObject.optInt("isPlay") == 1;
        backgroundUrl = jsonObject.optString("background");
        homeUrl = jsonObject.optString("home");
        // Difference between the server clock and the local clock
        serverTimeOffset = serverTime - System.currentTimeMillis();
        // Hearts are shown before the code is checked, so the count updates even on error replies.
        setHeartCount(jsonObject.optInt("hearts"));

        if (code == 200) {
            String content = jsonObject.optString("currentQuestion");
            currentQuestion = ApplicationController.getInstance().getGson().fromJson(content, Quest.class);
            if (currentQuestion != null) {
                canUseHeart = currentQuestion.getUseHeart();
            }
            // A missing question or a blank id shows the server's "desc" (or a generic error) and
            // finishes on OK; the phase selection below still runs.
            if (currentQuestion == null || AppUtils.isBlank(currentQuestion.getId())) {
                String key = jsonObject.optString("desc", getResources().getString(R.string.e601_error_but_undefined));
                MessageDialog dialog = new MessageDialog(this, false);
                dialog.setPositiveText(getResources().getString(R.string.ok));
                dialog.setMessageText(key);
                dialog.setPositiveCallback(new Callback() {
                    @Override
                    public void onResult(Object data) {
                        finish();
                    }
                });
                dialog.show();
            }
            updateViewCounts(p, w);

            // Already started: show the running question, or the results once all questions are over
            if (serverTime > startTime) {
                // The game lasts numQuestion rounds of displayTime plus answerTime seconds. With
                // 12 questions, 10 s display and 10 s answer the window is 240000 ms; 50000 ms
                // after start shows the question, 250000 ms shows the result.
                if (serverTime - startTime < numQuestion * (displayTime + answerTime) * 1000L) {
                    showQuestion();
                } else {
                    showWin();
                }
            } else if (startTime - getCurrentServerTime() <= displayTime * 1000) {
                showCountdown();
            } else {
                showFlash();
            }

        } else if (code == 206) {
            LogHelper.logWarning(TAG, "-----GAME IQ----- vừa kết thúc game, đang tổng kết");
            showWin();

        } else {
            String message = jsonObject.optString("desc", getResources().getString(R.string.e601_error_but_undefined));
            MessageDialog dialog = new MessageDialog(this, false);
            dialog.setPositiveText(getResources().getString(R.string.ok));
            dialog.setMessageText(message);
            dialog.setPositiveCallback(new Callback() {
                @Override
                public void onResult(Object data) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the top heart margin and the game background with both counters visible; the fragment
     * receives the adjusted start time to count down to.
     */
    public void showCountdown() {
        isQuestionPhase = true;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        llNumberHeartParams.setMargins(0, 0, 0, 0);
        ImageLoader.display(backgroundUrl, ivBackground);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_content, CountFirstQuestionViettelIQFragment.newInstance(startTime))
                .commitAllowingStateLoss();
        setInfoVisibility(true, true);
    }

    /**
     * The waiting screen uses the home image instead of the game background and hides the viewer
     * counter.
     */
    public void showFlash() {
        isQuestionPhase = false;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        llNumberHeartParams.setMargins(0, 0, 0, 0);
        llNumberHeart.setLayoutParams(llNumberHeartParams);
        ImageLoader.display(homeUrl, ivBackground);
        setInfoVisibility(true, false);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_content, FlashViettelIQFragment.newInstance(startTime, playerCount, viewerCount))
                .commitAllowingStateLoss();
    }

    public void showQuestion() {
        isQuestionPhase = true;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        // Pushes the heart row down by marginTopContent so it sits below the question content.
        llNumberHeartParams.setMargins(0, marginTopContent, 0, 0);
        llNumberHeart.setLayoutParams(llNumberHeartParams);
        ImageLoader.display(backgroundUrl, ivBackground);

        setInfoVisibility(true, true);

        LogHelper.logVerbose(TAG, "----GAME IQ---- openQuestionByIndex: " + currentQuestion);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_content, QuestionViettelIQFragment.newInstance(currentQuestion, gameId, matchId, numQuestion, startTime, answerTime, displayTime))
                .commitAllowingStateLoss();

    }

    /**
     * Same as showQuestion, but it first stores the given question as current, so getCanUseHeart
     * then judges it by this question's index.
     */
    public void openQuestion(Quest questionIQ) {
        isQuestionPhase = true;
        tvNumberPlayerEndGame.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        llNumberHeartParams.setMargins(0, marginTopContent, 0, 0);
        llNumberHeart.setLayoutParams(llNumberHeartParams);
        ImageLoader.display(backgroundUrl, ivBackground);
        currentQuestion = questionIQ;
        LogHelper.logVerbose(TAG, "----GAME IQ---- openQuestionByIndex: QuestionIQ" + questionIQ);

        setInfoVisibility(true, true);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_content, QuestionViettelIQFragment.newInstance(questionIQ, gameId, matchId, numQuestion, startTime, answerTime, displayTime))
                .commitAllowingStateLoss();

    }

    /**
     * Shows the end-game line and hides the info block, then shows the result fragment for this
     * match.
     */
    public void showWin() {
        isQuestionPhase = false;
        tvNumberPlayerEndGame.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        ImageLoader.display(backgroundUrl, ivBackground);
        setInfoVisibility(true, true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_content, WinViettelIQFragment.newInstance(startTime,matchId))
                .commitAllowingStateLoss();
    }

    /**
     * No sound while the activity is stopped. A viewer (playing false) always hears the correct
     * sound, whatever the answer was.
     */
    public void playResultAudio(boolean isCorrectAnswer) {
        if (!isStarted) {
            return;
        }
        boolean correctAnswer;
        if (!playing) {
            correctAnswer = true;
        } else {
            correctAnswer = isCorrectAnswer;
        }

        LogHelper.logVerbose(TAG, "playResultAudio: " + correctAnswer);
        // Each call creates a new player that resets and releases itself when playback completes.
        MediaPlayer player = MediaPlayer.create(getApplication(),
                correctAnswer ? R.raw.iq_correct : R.raw.iq_wrong);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        });
        player.start();
    }

    public void playClickSound() {
        LogHelper.logVerbose(TAG, "playSoundClick: ");
        MediaPlayer player = MediaPlayer.create(getApplication(), R.raw.iq_click);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        });
        player.start();
    }

    public void setCanUseHeart(int canUseHeart) {
        LogHelper.logVerbose(TAG, "setCanUseHeart: " + canUseHeart);
        this.canUseHeart = canUseHeart;
    }

    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
        tvNumberHeart.setText(String.valueOf(heartCount));
    }

    public void setResultPending(boolean b) {
        this.resultPending = b;
    }


    /**
     * Stores totals without touching views; updateViewCounts calls it after animating.
     */
    public void setViewCounts(long p, long w) {
        this.playerCount = p;
        this.viewerCount = w;
    }

    @Override
    public void onBackPressed() {
        // Leaving during the countdown or a question asks first for players only; viewers and
        // other phases leave at once.
        if (playing && isQuestionPhase) {
            Resources r = getResources();
            DialogConfirm dialog = new DialogConfirm(this, true);
            dialog.setTitle(R.string.gameiq_title_exit);
            dialog.setMessageText(r.getString(R.string.gameiq_confirm_exit));
            dialog.setPositiveText(r.getString(R.string.gameiq_yes));
            dialog.setNegativeText(r.getString(R.string.gameiq_no));
            dialog.setPositiveCallback(new Callback2<Object>() {
                @Override
                public void onResult(Object data) {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields used by setGameRegistered must be set before it runs.
        applicationController = (ApplicationController) getApplication();
        Intent intent = getIntent();
        gameId = intent.getStringExtra("idgame");
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setGameRegistered(true);

        // The no-title window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_viettel_iq);
        // Views must be bound before the heart params are cached, the counters formatted and the
        // info request made, since all of these touch bound views.
        ButterKnife.bind(this);
        llNumberHeartParams = (RelativeLayout.LayoutParams) llNumberHeart.getLayoutParams();
        marginTopContent = getResources().getDimensionPixelOffset(R.dimen.margin_more_content_40);
        setupNumberFormat();
        requestGameInfo();
    }

    @Override
    protected void onDestroy() {
        setGameRegistered(false);
        // Pairs with the registration in onCreate so events stop reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the counters can be updated directly; events for any other
     * game id, or with no id, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIQGameEvent(GameEventPublisher.GameEvent event) {
        LogHelper.logVerbose(TAG, "-----IQ-----onIQGameEvent: " + event.toString());
        if (TextUtils.isEmpty(event.getIdGame()) || !event.getIdGame().equals(gameId)) {
            return;
        }
        updateViewCounts(event.getPlayNumb(), event.getViewNumb());
    }

    @Override
    public void onStart() {
        super.onStart();
        // isStarted reflects visibility and gates playResultAudio.
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Recomputes the clock offset against the current local time whenever a new server time
     * arrives.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }


    public void setInfoVisibility(boolean showPlayersInfo, boolean showViewersInfo) {
        llNumberPlayers.setVisibility(showPlayersInfo ? View.VISIBLE : View.GONE);
        llNumberViewers.setVisibility(showViewersInfo ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the end-game line from a format string with the count.
     */
    public void showWatchingCount(long count)
    {
        tvNumberPlayerEndGame.setText(String.format(getResources().getString(R.string.gameiq_watching), count));
    }

}
