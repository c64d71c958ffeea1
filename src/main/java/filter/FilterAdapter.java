/*
 * Builds one TextView cell per PhotoFilter value, in enum order, and keeps a selectedPosition
 * shared by every holder's click handler. A tap updates that position and redraws the old and new
 * cells through onBindViewHolder, which marks the selected cell and dims the rest. It then passes
 * the filter to the listener.
 */
package filter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * The strip of photo filters under the image editor, one labelled cell per PhotoFilter; tapping a
 * cell hands that filter to the listener and marks it selected.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final ItemSelectListener listener;
    private final PhotoFilter[] filters = PhotoFilter.values();
    /**
     * The first enum value starts selected.
     */
    private int selectedPosition = 0;

    public FilterAdapter(ItemSelectListener listener) {
        this.listener = listener;
    }

    /** "GRAY_SCALE" shown as "Gray scale". */
    static String getFilterName(PhotoFilter filter) {
        // Lower-casing uses the device's default locale.
        String name = filter.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 12 dp to pixels; at density 2 this is 24.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // Each cell is as wide as its label and fills the strip's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.name.setText(getFilterName(filters[position]));
        holder.name.setSelected(position == selectedPosition);
        holder.name.setAlpha(position == selectedPosition ? 1f : 0.6f);
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the holder's item is removed or an adapter
                    // update is pending, so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int old = selectedPosition;
                    selectedPosition = position;
                    // Both cells are redrawn so the old one loses its selected look. Tapping the
                    // already selected cell redraws it twice and still calls the listener.
                    notifyItemChanged(old);
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onItemSelected(filters[position]);
                    }
                }
            });
        }
    }
}
