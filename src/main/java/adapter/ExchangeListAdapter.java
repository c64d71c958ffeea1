/*
 * Shows accumulate-point items in a RecyclerView with a single row layout, giving each holder the
 * application and the adapter's AccumulateListener. The listener is passed when a holder is
 * created, so setListener must be called before the list is first laid out for rows to report
 * their button actions. setItems swaps the list reference without notifying the RecyclerView, and
 * a null list shows no rows.
 */
package adapter;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.accumulate.AccumulateHolder;
import app.points.AccumulatePointItem;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ExchangeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private ArrayList<AccumulatePointItem> items;
    private AccumulateListener listener;
    private final ApplicationController app;

    public ExchangeListAdapter(ApplicationController app, ArrayList<AccumulatePointItem> items) {
        this.app = app;
        this.items = items;
        this.inflater = (LayoutInflater) app.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across inserts or removals.
        return position;
    }

    public AccumulatePointItem getItem(int position) {
        return items.get(position);
    }

    public void setItems(ArrayList<AccumulatePointItem> items) {
        this.items = items;
    }

    public void setListener(AccumulateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AccumulateHolder accumulateHolder = (AccumulateHolder) holder;
        accumulateHolder.bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View v = inflater.inflate(R.layout.holder_accumulate_item, parent, false);
        return new AccumulateHolder(v, app, listener);
    }

    /**
     * Callbacks of an item's action button: open its link, act on its points, install its app.
     */
    public interface AccumulateListener {
        void onOpenLink(AccumulatePointItem item);

        void onPointsAction(AccumulatePointItem item);

        void onInstallApp(AccumulatePointItem item);
    }
}
