/*
 * Binds one ChatMessage2's media list into fixed-size tiles, with click, long-click and upload
 * progress handling. The owner calls setMessage and setItemSize before layout. Each bind loads the
 * entry through ImageLoader, sizes the tile to itemSize and picks corner radii from the tile count
 * and position. The animation flag lives on the message itself, so it is shared by all of that
 * message's tiles.
 */
package adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MessageSelectListener;
import app.chat.message.MediaAttachment;
import constants.MessageEnums.MessageType;
import app.helper.ImageLoader;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.DonutProgress;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

/**
 * Shows the attachments of one ChatMessage2 as square tiles, one per entry of getReactions(),
 * rounding the outer corners of the grid according to how many tiles there are.
 */
public class GroupImageSendAdapter extends RecyclerView.Adapter<GroupImageSendAdapter.ImageViewHolder> {

    private static final String TAG = "GroupImageSendAdapter";

    private final ApplicationController appController;
    /**
     * Side length in pixels applied to each tile. It stays 0, giving zero-size tiles, until
     * setItemSize is called.
     */
    private int itemSize = 0;
    private ChatMessage2 message;
    private MessageSelectListener listener;

    public GroupImageSendAdapter(ApplicationController appController, MessageSelectListener listener) {
        this.appController = appController;
        this.listener = listener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private View layoutMain;
        SelectableRoundedImageView imageItem;
        private View loadingView;

        private AnimatorSet progressAnimator;
        private DonutProgress firstProgress;
        private DonutProgress secondProgress;

        public ImageViewHolder(View itemView) {
            super(itemView);
            layoutMain = itemView.findViewById(R.id.layout_main);
            imageItem = itemView.findViewById(R.id.imageItem);
            loadingView = itemView.findViewById(R.id.message_detail_file_loading);

            // Each holder loads its own AnimatorSet, so starting it on one tile leaves the others
            // alone. It targets firstProgress with a decelerating interpolator.
            progressAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(appController, R.animator.progress_anim_first);

            firstProgress = itemView.findViewById(R.id.progress_bar_first);
            secondProgress = itemView.findViewById(R.id.progress_bar_second);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.setTarget(firstProgress);
        }
    }

    private void bindClickListeners(final ImageViewHolder holder, ChatMessage2 chatMessage, final int position) {
        holder.imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked at click time. Only group_image messages reach
                // onMessageAction; other types are ignored.
                MessageType messageType = chatMessage.getMessageType();
                if (listener != null
                        && messageType == MessageType.group_image) {
                    listener.onMessageAction(chatMessage, position);
                }
            }
        });

        holder.imageItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageSelected(chatMessage);
                }
                // Returning true consumes the long press even with no listener, so the normal
                // click does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A missing message or media list yields zero tiles, so onBindViewHolder never runs
        // against a null message.
        if (this.message == null || this.message.getReactions() == null) return 0;
        return this.message.getReactions().size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position) {

        ArrayList<MediaAttachment> reactions = this.message.getReactions();

        ImageLoader.getInstance(appController).loadAvatarImage(
                holder.imageItem,
                reactions.get(position),
                message.getMessageType(),
                message.getThreadType(),
                itemSize);

        bindClickListeners(holder, message, position);
        // While the message is selected, the loading view is left untouched so that a running
        // animation is not disturbed.
        if (message.isSelected()) {
            LogHelper.logVerbose(TAG,"is playing animation, do nothing");
        } else {
            // The overlay shows only when there is no media URL yet and the status is 6 or 7. Any
            // other case hides it.
            if (TextUtils.isEmpty(message.getMediaUrl())
                    && (message.getStatus() == 6 || message.getStatus() == 7)) {
                holder.loadingView.setVisibility(View.VISIBLE);
                // animate only the first time, afterwards show a fixed progress
                if (!message.isAnimated()) {
                    // The flag is set before starting, so the message's other tiles take the
                    // fixed-progress branch instead of starting their own animations.
                    message.setAnimated(true);
                    holder.progressAnimator.start();
                } else {
                    holder.firstProgress.setProgress(30f);
                }
                holder.firstProgress.setVisibility(View.VISIBLE);
                holder.secondProgress.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
            }
        }

        // Size is set on every bind so that recycled holders take the current itemSize.
        ViewGroup.LayoutParams params = holder.layoutMain.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.layoutMain.setLayoutParams(params);

        // Radii are given in setCornerRadiiDP's own argument order, each 10 or 0. With two tiles,
        // tile 0 rounds the first and third arguments and tile 1 rounds the second and fourth.
        if (reactions.size() == 2) {
            if (position == 0 ) {
                holder.imageItem.setCornerRadiiDP(10,0,10,0);
            } else if (position == 1) {
                holder.imageItem.setCornerRadiiDP(0,10,0,10);
            }
        } else if (reactions.size() == 4) {
            if (position == 0) {
                holder.imageItem.setCornerRadiiDP(10,0,0,0);
            } else if (position == 1) {
                holder.imageItem.setCornerRadiiDP(0,10,0,0);
            } else if (position == 2) {
                holder.imageItem.setCornerRadiiDP(0,0,10,0);
            } else if (position == 3) {
                holder.imageItem.setCornerRadiiDP(0,0,0,10);
            }
        } else if (reactions.size() == 3) {
            if (position == 0) {
                holder.imageItem.setCornerRadiiDP(10,0,10,0);
            } else if (position == 2) {
                holder.imageItem.setCornerRadiiDP(0,10,0,10);
            }
        } else if (reactions.size() > 4) {
            // Above four tiles, tile 2 takes the second argument; no later branch overrides that.
            if (position == 2) {
                holder.imageItem.setCornerRadiiDP(0,10,0,0);
            }
            // Example with 7 tiles: tile 0 rounds the first argument, tile 3 (7 - 4) the third,
            // and tile 6 the third and fourth.
            if (reactions.size() % 3 == 1) {
                if (reactions.size() < 6) {
                    if (position == 0) {
                        holder.imageItem.setCornerRadiiDP(10,0,10,0);
                    }
                } else {
                    if (position == 0) {
                        holder.imageItem.setCornerRadiiDP(10,0,0,0);
                    } else if (position == reactions.size() - 4) {
                        holder.imageItem.setCornerRadiiDP(0,0,10,0);
                    }
                }
                if (position == reactions.size() - 1) {
                    holder.imageItem.setCornerRadiiDP(0,0,10,10);
                }

            } else if (reactions.size() % 3 == 2) {
                if (reactions.size() < 6) {
                    if (position == 0) {
                        holder.imageItem.setCornerRadiiDP(10,0,10,0);
                    }
                } else {
                    if (position == 0) {
                        holder.imageItem.setCornerRadiiDP(10,0,0,0);
                    } else if (position == reactions.size() - 5) {
                        holder.imageItem.setCornerRadiiDP(0,0,10,0);
                    }
                }
                if (position == reactions.size() - 1) {
                    holder.imageItem.setCornerRadiiDP(0,0,0,10);
                } else if (position == reactions.size() - 2) {
                    holder.imageItem.setCornerRadiiDP(0,0,10,0);
                }
            } else {
                // Example with 6 tiles: tile 0 rounds the first argument, tile 2 the second, tile
                // 3 (6 - 3) the third and tile 5 the fourth.
                if (position == 0) {
                    holder.imageItem.setCornerRadiiDP(10,0,0,0);
                } else if (position == 2) {
                    holder.imageItem.setCornerRadiiDP(0,10,0,0);
                } else if (position == reactions.size() - 1) {
                    holder.imageItem.setCornerRadiiDP(0,0,0,10);
                } else if (position == reactions.size() - 3) {
                    holder.imageItem.setCornerRadiiDP(0,0,10,0);
                }
            }
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appController).inflate(R.layout.holder_image_item_group_send, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Only stores the message. The caller notifies the adapter so that getItemCount and the
     * bindings pick it up.
     */
    public void setMessage(ChatMessage2 message){
        this.message = message;
    }
    public void setItemSize(int value) {
        this.itemSize = value;
    }
}
