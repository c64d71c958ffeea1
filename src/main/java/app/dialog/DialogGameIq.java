/*
 * A two-button result dialog showing a fixed title, the given message, a watch button and a play
 * button. When the countdown is enabled, the play button's label counts down from 5 once per
 * second through countdownTask posted on that button. When the count reaches 0 the dialog closes
 * itself 200 ms later. Both buttons tell the listener which was chosen and then dismiss, and
 * dismiss removes any pending countdown tick before notifying the dismiss listener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class DialogGameIq extends Dialog {
    private String message;
    private TextView titleView;
    private TextView messageView;
    private DialogGameIq.GameIqListener actionListener;
    private RoundTextView watchButton;
    private RoundTextView playButton;
    private View dividerView;
    private final BaseSlidingFragmentActivity activity;
    private DismissListener dismissListener;
    /**
     * Also chooses the play label: the countdown text when true, the invite text when false.
     */
    private final boolean countdownEnabled;
    /**
     * Decremented in place by countdownTask and never reset.
     */
    private int countdown = 5;

    public DialogGameIq(BaseSlidingFragmentActivity activity, boolean canBackKey, boolean countdownEnabled) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.countdownEnabled = countdownEnabled;
        this.setCancelable(canBackKey);
    }

    private void updateViews() {
        titleView.setText(activity.getResources().getString(R.string.title_incorrect_game_iq));
        messageView.setText(message);
        watchButton.setText(activity.getResources().getString(R.string.button_incorrect_game_iq));
        playButton.setVisibility(View.VISIBLE);
        // Shows 5 straight away; the first tick comes one second later.
        updatePlayText(countdown);
        if (countdownEnabled) {
            playButton.postDelayed(countdownTask, 1000);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_confirm_label);
        messageView = findViewById(R.id.dialog_confirm_message);
        dividerView = findViewById(R.id.dialog_confirm_divider);
        watchButton = findViewById(R.id.tvwWatch);
        playButton = findViewById(R.id.tvwPlayContinue);
    }

    private void updatePlayText(int countdown) {
        if (countdownEnabled) {
            // The format string receives the current count as its argument.
            playButton.setText(String.format(activity.getResources().getString(R.string.button_play_continue_game_iq), countdown));
        } else {
            playButton.setText(activity.getResources().getString(R.string.button_invite_game_iq));
        }
    }

    /**
     * Example: 5 becomes 4, 3, 2, 1 and then 0 on the fifth tick, one second apart. At 0 the label
     * shows 0 and a dismiss is posted 200 ms later, about 5.2 seconds after the dialog opened.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            updatePlayText(countdown);
            if (countdown == 0) {
                playButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);
            } else {
                playButton.postDelayed(countdownTask, 1000);
            }
        }
    };

    @Override
    public void dismiss() {
        // Removes a pending tick so the count stops once the dialog closes.
        playButton.removeCallbacks(countdownTask);
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public DialogGameIq setActionListener(GameIqListener clickWatchAndPlayListener) {
        this.actionListener = clickWatchAndPlayListener;
        return this;
    }

    public DialogGameIq setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public DialogGameIq setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gameiq);
        bindViews();
        updateViews();

        // Each button reports its choice first and then closes the dialog.
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onWatch();
                }
                dismiss();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPlay();
                }
                dismiss();
            }
        });
    }

    /**
     * onWatch and onPlay are called by the watch and play buttons respectively, just before
     * dismissal.
     */
    public interface GameIqListener {
        void onWatch();

        void onPlay();
    }
}
