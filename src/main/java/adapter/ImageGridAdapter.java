/*
 * Lays out the attachments of one chat message as a grid of square images, binding each cell from
 * media.getReactions() by position. The message comes through setMedia and the cell edge through
 * setImageSize, both before the RecyclerView binds, and imageSize stays 0 until then. On each bind
 * the adapter attaches click handlers and picks the overlay state from the thread and the message
 * status. It then loads the image and rounds chosen corners of the cell according to the total
 * count and the cell's position. Taps and long presses are reported to the MessageSelectListener
 * with the whole message.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MessageSelectListener;
import app.chat.message.MediaAttachment;
import app.helper.ImageLoader;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundRelativeLayout;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import constants.MessageEnums;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {
    private ApplicationController application;
    private MessageSelectListener listener;
    /**
     * This flag is read on every bind: when it is true, a cell only has its overlay hidden, and no
     * image load, sizing or corner change takes place.
     */
    protected boolean hideLoading = false;
    private ThreadModel thread;
    private int imageSize;
    private ChatMessage2 media;

    public ImageGridAdapter(ApplicationController application, ThreadModel thread, MessageSelectListener listener) {
        this.application = application;
        this.thread = thread;
        this.listener = listener;
        this.imageSize = 0;
    }

    @Override
    public int getItemCount() {
        // The count follows the attachment list of the message passed to setMedia, so setMedia has
        // to run before the RecyclerView asks for items.
        return media.getReactions() != null? media.getReactions().size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ArrayList<MediaAttachment> items = media.getReactions();
        bindClickListeners(holder, media, position);

        if (hideLoading) {
            holder.loadingLayout.setVisibility(View.GONE);
        } else {
            // There are three overlay states. A stranger thread that is not visible gets a
            // blur-colored overlay with no spinner. A message status of 5 or 6 shows the
            // loading-colored overlay with the spinner. Any other status hides both.
            if (thread != null && thread.isStranger() && !thread.isVisible()) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.loadingLayout.setBackgroundColorAndPress(
                        ContextCompat.getColor(application, R.color.bg_color_blur_holder), 0);
                holder.progressBar.setVisibility(View.GONE);
            } else if (media.getStatus() == 6 ||
                    media.getStatus() == 5) {
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loadingLayout.setBackgroundColorAndPress(
                        ContextCompat.getColor(application, R.color.bg_color_loading_holder), 0);
            } else {
                holder.loadingLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.loadingLayout.requestLayout();

            // The same imageSize is passed to the loader and then set as both width and height
            // below, which keeps every cell square.
            ImageLoader.getInstance(application).loadAvatarImage(holder.image, items.get(position),
                    media.getMessageType(), media.getThreadType(), imageSize);
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = params.height = imageSize;
            holder.image.setLayoutParams(params);
            // Corner shaping depends only on the attachment count and the position. Positions not
            // named in a branch get no setCornerRadiiDP call in this bind. Counts of 2, 3 and 4
            // are handled directly; with 3 items, only cells 0 and 2 are shaped.
            if (items.size() == 2) {
                if (position == 0) {
                    holder.image.setCornerRadiiDP(10, 0, 10, 0);
                } else if (position == 1) {
                    holder.image.setCornerRadiiDP(0, 10, 0, 10);
                }
            } else if (items.size() == 4) {
                if (position == 0) {
                    holder.image.setCornerRadiiDP(10, 0, 0, 0);
                } else if (position == 1) {
                    holder.image.setCornerRadiiDP(0, 10, 0, 0);
                } else if (position == 2) {
                    holder.image.setCornerRadiiDP(0, 0, 10, 0);
                } else if (position == 3) {
                    holder.image.setCornerRadiiDP(0, 0, 0, 10);
                }
            } else if (items.size() == 3) {
                if (position == 0) {
                    holder.image.setCornerRadiiDP(10, 0, 10, 0);
                } else if (position == 2) {
                    holder.image.setCornerRadiiDP(0, 10, 0, 10);
                }
            } else if (items.size() > 4) {
                // For more than four items, cell 2 is first given a radius in the second slot, and
                // the branches below may overwrite it. The remainder of the count divided by 3
                // picks the pattern.
                if (position == 2) {
                    holder.image.setCornerRadiiDP(0, 10, 0, 0);
                }
                // Example with 7 items (7 % 3 == 1, not under 6): cell 0 gets (10,0,0,0) and cell
                // 2 keeps (0,10,0,0). Cell 3 (size-4) is reset to all zeros, cell 5 (size-2) gets
                // (0,0,0,10), and cell 6, the last, gets (0,0,10,10).
                if (items.size() % 3 == 1) {
                    if (items.size() < 6) {
                        if (position == 0) {
                            holder.image.setCornerRadiiDP(10, 0, 10, 0);
                        }
                    } else if (position == 0) {
                        holder.image.setCornerRadiiDP(10, 0, 0, 0);
                    } else if (position == items.size() - 4) {
                        holder.image.setCornerRadiiDP(0, 0, 0, 0);
                    } else if (position == items.size() - 2) {
                        holder.image.setCornerRadiiDP(0, 0, 0, 10);
                    }
                    if (position == items.size() - 1) {
                        holder.image.setCornerRadiiDP(0, 0, 10, 10);
                    }

                } else if (items.size() % 3 == 2) {
                    // Example with 5 items: cell 0 gets (10,0,0,0). Cell 2 equals size-3, so
                    // (0,10,0,10) replaces the value set above. Below, cell 4, the last, gets
                    // (0,0,0,10) and cell 3 gets (0,0,10,0).
                    if (items.size() < 6) {
                        if (position == 0) {
                            holder.image.setCornerRadiiDP(10, 0, 0, 0);
                        } else if (position == items.size() - 3) {
                            holder.image.setCornerRadiiDP(0, 10, 0, 10);
                        }
                    } else {
                        if (position == 0) {
                            holder.image.setCornerRadiiDP(10, 0, 0, 0);
                        } else if (position == items.size() - 5) {
                            holder.image.setCornerRadiiDP(0, 0, 0, 0);
                        } else if (position == items.size() - 3) {
                            holder.image.setCornerRadiiDP(0, 0, 0, 10);
                        }
                    }
                    if (position == items.size() - 1) {
                        holder.image.setCornerRadiiDP(0, 0, 0, 10);
                    } else if (position == items.size() - 2) {
                        holder.image.setCornerRadiiDP(0, 0, 10, 0);
                    }
                } else {
                    // Counts divisible by 3, for example 6: cell 0 gets (10,0,0,0), cell 2 gets
                    // (0,10,0,0), cell 3 (size-3) gets (0,0,10,0) and cell 5 (size-1) gets
                    // (0,0,0,10).
                    if (position == 0) {
                        holder.image.setCornerRadiiDP(10, 0, 0, 0);
                    } else if (position == 2) {
                        holder.image.setCornerRadiiDP(0, 10, 0, 0);
                    } else if (position == items.size() - 1) {
                        holder.image.setCornerRadiiDP(0, 0, 0, 10);
                    } else if (position == items.size() - 3) {
                        holder.image.setCornerRadiiDP(0, 0, 10, 0);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the application context; parent only supplies layout params because attach
        // is false.
        View view = LayoutInflater.from(application).inflate(R.layout.holder_image_item_group_recived, parent, false);
        return new ImageViewHolder(view);
    }

    public void setMedia(ChatMessage2 media) {
        this.media = media;
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    /**
     * The handlers are replaced on every bind, so the message and position they capture always
     * match the cell as last bound.
     */
    private void bindClickListeners(ImageViewHolder holder, ChatMessage2 message, int position) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEnums.MessageType type = message.getMessageType();
                // Only group_image messages report a tap; other message types ignore it. The
                // position passed is the one captured at bind time.
                if (listener != null && type == MessageEnums.MessageType.group_image) {
                     listener.onMessageAction(message, position);
                }
            }

        });
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageSelected(message);
                }
                // Returning true consumes the long press even when there is no listener, so no
                // ordinary click follows it.
                return true;
            }
        });
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView image;
        private View mainLayout;
        private RoundRelativeLayout loadingLayout;
        private ProgressLoading progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageItem);
            mainLayout = itemView.findViewById(R.id.layout_main);
            loadingLayout = itemView.findViewById(R.id.message_detail_file_loading);
            progressBar = itemView.findViewById(R.id.message_detail_file_loading_progress);
        }
    }
}
