/*
 * Shows album images in a RecyclerView, with each row inflated from one layout that holds an
 * AspectImageView. The constructor chosen fixes the mode. The list constructor fills items with
 * ImageProfile objects. The controller-only constructor starts with no items and switches the
 * adapter to plain path strings, which setStringItems then supplies. Each bound row passes its
 * item and position to ClickableViewHolder, so a listener given through setListener can react to
 * clicks.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;
import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import listener.ItemClickListener;

import java.util.ArrayList;

public class AlbumImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ApplicationController controller;
    private ItemClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Typed as Object so the one list can hold either ImageProfile entries or String paths; the
     * holder casts each entry according to useStringItems.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private final boolean showAsImages;

    /**
     * Only the second constructor sets this, and nothing changes it afterwards. setStringItems
     * leaves it alone, so string items must come with that constructor, or the cast in bind fails.
     */
    private boolean useStringItems;

    public AlbumImageAdapter(ArrayList<ImageProfile> items, ApplicationController controller, boolean showAsImages) {
        this.items.addAll(items);
        this.controller = controller;
        this.showAsImages = showAsImages;
        this.inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AlbumImageAdapter(ApplicationController controller, boolean showAsImages) {
        this.controller = controller;
        this.showAsImages = showAsImages;
        this.inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        useStringItems = true;
    }

    @Override
    public int getItemCount() {
        // Gives 0 both for a null list and for an empty one.
        return (items != null && !items.isEmpty()) ? items.size() : 0;
    }

    public void setItems(ArrayList<ImageProfile> items) {
        // Puts a fresh copy of the given items in place of the old list. There is no notify call
        // here, so the shown rows change only after the adapter is told to refresh.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public void setStringItems(ArrayList<String> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    /**
     * The listener reaches holders only when they are created, so holders made before this call go
     * on without it.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AlbumImageHolder) holder).bind(items.get(position));
        ((ClickableViewHolder) holder).setupClickListeners(position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_album_image_profile, parent, false);
        // The holder is typed as ClickableViewHolder here, and onBindViewHolder casts it both
        // ways, to AlbumImageHolder for bind and to ClickableViewHolder for click setup.
        ClickableViewHolder holder = new AlbumImageHolder(convertView);

        if (listener != null) {
            holder.setListener(listener);
        }
        return holder;
    }

    class AlbumImageHolder extends ClickableViewHolder {
        private final AspectImageView imageView;

        public AlbumImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item);
        }

        @Override
        public void bind(Object item) {
            // Paths go straight to ImageLoader. Profiles go through the message manager, and
            // showAsImages picks which display call is used and whether true or false is passed.
            if (useStringItems) {
                String path = (String) item;
                ImageLoader.getInstance(controller).displayImageWithOptions(path, imageView, false, false);
            } else {
                ImageProfile image = (ImageProfile) item;
                if (showAsImages) {
                    controller.getAppMessageManager().displayImageProfile(imageView, image, true);
                } else {
                    controller.getAppMessageManager().displayImageProfileFriend(imageView, image, false);
                }
            }
        }
    }
}
