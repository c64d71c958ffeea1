/*
 * Shows the selectable AVNO virtual numbers in a list, one AvnoViewHolder per AvnoNumberItem, and
 * routes taps on a row to the item click listener together with that row's item. The adapter never
 * notifies itself, so callers must call notify after setItems or addItems.
 */
package listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.AvnoViewHolder;
import app.feed.model.AvnoNumberItem;
import listener.ItemClickListener;

/**
 * List of selectable AVNO virtual numbers; a tap on a row goes to the item click listener with the
 * row's AvnoNumberItem. Callers notify after changing the items.
 */
public class AvnoNumberAdapter extends RecyclerView.Adapter<AvnoViewHolder> {
    private final LayoutInflater inflater;
    private ArrayList<AvnoNumberItem> items;
    private ItemClickListener itemClickListener;

    public AvnoNumberAdapter(Context context, ArrayList<AvnoNumberItem> items) {
        this.inflater = LayoutInflater.from(context);
        // A null list is swapped for an empty one, so getItemCount and addItems never meet a null
        // field.
        this.items = items != null ? items : new ArrayList<>();
    }

    public ArrayList<AvnoNumberItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AvnoNumberItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    /**
     * Appends a further page.
     */
    public void addItems(ArrayList<AvnoNumberItem> more) {
        // Appends to the list the adapter currently holds, which is the list passed to the
        // constructor or setItems; a null page is ignored.
        if (more != null) items.addAll(more);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public AvnoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_avno_number, parent, false);
        return new AvnoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AvnoViewHolder holder, int position) {
        AvnoNumberItem item = items.get(position);
        // The listener is handed over on every bind, so a listener set after rows were bound
        // reaches them once they are bound again.
        holder.setListener(itemClickListener);
        holder.bind(item);
        holder.setupClickListeners(position, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
