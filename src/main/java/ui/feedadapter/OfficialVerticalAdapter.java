/*
 * Lists items in a single-type RecyclerView. Every row is a holder_official_vertical layout bound
 * by a SuggestHolder built with the given listener. setItems swaps in the caller's list reference
 * rather than copying it.
 */
package ui.feedadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MessageEventListener;
import app.contact.ui.SuggestHolder;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class OfficialVerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ContactFavoriteAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private final Context context;
    private ArrayList<Object> items;
    private final MessageEventListener listener;

    public OfficialVerticalAdapter(Context context, ArrayList<Object> items, MessageEventListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        // Throws for positions out of range; RecyclerView asks only for positions below
        // getItemCount.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setItems(ArrayList<Object> newItems) {
        // Replaces the reference without notifying observers; a null list makes getItemCount
        // report 0.
        this.items = newItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object data = getItem(position);
        // A null entry leaves the row with its previous content.
        if (data != null) {
            // The cast holds because onCreateViewHolder only builds SuggestHolder.
            SuggestHolder mHolder = (SuggestHolder) holder;
            mHolder.bind(data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_official_vertical, parent, false);
        return new SuggestHolder(view, context, listener, false);
    }
}
