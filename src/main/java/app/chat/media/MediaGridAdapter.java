/*
 * Drives a RecyclerView grid of image and video items held in one list. Each item becomes a
 * MediaItemViewHolder, or, when its selectable flag is set, a blank spacer row whose height comes
 * from spacerHeight. submitList swaps the list contents and redraws everything. onBindViewHolder
 * pushes the current multi-select flag into each media holder and toggles edge padding by
 * position. Taps on media rows go to the registered OnMediaClickListener with the tapped item.
 */
package app.chat.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import app.image.ImageInfo;
import app.util3.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ImageInfo> items = new ArrayList<>();
    /**
     * Public and held weakly; every media holder gets the same reference for its image loading.
     */
    public WeakReference<FragmentActivity> activityRef;
    private OnMediaClickListener itemClickListener;
    private boolean multiSelect;
    /**
     * Pixel height used for spacer rows when they are created; spacers that already exist keep the
     * height they were given.
     */
    private int spacerHeight;

    public interface OnMediaClickListener {
        void onItemClick(ImageInfo item);
    }

    public MediaGridAdapter(WeakReference<FragmentActivity> activityRef) {
        this.activityRef = activityRef;
    }

    private void onItemClicked(MediaItemViewHolder viewHolder, View view) {
        if (itemClickListener != null) {
            int currentPos = viewHolder.getAbsoluteAdapterPosition();
            // getAbsoluteAdapterPosition gives RecyclerView.NO_POSITION (-1) while a holder is
            // being removed or rebound, so this range check keeps a late tap from indexing outside
            // the list.
            if (currentPos >= 0 && currentPos <= getItems().size() -1) {
                itemClickListener.onItemClick(getItems().get(viewHolder.getAbsoluteAdapterPosition()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Selectable items become empty spacer rows (type 1); every other item uses the media
        // layout (type 0).
        if (items.get(position).selectable) {
            return 1;
        }
        return 0;
    }

    public void addItem(ImageInfo item) {
        // Does not notify the adapter, unlike submitList, so the grid only shows the item after a
        // later refresh.
        items.add(item);
    }

    public List<ImageInfo> getItems() {
        return items;
    }

    public void setMultiSelect(boolean isShow) {
        multiSelect = isShow;
    }

    public void setSpacerHeight(int spacerHeight) {
        this.spacerHeight = spacerHeight;
    }

    public void setItemClickListener(OnMediaClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogHelper.logInfo("DEBUG", "on bind view: " +position);
        if (holder instanceof MediaItemViewHolder) {
            MediaItemViewHolder viewHolder = (MediaItemViewHolder) holder;
            viewHolder.setMultiSelect(multiSelect);
            viewHolder.bind(items.get(position));

            // Only the first three and last three rows keep their edge padding. Holders are
            // recycled, so the padding is set back to visible for edge rows.
            if (position > 2 && position < getItemCount() -3) {
                viewHolder.setTopPaddingVisibility(View.GONE);
                viewHolder.setBottomPaddingVisibility(View.GONE);
            } else {
                viewHolder.setTopPaddingVisibility(View.VISIBLE);
                viewHolder.setBottomPaddingVisibility(View.VISIBLE);
            }
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_image_viewer_v5, parent, false);
            // The selection limit is fixed at 10, so the index badge is never hidden by the
            // holder's constructor.
            MediaItemViewHolder mediaItemViewHolder = new MediaItemViewHolder(v, 10, activityRef);
            // Only media holders get a click handler; spacer rows ignore taps.
            v.setOnClickListener(v1 -> onItemClicked(mediaItemViewHolder, v1));
            return mediaItemViewHolder;
        } else {
            View view = new View(parent.getContext());
            // A plain full-width View is enough, since spacer holders are never bound to data.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacerHeight));
            return new SpacerViewHolder(view);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
            public SpacerViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }


    public void submitList(List<ImageInfo> data) {
        // Clears and refills in place, so the list returned by getItems stays the same object; a
        // null argument simply empties the grid.
        if (!items.isEmpty()) {
            items.clear();
        }

        if (data != null) {
            items.addAll(data);
        }

        notifyDataSetChanged();
    }

}
