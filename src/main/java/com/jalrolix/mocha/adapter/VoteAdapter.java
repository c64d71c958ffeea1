/*
 * Lists the options of a poll, with an optional extra row for adding an option, and passes the
 * user's taps on to a single PollOptionCallback. Each option row is a VoteHolder that shows a
 * PollItem through a PollLayout, while the "ADD_POLL" marker item becomes an AddVoteHolder.
 * Holders report to the adapter itself, which forwards to the current listener, and they hold that
 * adapter callback only while attached to the window. The read-only flag, thread, poll and vote
 * total are shared fields read while holders are created and bound, so they must be set before the
 * list is shown.
 */
package com.jalrolix.mocha.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.message.PollDetailFragmentV2;
import com.jalrolix.mocha.ui.view.PollLayout;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapters.BaseRecyclerAdapter;

import app.onmedia.feedholder.DefaultFeedHolder;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.helper.MessageHelper;

public class VoteAdapter extends BaseRecyclerAdapter<Object, LinearLayoutManager,
        RecyclerView.ViewHolder> implements PollDetailFragmentV2.PollOptionCallback {
    private final static String TAG = VoteAdapter.class.getSimpleName();

    /**
     * When true, every row is an option row with no checkbox, status or detail icon, and no add
     * row is created.
     */
    private boolean readOnly;
    @Nullable
    private PollDetailFragmentV2.PollOptionCallback listener;

    private final ApplicationController app;
    private Poll poll;
    /**
     * Passed to PollLayout.setPollItem for each option and checked for zero before the detail icon
     * is shown.
     */
    private int totalVotes;
    private ThreadModel thread;

    public VoteAdapter(ApplicationController app) {
        super(app);
        this.app = app;
    }

    /**
     * The three callback methods relay to listener and drop the event when none is set; holders
     * call these, so a new listener takes effect without rebinding.
     */
    @Override
    public void onOptionSelected(PollItem pollItem) {
        if (listener != null) {
            listener.onOptionSelected(pollItem);
        }
    }

    @Override
    public void onAddOptionRequested() {
        if (listener != null) {
            listener.onAddOptionRequested();
        }
    }

    @Override
    public void onOptionDetailRequested(PollItem item) {
        if (listener != null) {
            listener.onOptionDetailRequested(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int VIEW_POLL = 0;
        int ADD_POLL = 1;

        // Example: items [optionA, optionB, "ADD_POLL"] give types 0, 0, 1 when editable and 0, 0,
        // 0 when read-only, in which case the VoteHolder given the marker string skips all
        // PollItem work in bind.
        Object itemObj = (Object) items.get(position);
        if (readOnly) {
            return VIEW_POLL;
        } else if (AppUtils.isEqualSafe("ADD_POLL", itemObj)) {
            return ADD_POLL;
        } else {
            return VIEW_POLL;
        }
    }

    public void setOptionCallback(@Nullable PollDetailFragmentV2.PollOptionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only BaseHolder rows receive the list and position; DefaultFeedHolder rows stay as
        // inflated.
        if (holder instanceof DefaultFeedHolder) {
            // Default feed holders have nothing to bind.
        } else if (holder instanceof BaseRecyclerAdapter.BaseHolder) {
            BaseHolder baseHolder = (BaseHolder) holder;
            baseHolder.bind(items, position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 makes the add row and -1 the default feed row; every other type, including 0,
        // builds a VoteHolder with the thread current at creation time.
        switch (viewType) {
            case -1: {
                View view = inflater.inflate(R.layout.holder_feed_default, parent, false);
                return new DefaultFeedHolder(view, app);
            }
            case 1: {
                return new AddVoteHolder(inflater, parent);
            }
            default: {
                return new VoteHolder(inflater, parent, thread);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attaching gives the holder this adapter as its callback, so its clicks flow through the
        // adapter to listener.
        if (holder instanceof VoteHolder) {
            ((VoteHolder) holder).setCallback(this);
        } else if (holder instanceof AddVoteHolder) {
            ((AddVoteHolder) holder).setCallback(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing before super means a detached or recycled holder drops any click it still
        // receives.
        if (holder instanceof VoteHolder) {
            ((VoteHolder) holder).setCallback(null);
        } else if (holder instanceof AddVoteHolder) {
            ((AddVoteHolder) holder).setCallback(null);
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Writes the same field as setOptionCallback, so each setter replaces the other's listener.
     */
    public void setListener(@Nullable PollDetailFragmentV2.PollOptionCallback listener) {
        setOptionCallback(listener);
    }

    /** Showing the votes is the read-only view of the poll. */
    public void setShowVotes(boolean showVotes) {
        setReadOnly(showVotes);
    }

    public void setOptions(ArrayList<Object> options) {
        setItems(options);
    }

    public ArrayList<Object> getOptions() {
        return getItems();
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }

    /**
     * VoteHolder reads this in its constructor as well as in bind, so holders created before a
     * change keep the old heights and text size.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setThread(ThreadModel thread) {
        this.thread = thread;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    /**
     * One poll option row: the checkbox shows whether the item is voted, the PollLayout shows the
     * item, and a row tap or detail-icon tap reaches callback.
     */
    class VoteHolder extends BaseHolder implements View.OnClickListener {
        @BindView(R.id.root_item_poll_detail)
        LinearLayout rootItemPollDetail;
        @BindView(R.id.iv_checkbox)
        ImageView ivCheckbox;
        @BindView(R.id.pollLayout)
        PollLayout pollLayout;
        @Nullable
        private PollItem pollItem;

        @Nullable
        private PollDetailFragmentV2.PollOptionCallback callback;

        VoteHolder(LayoutInflater inflater, ViewGroup parent, ThreadModel thread) {
            super(inflater.inflate(R.layout.item_poll_detail_vote_v2, parent, false));

            // The @BindView fields are used right after super, so they must already be bound by
            // then.
            rootItemPollDetail.setOnClickListener(this);
            pollLayout.getIvPollViewDetailVote().setOnClickListener(this);

            // thread must be set before any VoteHolder is created because it is dereferenced here;
            // group broadcasts hide the voter list.
            if (thread.isGroupBroadcast()) {
                pollLayout.hideVoters();
            }

            // Heights, background and title size are fixed here at creation; bind later only
            // toggles the detail icon and status visibility.
            if (VoteAdapter.this.readOnly) {
                int height = app.getResources().getDimensionPixelOffset(R.dimen.button_small_height);
                pollLayout.getIvPollViewDetailVote().setVisibility(View.GONE);
                rootItemPollDetail.setMinimumHeight(height);
                pollLayout.getTvPollStatus().setVisibility(View.GONE);
                pollLayout.getViewRoot().setBackgroundColor(app.getResources().getColor(R.color.white));
                pollLayout.getTvPollTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(app, 2));
            } else {
                int height = app.getResources().getDimensionPixelOffset(R.dimen.videoIconSizeBar);
                rootItemPollDetail.setMinimumHeight(height);
                pollLayout.getTvPollStatus().setVisibility(View.VISIBLE);
                pollLayout.getTvPollTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(app, 4));
            }
        }

        @Override
        public void bind(ArrayList<Object> t, int position) {
            super.bind(t, position);

            Object item = t.get(position);
            // Entries that are not a PollItem leave the row's views as they were.
            if (item instanceof PollItem) {
                pollItem = (PollItem) item;
                updateCheckbox();
                bindPollItem();

                // The detail icon is hidden when read-only or when totalVotes is 0; otherwise it
                // shows only when poll.getMemberCount() is 0. Example: 5 votes with member count 0
                // shows it, 5 votes with member count 3 hides it. poll must be set whenever
                // totalVotes is non-zero in an editable list.
                if (readOnly) {
                    pollLayout.getIvPollViewDetailVote().setVisibility(View.GONE);
                    pollLayout.getTvPollStatus().setVisibility(View.GONE);
                } else {
                    if (totalVotes == 0) {
                        pollLayout.getIvPollViewDetailVote().setVisibility(View.GONE);
                    } else {
                        if (poll.getMemberCount() == 0) {
                            pollLayout.getIvPollViewDetailVote().setVisibility(View.VISIBLE);
                        } else {
                            pollLayout.getIvPollViewDetailVote().setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        void setCallback(@Nullable PollDetailFragmentV2.PollOptionCallback callback) {
            this.callback = callback;
        }

        void updateCheckbox() {
            // Checkbox visibility follows readOnly even when pollItem is null; the image changes
            // only once an item is present.
            if (readOnly) {
                ivCheckbox.setVisibility(View.GONE);
            } else {
                ivCheckbox.setVisibility(View.VISIBLE);
            }

            if (pollItem == null) {
                return;
            }

            if (pollItem.isVoted()) {
                ivCheckbox.setImageResource(R.drawable.ic_checkbox_selected);
            } else {
                ivCheckbox.setImageResource(R.drawable.ic_checkbox);
            }
        }

        void bindPollItem() {
            // Without a poll the PollLayout keeps its previous contents.
            if (pollItem == null || poll == null) {
                return;
            }

            LogHelper.logVerbose(TAG, "totalvote: " + totalVotes);
            pollLayout.setPollItem(pollItem, totalVotes, readOnly);
        }

        @Override
        public void onClick(View v) {
            // Taps before the first bind or while detached are ignored.
            if (pollItem == null || callback == null) {
                return;
            }

            if (v == rootItemPollDetail) {
                // With getMaxChoices() equal to 1 a row tap does nothing; any other value, such as
                // 3, sends onOptionSelected.
                if (poll.getMaxChoices() != 1) {
                    callback.onOptionSelected(pollItem);
                }
            } else if (v == pollLayout.getIvPollViewDetailVote()) {
                // The detail icon requests the option's detail whatever the value of maxChoices.
                callback.onOptionDetailRequested(pollItem);
            }
        }
    }

    class AddVoteHolder extends BaseHolder {
        @BindView(R.id.root_item_poll_detail)
        LinearLayout rootItemPollDetail;

        @Nullable
        private PollDetailFragmentV2.PollOptionCallback callback;

        AddVoteHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_poll_detail_add_vote_v2, parent, false));
        }

        void setCallback(@Nullable PollDetailFragmentV2.PollOptionCallback callback) {
            this.callback = callback;
        }

        @OnClick(R.id.root_item_poll_detail)
        void onRootItemPollDetailClicked() {
            // Forwards only while attached, since callback is cleared on detach.
            if (callback != null) {
                callback.onAddOptionRequested();
            }
        }
    }
}
