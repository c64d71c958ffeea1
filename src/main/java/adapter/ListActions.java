package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.v5.holder.BlockContactViewHolder;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows with an action button, shown by BlockContactViewHolder: mode 1 lists blocked contacts
 * (Contact, the button unblocks), mode 2 saved notes (ThreadSummary). Taps, the button and edits go
 * to the ItemActionListener by adapter position.
 */
public class ListActions extends RecyclerView.Adapter<BlockContactViewHolder> {

    public interface ItemActionListener {
        void onItemClick(int position);

        /** The row's action button: unblock, or delete the note. */
        void removeItem(int position);

        default void onItemLongClick(int position) {
        }

        default void onItemEdit(int position) {
        }

        default void onAvatarClick(int position) {
        }
    }

    private final LayoutInflater inflater;
    private final int mode;
    private List<?> items = new ArrayList<>();
    private ItemActionListener itemActionListener;

    public ListActions(Context context, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setData(List<?> items) {
        setItems(items);
    }

    /**
     * Drops the row at position from the screen. The list is shared with the caller, who has
     * already taken the item out of it.
     */
    public void removeAt(int position) {
        if (position < 0) return;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @NonNull
    @Override
    public BlockContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BlockContactViewHolder holder = new BlockContactViewHolder(
                inflater.inflate(R.layout.holder_block_contact_v5, parent, false), mode);
        holder.setListener(itemActionListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BlockContactViewHolder holder, int position) {
        holder.setPosition(position);
        holder.setListener(itemActionListener);
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
