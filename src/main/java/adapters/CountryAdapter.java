/*
 * Binds each CountryCode to an item_country row showing its name, dialling code and a selected
 * mark. Row taps go to an ItemClickListener with the tapped view, the holder's current adapter
 * position and the item at that position. The list is held by reference, and setItems only swaps
 * it without notifying, so whoever replaces or edits it must also notify the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import listener.ItemClickListener;

/**
 * Rows of the country picker: name, dialling code and a mark on the selected country. A tap hands
 * the row's position in the list shown (which may be filtered) to the listener.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {
    private final LayoutInflater inflater;
    private final ItemClickListener listener;
    private ArrayList<CountryCode> items;

    public CountryAdapter(ArrayList<CountryCode> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public ArrayList<CountryCode> getItems() {
        return items;
    }

    public void setItems(ArrayList<CountryCode> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryHolder(inflater.inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CountryHolder holder, int position) {
        final CountryCode country = items.get(position);
        holder.tvName.setText(country.getName());
        holder.tvCode.setText(country.getCountryCode());
        // INVISIBLE rather than GONE keeps the mark's space, so a row has the same layout whether
        // or not its country is selected.
        holder.ivSelected.setVisibility(country.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind, so a row that
                // moved since binding still reports where it is now. NO_POSITION, for example
                // while the row is being removed, is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    // The item is looked up in the current list at tap time, so after setItems a
                    // tap reports the entry now at that position.
                    listener.onItemClick(v, pos, items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows no rows until setItems
        // and a notify.
        return items == null ? 0 : items.size();
    }

    static class CountryHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvCode;
        final ImageView ivSelected;

        CountryHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvCountryName);
            tvCode = itemView.findViewById(R.id.tvCountryCode);
            ivSelected = itemView.findViewById(R.id.ivCountrySelected);
        }
    }
}
