/*
 * Waiting screen before a game. It shows either the next game's clock time or an mm:ss countdown
 * to the point where the host should switch to the countdown screen, plays background music, and
 * periodically calls getSubWaiting on the game API for the host's game id. Two runnables drive it
 * on the bound views' handlers. The countdown ticks every 200 ms until the remaining time falls
 * within the host's display time, then calls showCountdown. The heartbeat first runs after 15 s
 * and repeats every 60 s, or every 30 s once the display update sets nearStart. Music follows
 * onPause and onResume and is stopped and released in onDestroyView.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.viettel.game.IqGameApi;

import java.util.Date;

import app.helper.MusicPlayer;

public class FlashViettelIQFragment extends Fragment {

    @BindView(R.id.tv_title_count_down)
    TextView tvTitleCountDown;
    @BindView(R.id.tv_time_count_down)
    TextView tvTimeCountDown;
    @BindView(R.id.tv_how_to_player)
    RoundTextView tvHowToPlayer;
    Unbinder unbinder;

    /**
     * Set by updateCountDownDisplay when under 5 minutes remain before the display window; the
     * heartbeat reads it to pick its interval.
     */
    boolean nearStart = false;
    /*------------------CASE COUNT DOWN------------------*/
    private long startTime;   // thời điểm bắt đầu (ms)
    /**
     * With a display time of 5 s, a startTime of 100 000 and server time 95 000, the remaining
     * time is 5 000 <= 5 000, so showCountdown runs and the chain ends.
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (tvTimeCountDown == null || activity == null) return;

            if (startTime - ((ViettelIQActivity) activity).getCurrentServerTime() <= ((ViettelIQActivity) activity).getDisplayTime() * 1000L) {
                ((ViettelIQActivity) activity).showCountdown();
            } else {
                // Update UI
                updateCountDownDisplay();
                // Lặp lại sau 200ms
                tvTimeCountDown.postDelayed(this, 200);
            }
        }

    };

    private MusicPlayer backgroundMusic;

    /**
     * Reschedules itself after every call until its callbacks are removed or the fragment has no
     * activity.
     */
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            IqGameApi.getInstance().getSubWaiting(((ViettelIQActivity) activity).getGameId());
            // The interval is read on each run, so a change to nearStart takes effect at the next
            // scheduling.
            tvTitleCountDown.postDelayed(this, nearStart ? 30 * 1000 : 60 * 1000);
        }
    };

    private void startTimers() {
        if (tvTimeCountDown == null) return;

        // Xóa các callback cũ trước
        tvTimeCountDown.removeCallbacks(countDownRunnable);
        tvTimeCountDown.post(countDownRunnable);

        tvTitleCountDown.removeCallbacks(heartbeatRunnable);
        // The first heartbeat comes 15 s after the view is created, not immediately.
        tvTitleCountDown.postDelayed(heartbeatRunnable, 15 * 1000);
    }

/*---------------------------------------------------*/


    @OnClick(R.id.tv_how_to_player)
    public void onViewClicked() {
    }

    /**
     * Values go into the arguments Bundle so the fragment framework can restore them when it
     * recreates the fragment.
     */
    public static FlashViettelIQFragment newInstance(long startTime, long numPlayer, long numViewer) {
        Bundle args = new Bundle();
        args.putLong("startTime", startTime);
        args.putLong("numPlayer", numPlayer);
        args.putLong("numViewer", numViewer);
        FlashViettelIQFragment fragment = new FlashViettelIQFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void updateCountDownDisplay() {
        FragmentActivity activity = getActivity();
        if (tvTimeCountDown == null || activity == null) return;

        ViettelIQActivity mActivity = (ViettelIQActivity) activity;
        long endTime = mActivity.getCurrentServerTime();
        String startTimeStr = mActivity.getStartTimeStr();
        // Compares the time left before the display window with 15 minutes (900 000 ms); for
        // example, 16 minutes left selects the next-game label, the start clock time and the
        // host's start string at 25sp.
        if (startTime - mActivity.getDisplayTime() * 1000L - endTime > 15 * 60 * 1000L) {
            tvTitleCountDown.setText("Game tiếp theo");
            tvTimeCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            tvTimeCountDown.setText(DateFormat.format("HH:mm", new Date(startTime)) + "\n" + startTimeStr);
        } else {
            tvTitleCountDown.setText("Game sẽ bắt đầu sau");
            tvTimeCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 37);
            // chênh lệch thời gian (ms)
            long diff = startTime - endTime - mActivity.getDisplayTime() * 1000L;
            tvTimeCountDown.setText(DateFormat.format("mm:ss", new Date(diff)));
            // 5 minutes is 300 000 ms; for example, a diff of 299 000 sets nearStart and shortens
            // later heartbeats to 30 s.
            nearStart = diff < 5 * 60 * 1000L;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = getArguments().getLong("startTime", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viettel_iq_flash, container, false);
        unbinder = ButterKnife.bind(this, view);
        startTimers();

        // A new player is created for each view and released in onDestroyView, so a recreated view
        // starts its own playback.
        backgroundMusic = new MusicPlayer(((ApplicationController) getActivity().getApplication()));
        backgroundMusic.play(R.raw.iq_background_new);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Xóa callback trước khi unbind, vì unbind đặt các view về null
        if (tvTimeCountDown != null) {
            tvTimeCountDown.removeCallbacks(countDownRunnable);
            tvTitleCountDown.removeCallbacks(heartbeatRunnable);
        }
        unbinder.unbind();
        // Stopped before release so playback ends before its resources are freed.
        backgroundMusic.stop();
        backgroundMusic.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing with the fragment keeps music silent while it is not in the foreground; onResume
        // continues it.
        backgroundMusic.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        backgroundMusic.resume();
    }
}
