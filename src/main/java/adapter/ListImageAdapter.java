/*
 * Shows a shared list of ImageProfile objects in a grid, with each cell drawn by
 * ImageProfileBusiness, and passes the tapped cell's adapter position to an OnItemClickListener.
 * The list is held by reference, so changes made by its owner show after refresh.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.message.ImageProfileBusiness;

/**
 * Grid of profile images; a tap reports the image's position.
 */
public class ListImageAdapter extends RecyclerView.Adapter<ListImageAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ArrayList<ImageProfile> images;
    private final LayoutInflater inflater;
    private final ImageProfileBusiness imageBusiness;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public ListImageAdapter(ArrayList<ImageProfile> images, Context context, ImageProfileBusiness imageBusiness) {
        this.images = images;
        this.inflater = LayoutInflater.from(context);
        this.imageBusiness = imageBusiness;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Redraws the grid; the list is shared with its owner, so added or removed images show. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return images == null ? 0 : images.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(inflater.inflate(R.layout.item_album_image_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        imageBusiness.displayImageProfile(holder.imageView, images.get(position), true);
        // A new click listener replaces the old one on each bind, because holders are recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of being captured at bind, so it stays
                // correct after items move; NO_POSITION, returned when the holder is no longer
                // tied to an item, is dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final AspectImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item);
        }
    }
}
