/*
 * Binds each BankAccountEntry to the platform two-line list row: the entry's label on the first
 * line and the formatted transfer fee on the second while the fee is set. An unsupported entry is
 * shown disabled at half opacity, and its click handler ignores the tap, so the listener only
 * receives supported entries. The list is used by reference.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.List;

import app.model.BankAccountEntry;

/**
 * Lists the source accounts of a payment sheet, with the fee once it is known. Entries that the
 * fee request marked unsupported are shown disabled and do not react to taps.
 */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankHolder> {

    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    private final List<BankAccountEntry> items;
    private final ItemClickListener<BankAccountEntry> listener;

    public BankAdapter(List<BankAccountEntry> items, ItemClickListener<BankAccountEntry> listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new BankHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankHolder holder, int position) {
        final BankAccountEntry entry = items.get(position);
        holder.title.setText(entry.getLabel(holder.itemView.getContext()));
        if (entry.transFee != null) {
            // NumberFormat.getInstance uses the default locale's grouping; for example, a fee of
            // 15000 shows as "15,000" in an English locale.
            holder.subtitle.setText(NumberFormat.getInstance().format(entry.transFee));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            // The fee line is hidden, not blanked, so an entry without a fee shows a single line;
            // both branches set visibility because rows are recycled.
            holder.subtitle.setVisibility(View.GONE);
        }
        // The supported check inside onClick applies the same rule to the entry itself, so taps
        // never reach the listener for unsupported entries.
        holder.itemView.setEnabled(entry.supported);
        holder.itemView.setAlpha(entry.supported ? 1f : 0.5f);
        // A new handler capturing this bind's entry replaces the previous one, so a recycled row
        // reports its current entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.supported && listener != null) {
                    listener.onItemClick(entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class BankHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        BankHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }
}
