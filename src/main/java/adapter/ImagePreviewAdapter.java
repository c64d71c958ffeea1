/*
 * Displays a horizontal strip of image thumbnails built from file paths, each with a remove
 * control. Removing deletes the path from the adapter's own list, redraws every row, then tells
 * the optional ChangeListener, so the owner can read the shortened list through getPaths.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ImagePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ImagePreviewAdapter";
    private final LayoutInflater inflater;
    private ArrayList<String> paths = new ArrayList<>();
    private final ApplicationController controller;
    private final ChangeListener listener;

    public ImagePreviewAdapter(ApplicationController controller, ChangeListener listener) {
        this.controller = controller;
        inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Returns the live list rather than a copy, so removals made by the rows are visible to the
     * caller, and edits by the caller reach the rows.
     */
    public ArrayList<String> getPaths() {
        return paths;
    }

    /**
     * Replaces the list by reference without notifying; the remove handler later edits this same
     * list object.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String path = paths.get(position);
        PreviewHolder previewHolder = (PreviewHolder) holder;
        previewHolder.bind(path);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image_horizontal, parent, false);
        return new PreviewHolder(view);
    }

    public interface ChangeListener {
        void onChanged();
    }

    // view holder
    class PreviewHolder extends ClickableViewHolder {
        private final ImageView thumbView;
        private final ImageView removeView;
        public PreviewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_thumb_onmedia);
            removeView = itemView.findViewById(R.id.img_remove_img);
        }

        @Override
        public void bind(Object element) {
            String path = (String) element;
            LogHelper.logVerbose(TAG, "setElement: " + path);
            ImageLoader.getInstance(controller).displayThumbnail(path, thumbView);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove(Object) drops only the first equal string, so if a path appears twice
                    // one entry stays. notifyDataSetChanged then rebinds all rows because the
                    // positions after the removed one have shifted.
                    paths.remove(path);
                    notifyDataSetChanged();
                    // The listener runs after the list and views are updated, so it already sees
                    // the new size, for example 2 paths after removing one of 3.
                    if (listener != null) listener.onChanged();
                }
            });
        }

    }

}
