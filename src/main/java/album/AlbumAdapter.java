/*
 * Renders the image categories held by the owning ImageBrowserActivity, reading them from the
 * activity on every count, bind and click instead of keeping a copy. Each row shows the category's
 * title, the size of its image list and its primary image through ImageLoader. A row is marked
 * selected when its category equals the activity's current category. Nothing here observes the
 * activity, so it must notify this adapter whenever its categories or its current category change.
 */
package album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.ImageBrowserActivity;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.callbacks.ModelPositionListener;
import app.image.ImageBucket;
import app.image.ImageInfo;
import app.image.ImageLoader;

/**
 * List of the device's image categories (albums) in ImageBrowserActivity: cover image, title and
 * image count. A tap reports the category and its position to the listener.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    private final ImageBrowserActivity activity;
    private final ModelPositionListener listener;

    public AlbumAdapter(ImageBrowserActivity activity, ModelPositionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returning a new empty list for a null result lets count, bind and click size and index it
     * without null checks.
     */
    private ArrayList<ImageBucket> getCategories() {
        ArrayList<ImageBucket> categories = activity.getCategories();
        return categories == null ? new ArrayList<ImageBucket>() : categories;
    }

    @Override
    public int getItemCount() {
        return getCategories().size();
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_browser_v5, parent, false);
        final AlbumHolder holder = new AlbumHolder(view);
        // The listener is attached once per created holder rather than on each bind, so it must
        // look up the position and category at tap time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAbsoluteAdapterPosition();
                // The bounds check covers the activity's category list shrinking between the last
                // layout and the tap, which would otherwise make get throw.
                if (listener != null && position >= 0 && position < getItemCount()) {
                    listener.onItemSelect(getCategories().get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        ImageBucket category = getCategories().get(position);
        holder.title.setText(category.getTitle());
        holder.count.setText(String.valueOf(category.getImages().size()));
        // The chosen category is marked so the user sees which one the grid shows.
        holder.itemView.setSelected(category.equals(activity.getCurrentCategory()));
        ImageInfo cover = category.getPrimaryImage();
        // Clearing the drawable for a category with no primary image stops a recycled row from
        // still showing another album's cover.
        if (cover != null) {
            ImageLoader.getInstance(activity).displayImageWithActivity(activity, cover.getImagePath(), holder.cover);
        } else {
            holder.cover.setImageDrawable(null);
        }
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_album_cover);
            title = itemView.findViewById(R.id.tv_album_title);
            count = itemView.findViewById(R.id.tv_album_count);
        }
    }
}
