/*
 * Shows a list of CommissionItem rows, choosing one holder layout for the whole list from the
 * historyMode flag fixed at construction. Non-null items get view type 1: they become a
 * HistoryDetailHolder when historyMode is true and a CommissionDetailHolder otherwise. Null items
 * get type -1 and an EmptyViewHolder. Binding passes each item and its position to the holder's
 * bindItem.
 */
package melrotor.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;
import adapter.BaseRecyclerAdapter.EmptyViewHolder;

import com.jalrolix.mocha.module.melrotor.holder.CommissionDetailHolder;
import com.jalrolix.mocha.module.melrotor.holder.HistoryDetailHolder;
import com.jalrolix.mocha35.R;

import app.response.CommissionItem;

public class CommissionDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder, CommissionItem> {
    /**
     * Final, so one adapter never mixes the two layouts; switching mode means building a new
     * adapter.
     */
    private final boolean historyMode;

    public CommissionDetailAdapter(Activity activity, boolean historyMode) {
        super(activity);
        this.historyMode = historyMode;
    }

    @Override
    public int getItemViewType(int position) {
        CommissionItem item = getItem(position);
        if (item != null) {
            return 1;
        } else {
            return -1;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            if (historyMode) {
                return new HistoryDetailHolder(inflater.inflate(R.layout.holder_history_detail_mvt_dc, parent, false), activity);
            }
            return new CommissionDetailHolder(inflater.inflate(R.layout.holder_commission_detail_mvt_dc, parent, false), activity);
        }
        return new EmptyViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }
}
