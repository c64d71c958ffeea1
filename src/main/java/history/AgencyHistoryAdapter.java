/*
 * Shows each metadata item in a holder_agency_history row. ViewHolder.bind fills the four text
 * fields and sets a click handler that passes that row's item to the listener. The list is held by
 * reference, so changes to it show only after the caller notifies the adapter.
 */
package history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.feed.model.MediaMetadata;
import app.helper.MoneyFormatter;

/**
 * Agency transfer history rows as AvnoManager.getHistoryAgency fills them: name, number (code),
 * amount (id) with its unit (url) and date (path). Tapping a row hands it to the listener, which
 * reuses the number.
 */
public class AgencyHistoryAdapter extends RecyclerView.Adapter<AgencyHistoryAdapter.ViewHolder> {

    public interface Listener {
        void onContactClick(MediaMetadata metadata);
    }

    private final LayoutInflater inflater;
    private final ArrayList<MediaMetadata> items;
    private final Listener listener;

    public AgencyHistoryAdapter(android.content.Context context, ArrayList<MediaMetadata> items, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.holder_agency_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvNumber;
        private final TextView tvAmount;
        private final TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDate = itemView.findViewById(R.id.tvDate);
        }

        void bind(final MediaMetadata item) {
            tvName.setText(item.getName());
            tvNumber.setText(item.getCode());
            // A null unit adds nothing; otherwise the unit follows the amount after one space.
            String unit = item.getUrl() == null ? "" : " " + item.getUrl();
            tvAmount.setText(MoneyFormatter.formatMoney(item.getId()) + unit);
            tvDate.setText(item.getPath());
            // Set again on every bind, so a recycled row reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, a tap does nothing.
                    if (listener != null) {
                        listener.onContactClick(item);
                    }
                }
            });
        }
    }
}
