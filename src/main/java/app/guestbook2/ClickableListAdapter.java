package app.guestbook2;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.chat.threads.ClickableViewHolder;
import listener.ItemClickListener;

/**
 * Base of the guest book lists: holds the items and the item click listener, and binds each
 * ClickableViewHolder with its item and position.
 */
abstract class ClickableListAdapter extends RecyclerView.Adapter<ClickableViewHolder> {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<?> items;
    private ItemClickListener itemClickListener;

    ClickableListAdapter(Context context, List<?> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items != null ? items : new ArrayList<>();
    }

    /**
     * Replaces the list without notifying; the caller notifies.
     */
    public void setItems(List<?> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
        Object item = items.get(position);
        holder.setListener(itemClickListener);
        holder.bind(item);
        holder.setupClickListeners(position, item);
    }
}
