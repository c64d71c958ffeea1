/*
 * Shows ContentDiscovery entries as titled thumbnails whose size follows a pattern that repeats
 * every nine positions. onCreateViewHolder gives each DiscoveryViewHolder the shared
 * ItemClickListener. onBindViewHolder binds the content, then wires click handling for that
 * position and item.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import listener.ItemClickListener;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ContentDiscoveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ApplicationController app;
    private ArrayList<ContentDiscovery> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ItemClickListener listener;

    public ContentDiscoveryAdapter(ApplicationController app, ArrayList<ContentDiscovery> items, ItemClickListener listener) {
        this.app = app;
        this.items = items;
        this.listener = listener;
        // The inflater comes from the application's system service, so rows are inflated with the
        // application context.
        inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DiscoveryViewHolder discoveryViewHolder = (DiscoveryViewHolder) holder;
        discoveryViewHolder.bind(items.get(position));
        // Click listeners are rewired on every bind because a recycled holder gets a new position
        // and item.
        discoveryViewHolder.setupClickListeners(position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_content_discovery, parent, false);
        ClickableViewHolder holder = new DiscoveryViewHolder(v);
        // With a null listener, setListener is not called at all.
        if (listener != null) {
            holder.setListener(listener);
        }
        return holder;
    }

    private class DiscoveryViewHolder extends ClickableViewHolder {

        private final AspectImageView thumbView;
        private final TextView titleView;

        public DiscoveryViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_thumb_content_discovery);
            titleView = itemView.findViewById(R.id.tvw_title_content_discovery);
        }

        @Override
        public void bind(Object item) {
            ContentDiscovery content = (ContentDiscovery) item;
            titleView.setText(content.getTitle());
            // Width is half the screen's short side at positions 0, 7, 9, 16, 18, 25 and so on
            // (multiples of 9, and 7 more than them), and a quarter elsewhere. Java's % keeps the
            // sign of negative values, so positions 1 to 6 and NO_POSITION (-1) give nonzero
            // remainders and the quarter width.
            int pos = getAdapterPosition();
            int width = pos % 9 == 0 || (pos - 7) % 9 == 0
                    ? (int) (app.getScreenShortSide() * 0.5)
                    : (int) (app.getScreenShortSide() * 0.25);
            // Height keeps a 9:16 ratio. With a 1080 px short side, a wide tile is 540x960 and a
            // narrow one is 270x480.
            int height = width*16/9;
            ImageLoader.getInstance(app)
                    .displayContentImageSized(thumbView, content.getImageUrl(), width, height);
        }
    }
}
