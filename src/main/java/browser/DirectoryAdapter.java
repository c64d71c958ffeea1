package browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.ImageBrowserActivity;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.callbacks.ModelSelectListener;
import app.chat.media.MediaItemViewHolder;
import app.image.ImageInfo;

/**
 * Grid of the images of the category chosen in ImageBrowserActivity. A tap reports the image,
 * the current category and the position to the listener.
 */
public class DirectoryAdapter extends RecyclerView.Adapter<MediaItemViewHolder> {

    private final ImageBrowserActivity activity;
    private final ModelSelectListener listener;

    public DirectoryAdapter(ImageBrowserActivity activity, ModelSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Read from the activity each time, so a newly chosen category shows after a refresh. */
    private ArrayList<ImageInfo> getImages() {
        return activity.getCurrentImages();
    }

    @Override
    public int getItemCount() {
        return getImages().size();
    }

    @NonNull
    @Override
    public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_viewer_v5, parent, false);
        final MediaItemViewHolder holder = new MediaItemViewHolder(view, activity.getMaxImages(), new WeakReference<>(activity));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAbsoluteAdapterPosition();
                if (listener != null && position >= 0 && position < getItemCount()) {
                    listener.onModelSelect(activity.getCurrentCategory(), getImages().get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaItemViewHolder holder, int position) {
        // Once the limit is reached, the images not yet picked are shown disabled.
        int max = activity.getMaxImages();
        holder.setMultiSelect(max > 1 && activity.getSelectedCount() >= max);
        holder.bind(getImages().get(position));
    }
}
