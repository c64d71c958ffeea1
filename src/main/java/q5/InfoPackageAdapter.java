/*
 * Shows the information cards of the AVNO account, each a title and a description taken from a
 * ContentEntry. The list may be null and is replaced through setItems; the caller must notify the
 * adapter after any change.
 */
package q5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.feed.model.ContentEntry;

/**
 * Information cards of the AVNO account ("more_info_avno"): a title and a description each.
 */
public class InfoPackageAdapter extends RecyclerView.Adapter<InfoPackageAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<ContentEntry> items;

    public InfoPackageAdapter(Context context, ArrayList<ContentEntry> items) {
        this.context = context;
        // The list is stored as given and may be null; getItemCount treats null as empty.
        this.items = items;
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setItems(ArrayList<ContentEntry> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_avno_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding is only reached when getItemCount is above zero, so the list is not null here.
        ContentEntry item = items.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDesc.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no holder is ever bound.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the two text views once when the holder is created, so each bind only sets their
     * text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvDesc;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
        }
    }
}
