package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha35.R;

/**
 * One option of a poll: its title over a bar filled in proportion to its share of all votes,
 * the vote count, and a button that opens the list of voters.
 */
public class PollLayout extends FrameLayout {
    private View viewRoot;
    private View viewProgress;
    private TextView tvPollTitle;
    private TextView tvPollStatus;
    private ImageView ivPollViewDetailVote;
    private float progress;
    /** Set for broadcast groups, whose members don't see who voted. */
    private boolean votersHidden;

    public PollLayout(Context context) {
        this(context, null);
    }

    public PollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_poll_item, this, true);
        viewRoot = findViewById(R.id.viewPollRoot);
        viewProgress = findViewById(R.id.viewPollProgress);
        tvPollTitle = findViewById(R.id.tvPollTitle);
        tvPollStatus = findViewById(R.id.tvPollStatus);
        ivPollViewDetailVote = findViewById(R.id.ivPollViewDetailVote);
        viewProgress.setBackgroundColor(Color.argb(48, 0, 0, 0));
    }

    /** Shows the option; with no votes at all the bar stays empty. */
    public void setPollItem(PollItem item, int totalVotes, boolean readOnly) {
        tvPollTitle.setText(item.getTitle());
        tvPollStatus.setText(String.valueOf(item.getVoteCount()));
        progress = totalVotes > 0 ? item.getVoteCount() / (float) totalVotes : 0f;
        ivPollViewDetailVote.setVisibility(readOnly || votersHidden ? GONE : VISIBLE);
        requestLayout();
    }

    /** Hides the voters button for good (broadcast groups). */
    public void hideVoters() {
        votersHidden = true;
        ivPollViewDetailVote.setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = (int) (viewRoot.getWidth() * progress);
        viewProgress.layout(viewRoot.getLeft(), viewRoot.getTop(), viewRoot.getLeft() + width, viewRoot.getBottom());
    }

    public View getViewRoot() {
        return viewRoot;
    }

    public TextView getTvPollTitle() {
        return tvPollTitle;
    }

    public TextView getTvPollStatus() {
        return tvPollStatus;
    }

    public ImageView getIvPollViewDetailVote() {
        return ivPollViewDetailVote;
    }
}
