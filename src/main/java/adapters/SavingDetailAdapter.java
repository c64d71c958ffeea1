/*
 * Shows one period's saving history as an optional statistics header followed by one expandable
 * row per date group. The header exists only while statistics is non-null, and headerCount shifts
 * every adapter position by that 0 or 1, so the item count, getItemViewType and onBindViewHolder
 * all agree. A group row rebuilds its detail views on every bind when the group is selected. A tap
 * on the date flips the group's flag and rebinds only that row. The group list is shared by
 * reference with the caller.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.module.saving.model.SavingDetailModel;
import com.jalrolix.mocha.module.saving.model.SavingStatisticsModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.util3.AppUtils;

/**
 * Saving history of one period: a header with the period's totals (once they are set), then one
 * row per date whose calls and messages show while the date is selected; tapping a date opens or
 * closes it.
 */
public class SavingDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;

    private final SavingActivity activity;
    private final LayoutInflater inflater;
    private final ArrayList<SavingDetailModel.SavingDetailGroup> items;
    /**
     * Null until setStatistics is called; while it is null there is no header row and every
     * position is a group.
     */
    private SavingStatisticsModel.Statistics statistics;

    public SavingDetailAdapter(SavingActivity activity, ArrayList<SavingDetailModel.SavingDetailGroup> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    /**
     * Sets the header totals; the caller notifies the adapter.
     */
    public void setStatistics(SavingStatisticsModel.Statistics statistics) {
        this.statistics = statistics;
    }

    private int headerCount() {
        return statistics == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: with statistics set and 3 groups the count is 4, where position 0 is the header
        // and positions 1 to 3 are groups 0 to 2.
        return headerCount() + (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when headerCount is 1.
        return position < headerCount() ? TYPE_HEADER : TYPE_GROUP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.holder_saving_statistics, parent, false));
        }
        return new GroupHolder(inflater.inflate(R.layout.holder_saving_detail_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The group index is the position minus the header count; for example, position 2 with a
        // header binds items.get(1).
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(statistics);
        } else {
            ((GroupHolder) holder).bind(items.get(position - headerCount()));
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        private final PieChart pieChart;
        private final TextView tvRangeDate;
        private final TextView tvTotal;
        private final TextView tvCallOut;
        private final TextView tvSmsOut;

        HeaderHolder(View itemView) {
            super(itemView);
            pieChart = itemView.findViewById(R.id.pieChart);
            tvRangeDate = itemView.findViewById(R.id.tvRangeDate);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvCallOut = itemView.findViewById(R.id.tvCallOut);
            tvSmsOut = itemView.findViewById(R.id.tvSmsOut);
            // Done once in the constructor, and bind never shows it again, so every header made by
            // this adapter keeps tvHistory hidden.
            itemView.findViewById(R.id.tvHistory).setVisibility(View.GONE);
        }

        /**
         * Relies on statistics being non-null, which holds because a header row only exists while
         * it is set.
         */
        void bind(SavingStatisticsModel.Statistics statistics) {
            AppUtils.setupPieChart(activity, statistics, pieChart, true);
            tvRangeDate.setText(statistics.getRangeDate());
            tvTotal.setText(statistics.getTotalSaving());
            tvCallOut.setText(activity.getString(R.string.saving_row_callout, statistics.getCallOutSaving()));
            tvSmsOut.setText(activity.getString(R.string.saving_row_smsout, statistics.getSmsOutSaving()));
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        private final TextView tvDate;
        private final LinearLayout llDetails;

        GroupHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            llDetails = itemView.findViewById(R.id.llDetails);
        }

        void bind(final SavingDetailModel.SavingDetailGroup group) {
            tvDate.setText(group.getDate());
            // Holders are recycled between groups, so the previous group's detail views are
            // cleared first; otherwise they would pile up under the new date.
            llDetails.removeAllViews();
            if (group.isSelected()) {
                llDetails.setVisibility(View.VISIBLE);
                for (SavingDetailModel.SavingDetailItem detail : group.getDetails()) {
                    // Null entries are skipped instead of being inflated as empty rows.
                    if (detail == null) continue;
                    View view = inflater.inflate(R.layout.item_saving_detail, llDetails, false);
                    ImageView ivIcon = view.findViewById(R.id.ivIcon);
                    ((TextView) view.findViewById(R.id.tvToUser)).setText(detail.getToUser());
                    ((TextView) view.findViewById(R.id.tvTime)).setText(detail.getTimeDetail());
                    ((TextView) view.findViewById(R.id.tvDuration)).setText(detail.getDuration());
                    ((TextView) view.findViewById(R.id.tvPrice)).setText(detail.getPrice());
                    // Glide with the activity ties each icon load to the activity's lifecycle.
                    Glide.with(activity).load(detail.getIcon()).into(ivIcon);
                    llDetails.addView(view);
                }
            } else {
                llDetails.setVisibility(View.GONE);
            }
            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded state lives on the model, not the holder, so it stays with the
                    // date when rows are recycled. notifyItemChanged then rebinds this row, and
                    // the bind above either adds or clears its detail views.
                    group.setSelected(!group.isSelected());
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }
}
