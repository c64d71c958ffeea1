package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.callbacks.FeedActionListener;
import app.ui.autoplay.CommentViewHolder;
import listener.ItemClickListener;

/**
 * The comments (and replies) of a feed, one CommentViewHolder each. The list is the caller's
 * own list: the caller changes it and notifies. A tap on a row goes to the item listener; likes,
 * replies and user taps go to the action listener, and tags to the tag listener.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ApplicationController application;
    private final LayoutInflater inflater;
    private final ArrayList<FeedAction> comments;
    private final TagMocha.OnClickTag tagListener;
    private final FeedActionListener actionListener;
    private final ItemClickListener itemClickListener;
    /**
     * True in the detail screen of one comment: taps on a reply's user then open the profile
     * instead of the reply thread.
     */
    private boolean showingDetail;

    public CommentAdapter(ApplicationController application, ArrayList<FeedAction> comments,
                          TagMocha.OnClickTag tagListener, FeedActionListener actionListener,
                          ItemClickListener itemClickListener) {
        this.application = application;
        this.inflater = LayoutInflater.from(application);
        this.comments = comments;
        this.tagListener = tagListener;
        this.actionListener = actionListener;
        this.itemClickListener = itemClickListener;
    }

    public void setShowFooter(boolean showingDetail) {
        this.showingDetail = showingDetail;
    }

    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_onmedia_comment, parent, false);
        return new CommentViewHolder(view, application);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FeedAction action = comments.get(position);
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        // position, listeners and mode are set before bind: the holder's click handlers read them.
        commentHolder.setPosition(position);
        commentHolder.setListener(actionListener);
        commentHolder.setTagListener(tagListener);
        commentHolder.setShowingDetail(showingDetail);
        commentHolder.bind(action);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition(), action);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, holder.getAdapterPosition(), action);
                    return true;
                }
                return false;
            }
        });
    }
}
