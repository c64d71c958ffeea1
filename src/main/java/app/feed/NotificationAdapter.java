/*
 * Shows a list of notification models in a RecyclerView, inflating one row layout per item and
 * binding it through NotificationViewHolder. The list reference is kept as given, never copied, so
 * whoever passes or sets it owns later changes and must notify the adapter itself. Row taps and
 * long presses go to one ItemClickListener with the row's current adapter position and the model
 * bound at that time.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.ui.autoplay.NotificationViewHolder;
import listener.ItemClickListener;

/**
 * The OnMedia notifications, one NotificationViewHolder each; a tap or long press on a row goes
 * to the item listener with the row's position.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ApplicationController application;
    private final LayoutInflater inflater;
    private final ItemClickListener listener;
    private ArrayList<NotificationModel> items;

    public NotificationAdapter(ApplicationController application, ArrayList<NotificationModel> items,
                               ItemClickListener listener) {
        this.application = application;
        this.inflater = LayoutInflater.from(application);
        // A null list becomes an empty one, so getItemCount and getItem never dereference null.
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying; the caller notifies.
     */
    public void setItems(ArrayList<NotificationModel> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_onmedia_notify, parent, false);
        return new NotificationViewHolder(view, application);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final NotificationModel item = items.get(position);
        ((NotificationViewHolder) holder).bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read from the holder when the tap happens, so it follows any
                    // moves since binding, while item is the model captured when the row was
                    // bound.
                    listener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition(), item);
                }
                // Returns true even with no listener, so a long press is always consumed and never
                // also fires the plain click.
                return true;
            }
        });
    }
}
