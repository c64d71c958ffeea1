package melrotor.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;
import adapter.BaseRecyclerAdapter.EmptyViewHolder;

import com.jalrolix.mocha.module.melrotor.holder.BoxDetailHolder;
import com.jalrolix.mocha.module.melrotor.holder.ResultCommissionHolder;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.util3.AppUtils;
import app.response.CommissionItem;

/**
 * Fixed two-row list: a result summary at position 0 and a details box at position 1, filled from
 * detailItems rather than the base item list.
 */
public class ResultCommissionAdapter extends BaseRecyclerAdapter<BaseViewHolder, CommissionItem> {
    private ArrayList<CommissionItem> detailItems;
    private long totalRecords;
    private long totalCommission;

    public ResultCommissionAdapter(Activity activity) {
        super(activity);
    }

    // Result row always shown; details box only when there are items
    @Override
    public int getItemCount() {
        // Position 1 exists only when detailItems is non-empty, so the box never binds a null or empty
        // list.
        return AppUtils.isNotEmptyList(detailItems) ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        if (position == 1) {
            return 2;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof ResultCommissionHolder) {
            ((ResultCommissionHolder) holder).showResult(totalRecords, totalCommission);
        } else if (holder instanceof BoxDetailHolder) {
            ((BoxDetailHolder) holder).setItems(detailItems);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ResultCommissionHolder(inflater.inflate(R.layout.holder_result_commission_mvt_dc, parent, false), activity);
        }
        if (viewType == 2) {
            // false selects the commission variant of the box; ResultHistoryAdapter passes true
            // with the same layout.
            return new BoxDetailHolder(inflater.inflate(R.layout.holder_box_commission_mvt_dc, parent, false), activity, false);
        }

        return new EmptyViewHolder(inflater, parent);
    }

    public void setDetailItems(ArrayList<CommissionItem> detailItems) {
        this.detailItems = detailItems;
    }

    public void setTotalCommission(long totalCommission) {
        this.totalCommission = totalCommission;
    }

    public void setTotalRecords(long totalRecords) {
        this.totalRecords = totalRecords;
    }
}
