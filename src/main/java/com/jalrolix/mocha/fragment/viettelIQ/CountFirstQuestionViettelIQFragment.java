/*
 * Shows a seconds countdown to a start time passed in the arguments, measured against the host
 * activity's server clock. Once less than one second remains, it asks the host to show the
 * question. onCreate reads the start time and onCreateView binds the views and posts the tick
 * runnable. The runnable redraws the text and reposts itself every 200 ms until it hands off.
 * onDestroyView unbinds the views.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha35.R;

public class CountFirstQuestionViettelIQFragment extends Fragment {

    /**
     * Assigned by the view binding in onCreateView and set back to null on unbind, which is why
     * each tick and helper checks it first.
     */
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    @BindView(R.id.root_count_down)
    LinearLayout rootCountDown;
    Unbinder unbinder;

    private long startTime;   // thời điểm bắt đầu (ms)
    /**
     * Each tick compares the start time with server time; for example, startTime 10 500 and server
     * time 9 800 give a diff of 700, so showQuestion is called and the runnable is not reposted.
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when the views are unbound finds a null view and stops the
            // chain here.
            if (tvCountDown == null) return;

            long endTime = ((ViettelIQActivity) getActivity()).getCurrentServerTime();
            //  chênh lệch thời gian (ms)
            long diff = startTime - endTime;
            if (diff < 1000) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ViettelIQActivity) {
                    ((ViettelIQActivity) activity).showQuestion();
                }

            } else {
                // Update UI
                updateCountDownText();

                // Lặp lại sau 200ms
                tvCountDown.postDelayed(this, 200);
            }
        }
    };

    private void startCountDown() {
        if (tvCountDown == null) return;
        // Removing before posting keeps a single tick chain even if this is called again.
        tvCountDown.removeCallbacks(countDownRunnable);

        tvCountDown.post(countDownRunnable);

    }

    public static CountFirstQuestionViettelIQFragment newInstance(long startTime) {
        Bundle args = new Bundle();
        args.putLong("startTime", startTime);
        CountFirstQuestionViettelIQFragment fragment = new CountFirstQuestionViettelIQFragment();
        fragment.setArguments(args);
        return fragment;

    }

    private void updateCountDownText() {
        if (tvCountDown == null) return;
        long currentTime = ((ViettelIQActivity) getActivity()).getCurrentServerTime();
        // This runs only when at least 1000 ms remain, so seconds is at least 1; integer division
        // truncates, so 9 999 ms gives 9.
        long seconds = (startTime - currentTime) / 1000;
        // Single-digit values get a leading zero, so 9 becomes "09".
        if (seconds < 10) {
            tvCountDown.setText(String.format("0%s giây", seconds));
        } else {
            tvCountDown.setText(String.format("%s giây", seconds));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives 0, so the first tick sees a negative diff and shows the question at
        // once.
        startTime = getArguments().getLong("startTime", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viettel_iq_count_first_question, container, false);
        unbinder = ButterKnife.bind(this, view);
        startCountDown();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (tvCountDown == null) return;
        tvCountDown.removeCallbacks(countDownRunnable);
    }

}
