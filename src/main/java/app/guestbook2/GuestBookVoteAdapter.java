/*
 * Lists vote entries with one VoteViewHolder each, all sharing the listener given at construction.
 * Items, binding and item clicks come from the base adapter; vote presses reach the VoteListener
 * through the holder.
 */
package app.guestbook2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha35.R;

import java.util.List;

import app.chat.threads.ClickableViewHolder;
import guestbook.VoteViewHolder;

/**
 * The guest books that can be voted on; the vote button goes to the VoteListener.
 */
public class GuestBookVoteAdapter extends ClickableListAdapter {

    private final VoteViewHolder.VoteListener voteListener;

    public GuestBookVoteAdapter(Context context, List<?> votes, VoteViewHolder.VoteListener voteListener) {
        // A null list becomes empty in the base constructor.
        super(context, votes);
        this.voteListener = voteListener;
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoteViewHolder(inflater.inflate(R.layout.holder_guest_book_vote, parent, false), context, voteListener);
    }
}
