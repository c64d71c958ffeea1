/*
 * Creates a DocumentHolder for each row with the shared context and action listener. On each bind
 * it hands the holder the current item listener, the row's position and its NameDescription; the
 * holder wires its own clicks from those. setItems and setListener only store the new value
 * without notifying, so a new list needs a notify from the caller, and a new listener reaches a
 * row only when that row is next bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.DocumentHolder;
import listener.ItemClickListener;

/**
 * List of documents that can be sent to a group: one DocumentHolder row per document, whose
 * button goes to the action listener and whose row clicks go to the item listener.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final DocumentHolder.DocumentActionListener actionListener;
    private ArrayList<NameDescription> items;
    private ItemClickListener listener;

    public DocumentAdapter(Context context, ArrayList<NameDescription> items,
                           DocumentHolder.DocumentActionListener actionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.actionListener = actionListener;
    }

    public void setItems(ArrayList<NameDescription> items) {
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DocumentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_document, parent, false);
        return new DocumentHolder(view, context, actionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentHolder holder, int position) {
        NameDescription document = items.get(position);
        // Passed on every bind rather than when the holder is created, because setListener can
        // change it after holders exist.
        holder.setListener(listener);
        // The position given here is the row's index in items at bind time.
        holder.setupClickListeners(position, document);
        holder.bind(document);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until items are set and the adapter is
        // notified.
        return items == null ? 0 : items.size();
    }
}
