/*
 * Shows ContentEntry gifts as rows with the gift title and, only when the entry has a link, an
 * action button labelled with its button text. Tapping the button passes the entry to the
 * listener's onMoreInfo. Rows are inflated with the adapter's own context, not the parent's.
 * setItems only swaps the list, so the caller must notify.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.feed.model.ContentEntry;
import app.helper.AvnoManager;

/**
 * AVNO gift rows: the gift title and a button with the deeplink label; the button hands the gift
 * to the listener, which opens its deeplink.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<ContentEntry> items;
    private final AvnoManager.PackageSelectionListener listener;

    public GiftAdapter(Context context, ArrayList<ContentEntry> items, AvnoManager.PackageSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_avno_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvAction;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAction = itemView.findViewById(R.id.tvAction);
        }

        void bind(final ContentEntry item) {
            tvTitle.setText(item.getTitle());
            // A gift without a deeplink has nothing to open, so it shows no button.
            if (TextUtils.isEmpty(item.getLink())) {
                tvAction.setVisibility(View.GONE);
            } else {
                // Both branches set visibility because a recycled holder may still have the button
                // hidden from an earlier gift without a link.
                tvAction.setVisibility(View.VISIBLE);
                tvAction.setText(item.getButtonText());
            }
            // The handler is attached even when the button is hidden; a GONE view receives no
            // taps, so only gifts with a link reach onMoreInfo.
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the button a no-op instead of throwing.
                    if (listener != null) {
                        listener.onMoreInfo(item);
                    }
                }
            });
        }
    }
}
